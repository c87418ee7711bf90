/*
 * Lists the trip's members under group headers, with a line giving the head count and how many
 * members use the app. onCreate fills the list from the members App already holds. A swipe refresh
 * requests the member endpoint in NETWORK_ELSE_CACHE or CACHE_ONLY mode. A successful response
 * updates the summary and App's members and groups, and replaces the adapter's items. The request
 * field lets only one load run at a time and is cleared in onFinish. onResume and onPause report
 * the page to Umeng analytics.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.GroupedMember;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.utils.CommonUtils;
import com.alrofen.playtrip2.network.RequestListenerAdapter;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.MembersResponse;
import com.alrofen.playtrip2.utils.DialogUtils;
import com.alrofen.playtrip2.utils.MemberGrouper;
import com.alrofen.playtrip2.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class MemberListActivity extends Activity implements AdapterView.OnItemClickListener {
    MemberListAdapter adapter;
    RequestTask request;
    Activity activity;
    App app;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set by showMemberSummary; MemberListAdapter reads it to shorten names outside this group.
     */
    long currentGroup; //当前用户所在的分组号
    private TextView infoText;
    private ListView listView;

    /**
     * Counts activated members and takes currentGroup from the member whose name equals the
     * profile name. With duplicate names the last match wins; with no match, currentGroup keeps
     * its previous value. For 12 members of whom 5 are activated, the text reports 12 and 5. A
     * null list shows the no-member text instead.
     */
    private void showMemberSummary(List<Member> members) {

        if (members != null) {
            int activatedCount = 0;
            for (Member member : members) {
                if(member.name.equals(app.getProfile().name)){
                    currentGroup=member.group;
                }
                if (member.activated)
                    activatedCount++;
            }

            infoText.setText("本团" + members.size() + "人，共有" + activatedCount + "人使用该应用");
        } else {
            infoText.setText("暂无成员信息");
        }
    }

    /**
     * Flattens the groups into one list: a header item with the group name and no member, then one
     * item per member. Group A with two members and group B with one give five items: A, member,
     * member, B, member.
     */
    private List<MemberListItem> groupMembers(List<GroupedMember> groups) {
        List<MemberListItem> items = new ArrayList<>();
        for (GroupedMember group : groups) {
            items.add(new MemberListItem(this, group.groupName, null));
            for (Member m : group.members) {
                items.add(new MemberListItem(this, null, m));
            }
        }
        return items;
    }

    /**
     * A forced load uses the network only when connected. Otherwise, or when not forced, it reads
     * the cache only; a forced load while offline also shows a no-network toast.
     */
    private void loadMembers(boolean force) {
        if (force) {   //刷新列表

            boolean haveNetwork = CommonUtils.isNetworkConnected(activity);
            if (haveNetwork) {
                requestMembers(true);
            } else {
                requestMembers(false);
                DialogUtils.showToastReplacing(activity, "暂无网络连接", Toast.LENGTH_SHORT, true);
            }
        } else {
            requestMembers(false);
        }
    }

    public void requestMembers(boolean refresh) {
        // Returns while a request is pending, so a second swipe during a load starts nothing;
        // onFinish clears request.
        if (request != null)
            return;
        request = RequestTask.create(ApiUrls.TRIP_MEMBER_URL)
                .addHeader("accessToken", app.getAccessToken());
        request.startCached(new RequestListenerAdapter() {
            @Override
            public void onStart(RequestTask task) {
                swipeRefresh.setRefreshing(true);
            }

            @Override
            public void onSuccess(RequestTask task, String content) {
                MembersResponse response = MembersResponse.parse(content);
                // Updates run only when ResponseHandler accepts the response. showMemberSummary
                // runs first so currentGroup is set before the adapter's items are replaced.
                if (ResponseHandler.handleResponseWithDialog(activity, response,true)) {

                    showMemberSummary(response.members);
                    app.updateMembers(response.members, response.groups);
                    List<GroupedMember> data = MemberGrouper.groupByGroup(response.members);
                    List<MemberListItem> items = groupMembers(data);
                    adapter.clear();
                    adapter.addAll(items);
                }
            }

            @Override
            public void onFinish(RequestTask task) {
                swipeRefresh.setRefreshing(false);
                request = null;
            }

            @Override
            public void onFailure(RequestTask task, String errorMessage) {
                ResponseHandler.showError(activity, errorMessage);
            }
        }, refresh ? RequestTask.NETWORK_ELSE_CACHE : RequestTask.CACHE_ONLY);
    }

    public void clickBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();
        activity = this;
        setContentView(R.layout.activity_member_list);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMembers(true);
            }
        });
        swipeRefresh.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);


        infoText = (TextView) findViewById(R.id.members_info);
        listView = (ListView) findViewById(R.id.group_list_view);
        listView.setOnItemClickListener(this);

        List<Member> members = app.getMembers();
        // Called before the adapter is created, so currentGroup is already set when rows are first
        // bound.
        showMemberSummary(members);
        List<GroupedMember> groups = MemberGrouper.groupByGroup(members);
        List<MemberListItem> items = groupMembers(groups);
        adapter = new MemberListAdapter(this,this);
        adapter.addAll(items);
        listView.setAdapter(adapter);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("Alrofen","Clicked");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("联系人界面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("联系人界面");
        MobclickAgent.onResume(this);

    }

}
