/*
 * Holds the result of one network request: an int code, 0 until set, and the data as a string.
 */
package com.alralin.wxhg.http;

/*
 *网络请求结果bean
 */
public class HttpResultModel {
	/**
	 * Stays 0 unless a setter sets it.
	 */
	private int resultCode=0;
	private String data;
	
	
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "HttpResultModel [resultCode=" + resultCode + ", data=" + data
				+ "]";
	}
}
