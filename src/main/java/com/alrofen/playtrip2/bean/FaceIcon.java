/*
 * Pairs a face icon's name with its int res value.
 */
package com.alrofen.playtrip2.bean;

public class FaceIcon {

	public String name;
	public int res;

	public FaceIcon(String name, int res) {
		this.name = name;
		this.res = res;
	}

}
