/*
 * Drives the main screen against the test backend, each test logging in with the same passcode
 * through mainScreen. It checks the info tab's labels and guide call button, and the avatar path
 * from picker to upload to stored profile. It also checks the push client id's registration, and
 * how a push is shown while the main screen is in front versus behind. Outcomes are read from the
 * backend's maps through backend(...) and from the app's own preferences.
 */
package com.alrofen.playtrip2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alrofen.playtrip2.chat.ChatClient;
import com.alrofen.playtrip2.chat.OutboundTextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The info tab (guide call, avatar) and push. */
public class InfoPushTest extends BackendTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void infoTabShowsTheTripPeopleAndCallsTheGuide() throws Exception {
        MainActivity main = mainScreen("102938").get();
        // Joining the four labels checks all of them in one assertion.
        assertEquals("张伟 王芳 赵师傅 云A88X21", text(main, R.id.info_my_name) + " " + text(main, R.id.info_guide_name)
                + " " + text(main, R.id.info_driver_name) + " " + text(main, R.id.info_bus_id));
        // Clicking the guide's phone must start an ACTION_CALL intent with the guide's number.
        main.findViewById(R.id.info_guide_phone).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void changingTheAvatarUploadsItAndKeepsItInTheProfile() throws Exception {
        MainActivity main = mainScreen("102938").get();
        main.findViewById(R.id.info_my_avatar_button).performClick();
        EditProfileActivity edit = open(EditProfileActivity.class);
        // Picking starts a GET_CONTENT request for a result, answered below with a local file.
        edit.clickPick(null);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The bytes need not be a full image: they are compared byte for byte with what the
        // backend stored.
        byte[] image = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        File file = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The editor finishes once the upload is done, so later reads see the new avatar name.
        await(edit::isFinishing);
        String name = app.getProfile().avatar;
        // The backend keeps uploads in its files map under "avatar/" plus the new name.
        assertArrayEquals(image, (byte[]) field(this.<Map<String, Object>>backend("files").get("avatar/" + name), "data"));
        // The saved account preference must carry the new name, so the avatar survives a reload
        // from preferences.
        assertTrue(app.getSharedPreferences("saved_data", 0).getString("account", "").contains(name));
    }

    @Test
    public void pushClientIdIsRegisteredWithTheBackend() throws Exception {
        mainScreen("102938");
        // The client id is captured once from the push preferences; the wait polls until the
        // backend has stored that id for user 1001.
        String cid = app.getSharedPreferences("getui", 0).getString("clientid", null);
        await(() -> cid.equals(this.<Map<Long, String>>backend("pushKeys").get(1001L)));
    }

    /** The backend's pushes: a visitor's login is toasted in front; a message while the chat is offline is notified behind. */
    @Test
    public void pushInFrontToastsAndBehindNotifies() throws Exception {
        ActivityController<MainActivity> main = mainScreen("102938");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The host ignores android:priority in the manifest; give PushMsgReceiver its -100 as Android does.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof PushMsgReceiver) {
                w.intentFilter.setPriority(-100);
            }
        }
        // Waits for the registration so pushes meant for user 1001 reach this device.
        await(() -> this.<Map<Long, String>>backend("pushKeys").containsKey(1001L));
        // A second device logs in as member 1002, and the backend pushes that login to user 1001.
        ChatClient lili = device("475610", new CopyOnWriteArrayList<Intent>()); // 张丽 logs in
        await(() -> "有游客登录程序".equals(ShadowToast.getTextOfLatestToast()));
        // While the screen is in front, the push is shown as a toast and no notification is
        // posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Pausing puts the main screen behind.
        main.pause();
        // Both users must be online before the disconnect, so the wait that follows sees 1001
        // actually leave.
        awaitOnline(1001, 1002);
        app.chatManager.disconnect();
        Object state = field(server, "state");
        Map<?, ?> online = (Map<?, ?>) field(field(server, "chat"), "online");
        await(() -> {
            // The server's online map is read under its state lock.
            synchronized (state) {
                return !online.containsKey(1001L);
            }
        });
        OutboundTextMessage m = new OutboundTextMessage();
        m.setUserId(1001);
        m.setContent("在吗");
        // A message to user 1001 while it is offline reaches it only as a push, which must now
        // become a notification.
        lili.send(m);
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertEquals("您收到了新的消息", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }
}
