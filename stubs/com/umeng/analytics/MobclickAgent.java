// Stand-in for the Umeng analytics SDK's MobclickAgent: analytics is not rebuilt, every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void openActivityDurationTrack(boolean on) {}
    public static void onPageStart(String page) {}
    public static void onPageEnd(String page) {}
    public static void onResume(Context context) {}
    public static void onPause(Context context) {}
}
