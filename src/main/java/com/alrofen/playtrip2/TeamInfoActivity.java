package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.network.RequestListenerAdapter;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.MembersResponse;
import com.alrofen.playtrip2.utils.ResponseHandler;

import java.util.List;

/**
 * The members of the user's own group. Reloads them from the server when MemberAddActivity
 * broadcasts "update_member_list_data".
 */
public class TeamInfoActivity extends Activity implements AdapterView.OnItemClickListener {
    private App app;
    private Activity activity;
    private List<Member> members;
    private ArrayAdapter<String> adapter;
    private RequestTask request;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestMembers();
        }
    };

    private void showMembers() {
        members = app.getMembersInGroup(app.getMemberById(app.getUserId()).group);
        adapter.clear();
        for (Member m : members) {
            adapter.add(m.name);
        }
    }

    private void requestMembers() {
        if (request != null)
            return;
        request = RequestTask.create(ApiUrls.TRIP_MEMBER_URL)
                .addHeader("accessToken", app.getAccessToken());
        request.startCached(new RequestListenerAdapter() {
            @Override
            public void onSuccess(RequestTask task, String content) {
                MembersResponse response = MembersResponse.parse(content);
                if (ResponseHandler.handleResponseWithDialog(activity, response, true)) {
                    app.updateMembers(response.members, response.groups);
                    showMembers();
                }
            }

            @Override
            public void onFailure(RequestTask task, String errorMessage) {
                ResponseHandler.showError(activity, errorMessage);
            }

            @Override
            public void onFinish(RequestTask task) {
                request = null;
            }
        }, RequestTask.NETWORK_ELSE_CACHE);
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickAdd(View v) {
        startActivity(new Intent(this, MemberAddActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MemberInfoActivity.class);
        intent.putExtra("member", members.get(position));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        activity = this;
        setContentView(R.layout.activity_team_info);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.member_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        showMembers();
        registerReceiver(updateReceiver, new IntentFilter("update_member_list_data"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }
}
