// Stand-in for the AMap search SDK's PoiItemDetail (detail searches are never made).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
