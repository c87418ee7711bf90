/*
 * Turns an incoming chat broadcast into an update of the session list. The "type" extra picks the
 * inbound message class that the JSON is parsed into with the fragment's Gson. From the parsed
 * message it takes the sender's id, name and avatar and a preview text, using fixed labels for
 * image and voice messages. Group messages update the shared team or group chat session chosen by
 * group type, while one-to-one messages update the sender's own session. After reloading the
 * fragment's sessions it may tell the main screen to show a new-message icon. It then aborts the
 * ordered broadcast so lower-priority receivers don't get it.
 */
package com.alrofen.playtrip2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alrofen.playtrip2.bean.ChatMsg;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.chat.InboundAudioMessage;
import com.alrofen.playtrip2.chat.InboundGroupAudioMessage;
import com.alrofen.playtrip2.chat.InboundGroupImageMessage;
import com.alrofen.playtrip2.chat.InboundGroupTextMessage;
import com.alrofen.playtrip2.chat.InboundImageMessage;
import com.alrofen.playtrip2.chat.InboundTextMessage;
import com.alrofen.playtrip2.utils.ChatHelper;
import com.alrofen.playtrip2.utils.VibrateUtils;

class NewMessageReceiver extends BroadcastReceiver {
    final SessionFragment owner;
	NewMessageReceiver(SessionFragment owner) {
        this.owner = owner;
	}
	@Override
    public void onReceive(Context context, Intent intent) {
        // The type is -1 when the extra is absent, which falls through to the default branch.
        int msgType = intent.getIntExtra("type", -1);
        String json = intent.getStringExtra("json");
        
        // Without JSON there is nothing to parse, so it returns before abortBroadcast and other
        // receivers still get the broadcast.
        if (TextUtils.isEmpty(json))
            return;
        
        Member member = new Member();
        // A userId of -1 means no sender was parsed; unknown types keep it and are dropped below.
        member.userId = -1;
        String msgText = null;
        
        boolean isGroupChat = false;
        // Stays 0 for one-to-one messages and is read only when isGroupChat is true.
        int groupType = 0;
        
        switch(msgType) {
        case ChatMsg.TYPE_TEXT:
            Log.d("MemberFragment.java", "收到Text消息");
            InboundTextMessage inboundTextMessage = owner.gson.fromJson(json, InboundTextMessage.class);
            
            member.userId = inboundTextMessage.getUserId();
            member.name = inboundTextMessage.getUserName();
            member.avatar = inboundTextMessage.getAvatar();
            msgText = inboundTextMessage.getContent();
            
            break;
            
        case ChatMsg.TYPE_IMAGE:
            Log.d("MemberFragment.java", "收到Image消息");
            
            InboundImageMessage inboundImageMessage = owner.gson.fromJson(json, InboundImageMessage.class);
            member.userId = inboundImageMessage.getUserId();
            member.name = inboundImageMessage.getUserName();
            member.avatar = inboundImageMessage.getAvatar();
            // Image and voice previews use a fixed label rather than message content.
            msgText = "图片";
            
            break;
            
        case ChatMsg.TYPE_VOICE:
            Log.d("MemberFragment.java", "收到Audio消息");
            
            InboundAudioMessage inboundAudioMessage = owner.gson.fromJson(json, InboundAudioMessage.class);
            member.userId = inboundAudioMessage.getUserId();
            member.name = inboundAudioMessage.getUserName();
            member.avatar = inboundAudioMessage.getAvatar();
            msgText = "语音";
            
            break;
            
        case ChatMsg.TYPE_GROUP_TEXT:
            Log.d("MemberFragment.java", "收到Group Text消息");
            InboundGroupTextMessage inboundGroupTextMessage = owner.gson.fromJson(json, InboundGroupTextMessage.class);
            
            member.userId = inboundGroupTextMessage.getUserId();
            member.name = inboundGroupTextMessage.getUserName();
            member.avatar = inboundGroupTextMessage.getAvatar();
            msgText = inboundGroupTextMessage.getContent();
            
            isGroupChat = true;
            groupType = inboundGroupTextMessage.getGroupType();
            
            break;
            
        case ChatMsg.TYPE_GROUP_IMAGE:
            Log.d("MemberFragment.java", "收到Group Image消息");
            
            InboundGroupImageMessage inboundGroupImageMessage = owner.gson.fromJson(json, InboundGroupImageMessage.class);
            member.userId = inboundGroupImageMessage.getUserId();
            member.name = inboundGroupImageMessage.getUserName();
            member.avatar = inboundGroupImageMessage.getAvatar();
            msgText = "图片";
            
            isGroupChat = true;
            groupType = inboundGroupImageMessage.getGroupType();
            
            break;
            
        case ChatMsg.TYPE_GROUP_VOICE:
            Log.d("MemberFragment.java", "收到Group Audio消息");
            
            InboundGroupAudioMessage inboundGroupAudioMessage = owner.gson.fromJson(json, InboundGroupAudioMessage.class);
            member.userId = inboundGroupAudioMessage.getUserId();
            member.name = inboundGroupAudioMessage.getUserName();
            member.avatar = inboundGroupAudioMessage.getAvatar();
            msgText = "语音";
            
            isGroupChat = true;
            groupType = inboundGroupAudioMessage.getGroupType();
            
            break;
            
        default:
            Log.d("MemberFragment.java", "Session 收到未知消息...");
            break;
        }
        
        // Stops when App has no guide or when no sender was parsed. In both cases the broadcast is
        // not aborted, so later receivers still see it.
        if (owner.app.getGuide() == null || member.userId == -1)
            return;
        
        // Vibrates for every message that passes the check above, before any session is updated.
        VibrateUtils.vibrateLong(owner.activity);
        
        // Example: TYPE_GROUP_TEXT with group type 1 and content "hi" updates the team chat
        // session with "hi". A group type other than 1 or 2 updates no session, but the code still
        // vibrates, reloads and aborts.
        if (isGroupChat) {
            // group type 1: team chat, 2: group chat
            if (groupType == 1) {
                ChatHelper.updateSession(owner.activity, ChatHelper.teamChatMember, msgText);
            } else if (groupType == 2) {
                ChatHelper.updateSession(owner.activity, ChatHelper.groupChatMember, msgText);
            }
        } else {
            // Prefers App's stored member for this user id, and falls back to the member built
            // from the message when App has none.
            Member existingMember = owner.app.getMemberById(member.userId);
            ChatHelper.updateSession(owner.activity, existingMember==null ? member : existingMember, msgText);
        }
        
        // Reloads at once so the list shows the updated session.
        owner.loadSessions();
        
        // sessionShown is set in setUserVisibleHint. When the session list isn't on screen, the
        // main activity is told to mark new messages; in both cases the broadcast is then aborted.
        if (!owner.sessionShown) {
            // 发送广播，通知主界面更新图标
            Intent newMsgIntent = new Intent("MainActivity_NEW_MSG_ICON");
            owner.activity.sendBroadcast(newMsgIntent);
        }
        
        // 取消广播
        abortBroadcast();
    }
}
