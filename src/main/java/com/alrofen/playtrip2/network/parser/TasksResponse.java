/*
 * The reply holding a list of tasks, read by Response's Gson parse; a body that doesn't parse
 * gives STATUS_BAD_RESPONSE.
 */
package com.alrofen.playtrip2.network.parser;

import com.alrofen.playtrip2.bean.Task;

import java.util.List;

public class TasksResponse extends Response {

    public List<Task> items;

    public static TasksResponse parse(String json) {
        return parse(json, TasksResponse.class);
    }
}
