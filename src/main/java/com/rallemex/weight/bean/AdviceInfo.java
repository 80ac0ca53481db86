/*
 * Holds one feedback entry: its content text and time, both strings.
 */
package com.rallemex.weight.bean;

public class AdviceInfo {
	public String content;// 反馈内容;
	public String time;// 反馈时间;
}
