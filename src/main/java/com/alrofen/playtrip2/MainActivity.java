/*
 * Runs the app's main four-tab screen and the steps that lead to it. onCreate first handles the
 * exit and alarm launch extras. It then shows the boot screen once or loads content directly, and
 * onActivityResult returns to loadMainContent when the boot or login screen ends. loadMainContent
 * either builds the tab pager and starts chat, push registration and the location service, or
 * sends the user to login. Four receivers live from onCreate to onDestroy, while the push-message
 * receiver lives only from onResume to onPause. Push registration needs both the client id and the
 * access token, so whichever of loadMainContent and the client-id broadcast comes last sends it.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.PushMsg;
import com.alrofen.playtrip2.network.RequestListenerAdapter;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.Response;
import com.alrofen.playtrip2.utils.DialogUtils;
import com.alrofen.playtrip2.utils.ResponseHandler;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private MainPagerAdapter pagerAdapter;
	ViewPager viewPager;

	private ToggleButton taskTab;
	private ToggleButton memberTab;
	private ToggleButton scheduleTab;
	private ToggleButton infoTab;

	/**
	 * Each request field is non-null only while its request is in flight, which makes repeated
	 * calls no-ops until onFinish clears it.
	 */
	RequestTask pushRequest;
	RequestTask logoffRequest;
	AlertDialog progressDialog;
	Activity activity;
	App app;
	
	ImageView newMessageIcon;

	/**
	 * Null until the push SDK broadcasts a client id to clientIdReceiver.
	 */
	String pushCid;

	private BroadcastReceiver logoffReceiver;
	private BroadcastReceiver clientIdReceiver;
	private BroadcastReceiver refreshReceiver;
	private BroadcastReceiver newMsgIconReceiver;
	private BroadcastReceiver pushReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		app = (App) getApplication();
		activity = this;

		/** 启动个推 */
		PushManager.getInstance().initialize(this.getApplicationContext());

		Intent intent = this.getIntent();
		// An EXIT intent closes the screen and returns before registerReceivers, which is why
		// unregisterReceivers checks each receiver for null.
		boolean exit = intent.getBooleanExtra("EXIT", false);
		if (exit) {
			this.finish();
			return;
		}
		// The alarm extras are stored before AlarmActivity starts so that the new screen can read
		// them from preferences.
		final boolean fromAlarm = intent.getBooleanExtra("from_alarm", false);
		if (fromAlarm) {
			saveAlarm(intent);
			startActivity(new Intent(this, AlarmActivity.class));
			Log.d("Roamly", "From alarm");
		} else {
			Log.d("Roamly", "Not From alarm");
		}

		// Clearing the flag before leaving means any later creation of this activity in the same
		// process skips the boot screen and loads content directly.
		if (app.ready) {
			app.ready = false;
			startActivityForResult(new Intent(this, BootActivity.class),
					REQUEST_BOOT);
		} else {
			loadMainContent();
		}

		registerReceivers();

	}

	private final static int REQUEST_LOGIN = 1;
	private final static int REQUEST_BOOT = 0;

	private void loadMainContent() {
		// A logged-out user goes to the login screen, and its result comes back through
		// onActivityResult.
		if (app.isLoggedIn()) {
			
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);

			setContentView(R.layout.activity_main);
			viewPager = (ViewPager) findViewById(R.id.pager);
			taskTab = (ToggleButton) findViewById(R.id.task_tab);
			memberTab = (ToggleButton) findViewById(R.id.member_tab);
			scheduleTab = (ToggleButton) findViewById(R.id.schedule_tab);
			newMessageIcon = (ImageView) findViewById(R.id.new_message_icon);
			infoTab = (ToggleButton) findViewById(R.id.info_tab);
			viewPager.setPageTransformer(true, new FadePageTransformer());
			pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
			// Keeps up to five pages on each side alive, so switching tabs does not destroy and
			// rebuild fragments.
			viewPager.setOffscreenPageLimit(5);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(this);
			app.chatManager.login(app.getAccessToken());
			// pushCid may still be null here, in which case registerPush only logs and the
			// clientIdReceiver retries once the id arrives.
			registerPush(pushCid, app.getAccessToken());

			startService(new Intent(this, LocationService.class));
		} else {
			showLogin();
		}
	}

	final void showLogin() {
		// Removing the adapter drops the pager's pages while the login screen is up. The pager is
		// null if content was never loaded.
		if (viewPager != null)
			viewPager.setAdapter(null);
		startActivityForResult(new Intent(this, LoginActivity.class),
				REQUEST_LOGIN);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Boot always continues to loadMainContent whatever the result code. Login continues only
		// on RESULT_OK, closes this screen on RESULT_CANCELED and ignores any other code.
		switch (requestCode) {
		case REQUEST_BOOT:
			this.loadMainContent();
			break;
		case REQUEST_LOGIN:
			if (resultCode == RESULT_OK) {
				this.loadMainContent();
			} else if (resultCode == RESULT_CANCELED) {
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the same EXIT and alarm extras as onCreate for an intent delivered to the running
	 * instance, but does not reload content or re-register receivers.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean exit = intent.getBooleanExtra("EXIT", false);
		if (exit) {
			this.finish();
			return;
		}
		final boolean fromAlarm = intent.getBooleanExtra("from_alarm", false);
		if (fromAlarm) {
			saveAlarm(intent);
			startActivity(new Intent(this, AlarmActivity.class));
			Log.d("Roamly", "onNewIntent From alarm");
		} else {
			Log.d("Roamly", "onNewIntent Not From alarm");
		}
	}

	/** The ringing alarm's notice and attachment, from its intent, for AlarmActivity. */
	private void saveAlarm(Intent intent) {
		// commit writes synchronously, so AlarmActivity, started right after this call, reads the
		// new values. An extra missing from the intent is stored as null, which removes its key.
		getSharedPreferences("alarm_sp", MODE_PRIVATE).edit()
				.putString("alarm_notice", intent.getStringExtra("alarm_notice"))
				.putString("alarm_type", intent.getStringExtra("alarm_type"))
				.putString("alarm_content", intent.getStringExtra("alarm_content"))
				.commit();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		selectTab(page);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Clears all four tabs to gray, then checks and colors one: 0 is task, 1 member, 2 schedule
	 * and 3 info. For example, selectTab(2) checks only the schedule tab in blue, and an index
	 * above 3 leaves every tab unchecked.
	 */
	public void selectTab(int index) {
		int color = getResources().getColor(R.color.text_gray);
		int colorChecked = getResources().getColor(R.color.app_blue);

		taskTab.setChecked(false);
		memberTab.setChecked(false);
		scheduleTab.setChecked(false);
		infoTab.setChecked(false);

		taskTab.setTextColor(color);
		memberTab.setTextColor(color);
		scheduleTab.setTextColor(color);
		infoTab.setTextColor(color);

		if (index == 0) {
			taskTab.setChecked(true);
			taskTab.setTextColor(colorChecked);
		} else if (index == 2) {
			scheduleTab.setChecked(true);
			scheduleTab.setTextColor(colorChecked);
		} else if (index == 1) {
			memberTab.setChecked(true);
			memberTab.setTextColor(colorChecked);
		} else if (index == 3) {
			infoTab.setChecked(true);
			infoTab.setTextColor(colorChecked);
		}

	}

	public void clickExit(View v) {
		app.restartToMain(this);
	}

	/**
	 * Tapping the tab that is already shown broadcasts a refresh to its fragment, while tapping
	 * another tab only switches pages.
	 */
	public void clickTab(View v) {
		switch (v.getId()) {
		case R.id.task_tab:
			if (viewPager.getCurrentItem() == 0) {
				sendTaskRefresh();
			}
			selectTab(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.member_tab:
			if (viewPager.getCurrentItem() == 1) {
				// This runs before the icon is hidden below, so the new_msg flag reports whether
				// the icon was visible at the moment of the tap.
				sendMemberRefresh();
			}
			newMessageIcon.setVisibility(View.INVISIBLE);
			selectTab(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.schedule_tab:
			if (viewPager.getCurrentItem() == 2) {
				sendScheduleRefresh();
			}
			selectTab(2);
			viewPager.setCurrentItem(2);
			break;
		case R.id.info_tab:
			if (viewPager.getCurrentItem() == 3) {
				sendInfoRefresh();
			}
			selectTab(3);
			viewPager.setCurrentItem(3);
			break;

		default:
			break;
		}
	}

	final void sendTaskRefresh() {
		Intent it = new Intent("TaskFragment_REFRESH");
		it.putExtra("network", true);
		sendBroadcast(it);
	}

	private void sendScheduleRefresh() {
		Intent it = new Intent("ScheduleFragment_REFRESH");
		it.putExtra("network", true);
		sendBroadcast(it);
	}

	private void sendMemberRefresh() {
		Intent it = new Intent("MemberFragment_REFRESH");
		it.putExtra("network", true);
		// isShown is true only if the icon and all its ancestors are visible.
		it.putExtra("new_msg", newMessageIcon.isShown());
		sendBroadcast(it);
	}

	private void sendInfoRefresh() {
		Intent it = new Intent("InfoFragment_REFRESH");
		it.putExtra("network", true);
		sendBroadcast(it);
	}

	private void registerReceivers() {

		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// The refresh broadcast does nothing while logged in. Otherwise it reopens the
				// login screen.
				if (!app.isLoggedIn()) {
					showLogin();

				}
			}
		};

		registerReceiver(refreshReceiver,
				new IntentFilter("MainActivity_Refresh"));

		clientIdReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String cid = intent.getStringExtra("cid");
				// An empty id is ignored and any earlier pushCid is kept.
				if (!TextUtils.isEmpty(cid)) {
					pushCid = cid;
					registerPush(pushCid, app.getAccessToken());
				} else {
					Log.d("Roamly", "个推CID获取失败？？？");
				}
			}
		};
		// Only senders holding App.BROADCAST_PERMISSION can reach this receiver.
		registerReceiver(clientIdReceiver, new IntentFilter(
				"ACTION_CLIENT_ID_FIND"), App.BROADCAST_PERMISSION, null);

		newMsgIconReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent data) {
				boolean hide = data.getBooleanExtra("hide", false);
				newMessageIcon.setVisibility(hide ? View.INVISIBLE
						: View.VISIBLE);
			}
		};
		registerReceiver(newMsgIconReceiver, new IntentFilter(
				"MainActivity_NEW_MSG_ICON"));

		logoffReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				logoff();
			}
		};
		registerReceiver(logoffReceiver, new IntentFilter(
				"MainActivity_LOGOFF"));

	}

	private void unregisterReceivers() {
		// Each receiver is nulled after unregistering, because unregistering the same receiver
		// twice throws IllegalArgumentException.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		if (clientIdReceiver != null) {
			unregisterReceiver(clientIdReceiver);
			clientIdReceiver = null;
		}
		if (newMsgIconReceiver != null) {
			unregisterReceiver(newMsgIconReceiver);
			newMsgIconReceiver = null;
		}
		if (logoffReceiver != null) {
			unregisterReceiver(logoffReceiver);
			logoffReceiver = null;
		}
	}

	private void registerPush(String cid, String accessToken) {
		if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(accessToken)) {
			// A second call while registration is in flight is dropped, not queued.
			if (pushRequest == null) {
				pushRequest = RequestTask.create(ApiUrls.PUSH_REGISTER_URL)
						.addHeader("accessToken", app.getAccessToken())
						.addParam("pushKey", cid);
				pushRequest.startMultipart(new RequestListenerAdapter() {
					@Override
					public void onSuccess(RequestTask request, String result) {
						Response response = Response.parse(result);
						if (ResponseHandler.handleResponseWithDialog(
								MainActivity.this, response, true)) {
							Log.d("MainActivity.java", "推送消息注册成功");
						}
					}

					@Override
					public void onFinish(RequestTask request) {
						// Clearing the field here lets a later client id or login start a new
						// registration.
						pushRequest = null;
					}

					@Override
					public void onFailure(RequestTask request, String error) {
						DialogUtils.showToastReplacing(MainActivity.this,
								"推送消息注册失败", Toast.LENGTH_SHORT, true);
					}
				});
			}
		} else {
			Log.d("Roamly", "Not ready cid:" + cid + ", token:" + accessToken);
		}
	}

	/**
	 * Ignored while a logoff is already running. onStart shows a blocking dialog, a handled
	 * response logs out and restarts the app, and onFinish dismisses the dialog and clears the
	 * field.
	 */
	final void logoff() {
		if (logoffRequest == null) {
			logoffRequest = RequestTask.create(ApiUrls.LOGOFF_URL)
					.addHeader("accessToken", app.getAccessToken());
			logoffRequest.startMultipart(new RequestListenerAdapter() {

				@Override
				public void onStart(RequestTask request) {
					progressDialog = DialogUtils.showBlockDialog(
							activity,
							"提示",
							"正在注销帐号，请稍后...");
				}

				@Override
				public void onSuccess(RequestTask request, String body) {
					Response response = Response.parse(body);
					if (ResponseHandler.handleResponseWithDialog(activity,
							response, true)) {

						boolean success = app.logoutAndRestart(activity);
						if (!success) {
							DialogUtils.showMessage(activity,
									"提示",
									"注销失败，请稍后再试");
						}
						// The pager adapter is cleared even when logoutAndRestart reports failure.
						viewPager.setAdapter(null);

					}
				}

				@Override
				public void onFinish(RequestTask request) {
					progressDialog.dismiss();
					logoffRequest = null;
				}

				@Override
				public void onFailure(RequestTask request, String error) {
					ResponseHandler.showError(activity, error);
				}
			});
		}
	}

	/**
	 * Zero at start, so the first press always shows the hint. Later presses compare against the
	 * time of the last press that showed the hint.
	 */
	private long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// a second press within one second exits
		if ((currentTime - lastBackPressTime < 1000)) {
			DialogUtils.dismissToast();
			this.finish();
		} else {
			lastBackPressTime = currentTime;
			DialogUtils.showToastReplacing(this, "再次点击退出程序",
					Toast.LENGTH_SHORT, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the chat session that loadMainContent logged in.
		app.chatManager.disconnect();
		unregisterReceivers();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// A new receiver is built on each resume and dropped in onPause, so push messages are
		// handled here only while the screen is in the foreground.
		pushReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// stop the ordered broadcast from reaching other receivers while this screen is shown
				abortBroadcast();
				String data = intent.getStringExtra("data");
				if (!TextUtils.isEmpty(data)) {
					try {
						PushMsg pushMsg = PushMsg.parse(data);
						if (pushMsg != null) {
							// Task and alarm-task pushes show a toast and refresh the task tab.
							// Feedback, chat, group chat and member login or logout pushes only
							// show a toast, and any other type is logged.
							if ("NEW_TASK".equals(pushMsg.msgType)) {
								DialogUtils.showToastReplacing(activity,
										"收到新的通知", Toast.LENGTH_SHORT, true);
								sendTaskRefresh();
							} else if ("NEW_ALARM_TASK"
									.equals(pushMsg.msgType)) {
								DialogUtils.showToastReplacing(activity,
										"收到新的闹钟通知", Toast.LENGTH_SHORT, true);
								sendTaskRefresh();
							} else if ("NEW_FEEDBACK".equals(pushMsg.msgType)) {
								DialogUtils.showToastReplacing(activity,
										"通知有了新的反馈，刷新查看", Toast.LENGTH_SHORT, true);
							} else if ("NEW_MSG".equals(pushMsg.msgType)) {
								DialogUtils.showToastReplacing(activity,
										"收到新聊天消息", Toast.LENGTH_SHORT, true);
							} else if ("NEW_GROUP_MSG".equals(pushMsg.msgType)) {
								DialogUtils.showToastReplacing(activity,
										"收到新群聊消息", Toast.LENGTH_SHORT, true);
							} else if ("MEMBER_ACTIVE".equals(pushMsg.msgType)) {
								DialogUtils.showToastReplacing(activity,
										"有游客登录程序", Toast.LENGTH_SHORT, true);
								
							} else if ("MEMBER_DEACTIVE".equals(pushMsg.msgType)) {
								DialogUtils.showToastReplacing(activity,
										"有游客退出程序", Toast.LENGTH_SHORT, true);
							} else {
								Log.d("Roamly", "收到未知消息类型：" + pushMsg);
							}
						} else {
							Log.d("Roamly", "收到错误的推送消息:" + data);
						}
					} catch (Exception e) {
						data = "收到错误的推送消息:" + data;
						Log.d("Roamly", data);
						e.printStackTrace();
					}
				}
			}
		};
		registerReceiver(pushReceiver, new IntentFilter("ACTION_NEW_PUSH_MSG"));

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with the registration in onResume. The null check and reset keep a pause without a
		// matching resume from unregistering twice.
		if (pushReceiver != null) {
			unregisterReceiver(pushReceiver);
			pushReceiver = null;
		}
	}

}
