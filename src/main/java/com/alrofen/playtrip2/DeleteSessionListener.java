/*
 * Handles the answer to the delete-session confirmation dialog. On the positive button it removes
 * the chat session from the session list's adapter and from ChatHelper's stored sessions.
 */
package com.alrofen.playtrip2;

import android.content.DialogInterface;

import com.alrofen.playtrip2.bean.ChatSession;
import com.alrofen.playtrip2.utils.ChatHelper;

class DeleteSessionListener implements DialogInterface.OnClickListener {
    final SessionLongClickListener owner;
    private final ChatSession session;
	DeleteSessionListener(SessionLongClickListener owner, ChatSession session) {
        this.owner = owner;
        this.session = session;
	}
	@Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button, such as cancel, leaves the session untouched.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // 删除会话
            owner.owner.adapter.remove(session);
            // The stored session is removed by its member (who), not by its id.
            ChatHelper.removeSession(owner.owner.activity, session.who);
        }
    }
}
