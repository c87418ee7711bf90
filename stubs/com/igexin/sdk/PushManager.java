// Stand-in for the Getui push SDK's PushManager: hands the app a client id, made once and kept in the
// "getui" preferences, by a broadcast limited to the app (action com.igexin.sdk.action.PUSH, extra "clientid").
// With the system property getui.server (the backend replacement's address) set, one daemon thread asks it
// about once a second for the payloads pushed to the client id (GET /push/pull?cid=...) and hands each to
// the same action with extra "payload", through the context of the latest initialize.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Context context;
    private String cid;
    private Thread fetcher;

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).apply();
        }
        hand(context, "clientid", cid);
        this.context = context;
        this.cid = cid;
        final String server = System.getProperty("getui.server");
        if (fetcher == null && server != null) {
            fetcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch(server);
                }
            }, "getui-fetch");
            fetcher.setDaemon(true);
            fetcher.start();
        }
    }

    /** Hands a client id or a payload to the app, by the broadcast limited to it. */
    private static void hand(Context context, String extra, String value) {
        context.sendBroadcast(new Intent("com.igexin.sdk.action.PUSH").setPackage(context.getPackageName()).putExtra(extra, value));
    }

    private void fetch(String server) {
        while (true) {
            try {
                Thread.sleep(1000);
                Context context;
                String cid;
                synchronized (this) {
                    context = this.context;
                    cid = this.cid;
                }
                try (Reader in = new InputStreamReader(new URL(server + "/push/pull?cid=" + cid).openStream(), "UTF-8")) {
                    for (JsonElement payload : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("payloads"))
                        hand(context, "payload", payload.getAsString());
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // the server is not up: ask again
            }
        }
    }
}
