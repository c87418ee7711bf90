/*
 * Holds a login token, role and profile; isDriver is false when there is no profile.
 */
package com.alrofen.playtrip2.bean;

public class Account {

	public String accessToken;
	public String role;
	public Member profile;

	public boolean isDriver() {
		return profile != null && profile.isDriver();
	}

}
