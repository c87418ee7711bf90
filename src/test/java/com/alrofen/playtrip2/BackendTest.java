package com.alrofen.playtrip2;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alrofen.playtrip2.server.BackendServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the tests that reach the backend: a fresh backend replacement for each test, on the
 * ports that the surefire settings point the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected BackendServer server;
    protected App app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(8080, 8866);
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        app.chatManager.disconnect();
        server.stop();
    }

    /** Runs the main looper until the condition holds (background requests post their results there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Logs in through LoginActivity as a visitor does; returns when the login screen has closed. */
    protected LoginActivity login(String passcode) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.code_text)).setText(passcode);
        login.clickStart(login.findViewById(R.id.code_text));
        await(login::isFinishing);
        return login;
    }
}
