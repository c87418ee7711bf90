// Stand-in for the Umeng update SDK's UmengUpdateAgent: the update service is not rebuilt, every call does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void setUpdateOnlyWifi(boolean onlyWifi) {}
    public static void update(Context context) {}
}
