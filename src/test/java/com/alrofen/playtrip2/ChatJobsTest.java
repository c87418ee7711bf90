/*
 * Drives ChatActivity and its helper screens end to end against the BackendServer that BackendTest
 * starts for each test. Other users' devices broadcast into per-device intent lists, and
 * received() turns those into JSON filtered by message type: 2 for text (locations too), 3 for an
 * image, 4 for voice and 5 for group messages. A test first calls connect so that both sides are
 * online, then acts through the real views. It checks what the devices got and what the adapter
 * rows show. Every wait goes through await, which pumps the main looper, because replies are
 * posted there.
 */
package com.alrofen.playtrip2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.ChatMsg;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.chat.ChatClient;
import com.alrofen.playtrip2.chat.OutboundGroupTextMessage;
import com.alrofen.playtrip2.chat.OutboundTextMessage;
import com.alrofen.playtrip2.utils.ChatHelper;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The chat jobs, with 张伟 (1001) in the app and other visitors on their own devices. */
public class ChatJobsTest extends BackendTest {
    /**
     * The inbox of the default device, user 1002. A copy-on-write list lets received() iterate it
     * while a ChatClient may be appending intents.
     */
    private final List<Intent> inbox = new CopyOnWriteArrayList<Intent>();

    @Before
    public void logIn() throws Exception {
        // Passcode 102938 logs the app in as user 1001, the sender id that the devices' received
        // messages are checked against.
        login("102938");
    }

    /** Connects the app's chat as the main screen does after login; waits for the others' devices too. */
    private void connect(long... devices) throws Exception {
        // Uses the token that login stored. awaitOnline(1001) below only passes once this hello
        // reaches the chat server.
        app.chatManager.login(app.getAccessToken());
        // The other devices' hellos are awaited first, then the app's own, so messages can flow
        // both ways before the test sends anything.
        awaitOnline(devices);
        awaitOnline(1001);
    }

    /**
     * Uses the real input box and send button, so ChatActivity's own send path and adapter update
     * are exercised.
     */
    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.msg_content)).setText(text);
        chat.findViewById(R.id.send_button).performClick();
    }

    private static View row(ChatActivity chat, int position) {
        // A null convertView inflates a fresh row, so a row can be read without the ListView
        // laying anything out.
        return chat.msgAdapter.getView(position, null, chat.msgListView);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The messages of the type that the device received, as JSON. */
    private static List<JsonObject> received(List<Intent> inbox, int type) {
        List<JsonObject> got = new ArrayList<JsonObject>();
        // Only ChatKit.ACTION_NEW_MSG intents count, which skips send results such as
        // ACTION_SEND_MSG_OK. A missing type extra reads as 0, which matches no type used here.
        for (Intent i : inbox)
            if (i.getAction().equals("ChatKit.ACTION_NEW_MSG") && i.getIntExtra("type", 0) == type)
                got.add(JsonParser.parseString(i.getStringExtra("json")).getAsJsonObject());
        return got;
    }

    /** Waits for the device's first message of the type. */
    private static JsonObject receive(List<Intent> inbox, int type) throws Exception {
        await(() -> !received(inbox, type).isEmpty());
        // Intents are appended in arrival order, so this is the earliest message of the type.
        return received(inbox, type).get(0);
    }

    private static OutboundTextMessage message(long to, String content) {
        // For a device's ChatClient, setUserId names the recipient, so message(1001, ...) goes to
        // the app.
        OutboundTextMessage m = new OutboundTextMessage();
        m.setUserId(to);
        m.setContent(content);
        return m;
    }

    private static OutboundGroupTextMessage groupMessage(long chatroom, int groupType, String content) {
        // setUserId carries the chatroom id and groupType the room kind. In groupChat, 500 with
        // type 1 is the trip chat and 501 with type 2 is the group chat.
        OutboundGroupTextMessage m = new OutboundGroupTextMessage();
        m.setUserId(chatroom);
        m.setGroupType(groupType);
        m.setContent(content);
        return m;
    }

    private static byte[] served(String url) throws Exception {
        // Reads a URL's whole body, so that uploads can be compared byte for byte with what the
        // server serves back.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void oneToOneText() throws Exception {
        // The device of user 1002, passcode 475610.
        ChatClient lili = device("475610", inbox);
        connect(1002);
        ChatActivity chat = chat(app.getMemberById(1002L));

        send(chat, "你好");
        // The device sees the sender id 1001 and the app user's name on a type 2 text.
        JsonObject got = receive(inbox, 2);
        assertEquals(1001, got.get("userId").getAsLong());
        assertEquals("张伟", got.get("userName").getAsString());
        assertEquals("你好", got.get("content").getAsString());
        // The sent row at position 0 reaches STATUS_OK once the server confirms delivery.
        await(() -> chat.msgAdapter.getItem(0).status == ChatMsg.STATUS_OK);

        lili.send(message(1001, "收到"));
        // The reply from 1002 is appended as row 1, after the app's own message.
        await(() -> chat.msgAdapter.getCount() == 2);
        assertEquals("收到", text(row(chat, 1), R.id.from_content));
        assertEquals(1002, chat.msgAdapter.getItem(1).from);
    }

    /** A group message reaches the others of the group but neither the sender nor another group. */
    @Test
    public void groupChat() throws Exception {
        // Separate inboxes let the test check each device's deliveries on their own.
        List<Intent> ming = new CopyOnWriteArrayList<Intent>(), qiang = new CopyOnWriteArrayList<Intent>();
        device("475610", inbox);
        ChatClient xiaoming = device("839201", ming);
        ChatClient liqiang = device("264857", qiang);
        connect(1002, 1003, 1004);
        ChatActivity chat = chat(ChatHelper.groupChatMember);
        assertEquals("组员", ((TextView) chat.findViewById(R.id.member_button)).getText().toString());

        send(chat, "集合了");
        // Devices 1002 and 1003 share the app's group and get type 5 with groupType 2; device 1004
        // gets nothing, which is asserted next.
        for (List<Intent> box : Arrays.asList(inbox, ming)) {
            JsonObject got = receive(box, 5);
            assertEquals(1001, got.get("userId").getAsLong());
            assertEquals("集合了", got.get("content").getAsString());
            assertEquals(2, got.get("groupType").getAsInt());
        }
        assertEquals(0, received(qiang, 5).size());

        liqiang.send(groupMessage(500, 1, "大家好")); // the trip chat: only its session's last message changes
        // Device 1003 now holds 2 type-5 messages. Session 1 is the trip chat because loadSessions
        // starts with the group chat, then the trip chat.
        await(() -> received(ming, 5).size() == 2 && ChatHelper.loadSessions(app).get(1).msg.equals("大家好"));
        xiaoming.send(groupMessage(501, 2, "马上到"));
        // Only the group-chat message from 1003 adds a row, so the open group chat shows 2 rows,
        // not 3.
        await(() -> chat.msgAdapter.getCount() == 2);
        assertEquals("马上到", text(row(chat, 1), R.id.from_content));
        assertEquals("张小明", text(row(chat, 1), R.id.from_user_name));

        row(chat, 1).findViewById(R.id.from_user_avatar).performClick(); // his page's 聊天 opens a chat with him
        open(MemberInfoActivity.class).clickChat(null);
        assertEquals(1003, ((Member) shadowOf(app).getNextStartedActivity().getParcelableExtra("member")).userId);
    }

    /** A gallery that no longer has the picked photo: its query finds no row. */
    public static class EmptyGallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with the asked-for columns, so the lookup for the picked uri finds
            // no row.
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void image() throws Exception {
        device("475610", inbox);
        connect(1002);
        ChatActivity chat = chat(app.getMemberById(1002L));
        File photo = new File(app.getFilesDir(), "photo.png");
        // Real image bytes: the app user's avatar, as the server serves it.
        Files.write(photo.toPath(), served(ApiUrls.AVATAR_URL.replace("#file#", "visitor_1001.png")));

        chat.clickFunPhoto(null);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Registered under the authority "gallery" to serve the first pick's content uri.
        Robolectric.setupContentProvider(EmptyGallery.class, "gallery");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/9")));
        assertEquals("照片无效，请稍后再试", ShadowToast.getTextOfLatestToast());

        chat.clickFunPhoto(null);
        pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The second pick is a file uri that the app can read.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Type 3 is an image; its content is the stored file name, which IMAGE_URL serves.
        JsonObject got = receive(inbox, 3);
        assertEquals(1001, got.get("userId").getAsLong());
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                served(ApiUrls.IMAGE_URL.replace("#file#", got.get("content").getAsString())));
    }

    @Test
    public void voice() throws Exception {
        device("475610", inbox);
        connect(1002);
        ChatActivity chat = chat(app.getMemberById(1002L));
        View record = chat.findViewById(R.id.record_btn);

        // Pressing starts a recording, which sets recordPath.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        String path = (String) field(chat, "recordPath");
        byte[] amr = "#!AMR\n-a-minute-of-voice".getBytes("UTF-8");
        Files.write(new File(path).toPath(), amr);
        // Robolectric's retriever reports 60000 ms for that path, which is 60 whole seconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        chat.recordStartTime -= 60000; // held for 60 s: the recording ends and is sent
        // Runs 200 ms of main-looper tasks, so the 60-second hold is noticed and the recording
        // ends.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 12, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 12, 0)); // sends nothing more
        // The button is back to its idle label after the recording ended.
        assertEquals("按住 说话", ((TextView) record).getText().toString());

        JsonObject got = receive(inbox, 4);
        assertEquals(60, got.get("length").getAsInt());
        assertArrayEquals(amr, served(ApiUrls.AUDIO_URL.replace("#file#", got.get("content").getAsString())));
        assertEquals(chat.getString(R.string.voice_length, 60), text(row(chat, 0), R.id.voice_msg_length));
        // The later UP added no second message.
        assertEquals(1, chat.msgAdapter.getCount());
    }

    /** Opening shows the newest page; each pull adds the next older one in front, a pull during a load none. */
    @Test
    public void historyPaging() throws Exception {
        ChatClient lili = device("475610", inbox);
        // Only 1002 is awaited; the app isn't connected, so its messages are only stored on the
        // server.
        awaitOnline(1002);
        // Each send waits for its own ACTION_SEND_MSG_OK, so the server stores messages 1 to 45 in
        // order.
        for (int i = 1; i <= 45; i++) {
            lili.send(message(1001, "第" + i + "条"));
            // An effectively final copy of i for the lambda.
            int sent = i;
            await(() -> {
                int ok = 0;
                for (Intent it : inbox)
                    ok += it.getAction().equals("ChatKit.ACTION_SEND_MSG_OK") ? 1 : 0;
                return ok == sent;
            });
        }
        ChatActivity chat = chat(app.getMemberById(1002L));
        // The first page holds the 20 newest, oldest first: 45 - 20 + 1 = 26 up to 45.
        assertEquals(20, chat.msgAdapter.getCount());
        assertEquals("第26条", chat.msgAdapter.getItem(0).msg);
        assertEquals("第45条", chat.msgAdapter.getItem(19).msg);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) chat.findViewById(R.id.swipe);
        pull(swipe);
        // This pull is ignored while the first one loads, so the count goes from 20 to 40, not to
        // 60.
        pull(swipe); // while the first pull's page is loading
        await(() -> chat.msgAdapter.getCount() == 40);
        pull(swipe);
        // The last page holds only the remaining 5, messages 1 to 5.
        await(() -> chat.msgAdapter.getCount() == 45);
        for (int i = 0; i < 45; i++)
            assertEquals("第" + (i + 1) + "条", chat.msgAdapter.getItem(i).msg);
    }

    @Test
    public void resendFailedMessage() throws Exception {
        device("475610", inbox);
        // Without connect the app has no chat session, so the send fails.
        ChatActivity chat = chat(app.getMemberById(1002L));
        send(chat, "还在吗");
        assertEquals("消息发送失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        View resend = row(chat, 0).findViewById(R.id.resend_button);
        // A failed row shows its resend button.
        assertEquals(View.VISIBLE, resend.getVisibility());

        connect(1002);
        // After connecting, resend delivers the same text and the row reaches STATUS_OK.
        resend.performClick();
        assertEquals("还在吗", receive(inbox, 2).get("content").getAsString());
        await(() -> chat.msgAdapter.getItem(0).status == ChatMsg.STATUS_OK);
    }

    /** Picks a place by a map tap, then by search, sends it and opens it on the map. */
    @Test
    public void location() throws Exception {
        device("475610", inbox);
        connect(1002);
        ChatActivity chat = chat(app.getMemberById(1002L));
        chat.clickFunLoc(null);
        System.setProperty("amap.city", ""); // a municipality: its province names it
        PickLocationActivity pick = open(PickLocationActivity.class);
        try {
            // The property is cleared in finally, so no other test sees the empty city.
            await(() -> "北京市".equals(pick.city));
        } finally {
            System.clearProperty("amap.city");
        }
        MapView map = (MapView) pick.findViewById(R.id.map);
        tap(map);
        // The tap at the map's centre picks a point, and its address is then filled in.
        await(() -> ((TextView) pick.findViewById(R.id.address)).getText().length() > 0);

        ((EditText) pick.findViewById(R.id.search_box)).setText("故宫");
        pick.clickSearch(null);
        // The search for the place adds exactly one POI marker.
        await(() -> pick.poiMarkers.size() == 1);
        tap(map); // on the search marker, now at the centre
        // Runs only the marker tap's task, so the address lookup is still pending.
        shadowOf(Looper.getMainLooper()).runOneTask();
        pick.clickDone(null); // its address is not known yet
        // Done is refused while the address is unknown, so the screen stays open.
        assertFalse(pick.isFinishing());
        ShadowLooper.idleMainLooper();
        pick.clickDone(null);
        // The address text built from the coordinates, shown in degrees.
        String address = "北纬39.91630度 东经116.39720度 附近";
        assertEquals(address, shadowOf(pick).getResultIntent().getStringExtra("address"));

        // Hands the picker's result to ChatActivity as onActivityResult would.
        back(chat, pick);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("loc://39.9163,116.3972," + address, receive(inbox, 2).get("content").getAsString());
        View row = row(chat, 0);
        assertEquals(address, text(row, R.id.to_loc));

        // Tapping the row opens the location viewer, which pins the same coordinates.
        row.findViewById(R.id.content_view).performClick();
        ViewLocVisitorActivity view = open(ViewLocVisitorActivity.class);
        ShadowLooper.idleMainLooper();
        assertEquals(address, ((TextView) view.findViewById(R.id.address_text)).getText().toString());
        LatLng pin = ((Marker) field(view, "targetMarker")).getPosition();
        assertEquals(39.9163, pin.latitude, 1e-9);
        assertEquals(116.3972, pin.longitude, 1e-9);

        chat.clickFunLoc(null);
        PickLocationActivity clear = open(PickLocationActivity.class);
        clear.clickDelete(null);
        back(chat, clear);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Done after delete adds no row.
        assertEquals(1, chat.msgAdapter.getCount()); // 清除 sends nothing
    }

    private static void tap(View v) {
        // Lets pending main-looper work run before the event is dispatched.
        ShadowLooper.idleMainLooper();
        // Only an ACTION_UP is dispatched, at the view's centre.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }
}
