/*
 * Keeps HTTP session values, two session strings and the base server address, in one lazily
 * created shared instance. Code reads and replaces them through getters and setters. Both session
 * strings start as empty strings, not null.
 */
package com.alralin.wxhg.single;

public class HttpInfo {

	public static HttpInfo netinfo = null;

	private String PHPSESSID = "";
	private String wisehg_service = "";
	private String url = "http://api.newsapp.example:6100";// 全局地址

	public static HttpInfo getNetinfo() {
		// Creates the instance on the first call and returns the same one on every later call.
		if (netinfo == null) {
			netinfo = new HttpInfo();
		}

		return netinfo;
	}

	public String getPHPSESSID() {
		return PHPSESSID;
	}

	public void setPHPSESSID(String pHPSESSID) {
		PHPSESSID = pHPSESSID;
	}

	public String getWisehg_service() {
		return wisehg_service;
	}

	public void setWisehg_service(String wisehg_service) {
		this.wisehg_service = wisehg_service;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
