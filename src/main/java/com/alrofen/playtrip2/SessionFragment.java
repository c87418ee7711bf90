/*
 * Session list page: shows the chat sessions loaded by ChatHelper, opens a chat on tap and offers
 * deletion on a long press. onCreate creates the SessionAdapter and registers NewMessageReceiver
 * for "ChatKit.ACTION_NEW_MSG" at priority -950 under App's broadcast permission. It also
 * registers SessionRefreshReceiver for "MemberFragment_REFRESH", and onDestroy unregisters both
 * receivers. loadSessions rebuilds the list on resume, when the page becomes visible, on
 * pull-to-refresh, on refresh broadcasts and after each new message. The package-visible fields
 * activity, app, adapter, gson and sessionShown are read by those helper classes.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.bean.ChatSession;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.utils.ChatHelper;

import java.util.Collections;
import java.util.List;

public class SessionFragment extends Fragment implements AdapterView.OnItemClickListener {
    Activity        activity;
    
    private BroadcastReceiver refreshReceiver;
    private BroadcastReceiver messageReceiver;
    App app;
    
    private SwipeRefreshLayout refreshLayout;
    private ListView        sessionList;
    /**
     * Shared with SessionLongClickListener and DeleteSessionListener, which read items from it and
     * remove them.
     */
    ArrayAdapter<ChatSession> adapter;
    
    private Button          memberButton;

    private View            sessionView;
    
    /**
     * Parser that NewMessageReceiver uses to read message JSON; it is created in onCreateView.
     */
    Gson          gson;
    
    private boolean         userVisible;
    /**
     * True only while the page is visible to the user and its session view is shown.
     * NewMessageReceiver sends the new-message icon broadcast when it is false.
     */
    boolean         sessionShown;
    
    /**
     * Replaces the adapter's contents with the stored sessions, sorted by ChatSession's own
     * ordering. When nothing is stored, it builds three placeholder sessions (group chat -60, team
     * chat -50, guide -40) and adds them to the list. It also stops the pull-to-refresh spinner,
     * so refreshLayout must already be bound by onCreateView.
     */
    final void loadSessions() {
        adapter.clear();
        List<ChatSession> sessions = ChatHelper.loadSessions(activity);
        if (sessions.isEmpty()) {
            // default sessions: group chat (-60), team chat (-50), guide (-40)
            ChatSession cs = new ChatSession();
            cs.id = -60L;
            cs.name = "组聊";
            cs.msg = "暂无新消息";
            cs.who = ChatHelper.groupChatMember;
            sessions.add(cs);
            
            cs = new ChatSession();
            cs.id = -50L;
            cs.name = "团聊";
            cs.msg = "暂无新消息";
            cs.who = ChatHelper.teamChatMember;
            sessions.add(cs);
            
            cs = new ChatSession();
            cs.id = -40L;
            cs.name = "导游";
            cs.msg = "暂无新消息";
            cs.who = app.getGuide();
            sessions.add(cs);
        }
        Collections.sort(sessions);
        adapter.addAll(sessions);
        refreshLayout.setRefreshing(false);
    }
    
    /**
     * Chooses the member passed to ChatActivity. The guide session passes its stored member, the
     * team and group sessions pass ChatHelper's fixed members, and any other session passes App's
     * current record for the user id, or the session's stored member when App has none.
     */
    private void openSession(ChatSession session) {
        Intent intent = new Intent(activity, ChatActivity.class);
        
        if (session.id == -40L) {
            intent.putExtra("member", session.who);
            startActivity(intent);
        } else if (session.id == -50L) {
            intent.putExtra("member", ChatHelper.teamChatMember);
            startActivity(intent);
        } else if (session.id == -60L) {
            intent.putExtra("member", ChatHelper.groupChatMember);
            startActivity(intent);
        } else {
            Member member = app.getMemberById(session.who.userId);
            if (member != null) {
                intent.putExtra("member", member);
                startActivity(intent);
            } else {
                intent.putExtra("member", session.who);
                startActivity(intent);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        
        app = (App)activity.getApplication();
        adapter = new SessionAdapter(this, activity);
        refreshReceiver = new SessionRefreshReceiver(this);
        messageReceiver = new NewMessageReceiver(this);
        
        IntentFilter filter = new IntentFilter("ChatKit.ACTION_NEW_MSG");
        // With a negative priority, this receiver runs after higher-priority receivers of the
        // ordered broadcast. Because NewMessageReceiver aborts accepted messages, receivers below
        // -950 never get them.
        filter.setPriority(-950);
        // Only senders that hold App.BROADCAST_PERMISSION can deliver to this receiver.
        activity.registerReceiver(messageReceiver, filter, App.BROADCAST_PERMISSION, null);
        
        activity.registerReceiver(refreshReceiver, new IntentFilter("MemberFragment_REFRESH"));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_fragment, container, false);
        
        memberButton = (Button)view.findViewById(R.id.member_button);
        memberButton.setOnClickListener(new MemberListClickListener(this));
        
        
        sessionView = view.findViewById(R.id.session_view);
        
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(new SessionRefreshListener(this));
        refreshLayout.setColorScheme(
                R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);
        
        sessionList = (ListView)view.findViewById(R.id.session_list);
        sessionList.setEmptyView(view.findViewById(R.id.session_empty_view));
        sessionList.setOnItemClickListener(this);
        sessionList.setOnItemLongClickListener(new SessionLongClickListener(this));
        sessionList.setAdapter(adapter);
        
        gson = new GsonBuilder().create();
        
        refresh(true);
        
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was created, which matches the registrations
        // made in onCreate.
        if (refreshReceiver != null)
            activity.unregisterReceiver(refreshReceiver);
        
        if (messageReceiver != null)
            activity.unregisterReceiver(messageReceiver);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Opens the chat first, then clears the unread count in both the adapter item and
        // ChatHelper's storage for the session's member, so the badge disappears right away.
        ChatSession session = adapter.getItem(position);
        openSession(session);
        
        // 清除未读数
        session.newMsgCount = 0;
        adapter.notifyDataSetChanged();
        ChatHelper.clearNewMsgCount(activity, session.who);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("主界面-成员");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        loadSessions();
        MobclickAgent.onPageStart("主界面-成员");
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (userVisible) {
            // isShown also requires every ancestor to be visible, so a hidden session view counts
            // as not shown.
            sessionShown = sessionView.isShown();
        } else {
            sessionShown = false;
        }
        if (isVisibleToUser) {
            // Reloads whenever the page becomes visible, so the list is current each time the user
            // swipes to it.
            loadSessions();
        }
    }
    
    
    /**
     * Reloads the sessions from ChatHelper; the pull-to-refresh and refresh-broadcast listeners
     * call it.
     */
    public void refresh(boolean fromNetwork) {
        loadSessions();
    }
}
