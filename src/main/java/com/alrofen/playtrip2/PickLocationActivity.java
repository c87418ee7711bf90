/*
 * Lets the user pick a point on an AMap map and returns its address, latitude and longitude as the
 * "address", "lat" and "lng" result extras. A tap on the map or on a marker stores the
 * coordinates, clears selectedAddress and starts a reverse geocode on the shared geocodeSearch.
 * The answer, handled in onRegeocodeSearched, fills selectedAddress, and clickDone accepts only
 * after that. As the map's location source, the activity forwards device fixes to the map and uses
 * them to look up the current city, which keyword search needs before it can run.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class PickLocationActivity extends Activity implements
        AMapLocationListener,
        AMap.OnMapClickListener,
        AMap.OnMarkerClickListener,
        LocationSource,
        GeocodeSearch.OnGeocodeSearchListener {
    private MapView mapView;
    AMap map;
    private LocationManagerProxy locationManager;
    /**
     * Handed in by the map in activate and cleared in deactivate; fixes are forwarded only while
     * it is set.
     */
    private OnLocationChangedListener locationListener;
    private TextView addressView;
    /**
     * Shared searcher whose listener is this activity, so its answers land in onRegeocodeSearched
     * and change the selection; city lookups use a separate instance.
     */
    private GeocodeSearch geocodeSearch;
    /**
     * Null or empty means no confirmed address: it is set from the start extras, cleared on every
     * tap, and filled only by a successful reverse geocode.
     */
    private String selectedAddress;
    /**
     * Coordinates of the last tapped point or marker, or of the start extras; 0 until one of these
     * sets them.
     */
    private double selectedLat = 0;
    private double selectedLng = 0;
    private UiSettings uiSettings;
    /**
     * The single green selection marker; showMarker removes the old one before adding another, so
     * at most one exists.
     */
    private Marker selectedMarker;
    private View resultView;
    private EditText searchBox;
    /**
     * Blue markers from the latest search; clickSearch removes and empties them before each new
     * search, and onMapClick and onMarkerClick recolor them.
     */
    List<Marker> poiMarkers;
    /**
     * City name from the first successful reverse geocode of a device fix; while it is empty,
     * keyword search is refused.
     */
    String city;

    private void clearMarker() {
        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }
    }

    private void showMarker(LatLng latLng) {
        clearMarker();
        // Anchor (0.5, 1) puts the bottom centre of the pin on the point.
        selectedMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 1).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        selectedMarker.setPosition(latLng);
    }

    private void reverseGeocode(LatLonPoint location) {
        // The answer arrives on geocodeSearch's listener, this activity's onRegeocodeSearched, not
        // here; 1000 is the query's search radius.
        RegeocodeQuery query = new RegeocodeQuery(location, 1000f, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    private void searchPoi(String keyword) {
        // The search is limited to city, so it cannot run until a location fix has been reverse
        // geocoded into a city name.
        if (TextUtils.isEmpty(city)) {
            DialogUtils.showToastReplacing(this, "暂时无法获取您的位置，请稍后再试", Toast.LENGTH_SHORT, true);
        } else {
            PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
            // Only the first page of up to 20 results is fetched; no further pages are requested.
            query.setPageNum(0);
            query.setPageSize(20);
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int code) {
                    // 0 is success; 27 and 32 are shown as network and key errors, and any other
                    // code is shown as it is.
                    if (code == 0) {
                        if (result != null && result.getQuery() != null) {
                            List<PoiItem> poiItems = result.getPois();
                            if (poiItems != null && poiItems.size() > 0) {
                                // The bounds grow to take in every result, so the camera animation
                                // below fits all of them with 50 pixels of padding.
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (PoiItem pi : poiItems) {
                                    Marker marker = map.addMarker(new MarkerOptions().anchor(0.5f, 1).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                                    double latitude = pi.getLatLonPoint().getLatitude();
                                    double longitude = pi.getLatLonPoint().getLongitude();
                                    LatLng latLng = new LatLng(latitude, longitude);
                                    marker.setPosition(latLng);
                                    poiMarkers.add(marker);
                                    builder.include(latLng);
                                }
                                LatLngBounds bounds = builder.build();
                                int padding = 50;
                                CameraUpdate u = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                                map.animateCamera(u);
                            } else {
                                DialogUtils.showToastReplacing(PickLocationActivity.this, "未找到搜索的地点", Toast.LENGTH_SHORT, true);
                            }
                        } else {
                            DialogUtils.showToastReplacing(PickLocationActivity.this, "未找到搜索的地点", Toast.LENGTH_SHORT, true);
                        }
                    } else if (code == 27) {
                        DialogUtils.showToastReplacing(PickLocationActivity.this, "网络错误，无法获取位置信息", Toast.LENGTH_SHORT, true);
                    } else if (code == 32) {
                        DialogUtils.showToastReplacing(PickLocationActivity.this, "地图Key错误", Toast.LENGTH_SHORT, true);
                    } else {
                        DialogUtils.showToastReplacing(PickLocationActivity.this, "未知错误：" + code, Toast.LENGTH_SHORT, true);
                    }
                }
                @Override
                public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int code) {
                }
            });
            poiSearch.searchPOIAsyn();
        }
    }

    private void reverseGeocodeCity(LatLonPoint point) {
        // A separate searcher, so this answer only sets city and never touches the selection that
        // onRegeocodeSearched handles.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {
            }
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                if (code == 0) {
                    if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                        city = result.getRegeocodeAddress().getCity();
                        // A municipality has no city of its own; its province names it.
                        if (TextUtils.isEmpty(city))
                            city = result.getRegeocodeAddress().getProvince();
                        DialogUtils.showToastReplacing(PickLocationActivity.this, "您所在位置：" + city, Toast.LENGTH_SHORT, true);
                    } else {
                        DialogUtils.showToastReplacing(PickLocationActivity.this, "此地无信息", Toast.LENGTH_SHORT, true);
                    }
                } else if (code == 27) {
                    DialogUtils.showToastReplacing(PickLocationActivity.this, "网络错误，无法获取位置信息", Toast.LENGTH_SHORT, true);
                } else if (code == 32) {
                    DialogUtils.showToastReplacing(PickLocationActivity.this, "地图Key错误", Toast.LENGTH_SHORT, true);
                } else {
                    DialogUtils.showToastReplacing(PickLocationActivity.this, "未知错误：" + code, Toast.LENGTH_SHORT, true);
                }
            }
        });
        RegeocodeQuery query = new RegeocodeQuery(point, 1000f, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is replaced on every call, but the location manager is created and
        // subscribed only when none exists, that is, on the first call or after deactivate.
        this.locationListener = listener;
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);
            // Network-based fixes, at most every 2000 ms and after a move of 10 m.
            locationManager.requestLocationData(
                    LocationProviderProxy.AMapNetwork, 2000, 10, this);
        }
    }

    public void clickBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void clickDelete(View view) {
        Intent data = new Intent();
        // Returns RESULT_OK with an empty address, unlike clickBack, which returns RESULT_CANCELED
        // with no data.
        data.putExtra("address", "");
        data.putExtra("lat", 0);
        data.putExtra("lng", 0);
        setResult(RESULT_OK, data);
        finish();
    }

    public void clickDone(View view) {
        // selectedAddress is null between a map or marker tap and its reverse-geocode answer, so
        // Done is refused until that answer arrives.
        if (TextUtils.isEmpty(selectedAddress)) {
            Toast.makeText(this, "位置还未获取成功", Toast.LENGTH_SHORT).show();
        } else {
            Intent data = new Intent();
            data.putExtra("address", selectedAddress);
            data.putExtra("lat", selectedLat);
            data.putExtra("lng", selectedLng);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void clickSearch(View view) {
        String keyword = searchBox.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            DialogUtils.showToastReplacing(this, "正在搜索，请稍后...", Toast.LENGTH_SHORT, true);
            // Markers from the previous search are taken off the map first, so poiMarkers only
            // ever holds the latest search's markers.
            for (Marker marker : poiMarkers) {
                marker.remove();
            }
            poiMarkers.clear();
            DialogUtils.hideKeyboard(this, getCurrentFocus());
            searchPoi(keyword);
        } else {
            DialogUtils.showToastReplacing(this, "请输入目的地关键字", Toast.LENGTH_SHORT, true);
        }
    }

    @Override
    public void deactivate() {
        // Clearing the manager lets a later activate create and subscribe a fresh one, and it
        // makes onResume request nothing in the meantime.
        locationListener = null;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        locationManager = null;
    }

    @Override
    public void onBackPressed() {
        // The system back key returns RESULT_CANCELED, the same as the on-screen back button.
        clickBack(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location);
        searchBox = (EditText) findViewById(R.id.search_box);
        resultView = findViewById(R.id.result_view);
        addressView = (TextView) findViewById(R.id.address);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs its lifecycle forwarded; onResume, onPause, onSaveInstanceState and
        // onDestroy below pass on the remaining calls.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();

        // Registering as location source with my-location enabled makes the map call activate,
        // which starts location updates.
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);

        uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setZoomPosition(0);
        uiSettings.setLogoPosition(0);

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        Intent startIntent = getIntent();
        // When the caller passes an address, it is shown, a green marker is placed at its
        // coordinates and the camera moves there. With no address, Done is refused until a point
        // is chosen and geocoded.
        selectedLat = startIntent.getDoubleExtra("lat", 0);
        selectedLng = startIntent.getDoubleExtra("lng", 0);
        selectedAddress = startIntent.getStringExtra("address");
        if (!TextUtils.isEmpty(selectedAddress)) {
            resultView.setVisibility(View.VISIBLE);
            addressView.setText(selectedAddress);
            LatLng startLatLng = new LatLng(selectedLat, selectedLng);
            showMarker(startLatLng);
            CameraUpdate center = CameraUpdateFactory.changeLatLng(startLatLng);
            map.animateCamera(center);
        }
        // Created after the start marker is placed, which is fine because showMarker does not
        // touch this list.
        poiMarkers = new ArrayList<>();
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same path as the search button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clickSearch(v);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Fixes that arrive after deactivate are ignored.
        if (locationListener != null) {
            locationListener.onLocationChanged(aLocation);
            // Every fix starts a city lookup until one answer sets city, so several lookups may be
            // in flight at first.
            if (TextUtils.isEmpty(city)) {
                LatLonPoint latLonPoint = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
                reverseGeocodeCity(latLonPoint);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap clears the red highlight from any chosen search result.
        for (Marker marker : poiMarkers) {
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
        }
        // The address panel stays hidden until the reverse geocode for the new point answers.
        resultView.setVisibility(View.INVISIBLE);
        selectedAddress = null;
        selectedLat = latLng.latitude;
        selectedLng = latLng.longitude;
        showMarker(latLng);
        DialogUtils.showToastReplacing(this, "正在获取点击点位置信息", Toast.LENGTH_SHORT, true);
        reverseGeocode(new LatLonPoint(latLng.latitude, latLng.longitude));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only search result markers are recolored, the tapped one red and the rest blue; a tap on
        // the green selection marker just queries its position again.
        if (poiMarkers.indexOf(marker) != -1) {
            for (Marker m : poiMarkers) {
                m.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            }
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        }
        final LatLng latLng = marker.getPosition();
        selectedAddress = null;
        selectedLat = latLng.latitude;
        selectedLng = latLng.longitude;
        reverseGeocode(new LatLonPoint(latLng.latitude, latLng.longitude));
        // Returning true marks the tap as handled by this listener.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择位置界面");
        MobclickAgent.onPause(this);
        mapView.onPause();
        // Updates stop while paused; onResume requests them again if the manager still exists.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        if (code == 0) {
            // A result must carry a formatted address; otherwise selectedAddress stays null and
            // Done keeps refusing.
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                selectedAddress = result.getRegeocodeAddress().getFormatAddress();
                addressView.setText(selectedAddress);
                // The panel shows only a non-empty address.
                if (TextUtils.isEmpty(selectedAddress)) {
                    resultView.setVisibility(View.INVISIBLE);
                } else {
                    resultView.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(this, "此地无信息", Toast.LENGTH_SHORT).show();
            }
        } else if (code == 27) {
            DialogUtils.showToastReplacing(this, "网络错误，无法获取位置信息", Toast.LENGTH_SHORT, true);
        } else if (code == 32) {
            DialogUtils.showToastReplacing(this, "地图Key错误", Toast.LENGTH_SHORT, true);
        } else {
            DialogUtils.showToastReplacing(this, "未知错误：" + code, Toast.LENGTH_SHORT, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择位置界面");
        MobclickAgent.onResume(this);
        mapView.onResume();
        // The manager exists only between activate and deactivate, so updates resume only within
        // that window.
        if (locationManager != null) {
            locationManager.requestLocationData(
                    LocationProviderProxy.AMapNetwork, 2000, 10, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView restore its own state when onCreate passes the bundle back to it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
