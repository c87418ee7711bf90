/*
 * The reply holding one Trip, parsed by Response's Gson parse, with STATUS_BAD_RESPONSE for bodies
 * that don't parse.
 */
package com.alrofen.playtrip2.network.parser;

import com.alrofen.playtrip2.bean.Trip;

public class TripResponse extends Response {

    public Trip item;

    public static TripResponse parse(String json) {
        return parse(json, TripResponse.class);
    }
}
