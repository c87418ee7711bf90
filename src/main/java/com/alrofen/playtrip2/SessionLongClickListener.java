/*
 * Handles a long press on a session row. The guide (-40) and team chat (-50) sessions only show a
 * short toast naming them. Any other session opens a yes/no dialog, and DeleteSessionListener
 * handles the answer.
 */
package com.alrofen.playtrip2;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alrofen.playtrip2.bean.ChatSession;
import com.alrofen.playtrip2.utils.DialogUtils;

class SessionLongClickListener implements AdapterView.OnItemLongClickListener {
    final SessionFragment owner;
	SessionLongClickListener(SessionFragment owner) {
        this.owner = owner;
	}
	@Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view,
            int position, long id) {
        
        // The session is captured now so the dialog's answer acts on this row even if the list
        // changes before the user replies.
        final ChatSession session = owner.adapter.getItem(position);
        if (session.id == -40L) {
            DialogUtils.showToastReplacing(owner.activity, "与导游的会话", Toast.LENGTH_SHORT, true);
            return true;
        }
        
        if (session.id == -50L) {
            DialogUtils.showToastReplacing(owner.activity, "群聊会话", Toast.LENGTH_SHORT, true);
            return true;
        }
        
        DialogInterface.OnClickListener listener = new DeleteSessionListener(this, session);
        DialogUtils.showYesNoDialog(owner.activity, "提示", "删除此会话？", listener, "删除", "取消");
        
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
