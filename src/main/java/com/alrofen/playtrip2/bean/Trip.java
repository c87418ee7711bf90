/*
 * Plain data holder for one trip: identifiers, descriptive text, agency and contact details, head
 * counts, driver and guide lists of Member, three long time fields and the chat room id, with no
 * behavior of its own.
 */
package com.alrofen.playtrip2.bean;

import java.util.List;

public class Trip {

	public long tripId;
	
	public String name;
	
	public String type;
	
	public String tripNumber;
	
	public String shoppingDesc;
	
	public String description;
	
	public String organizingAgency;
	
	public String travelAgency;
	
	public String contactor;
	
	public String contactorTel;
	
	public String localGuide;
	
	public int memberCount;
	
	public int activeMemberCount;
	
	public int adultCount;

	public List<Member> driverList;
	
	public String vehicleNumber;
	
	public long createTime;
	
	public long startTime;
	
	public long endTime;
	
	public long chatroomId;
	
	public String comment;
	
	public List<Member> guideList;
	
	public int childCount;
	
	public String planPeople;
	
	public String nationalGuide;
	
}
