// Stand-in for the Getui push SDK's PushManager: hands the app a client id, made once and kept in the
// "getui" preferences, by a broadcast limited to the app (action com.igexin.sdk.action.PUSH, extra "clientid").
// Push payloads reach the same action with extra "payload", sent by whoever plays the push server.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).apply();
        }
        context.sendBroadcast(new Intent("com.igexin.sdk.action.PUSH").setPackage(context.getPackageName()).putExtra("clientid", cid));
    }
}
