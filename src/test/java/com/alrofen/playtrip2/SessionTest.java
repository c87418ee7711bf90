package com.alrofen.playtrip2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.chat.ChatClient;
import com.alrofen.playtrip2.chat.OutboundGroupTextMessage;
import com.alrofen.playtrip2.chat.OutboundTextMessage;
import com.alrofen.playtrip2.utils.ChatHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SessionTest extends BackendTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * This builds each row afresh (a null convertView) and reads its first text line.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++)
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.session_text_1));
        return titles;
    }

    /** Defaults, a received message as an unread session with the tab's dot, opening and deleting it. */
    @Test
    public void sessions() throws Exception {
        MainActivity main = mainScreen("102938").get();
        ListView list = (ListView) main.findViewById(R.id.session_list);
        // The three default sessions are always listed, in this order.
        assertEquals(Arrays.asList("组聊", "团聊", "导游"), titles(list));
        // This is a second device logged in with another passcode. The wait below lets both users
        // be online before sending.
        ChatClient lili = device("475610", new CopyOnWriteArrayList<Intent>());
        awaitOnline(1001, 1002);
        chat(app.getGuide()); // another chat is open: its session keeps its text
        OutboundTextMessage m = new OutboundTextMessage();
        m.setUserId(1001);
        m.setContent("我到酒店了");
        lili.send(m);
        // A message from a user with no session adds a fourth row.
        await(() -> list.getCount() == 4);
        // Row 2 is the chat open on this device, and its text stays as the default.
        assertEquals("暂无新消息", text(list.getAdapter().getView(2, null, list), R.id.session_text_2));
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("张丽", text(row, R.id.session_text_1));
        assertEquals("我到酒店了", text(row, R.id.session_text_2));
        assertEquals(View.VISIBLE, row.findViewById(R.id.session_notifacation).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_message_icon).getVisibility());
        chat(ChatHelper.groupChatMember); // my group's chat is open: a trip chat message still counts unread
        OutboundGroupTextMessage g = new OutboundGroupTextMessage();
        g.setUserId(500);
        g.setGroupType(1);
        g.setContent("大家好");
        lili.send(g);
        // Even with the group chat open, a trip chat message raises the unread count of session 1.
        await(() -> ChatHelper.loadSessions(app).get(1).newMsgCount == 1);

        // Opening the session starts the chat with the sender and resets its unread count to 0.
        list.performItemClick(row, 3, 3);
        assertEquals(1002, ((Member) shadowOf(main).getNextStartedActivity().getParcelableExtra("member")).userId);
        assertEquals(0, ChatHelper.loadSessions(app).get(3).newMsgCount);

        int dialogs = ShadowDialog.getShownDialogs().size();
        // A default session cannot be deleted: long-clicking it shows a toast and no dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("群聊会话", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 3, 3);
        // Confirming the delete removes the session from both the list and the stored sessions.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals(Arrays.asList("组聊", "团聊", "导游"), titles(list));
        assertEquals(3, ChatHelper.loadSessions(app).size());
    }
}
