package com.alrofen.playtrip2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.alrofen.playtrip2.App;
import com.alrofen.playtrip2.R;
import com.alrofen.playtrip2.bean.ChatSession;
import com.alrofen.playtrip2.bean.FaceIcon;
import com.alrofen.playtrip2.bean.Member;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pseudo members of the trip chat (-50) and the group chat (-60), the faces, and the session
 * list kept in the "chat_sessions" preferences. Session ids: -60, -50, -40 (the guide), 0 for
 * every other partner, so that the list sorts as the group chat, the trip chat, the guide, then
 * the partners newest first.
 */
public class ChatHelper {

	/**
	 * indexOf finds sessions by userId, so these ids must differ from each other and from every
	 * real member's id.
	 */
	public static final Member teamChatMember = pseudoMember(-50L, "团聊");
	public static final Member groupChatMember = pseudoMember(-60L, "组聊");

	public static final List<FaceIcon> faceIcons = Arrays.asList(
			new FaceIcon("[微笑]", R.drawable.face_smile),
			new FaceIcon("[大笑]", R.drawable.face_laugh),
			new FaceIcon("[流泪]", R.drawable.face_cry),
			new FaceIcon("[生气]", R.drawable.face_angry),
			new FaceIcon("[惊讶]", R.drawable.face_surprise),
			new FaceIcon("[害羞]", R.drawable.face_shy));

	public static final List<FaceIcon> moreFaceIcons = Arrays.asList(
			new FaceIcon("[点赞]", R.drawable.big_face_like),
			new FaceIcon("[鼓掌]", R.drawable.big_face_clap),
			new FaceIcon("[拥抱]", R.drawable.big_face_hug),
			new FaceIcon("[再见]", R.drawable.big_face_bye));

	private static final Gson gson = new GsonBuilder().create();

	private static Member pseudoMember(long userId, String name) {
		Member member = new Member();
		member.userId = userId;
		member.name = name;
		return member;
	}

	/** The text with each face name shown as its image. */
	public static SpannableStringBuilder buildFaceSpannable(Context context, String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (List<FaceIcon> icons : Arrays.asList(faceIcons, moreFaceIcons)) {
			for (FaceIcon icon : icons) {
				// Searches the unchanged text, so spans set earlier never shift the indexes. Each
				// occurrence gets its own ImageSpan.
				for (int i = text.indexOf(icon.name); i >= 0; i = text.indexOf(icon.name, i + 1)) {
					builder.setSpan(new ImageSpan(context, icon.res), i, i + icon.name.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return builder;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("chat_sessions", Context.MODE_PRIVATE);
	}

	/** The stored sessions; until one is stored, the group chat, the trip chat and the guide. */
	public static List<ChatSession> loadSessions(Context context) {
		String json = prefs(context).getString("sessions", null);
		if (json != null) {
			// Once a list is saved, it is returned as stored. The default sessions aren't added
			// again, even after one was removed.
			return gson.fromJson(json, new TypeToken<List<ChatSession>>(){}.getType());
		}
		List<ChatSession> sessions = new ArrayList<ChatSession>();
		sessions.add(newSession(context, groupChatMember));
		sessions.add(newSession(context, teamChatMember));
		// The guide is looked up on each call. With no guide known, the default list holds only
		// the two chats.
		Member guide = ((App) context.getApplicationContext()).getGuide();
		if (guide != null) {
			sessions.add(newSession(context, guide));
		}
		return sessions;
	}

	private static ChatSession newSession(Context context, Member who) {
		Member guide = ((App) context.getApplicationContext()).getGuide();
		ChatSession session = new ChatSession();
		session.who = who;
		// Any other partner keeps the id that ChatSession starts with.
		if (who.userId == -50L || who.userId == -60L) {
			session.id = who.userId;
		} else if (guide != null && guide.userId == who.userId) {
			session.id = -40L;
		}
		// A guide session is named by its role, not by the guide's own name.
		session.name = session.id == -40L ? "导游" : who.name;
		session.msg = "暂无新消息";
		return session;
	}

	private static int indexOf(List<ChatSession> sessions, Member who) {
		for (int i = 0; i < sessions.size(); i++) {
			// Matches by userId only, so a Member rebuilt from JSON still finds its session.
			if (sessions.get(i).who.userId == who.userId) {
				return i;
			}
		}
		return -1;
	}

	private static void save(Context context, List<ChatSession> sessions) {
		// commit() writes synchronously, so a loadSessions right after this sees the change.
		prefs(context).edit().putString("sessions", gson.toJson(sessions)).commit();
	}

	/** Sets the session's last message, creating the session if needed; unread counts it once. */
	private static void update(Context context, Member who, String msg, int unread) {
		// Each call works on a fresh copy from preferences and saves the whole list; nothing is
		// kept between calls.
		List<ChatSession> sessions = loadSessions(context);
		int i = indexOf(sessions, who);
		if (i < 0) {
			sessions.add(newSession(context, who));
			i = sessions.size() - 1;
		}
		ChatSession session = sessions.get(i);
		// With msg null the session is only created and saved; its text, time and count stay as
		// they were.
		if (msg != null) {
			session.msg = msg;
			// time is the local clock at this update, not the time the message was sent.
			session.time = System.currentTimeMillis();
			session.newMsgCount += unread;
		}
		save(context, sessions);
	}

	/** A received message, counted unread; with msg null it only makes sure the session exists. */
	public static void updateSession(Context context, Member who, String msg) {
		update(context, who, msg, 1);
	}

	/** A message of the open chat: shown as the last one, not counted unread. */
	public static void updateSessionMessage(Context context, Member who, String msg) {
		update(context, who, msg, 0);
	}

	public static void clearNewMsgCount(Context context, Member who) {
		List<ChatSession> sessions = loadSessions(context);
		int i = indexOf(sessions, who);
		// An unknown member creates no session and writes nothing.
		if (i >= 0) {
			sessions.get(i).newMsgCount = 0;
			save(context, sessions);
		}
	}

	public static void removeSession(Context context, Member who) {
		List<ChatSession> sessions = loadSessions(context);
		int i = indexOf(sessions, who);
		if (i >= 0) {
			sessions.remove(i);
			save(context, sessions);
		}
	}

	public static void clearSessions(Context context) {
		// Drops the stored list, so the next loadSessions builds the defaults again.
		prefs(context).edit().clear().commit();
	}
}
