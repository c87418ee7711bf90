/*
 * Holds seven ratings, each starting at 4, plus an advice text.
 */
package com.alrofen.playtrip2.bean;

public class Scores {

	public int planScore = 4;
	public int guideServiceScore = 4;
	public int foodQualityScore = 4;
	public int hotelScore = 4;
	public int entertainmentScore = 4;
	public int transportationScore = 4;
	public int shoppingScore = 4;
	public String advice;

}
