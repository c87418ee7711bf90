/*
 * Pairs a display label with a member for MemberListActivity's list; both label and member are
 * public and can be changed after creation.
 */
package com.alrofen.playtrip2;

import com.alrofen.playtrip2.bean.Member;

class MemberListItem {
    final MemberListActivity activity;
    public String label;
    public Member member;
    
    public MemberListItem(MemberListActivity activity, String label, Member member) {
        this.activity = activity;
        this.label = label;
        this.member = member;
    }
}
