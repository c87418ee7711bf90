/*
 * Renders each ChatSession as a list row with a title, the latest message, the time, an unread
 * badge and an icon. Rows reuse recycled views through a SessionViewHolder kept in the view's tag,
 * so findViewById runs only when a row is first inflated. The team chat (-50) and group chat (-60)
 * sessions show fixed drawables. Other sessions show the avatar of App's member for the session's
 * user id, falling back to the member stored in the session.
 */
package com.alrofen.playtrip2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrofen.playtrip2.bean.ChatSession;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.utils.AvatarDisplayHelper;
import com.alrofen.playtrip2.utils.CommonUtils;

class SessionAdapter extends ArrayAdapter<ChatSession> {
    final SessionFragment owner;

	public SessionAdapter(final SessionFragment owner, Context context) {
        // Passes resource id 0 because getView inflates its own row layout rather than using
        // ArrayAdapter's default.
        super(context, 0);
        this.owner = owner;
        // Inflater is created once here and reused for every new row.
        this.inflater = LayoutInflater.from(context);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.session_item, parent, false);
            holder = new SessionViewHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.session_icon);
            holder.title = (TextView) convertView.findViewById(R.id.session_text_1);
            holder.subtitle = (TextView) convertView.findViewById(R.id.session_text_2);
            holder.time = (TextView) convertView.findViewById(R.id.session_time);
            holder.badge = (ImageView) convertView.findViewById(R.id.session_notifacation);
            
            convertView.setTag(holder);
        } else {
            holder = (SessionViewHolder) convertView.getTag();
        }

        ChatSession item = getItem(position);
        holder.title.setText(item.name);
        holder.subtitle.setText(item.msg);
        holder.time.setText(CommonUtils.formatDateTime(item.time));
        // A time of 0 hides the time text but keeps its space in the row.
        holder.time.setVisibility(item.time == 0 ? View.INVISIBLE : View.VISIBLE);
        
        // Any nonzero unread count shows the badge; the count itself isn't displayed.
        holder.badge.setVisibility(item.newMsgCount==0 ? View.INVISIBLE : View.VISIBLE);
        
        if (item.id == -50L) {
            holder.icon.setImageResource(R.drawable.team_chat_icon);
        } else if (item.id == -60L) {
            holder.icon.setImageResource(R.drawable.group_chat_icon);
        } else {
            // App's current record takes priority so the avatar reflects the latest member data.
            Member member = owner.app.getMemberById(item.who.userId);
            AvatarDisplayHelper.displayAvatar(member == null ? item.who : member , holder.icon);
        }

        return convertView;
    }

	private LayoutInflater inflater;
}
