package com.alrofen.playtrip2.network.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class Response {

    /** Status of a body that is no JSON reply at all. */
    public static final int STATUS_BAD_RESPONSE = -1;

    static final Gson gson = new Gson();

    public int status;

    public static Response parse(String json) {
        return parse(json, Response.class);
    }

    /** Reads a reply; a body that doesn't parse gives a reply with STATUS_BAD_RESPONSE. */
    static <T extends Response> T parse(String json, Class<T> type) {
        T response = null;
        try {
            // fromJson returns null for an empty body and throws on malformed JSON. Both cases end
            // below as STATUS_BAD_RESPONSE.
            response = gson.fromJson(json, type);
        } catch (JsonParseException e) {
            // handled below
        }
        if (response == null) {
            try {
                // Every subclass needs a no-argument constructor. Without one, this turns into an
                // IllegalStateException.
                response = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            response.status = STATUS_BAD_RESPONSE;
        }
        return response;
    }
}
