/*
 * Collects a new trip member's name, phone and document number and posts them to the
 * visitor-update endpoint. The radio group picks the document type. That choice decides which
 * number field is read and whether the scan button shows. A scan result comes back through
 * onActivityResult with request code 0 and fills the name and ID field. Save runs submitMember,
 * which validates locally and then calls sendAddRequest. The request field blocks a second send
 * until onFinish clears it. On an accepted status the screen finishes and sends a broadcast.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.IDCard;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.network.RequestListener;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.Response;
import com.alrofen.playtrip2.utils.DialogUtils;

public class MemberAddActivity extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private ImageButton scanButton;
    private EditText nameEdit;
    private EditText telEdit;
    private TextView cardTypeText;
    private EditText idCard1Edit;
    private EditText idCard2Edit;
    private Button saveButton;

    private RadioGroup cardTypeGroup;
    private RadioButton identityRadio;
    private RadioButton passportRadio;
    private RadioButton otherRadio;
    /**
     * Set to this in onCreate; the anonymous request listener and the DialogUtils calls use it as
     * their context.
     */
    Activity activity;
    private App app;
    private Member member;
    /**
     * Non-null only while an add request is in flight; sendAddRequest returns early while it is
     * set, and onFinish resets it.
     */
    RequestTask request;


    /**
     * 1 身份证
     * 2 护照
     * 3 其他
     */
    private final int ID_CARD_TYPE = 1;
    private final int PASSPORT_TYPE = 2;
    private final int OTHER_TYPE = 3;
    /**
     * Starts as the ID card type, so until another radio is checked the number is read from
     * idCard1Edit and length-checked.
     */
    private int cardType = ID_CARD_TYPE;

    /**
     * Must run after setContentView in onCreate, because findViewById searches the inflated
     * layout. The activity itself handles scan and save clicks and radio changes.
     */
    private void bindViews() {
        scanButton = (ImageButton) findViewById(R.id.scan_bt);
        scanButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.name);
        telEdit = (EditText) findViewById(R.id.tel);
        cardTypeText = (TextView) findViewById(R.id.type_card);
        idCard1Edit = (EditText) findViewById(R.id.id_card1);
        idCard2Edit = (EditText) findViewById(R.id.id_card2);
        saveButton = (Button) findViewById(R.id.save_bt);
        saveButton.setOnClickListener(this);

        cardTypeGroup = (RadioGroup) findViewById(R.id.card_type_choose);
        identityRadio = (RadioButton) findViewById(R.id.identity_card);
        passportRadio = (RadioButton) findViewById(R.id.passport);
        otherRadio = (RadioButton) findViewById(R.id.other_card);
        cardTypeGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Reads the field that matches cardType. It then checks, in order, name, phone, number and,
     * for ID cards only, length. The first failure shows a toast and nothing is sent. For example,
     * a 17-character ID number is rejected, while a 17-character passport number passes to
     * sendAddRequest.
     */
    private void submitMember() {
        String name = nameEdit.getText().toString();
        String tel = telEdit.getText().toString();
        String cardNumber = null;
        if (cardType == ID_CARD_TYPE)
            cardNumber = idCard1Edit.getText().toString();
        else cardNumber = idCard2Edit.getText().toString();

        if (TextUtils.isEmpty(name)) {
            DialogUtils.showToast(activity, "名字不能为空", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(tel)) {
            DialogUtils.showToast(activity, "电话不能为空", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(cardNumber)) {
            DialogUtils.showToast(activity, "证件号码不能为空", Toast.LENGTH_SHORT);
        } else if (cardType == ID_CARD_TYPE &&
                cardNumber.length() != 15 && cardNumber.length() != 18) {
            DialogUtils.showToast(activity, "身份证号应为15或18位", Toast.LENGTH_SHORT);
        } else {
            // member carries the validated values into sendAddRequest, which reads them when
            // building parameters.
            member = new Member();
            member.name = name;
            member.mobile = tel;
            member.cardNumber = cardNumber;
            sendAddRequest();
        }
    }

    /**
     * The group id comes from the current user's member entry, looked up in App by user id, so the
     * visitor is added to that user's group. isContacts is always sent as false, and cardType as
     * its number.
     */
    private void sendAddRequest() {
        if (request != null)
            return;
        System.out.println("tripId=====" + app.getTrip().tripId + "===" + app.getMemberById(app.getUserId()).group);
        request = RequestTask.create(ApiUrls.VISITOR_UPDATE_URL)
                .addHeader("accessToken", app.getAccessToken())
                .addParam("tripId", app.getTrip().tripId + "")
                .addParam("visitorName", member.name)
                .addParam("groupId", app.getMemberById(app.getUserId()).group + "")
                .addParam("isContacts", false + "")
                .addParam("mobile", member.mobile)
                .addParam("idCard", member.cardNumber)
                .addParam("cardType", cardType + "");
        request.startMultipart(new RequestListener() {
            @Override
            public void onStart(RequestTask task) {
                DialogUtils.showProgress(activity, "");
            }

            @Override
            public void onSuccess(RequestTask task, String content) {
                Response response = Response.parse(content);
                // Status 0 and -204 both count as added and close the screen; -204 only adds that
                // the invite SMS failed. Every other status keeps the form open so the input can
                // be corrected.
                if (response.status == 0) {
                    DialogUtils.showToast(activity, "添加成员成功！", Toast.LENGTH_SHORT);
                    finishAndRefresh();
                } else if (response.status == -3) {
                    DialogUtils.showToast(activity, "请检查您输入的手机号是否正确", Toast.LENGTH_SHORT);
                } else if (response.status == -202) {
                    DialogUtils.showToast(activity, "身份证格式不正确", Toast.LENGTH_SHORT);
                } else if (response.status == -203) {
                    DialogUtils.showToast(activity, "游客已存在", Toast.LENGTH_SHORT);
                } else if (response.status == -204) {
                    DialogUtils.showToast(activity, "添加成功，但邀请短信发送失败", Toast.LENGTH_SHORT);
                    finishAndRefresh();
                } else if (response.status == -205) {
                    DialogUtils.showToast(activity, "已审核，不可再添加", Toast.LENGTH_SHORT);
                } else if (response.status == -206) {
                    DialogUtils.showToast(activity, "证件类型不支持", Toast.LENGTH_SHORT);
                } else {
                    DialogUtils.showToast(activity, "添加成员失败！", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(RequestTask task, String errorMessage) {
                System.out.println("error====================" + errorMessage);
                DialogUtils.showToast(activity, "添加成员失败！", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish(RequestTask task) {
                // This runs after success, failure or cancel alike, so the progress dialog is
                // always dismissed and request is reset.
                DialogUtils.dismissProgress();
                request = null;
            }

            @Override
            public void onCancel(RequestTask task) {
            }
        });
    }
    /**
     * finish() only schedules the close, so the broadcast on the next line still runs and tells
     * receivers of update_member_list_data that a member was added.
     */
    final void finishAndRefresh() {
        finish();
        sendBroadcast(new Intent("update_member_list_data"));
    }
    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one the scan button uses. The fields are cleared first so earlier
        // values do not remain when the scan yields an empty name or id.
        if (resultCode == RESULT_OK && requestCode == 0) {
            IDCard card = (IDCard) data.getSerializableExtra("card");
            nameEdit.setText("");
            idCard1Edit.setText("");
            idCard2Edit.setText("");
            if (!TextUtils.isEmpty(card.name)) {
                nameEdit.setText(card.name);
            }

            if (!TextUtils.isEmpty(card.id)) {
                idCard1Edit.setText(card.id);
            }

            idCard1Edit.setText(card.id);
        }
    }

    /**
     * Just finishes, so an unsaved form is dropped without a prompt.
     */
    @Override
    public void onBackPressed() {
        finish();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The ID card choice shows the scan button and the first number field. Passport and other
        // hide the scan button with INVISIBLE, which keeps its layout space, and swap in the
        // second number field with GONE. cardType follows, so submitMember reads the visible
        // field.
        switch (checkedId) {
            case R.id.identity_card:
                scanButton.setVisibility(View.VISIBLE);
                idCard1Edit.setVisibility(View.VISIBLE);
                idCard2Edit.setVisibility(View.GONE);
                cardType = ID_CARD_TYPE;
                break;
            case R.id.passport:
                scanButton.setVisibility(View.INVISIBLE);
                idCard1Edit.setVisibility(View.GONE);
                idCard2Edit.setVisibility(View.VISIBLE);
                cardType = PASSPORT_TYPE;
                break;
            case R.id.other_card:
                scanButton.setVisibility(View.INVISIBLE);
                idCard1Edit.setVisibility(View.GONE);
                idCard2Edit.setVisibility(View.VISIBLE);
                cardType = OTHER_TYPE;
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_bt:
                // Request code 0 is matched in onActivityResult to read the scanned card.
                startActivityForResult(new Intent(activity, StaticRecFromCamera.class), 0);
                break;
            case R.id.save_bt:
                submitMember();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity and app are set before bindViews so that listeners and callbacks find them
        // ready.
        this.activity = this;
        app = (App) getApplicationContext();
        setContentView(R.layout.activity_member_add);
        bindViews();
    }
}
