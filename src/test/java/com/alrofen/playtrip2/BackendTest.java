package com.alrofen.playtrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.chat.ChatClient;
import com.alrofen.playtrip2.server.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the tests that reach the backend: a fresh backend replacement for each test, on the
 * ports that the surefire settings point the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected BackendServer server;
    private final List<ChatClient> devices = new ArrayList<ChatClient>();
    protected App app;

    @Before
    public void startBackend() throws Exception {
        // These ports must match the ones the app's test settings connect to. The server is
        // started fresh for each test.
        server = BackendServer.start(8080, 8866);
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        // Every client disconnects before the server stops.
        for (ChatClient c : devices)
            c.disconnect();
        app.chatManager.disconnect();
        server.stop();
    }

    /** Runs the main looper until the condition holds (background requests post their results there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Allows ten seconds of wall time. The sleep lets background threads run between looper
        // turns.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the work posted to the main thread, where background requests deliver their
            // results.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Logs in through LoginActivity as a visitor does; returns when the login screen has closed. */
    protected LoginActivity login(String passcode) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.code_text)).setText(passcode);
        login.clickStart(login.findViewById(R.id.code_text));
        // isFinishing turns true once the login succeeds and the screen closes.
        await(login::isFinishing);
        return login;
    }

    /** Logs in, then opens the main screen as after the boot screen; returns once the task tab has its rows. */
    protected ActivityController<MainActivity> mainScreen(String passcode) throws Exception {
        login(passcode);
        // Drops the activities that login started, so open() later sees only what the main screen
        // starts.
        shadowOf(app).clearNextStartedActivities();
        app.ready = false;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        android.widget.ListView tasks = (android.widget.ListView) main.get().findViewById(R.id.task_list);
        // Assumes setup has set the list's adapter, which stays empty until the tasks arrive.
        await(() -> !tasks.getAdapter().isEmpty());
        return main;
    }

    /** Opens the chat with the member and waits for its history (the cached, then the server's). */
    protected ChatActivity chat(Member m) throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("member", m)).setup().get();
        // Done when the first load has ended and no history request is pending.
        await(() -> !chat.firstLoad && chat.historyRequest == null);
        return chat;
    }

    /** Builds the activity that was asked to start next, as the host would, after checking its class. */
    protected static <T extends Activity> T open(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If another screen was started, this fails and shows both class names. A null next intent
        // fails with NullPointerException.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands a finished activity's result back to the activity that started it. */
    protected static void back(Activity to, Activity done) {
        // The request code is looked up by done's starting intent, so to must have started done
        // for a result.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The message of the DialogUtils dialog shown last. */
    protected static String dialogText() {
        // Needs a dialog built on DialogUtils' layout; any other dialog has no dialog_text view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
    }

    /** A field of the backend's in-memory state (e.g. "feedback", "tokens", "pushKeys"), to check what it stored. */
    @SuppressWarnings("unchecked")
    protected <T> T backend(String field) throws Exception {
        // Reads server.state, then the named field of it. The cast is unchecked, so a wrong T
        // fails only where the value is used.
        return (T) field(field(server, "state"), field);
    }

    /** Reads a (package-private) field of a backend object. */
    protected static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        // getDeclaredField sees only the object's own class, not its superclasses. setAccessible
        // opens private fields too.
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Another visitor's phone: logs in over HTTP and starts its own ChatClient, whose broadcasts
     * (new messages, send results) go to inbox instead of the app. awaitOnline waits for its hello.
     */
    protected ChatClient device(String passcode, final List<Intent> inbox) throws Exception {
        ChatClient c = new ChatClient(new ContextWrapper(app) {
            @Override
            public void sendOrderedBroadcast(Intent intent, String permission) {
                inbox.add(intent);
            }
        });
        // Registered before login, so stopBackend disconnects the client even when login throws.
        devices.add(c);
        // The token comes from the HTTP login route, so the app's own saved login is left
        // untouched.
        c.login(get("/api/account/q/login?passcode=" + passcode, null).get("accessToken").getAsString());
        return c;
    }

    /**
     * Waits until the chat server has the users' hellos, so that messages to them are delivered,
     * and until each client with a session has seen its hello written, so that it may send.
     */
    protected void awaitOnline(long... userIds) throws Exception {
        Object state = field(server, "state");
        Map<?, ?> online = (Map<?, ?>) field(field(server, "chat"), "online");
        for (long id : userIds)
            await(() -> {
                // online is read while holding the state object's monitor, so the check sees
                // writes made under that lock.
                synchronized (state) {
                    return online.containsKey(id);
                }
            });
        // Works on a copy, so adding the app's client leaves devices, which stopBackend walks,
        // unchanged.
        List<ChatClient> clients = new ArrayList<ChatClient>(devices);
        clients.add(app.chatManager);
        // Clients that never logged in have no session; they are skipped, not awaited.
        for (ChatClient c : clients)
            if (field(c, "session") != null)
                await(() -> (Boolean) field(c, "connected"));
    }

    /** A backend route's JSON reply, asked with the given token (or none). */
    protected static JsonObject get(String path, String token) throws IOException {
        URLConnection c = new URL(ApiUrls.BASE_URL + path).openConnection();
        // Without a token, the request goes out with no accessToken header.
        if (token != null)
            c.setRequestProperty("accessToken", token);
        try (Reader r = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            // Fails if the reply is not a JSON object. An HTTP error status makes getInputStream
            // throw IOException.
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Pulls the list down: the swipe layout calls its refresh listener, as a pull at the list's top does. */
    protected static void pull(SwipeRefreshLayout swipe) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
    }
}
