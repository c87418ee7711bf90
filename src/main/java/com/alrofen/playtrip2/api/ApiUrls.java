/*
 * Builds each server endpoint string by appending a path to BASE_URL, next to a version tag, a
 * port and a chat host. The base URL and the host come from JVM system properties with fallbacks.
 * They are read once when the class initializes, so a property set later changes nothing. Paths
 * containing #name# tokens are templates, holding a token in place of a value such as a task id or
 * file name.
 */
package com.alrofen.playtrip2.api;

public class ApiUrls {

    public static final String APP_VERSION = "Android_Tourist_Release040";
    public static final int PORT = 8866;

    /**
     * The property value should have no trailing slash, since every path below starts with one; a
     * trailing slash would produce a double slash.
     */
    public static final String BASE_URL = System.getProperty("playtrip.api", "http://api.example:8080");

    public final static String HOST = System.getProperty("playtrip.chat.host", "203.0.113.10");

    public static final String LOGIN_URL = BASE_URL + "/api/account/q/login";
    public static final String LOGOFF_URL = BASE_URL + "/api/account/q/logoff";
    public static final String TRIP_URL = BASE_URL + "/api/trip/q";
    public static final String TRIP_MEMBER_URL = BASE_URL + "/api/trip/q/member";
    public static final String TRIP_TASK_URL = BASE_URL + "/api/trip/q/task";
    /**
     * Replacing #taskId# with 42 gives /api/trip/q/task/42/read after the base.
     */
    public static final String TASK_READ_URL = BASE_URL + "/api/trip/q/task/#taskId#/read";
    public static final String PLAN_URL = BASE_URL + "/m/plan";
    public static final String TRIP_RATE_URL = BASE_URL + "/api/trip/q/rate";
    public static final String AVATAR_UPLOAD_URL = BASE_URL + "/api/profile/avatar";
    /**
     * The #file# token stands for a stored file name.
     */
    public static final String AVATAR_URL = BASE_URL + "/avatar/#file#";
    public static final String PROFILE_URL = BASE_URL + "/api/profile/#userId#";
    public static final String LOCATION_URL = BASE_URL + "/api/profile/location";
    public static final String CHAT_LOG_URL = BASE_URL + "/api/chat/log/#userId#";
    public static final String GROUP_CHAT_LOG_URL = BASE_URL + "/api/chat/grouplog/#chatroomId#";
    public static final String PUSH_REGISTER_URL = BASE_URL + "/api/push/register";
    public static final String PUSH_UNREGISTER_URL = BASE_URL + "/api/push/unregister";
    public static final String AUDIO_UPLOAD_URL = BASE_URL + "/api/upload/audio";
    public static final String IMAGE_UPLOAD_URL = BASE_URL + "/api/upload/image";
    public static final String VIDEO_UPLOAD_URL = BASE_URL + "/api/upload/video";
    public static final String AUDIO_URL = BASE_URL + "/audio/#file#";
    public static final String VIDEO_URL = BASE_URL + "/video/#file#";
    public static final String IMAGE_URL = BASE_URL + "/image/#file#";
    public static final String FEEDBACK_URL = BASE_URL + "/api/feedback";
    public static final String TASK_PARTICIPANTS_URL = BASE_URL + "/api/trip/q/task/#taskId#/participants";
    public static final String VISITOR_UPDATE_URL = BASE_URL + "/api/trip/arrange/visitor/update";
}
