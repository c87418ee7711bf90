/*
 * Shows the current user's profile and the trip's details on the info page, including the guide
 * and driver contacts, and keeps them current. onCreate registers an InfoRefreshReceiver for the
 * "InfoFragment_REFRESH" broadcast, which calls refresh to redraw both parts, and onDestroy
 * unregisters it. onCreateView binds the views and wires click listeners for the avatar, both
 * phone numbers and settings. It then fills the views from App's profile, trip, guide and driver.
 * Page start and end are reported to MobclickAgent on resume and pause.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.bean.Trip;
import com.alrofen.playtrip2.utils.AvatarDisplayHelper;

public class InfoFragment extends Fragment {
    /**
     * Host activity, read by the click listeners in this package to build intents and dialogs.
     */
    Activity        activity;
    private App app;
    
    private BroadcastReceiver refreshReceiver;
    
    private TextView        tripName;
    
    private ImageView       avatarView;
    private ImageView       headerBg;
    private View            avatarButton;
    private TextView        myName;
    private TextView        guideName;
    /**
     * Package-visible so GuidePhoneClickListener can read the number to dial.
     */
    TextView              guidePhone;
    private TextView        driverName;
    /**
     * Package-visible so DriverPhoneClickListener can read the number to dial.
     */
    TextView              driverPhone;
    private TextView        busId;
    private TextView        lineName;
    
    private ImageButton     settingButton;

    private View            driverView;
    
    /**
     * Draws the avatar, header background and name from App's profile. A gender of 0 puts the girl
     * icon to the right of the name and 1 puts the boy icon there; any other value leaves the
     * name's drawables as they were.
     */
    private void showMemberInfo() {
        
        Member myProfile = app.getProfile();
        AvatarDisplayHelper.displayAvatar(myProfile, avatarView);
        AvatarDisplayHelper.displayHeaderBackground(myProfile, headerBg);
        myName.setText(myProfile.name);
        if (myProfile.gender==0 || myProfile.gender==1) {
            myName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
                    myProfile.gender==0 ? R.drawable.sex_girl : R.drawable.sex_boy, 
                    0);
        }
    }
    
    /**
     * A null guide or driver leaves that name and phone text unchanged, so the phone listeners
     * read whatever text the view already held.
     */
    private void showTripInfo() {
        Trip trip = app.getTrip();
        
        tripName.setText(trip.name);
        busId.setText(trip.vehicleNumber);
        lineName.setText(trip.travelAgency);
        
        Member guide = app.getGuide();
        if (guide != null) {
            guideName.setText(guide.name);
            guidePhone.setText(guide.mobile);
        }
        Member driver = app.getDriver();
        if (driver != null) {
            driverName.setText(driver.name);
            driverPhone.setText(driver.mobile);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        app = (App)activity.getApplication();
        refreshReceiver = new InfoRefreshReceiver(this);
        // The matching unregisterReceiver call is in onDestroy, so refreshes reach the fragment
        // from creation until it is destroyed.
        activity.registerReceiver(refreshReceiver, new IntentFilter("InfoFragment_REFRESH"));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_fragment, container, false);

        settingButton = (ImageButton)view.findViewById(R.id.setting_button);
        tripName = (TextView)view.findViewById(R.id.trip_name);
        
        avatarView      = (ImageView)view.findViewById(R.id.info_my_avatar);
        avatarButton    = view.findViewById(R.id.info_my_avatar_button);
        headerBg        = (ImageView)view.findViewById(R.id.info_header_bg);
        myName          = (TextView)view.findViewById(R.id.info_my_name);
        guideName       = (TextView)view.findViewById(R.id.info_guide_name);
        guidePhone      = (TextView)view.findViewById(R.id.info_guide_phone);
        driverName      = (TextView)view.findViewById(R.id.info_driver_name);
        driverPhone     = (TextView)view.findViewById(R.id.info_driver_phone);
        busId           = (TextView)view.findViewById(R.id.info_bus_id);
        lineName        = (TextView)view.findViewById(R.id.info_line_name);
        
        driverView      = view.findViewById(R.id.driver_view);
        
        // The driver block is hidden for driver accounts and shown for all others.
        driverView.setVisibility(app.getAccount().isDriver() ? View.GONE : View.VISIBLE);
        
        avatarButton.setOnClickListener(new AvatarClickListener(this));
        guidePhone.setOnClickListener(new GuidePhoneClickListener(this));
        driverPhone.setOnClickListener(new DriverPhoneClickListener(this));
        settingButton.setOnClickListener(new SettingsClickListener(this));
        
        // Both calls write into the views bound above, so they must come after the findViewById
        // calls.
        showTripInfo();
        showMemberInfo();
        
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(refreshReceiver);
    }
    
    @Override
    public void onResume() {
        MobclickAgent.onPageStart("主界面-信息");
        super.onResume();
    }
    
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("主界面-信息");
        super.onPause();
    }
    
    /**
     * Redraws from App's current data; InfoRefreshReceiver calls it with the broadcast's "network"
     * flag.
     */
    public void refresh(boolean fromNetwork) {
        showMemberInfo();
        showTripInfo();
    }
}
