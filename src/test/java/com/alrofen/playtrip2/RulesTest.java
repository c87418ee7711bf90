/*
 * Checks the request layer and the stored session against the test backend. run drives a
 * RequestTask down either the multipart path or the cached path, and records the first callback as
 * an "ok:" or "fail:" string that each test compares. The cache-policy test depends on the order
 * of its fetches, because the network answers it receives replace the FileCache entry that later
 * CACHE_ONLY calls read. The last test builds a second App over the same storage to check that the
 * session survives a restart and that clearing it lasts.
 */
package com.alrofen.playtrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.ToggleButton;

import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.network.RequestListenerAdapter;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.Response;
import com.alrofen.playtrip2.utils.FileCache;
import com.alrofen.playtrip2.utils.ResponseHandler;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the jobs rest on: RequestTask's cache policies and failures, ResponseHandler, the saved session. */
public class RulesTest extends BackendTest {

    /** A URL nothing listens on. */
    private static final String DOWN = "http://127.0.0.1:1/api/trip/q";

    /** Runs the request and returns "ok:" or "fail:" with the text its listener got. */
    private static String run(RequestTask request, int policy) throws Exception {
        // A one-element array lets the anonymous listener hand back its text. It stays null until
        // a callback fires, and that null is what the wait below checks.
        final String[] out = new String[1];
        RequestListenerAdapter listener = new RequestListenerAdapter() {
            @Override
            public void onSuccess(RequestTask task, String text) {
                out[0] = "ok:" + text;
            }

            @Override
            public void onFailure(RequestTask task, String text) {
                out[0] = "fail:" + text;
            }
        };
        // A negative policy selects the multipart path, which takes no cache policy. Any other
        // value is passed to startCached unchanged.
        if (policy < 0) {
            request.startMultipart(listener);
        } else {
            request.startCached(listener, policy);
        }
        await(() -> out[0] != null);
        return out[0];
    }

    private static String fetch(String url, int policy) throws Exception {
        return run(RequestTask.create(url), policy);
    }

    @Test
    public void requestTaskCachePolicies() throws Exception {
        String url = ApiUrls.TRIP_URL;
        // Status -3 still comes back as a success, so backend statuses reach onSuccess. Only
        // transport and format problems go to onFailure.
        String network = "ok:{\"status\":-3}"; // the backend's answer without a token
        // The cache is still empty here, so CACHE_ONLY fails with the no-cache message instead of
        // going to the network.
        assertEquals("fail:暂无缓存数据", fetch(url, RequestTask.CACHE_ONLY));
        assertEquals(network, fetch(url, RequestTask.CACHE_ELSE_NETWORK));
        // The network answer from the call before is now what the cache holds.
        assertEquals(network, fetch(url, RequestTask.CACHE_ONLY));
        FileCache.getInstance().writeText(url, "cached");
        // With an entry present, CACHE_ELSE_NETWORK returns the cached text without a network
        // call.
        assertEquals("ok:cached", fetch(url, RequestTask.CACHE_ELSE_NETWORK));
        // NETWORK_ELSE_CACHE prefers the network and overwrites the cached text, as the following
        // CACHE_ONLY shows.
        assertEquals(network, fetch(url, RequestTask.NETWORK_ELSE_CACHE));
        assertEquals(network, fetch(url, RequestTask.CACHE_ONLY));
        FileCache.getInstance().writeText(url, "cached");
        // NETWORK_ONLY ignores the entry just written.
        assertEquals(network, fetch(url, RequestTask.NETWORK_ONLY));
        FileCache.getInstance().writeText(DOWN, "cached");
        // Nothing listens at DOWN, so NETWORK_ELSE_CACHE falls back to the entry stored for that
        // URL.
        assertEquals("ok:cached", fetch(DOWN, RequestTask.NETWORK_ELSE_CACHE));
        // NETWORK_ONLY fails even though DOWN has a cache entry.
        assertTrue(fetch(DOWN, RequestTask.NETWORK_ONLY).startsWith("fail:"));
    }

    @Test
    public void requestTaskFailsOnErrorStatusNonJsonAndServerDown() throws Exception {
        assertEquals("fail:Http Error code:404", fetch(ApiUrls.BASE_URL + "/none", RequestTask.NETWORK_ONLY));
        // A 404 fails with the same text on the multipart path as on the cached path.
        assertEquals("fail:Http Error code:404", run(RequestTask.create(ApiUrls.BASE_URL + "/none"), -1));
        // A page served as text/html fails with its content type in the message, and the next line
        // shows that the failed fetch cached nothing.
        assertEquals("fail:Response Formate error:text/html", fetch(ApiUrls.PLAN_URL, RequestTask.NETWORK_ELSE_CACHE));
        assertEquals("fail:暂无缓存数据", fetch(ApiUrls.PLAN_URL, RequestTask.CACHE_ONLY));
        assertTrue(fetch(DOWN, RequestTask.NETWORK_ELSE_CACHE).startsWith("fail:"));
        assertTrue(run(RequestTask.create(DOWN).addParam("a", "b"), -1).startsWith("fail:"));
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // 200 without a Content-Type
        bare.createContext("/", ex -> {
            // A length of -1 sends no body. With no Content-Type set, the format error ends in
            // "null".
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        bare.start();
        try {
            assertEquals("fail:Response Formate error:null",
                    fetch("http://127.0.0.1:" + bare.getAddress().getPort() + "/", RequestTask.NETWORK_ONLY));
        } finally {
            // The server is stopped in finally so its port is released even when the assertion
            // fails.
            bare.stop(0);
        }
    }

    @Test
    public void responseHandlerStatuses() throws Exception {
        MainActivity main = mainScreen("102938").get();
        // The dialog count is taken first, so the check after the -4 call can prove that no dialog
        // appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(ResponseHandler.handleResponse(main, Response.parse("{\"status\":0}")));
        // With its last argument false, a -4 status returns false and shows nothing.
        assertFalse(ResponseHandler.handleResponseWithDialog(main, Response.parse("{\"status\":-4}"), false));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Text that is not JSON is reported as error code -1 in the dialog.
        assertFalse(ResponseHandler.handleResponse(main, Response.parse("<html>")));
        assertEquals("操作失败（错误代码 -1）", dialogText());
        // The backend forgets the login: the next reply is -3, which ends the saved login.
        this.<Map<String, Long>>backend("tokens").clear();
        ((ToggleButton) main.findViewById(R.id.task_tab)).performClick();
        await(() -> !app.isLoggedIn());
        // Ending the login also removes the stored account.
        assertNull(app.getSharedPreferences("saved_data", 0).getString("account", null));
        // Main-thread work posted by the logout runs here, before the test looks for the login
        // screen.
        ShadowLooper.idleMainLooper();
        open(LoginActivity.class);
    }

    @Test
    public void appSavesLoadsAndClearsTheSession() throws Exception {
        login("102938");
        App next = restartedApp();
        // An equal token on the new instance shows that it was loaded from storage rather than
        // carried in memory.
        assertEquals(app.getAccessToken(), next.getAccessToken());
        // The five names come from separately stored parts: profile, trip, guide, one member and
        // one member group.
        assertEquals("张伟 云南昆明大理丽江六日游 王芳 李娜 张家一行", next.getProfile().name + " " + next.getTrip().name + " "
                + next.getGuide().name + " " + next.getMemberById(1005L).name + " " + next.getMemberGroupById(101L).groupName);
        assertTrue(next.clearSavedData());
        assertFalse(next.isLoggedIn());
        assertFalse(next.isDataLoaded()); // and it writes nothing back
        assertNull(app.getSharedPreferences("saved_data", 0).getString("account", null));
        assertEquals(0, next.getMemberCount());
        // A further restart finds no login, so the clear reached storage.
        assertFalse(restartedApp().isLoggedIn());
    }

    /** A new App instance over the same storage, as after the process restarts. */
    private App restartedApp() {
        // App is created by hand, so the framework's attach is called through reflection with the
        // running app's base context. The new instance then shares its preferences and files, and
        // onCreate runs as it would at process start.
        App restarted = new App();
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        return restarted;
    }
}
