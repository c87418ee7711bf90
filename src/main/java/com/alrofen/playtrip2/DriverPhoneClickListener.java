/*
 * Dials the driver phone number shown on the info page when that number is tapped.
 */
package com.alrofen.playtrip2;

import android.text.TextUtils;
import android.view.View;

import com.alrofen.playtrip2.utils.CommonUtils;
import com.alrofen.playtrip2.utils.DialogUtils;

class DriverPhoneClickListener implements View.OnClickListener {
    final InfoFragment owner;
	DriverPhoneClickListener(InfoFragment owner) {
        this.owner = owner;
	}
	@Override
    public void onClick(View v) {
        String number = owner.driverPhone.getText().toString();
        // An empty number shows a message saying the phone number is invalid, then returns without
        // dialing.
        if (TextUtils.isEmpty(number)) {
            DialogUtils.showMessage(owner.activity, "提示", "电话号码无效");
            return;
        }
        
        CommonUtils.dial(owner.activity, number);
    }
}
