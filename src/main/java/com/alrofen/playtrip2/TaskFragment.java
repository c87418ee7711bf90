package com.alrofen.playtrip2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.LocationTarget;
import com.alrofen.playtrip2.bean.Task;
import com.alrofen.playtrip2.network.RequestListenerAdapter;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.Response;
import com.alrofen.playtrip2.network.parser.TasksResponse;
import com.alrofen.playtrip2.utils.AlarmHelper;
import com.alrofen.playtrip2.utils.CommonUtils;
import com.alrofen.playtrip2.utils.DialogUtils;
import com.alrofen.playtrip2.utils.ResponseHandler;

import java.util.Collections;
import java.util.List;

/**
 * Tab 0: the trip's tasks, newest first. Answering a task (read, location, vote, rate) reloads the
 * list so the row shows its answered state.
 */
public class TaskFragment extends Fragment {
    private static final int REQUEST_VOTE = 1;
    private static final int REQUEST_RATE = 2;

    App app;
    Activity activity;
    TaskAdapter adapter;
    RequestTask request;
    RequestTask readRequest;
    AlertDialog progressDialog;

    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private BroadcastReceiver refreshReceiver;

    final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Task task = (Task) v.getTag();
            if (Task.TaskType_Vote.equals(task.taskType)) {
                Intent intent = new Intent(activity, VoteActivity.class);
                intent.putExtra("task", task);
                startActivityForResult(intent, REQUEST_VOTE);
            } else if (Task.TaskType_Rate.equals(task.taskType)) {
                startActivityForResult(new Intent(activity, RateActivity.class), REQUEST_RATE);
            } else if (Task.TaskType_Location.equals(task.taskType)) {
                sendLocation(task);
            } else {
                readTask(task, null);
            }
        }
    };

    final View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Task task = (Task) v.getTag();
            Intent intent = new Intent(activity, ViewLocVisitorActivity.class);
            intent.putExtra("target", new LocationTarget(task.lat, task.lng, task.addr));
            startActivity(intent);
        }
    };

    final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Task task = (Task) v.getTag();
            Intent intent;
            if ("VIDEO".equals(task.attachmentType)) {
                intent = new Intent(activity, RecordVideoPlaybackActivity.class);
                intent.putExtra("video", task.attachmentContent);
            } else {
                intent = new Intent(activity, RecordVoicePlaybackActivity.class);
                intent.putExtra("voice", task.attachmentContent);
            }
            intent.putExtra("preview", true);
            intent.putExtra("network", true);
            intent.putExtra("alarm", true);
            intent.putExtra("auto", true);
            startActivity(intent);
        }
    };

    private void loadTasks(boolean force) {
        // Same as the member list: with no network a refresh shows the cached list.
        if (force) {
            if (CommonUtils.isNetworkConnected(activity)) {
                requestTasks(true);
            } else {
                requestTasks(false);
                DialogUtils.showToastReplacing(activity, "暂无网络连接", Toast.LENGTH_SHORT, true);
            }
        } else {
            requestTasks(false);
        }
    }

    public void requestTasks(boolean refresh) {
        if (request != null)
            return;
        request = RequestTask.create(ApiUrls.TRIP_TASK_URL)
                .addHeader("accessToken", app.getAccessToken());
        request.startCached(new RequestListenerAdapter() {
            @Override
            public void onStart(RequestTask task) {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(RequestTask task, String content) {
                TasksResponse response = TasksResponse.parse(content);
                if (ResponseHandler.handleResponseWithDialog(activity, response, true)) {
                    showTasks(response.items);
                }
            }

            @Override
            public void onFinish(RequestTask task) {
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                request = null;
            }

            @Override
            public void onFailure(RequestTask task, String errorMessage) {
                ResponseHandler.showError(activity, errorMessage);
            }
        }, refresh ? RequestTask.NETWORK_ELSE_CACHE : RequestTask.CACHE_ONLY);
    }

    private void showTasks(List<Task> tasks) {
        adapter.clear();
        if (tasks == null)
            return;
        Collections.sort(tasks);
        adapter.addAll(tasks);
        // One alarm can be set at a time: the next one to ring.
        Task next = null;
        for (Task t : tasks) {
            if (Task.TaskType_Alarm.equals(t.taskType) && t.when > System.currentTimeMillis()
                    && (next == null || t.when < next.when)) {
                next = t;
            }
        }
        if (next != null) {
            AlarmHelper.setAlarm(activity, next);
        }
    }

    /**
     * Marks the task read; extra is the answer (a location), or null.
     */
    final void readTask(Task task, String extra) {
        if (readRequest != null)
            return;
        readRequest = RequestTask
                .create(ApiUrls.TASK_READ_URL.replace("#taskId#", String.valueOf(task.taskId)))
                .addHeader("accessToken", app.getAccessToken())
                .addParam("extra", extra);
        readRequest.startMultipart(new RequestListenerAdapter() {
            @Override
            public void onStart(final RequestTask request) {
                progressDialog = DialogUtils.showCancelableMessage(activity, "提示", "正在提交，请稍后...",
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                request.cancelRequest();
                            }
                        });
            }

            @Override
            public void onSuccess(RequestTask request, String content) {
                Response res = Response.parse(content);
                if (ResponseHandler.handleResponseWithDialog(activity, res, true)) {
                    loadTasks(true);
                }
            }

            @Override
            public void onFinish(RequestTask request) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                readRequest = null;
            }

            @Override
            public void onFailure(RequestTask request, String content) {
                ResponseHandler.showError(activity, content);
            }
        });
    }

    /**
     * Takes one fix and sends it as the task's answer, "lat,lng".
     */
    private void sendLocation(final Task task) {
        DialogUtils.showToastReplacing(activity, "正在获取位置...", Toast.LENGTH_SHORT, true);
        final LocationManagerProxy proxy = LocationManagerProxy.getInstance(activity);
        proxy.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                proxy.removeUpdates(this);
                proxy.destroy();
                readTask(task, location.getLatitude() + "," + location.getLongitude());
            }

            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        app = (App) activity.getApplication();
        adapter = new TaskAdapter(this, activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_fragment, container, false);

        emptyView = view.findViewById(R.id.task_empty_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTasks(true);
            }
        });
        refreshLayout.setColorScheme(
                R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);

        ListView listView = (ListView) view.findViewById(R.id.task_list);
        listView.setAdapter(adapter);

        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadTasks(intent.getBooleanExtra("network", false));
            }
        };
        activity.registerReceiver(refreshReceiver, new IntentFilter("TaskFragment_REFRESH"));

        loadTasks(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in front (e.g. after an alarm rang): the cached list sets the next alarm.
        if (!adapter.isEmpty())
            requestTasks(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            loadTasks(true);
        }
    }
}
