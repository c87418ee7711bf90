/*
 * Shows one trip member passed in as the parcelable extra "member", and finishes at once with a
 * toast if it is missing. Phone and note edits go through InputActivity with request codes 0 and
 * 1. Each result updates this screen's member, the member App returns for the same userId, and the
 * label that switches between add and change wording. The chat, SMS and call buttons act on the
 * shown member. onResume and onPause report the page to Umeng analytics.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.utils.AvatarDisplayHelper;
import com.alrofen.playtrip2.utils.ChatHelper;
import com.alrofen.playtrip2.utils.CommonUtils;
import com.alrofen.playtrip2.utils.DialogUtils;

import java.util.Calendar;

public class MemberInfoActivity extends Activity {
    private TextView nameText;
    private ImageView sexImage;
    private TextView mobileText;
    private TextView ageText;
    private TextView sourceText;
    private ImageView avatarView;

    private App app;
    private Member member;
    private TextView descText;
    private TextView changeDescText;
    private TextView changeNumberText;
    /**
     * True when the extra from_chat is set; the chat button then just closes this screen instead
     * of opening another chat.
     */
    private boolean fromChat;
    public void clickBack(View view) {
       finish();
    }

    public void clickChangeDesc(View view) {
        startActivityForResult(new Intent(this, InputActivity.class).putExtra("key", "data"), 1);
    }

    public void clickChangeNumber(View view) {
        startActivityForResult(new Intent(this, InputActivity.class).putExtra("key", "mobile"), 0);
    }

    public void clickChat(View view) {
        if(fromChat){
            finish();
        }else {
            ChatHelper.updateSession(this,member,null);
            Intent in = new Intent(this, ChatActivity.class);
            in.putExtra("member",member);
            startActivity(in);
        }
    }

    public void clickSms(View view) {
        // An empty or null mobile shows a toast instead of opening the SMS composer with the
        // greeting text.
        if(TextUtils.isEmpty(member.mobile)){
            DialogUtils.showToastReplacing(this,"暂无该游客的电话号码",Toast.LENGTH_SHORT,true);
        }else {
            CommonUtils.sendSms(this,new String[]{member.mobile},"您好，我是您旅途的导游：");
        }
    }

    public void clickTel(View view) {
        if(TextUtils.isEmpty(member.mobile)){
            DialogUtils.showToastReplacing(this,"暂无该游客的电话号码",Toast.LENGTH_SHORT,true);
        }else {
            CommonUtils.dial(this,member.mobile);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only phone changes broadcast MemberFragment_REFRESH with network set to true; note
        // changes update App but send no broadcast.
        if(requestCode==0){
            if(resultCode== Activity.RESULT_OK){
                String mobile=data.getStringExtra("mobile");
                member.mobile=mobile;
                mobileText.setText(member.mobile);
                // The member App returns for this userId is updated as well, so screens that read
                // members from App see the new number.
                app.getMemberById(member.userId).mobile=mobile;
                app.isDataLoaded();
                Intent in=new Intent("MemberFragment_REFRESH");
                in.putExtra("network",true);
                sendBroadcast(in);

                changeNumberText.setText(TextUtils.isEmpty(member.mobile)?"【添加】":"【更换】");
            }
        }else if(requestCode==1){
            if(resultCode==Activity.RESULT_OK){
                String desc=data.getStringExtra("data");
                descText.setText(desc);
                member.description=desc;
                app.getMemberById(member.userId).description=desc;
                app.isDataLoaded();
                changeDescText.setText(TextUtils.isEmpty(member.description)?"【添加备注】":"【修改备注】");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=(App)getApplication();
        Intent intent=getIntent();
        member=intent.getParcelableExtra("member");
        // Without a member nothing is inflated and the activity closes; the other handlers assume
        // member and the views are set.
        if(member==null){
            DialogUtils.showToastReplacing(this, "无效的成员信息", Toast.LENGTH_SHORT, true);
            finish();
        }else{
            fromChat=intent.getBooleanExtra("from_chat",false);
            setContentView(R.layout.activity_member_info);
            changeNumberText=(TextView)findViewById(R.id.change_number);
            descText=(TextView)findViewById(R.id.desc);
            changeDescText=(TextView)findViewById(R.id.change_desc);
            avatarView=(ImageView)findViewById(R.id.avatar);
            nameText=(TextView)findViewById(R.id.name);
            sexImage=(ImageView)findViewById(R.id.sex);
            mobileText=(TextView)findViewById(R.id.mobile);
            ageText=(TextView)findViewById(R.id.age);
            sourceText=(TextView)findViewById(R.id.source);

            AvatarDisplayHelper.displayAvatar(member, avatarView);
            nameText.setText(member.name);
            // Gender 0 shows the girl icon and 1 the boy icon. Any other value hides the icon with
            // INVISIBLE, keeping its space.
            if(member.gender==0||member.gender==1){
                sexImage.setImageResource(member.gender==0?R.drawable.sex_girl:R.drawable.sex_boy);
            }else{
                sexImage.setVisibility(View.INVISIBLE);
            }
            mobileText.setText(member.mobile);
            changeNumberText.setText(TextUtils.isEmpty(member.mobile)?"【添加】":"【更换】");
            changeDescText.setText(TextUtils.isEmpty(member.description)?"【添加备注】":"【修改备注】");
            descText.setText(member.description);
            sourceText.setText(member.source);
            // -1 marks an unknown birth date. Before this year's birthday the age is one less than
            // the difference in calendar years.
            if(member.birthDate==-1){
                ageText.setText("");
            }else{
                Calendar calendar=Calendar.getInstance();
                calendar.setTimeInMillis(member.birthDate);
                int birthYear=calendar.get(Calendar.YEAR);
                // Month and day are folded into one comparable number: zero-based month times 100
                // plus day. So the 15th of the sixth month gives 515, and the 1st of the third
                // month gives 201. With a year difference of 24 and today's 201 below 515, the age
                // becomes 23.
                int birthDay=calendar.get(Calendar.MONTH)*100+calendar.get(Calendar.DAY_OF_MONTH);
                calendar.setTimeInMillis(System.currentTimeMillis());
                int age=calendar.get(Calendar.YEAR)-birthYear;
                if(calendar.get(Calendar.MONTH)*100+calendar.get(Calendar.DAY_OF_MONTH)<birthDay) age--;
                ageText.setText(age+"岁");
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("成员信息界面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("成员信息界面");
        MobclickAgent.onResume(this);
    }
}
