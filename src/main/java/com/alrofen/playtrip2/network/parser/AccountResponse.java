/*
 * The login reply, holding the member profile and the access token, read by Response's shared Gson
 * parse.
 */
package com.alrofen.playtrip2.network.parser;

import com.alrofen.playtrip2.bean.Member;

public class AccountResponse extends Response {

    public Member profile;
    public String accessToken;

    public static AccountResponse parse(String json) {
        return parse(json, AccountResponse.class);
    }
}
