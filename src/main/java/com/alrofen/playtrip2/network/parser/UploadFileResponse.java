package com.alrofen.playtrip2.network.parser;

/** Reply to a file upload: the name the server stored the file under. */
public class UploadFileResponse extends Response {

    public String fileName;

    /**
     * fileName is null and status is -1 when the body doesn't parse.
     */
    public static UploadFileResponse parseJson(String json) {
        return parse(json, UploadFileResponse.class);
    }
}
