/*
 * A single day kept as a string; MyTime lists these per month.
 */
package com.rallemex.weight.bean;

public class Day {
	public String day;
}
