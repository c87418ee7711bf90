/*
 * The reply listing task feedback items; a body that doesn't parse gives an instance with
 * STATUS_BAD_RESPONSE and a null list.
 */
package com.alrofen.playtrip2.network.parser;

import com.alrofen.playtrip2.bean.TaskFeedback;

import java.util.List;

public class TaskFeedbackResponse extends Response {

    public List<TaskFeedback> items;

    public static TaskFeedbackResponse parseFeedback(String json) {
        return parse(json, TaskFeedbackResponse.class);
    }
}
