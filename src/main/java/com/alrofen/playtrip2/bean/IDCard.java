/*
 * Holds a name and ID number; it is serializable, with a fixed version id so serialized copies
 * stay compatible.
 */
package com.alrofen.playtrip2.bean;

import java.io.Serializable;

public class IDCard implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String name;
	public String id;

	@Override
	public String toString() {
		return "IDCard [name=" + name + ", id=" + id + "]";
	}

}
