/*
 * The members reply, holding the member list and the member groups, read through Response's Gson
 * parse.
 */
package com.alrofen.playtrip2.network.parser;

import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.bean.MemberGroup;

import java.util.List;

public class MembersResponse extends Response {

    public List<Member> members;
    public List<MemberGroup> groups;

    public static MembersResponse parse(String json) {
        return parse(json, MembersResponse.class);
    }

    /**
     * This resolves to MembersResponse.parse(String), which hides Response.parse(String), so it
     * still returns a MembersResponse.
     */
    public static MembersResponse parseMembers(String json) {
        return parse(json);
    }
}
