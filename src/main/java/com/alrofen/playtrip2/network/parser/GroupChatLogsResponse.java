package com.alrofen.playtrip2.network.parser;

import com.alrofen.playtrip2.bean.GroupChatLog;

import java.util.List;

/** One page of a chatroom's history, newest first. */
public class GroupChatLogsResponse extends Response {

    public List<GroupChatLog> items;

    /**
     * When the body doesn't parse, items is null and status is STATUS_BAD_RESPONSE.
     */
    public static GroupChatLogsResponse parseJson(String json) {
        return parse(json, GroupChatLogsResponse.class);
    }
}
