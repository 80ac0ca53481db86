/*
 * One weight record; every value, timestamp included, is kept as a string.
 */
package com.rallemex.weight.bean;

public class TestInfo {

	public String weightId;
	public String weight;
	public String score;
	public String bmi;
	public String changeWeight;
	public String timestamp;
	
}
