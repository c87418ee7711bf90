/*
 * Logs a traveller in with a fixed-length passcode, then chains three network requests: login
 * returns an account and access token, the trip request sends that token, and the members request
 * sends it again. Only after all three succeed are the account, trip, members and groups handed to
 * the application object and the screen closed with RESULT_OK. Each step starts only from the
 * previous step's success callback, so that callback chain fixes the order. Each request field is
 * also an in-flight guard that is non-null while its request runs and is reset in onFinish. On the
 * first launch it also opens a welcome screen once.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.Account;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.bean.MemberGroup;
import com.alrofen.playtrip2.bean.Trip;
import com.alrofen.playtrip2.network.RequestListenerAdapter;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.AccountResponse;
import com.alrofen.playtrip2.network.parser.MembersResponse;
import com.alrofen.playtrip2.network.parser.TripResponse;
import com.alrofen.playtrip2.utils.DialogUtils;
import com.alrofen.playtrip2.utils.ResponseHandler;

import java.util.List;

public class LoginActivity extends Activity {

    /**
     * Set from resources in onCreate; clickStart sends nothing unless the input has exactly this
     * length, so with a length of 6 the input "12345" only shows a prompt.
     */
    private int inviteCodeLength;
    private EditText codeInput;

    /**
     * Cast from getApplication in onCreate; it receives the final data through setData.
     */
    App application;
    /**
     * Set to this in onCreate; the onFailure handlers pass it to ResponseHandler.showError.
     */
    Activity activity;

    // 邀请码校验请求
    RequestTask passcodeRequest;
    /**
     * Filled only after a successful login by a non-guide; loadTrip and loadMembers read its
     * accessToken, so neither may run before that.
     */
    Account account;

    // 加载旅途信息的请求
    RequestTask tripRequest;
    /**
     * Holds the trip between the trip step and the members step, where it is passed to setData
     * together with the members and groups.
     */
    Trip trip;

    // 成员加载请求
    RequestTask membersRequest;

    public void clickStart(View view) {

        DialogUtils.hideKeyboard(this, view);

        // 检查邀请码长度
        String passcode = codeInput.getText().toString();
        // Only the length is checked here; the content is sent unchanged and judged by the server.
        if (passcode.length() != inviteCodeLength) {

            DialogUtils.showMessage(this, "提示", "请输入登录密码");

        } else {

            submitPasscode();
        }
    }

    /**
     * 提交邀请码，完成用户登录
     */
    public void submitPasscode() {

        // Ignores repeated taps while a login is in flight; onFinish clears the field.
        if (passcodeRequest != null) {
            return;
        }

        // 邀请码
        final String passcode = codeInput.getText().toString();

        // 登录
        passcodeRequest = RequestTask.create(ApiUrls.LOGIN_URL)
                .addParam("passcode", passcode);
        // Login is sent as multipart with the passcode as a parameter, while the two later
        // requests use start and carry only the token header.
        passcodeRequest.startMultipart(new RequestListenerAdapter() {
            AlertDialog progressDialog;

            @Override
            public void onStart(final RequestTask request) {

                // 显示 Loading
                progressDialog = DialogUtils.showCancelableMessage(LoginActivity.this, "提示",
                        "正在登录，请稍后...", new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                                request.cancelRequest();
                            }

                        });

            }

            @Override
            public void onSuccess(RequestTask task, String responseText) {

                // 解析返回的 JSON 数据
                AccountResponse response = AccountResponse.parse(responseText);

                // 检查服务端响应状态码
                if (!ResponseHandler.checkResponse(LoginActivity.this, response, false)) {

                    // -53: 无效的登录密码
                    if (response.status == -53) {
                        DialogUtils.showMessage(LoginActivity.this, "提示", "无效的登录密码");
                    } else {
                        ResponseHandler.showErrorCode(LoginActivity.this, response.status);
                    }
                    return;
                }

                // 检查用户账号
                if ("导游".equals(response.profile.roleInTrip)) {

                    DialogUtils.showMessage(LoginActivity.this, "提示", "您是导游用户，请使用导游版软件");

                } else {

                    account = new Account();
                    account.profile = response.profile;
                    account.accessToken = response.accessToken;
                    // Because the guide case has already been excluded above, this branch always
                    // assigns "游客".
                    account.role = "导游".equals(response.profile.roleInTrip) ? "导游"
                            : "游客";

                    DialogUtils.showToast(LoginActivity.this, "登录成功，正在获取旅途信息", Toast.LENGTH_SHORT);

                    // 获取旅途信息
                    loadTrip();
                }

            }

            @Override
            public void onFinish(RequestTask request) {
                // Each of the three listeners keeps its own progressDialog, so this closes this
                // step's dialog even though the next step's onStart has already run.
                progressDialog.dismiss();
                // Clearing the guard lets a later tap start a new login.
                passcodeRequest = null;
            }

            @Override
            public void onFailure(RequestTask task, String content) {
                // Request-level failures are reported here, separately from the server status
                // errors handled in onSuccess.
                ResponseHandler.showError(activity, content);
            }
        });
    }

    /**
     * 获取旅途\团队信息
     */
    public void loadTrip() {

        // Same in-flight guard as submitPasscode, cleared in this listener's onFinish.
        if (tripRequest != null) {
            return;
        }

        // The token comes from the account built after login, so account must already be set.
        tripRequest = RequestTask.create(ApiUrls.TRIP_URL).addHeader("accessToken", account.accessToken);
        tripRequest.start(new RequestListenerAdapter() {
            AlertDialog progressDialog;

            @Override
            public void onStart(final RequestTask request) {

                // 显示 Loading
                progressDialog = DialogUtils.showCancelableMessage(LoginActivity.this, "提示",
                        "正在获取旅途信息，请稍后...", new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                                request.cancelRequest();
                            }

                        });

            }

            @Override
            public void onSuccess(RequestTask task, String responseText) {

                // 解析返回的 JSON 数据
                TripResponse response = TripResponse.parse(responseText);

                // 检查返回状态
                if (ResponseHandler.handleResponse(LoginActivity.this, response)) {

                    // 保存旅途，接着获取成员信息
                    trip = response.item;
                    loadMembers();


                }

            }

            @Override
            public void onFinish(RequestTask request) {
                progressDialog.dismiss();
                tripRequest = null;
            }

            @Override
            public void onFailure(RequestTask task, String content) {
                ResponseHandler.showError(activity, content);
            }
        });

    }

    /**
     * 获取所有旅途成员信息
     */
    public void loadMembers() {

        // Same in-flight guard, cleared in this listener's onFinish.
        if (membersRequest != null) {
            return;
        }

        membersRequest = RequestTask.create(ApiUrls.TRIP_MEMBER_URL).addHeader("accessToken",
                account.accessToken);
        membersRequest.start(new RequestListenerAdapter() {
            AlertDialog progressDialog;

            @Override
            public void onStart(final RequestTask request) {

                // 显示 Loading
                progressDialog = DialogUtils.showCancelableMessage(LoginActivity.this, "提示",
                        "正在获取成员信息，请稍后...", new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                                request.cancelRequest();
                            }

                        });

            }

            @Override
            public void onSuccess(RequestTask task, String responseText) {

                // 解析返回的 JSON 数据
                MembersResponse response = MembersResponse.parse(responseText);

                // 检查返回状态
                if (ResponseHandler.handleResponse(LoginActivity.this, response)) {

                    // 获取成员和团队
                    List<Member> members = response.members;
                    List<MemberGroup> groups = response.groups;

                    // 保存旅途信息，并关闭此页面
                    if (application.setData(account, trip, members, groups)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // 保存失败
                        DialogUtils.showMessage(LoginActivity.this, "提示", "获取旅途信息失败");
                    }
                }

            }

            @Override
            public void onFinish(RequestTask request) {
                progressDialog.dismiss();
                membersRequest = null;
            }

            @Override
            public void onFailure(RequestTask task, String content) {
                ResponseHandler.showError(activity, content);
            }
        });

    }

    public void clickLicence(View view) {
        // Opens the licence screen on top of this one without affecting any request in flight.
        startActivity(new Intent(this, LicenceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        application = (App) getApplication();

        // 加载布局
        setContentView(R.layout.activity_login);

        inviteCodeLength = getResources().getInteger(R.integer.invide_code_length);
        codeInput = (EditText) findViewById(R.id.code_text);

        // 第一次打开应用程序，显示欢迎页面
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The default of true makes a missing key count as the first launch; the flag is written
        // before HelloActivity starts, so the welcome screen appears only once.
        if (prefs.getBoolean("welcome", true)) {

            // 将首次打开的状态更新
            prefs.edit().putBoolean("welcome", false).commit();

            // 打开欢迎页面
            Intent intent = new Intent(this, HelloActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so the analytics agent records each visible period
        // of this screen.
        MobclickAgent.onPageEnd("登录界面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("登录界面");
        MobclickAgent.onResume(this);
    }
}
