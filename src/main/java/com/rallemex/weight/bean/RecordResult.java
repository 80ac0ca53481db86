/*
 * Reply shape shared by getDataMonth and GetRecord; weightList holds TestInfo records.
 */
package com.rallemex.weight.bean;

import java.util.List;

public class RecordResult {

	public String code;// 返回code
	public String msg;// 返回值
	public List<TestInfo> weightList;

}
