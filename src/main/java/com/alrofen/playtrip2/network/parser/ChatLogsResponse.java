package com.alrofen.playtrip2.network.parser;

import com.alrofen.playtrip2.bean.ChatLog;

import java.util.List;

/** One page of one-to-one chat history, newest first. */
public class ChatLogsResponse extends Response {

    public List<ChatLog> items;

    /**
     * A body that doesn't parse gives status -1 and items null.
     */
    public static ChatLogsResponse parseJson(String json) {
        return parse(json, ChatLogsResponse.class);
    }
}
