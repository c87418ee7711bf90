/*
 * Shows the current trip's plan page in a WebView and reloads it on demand. loadSchedule does the
 * loading: it sets the trip name, picks the WebView cache mode from network state, and loads
 * ApiUrls.PLAN_URL with an AccessToken header. It runs when the view is created, from the refresh
 * button, from a swipe-down, and when a "ScheduleFragment_REFRESH" broadcast arrives. The
 * WebViewClient ties the start and end of each page load to the progress bar and the swipe
 * spinner.
 */
package com.alrofen.playtrip2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.Trip;
import com.alrofen.playtrip2.utils.CommonUtils;
import com.alrofen.playtrip2.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class ScheduleFragment extends Fragment {
	private Activity activity;
	private App app;
	
	private TextView tripNameView;
	
	private WebView webView;
	private WebSettings webSettings;
	SwipeRefreshLayout refreshLayout;
	ProgressBar progressBar;
	private ImageButton refreshButton;
	
	private BroadcastReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = getActivity();
		// The cast requires the Application to be an App, which supplies the trip and the access
		// token.
		app = (App) activity.getApplication();
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadSchedule();
			}
		};
		// Registered on the activity here and unregistered in onDestroy, so the two calls must
		// stay paired in these callbacks.
		activity.registerReceiver(receiver, new IntentFilter("ScheduleFragment_REFRESH"));
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.schedule_fragment, container, false);
		
		tripNameView = (TextView) view.findViewById(R.id.trip_name);
		
		refreshButton = (ImageButton) view.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSchedule();
			}
		});
		
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadSchedule();
			}
		});
		// Colours cycled by the swipe spinner while it is refreshing.
		refreshLayout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_green_light,
				R.color.holo_orange_light,
				R.color.holo_red_light);
		
		webView = (WebView)view.findViewById(R.id.schedule_view);
        progressBar = (ProgressBar) view.findViewById(R.id.web_progress_bar);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置WebChromeClient以处理进度条
        webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // WebChromeClient reports progress from 0 to 100, which drives the bar
                        // directly.
                        progressBar.setProgress(newProgress);
                    }
                });
        // 设置WebViewClient以正确处理页面加载逻辑
        webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url,
                            Bitmap favicon) {
                    	// Shows both indicators whenever any page starts, including the local
                    	// error page and links followed in place.
                    	progressBar.setVisibility(View.VISIBLE);
                    	refreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    	// Replaces the failed page with a bundled error page; that load fires
                    	// onPageStarted and onPageFinished too, which clears the indicators.
                    	view.loadUrl("file:///android_asset/web_error.htm");
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                            String url) {
                        // Keeps every followed link inside this WebView; returning true marks the
                        // navigation as handled here.
                        view.loadUrl(url);
                        return true;
                    }
                });
        loadSchedule();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}
	
	public void loadSchedule() {
		// The trip name falls back to fixed text when App holds no trip.
		Trip trip = app.getTrip();
		if(trip != null){
			tripNameView.setText(trip.name);
		}else{
			tripNameView.setText("暂无旅途信息");
		}
		
		// Offline, the WebView may only use cached content, so a page loaded earlier can still
		// show, and a toast reports the missing connection.
		if(CommonUtils.isNetworkConnected(activity)){
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			DialogUtils.showToastReplacing(activity, "暂无网络连接", Toast.LENGTH_SHORT, true);
		}
		// Headers are built on each call, so the current access token is sent every time.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("AccessToken", app.getAccessToken());
		extraHeaders.put("Accept-Encoding", "gzip,deflate,sdch");
		webView.loadUrl(ApiUrls.PLAN_URL, extraHeaders);
	}
	
	@Override
	public void onPause() {
		// Analytics page timing is bracketed by onResume and onPause under the same page name.
		MobclickAgent.onPageEnd("主界面-行程");
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("主界面-行程");
		super.onResume();
	}
}
