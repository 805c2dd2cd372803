/*
 * Holds one row of a list in eight string fields. Each field starts as an empty string, and each
 * has a plain getter and setter that do no checking.
 */
package com.alralin.hg_gov.model;

/*
 *问政列表bean
 */
public class Gov_HomeModel {
	private String id="";
	private String name="";
	/**
	 * reply_count and view_count are text, not numbers, so sorting them as strings puts "10"
	 * before "9"; parse them before comparing or adding.
	 */
	private String reply_count="";
	private String s_time="";
	private String status="";
	private String u_id="";
	private String view_count="";
	private String userName="";
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getReply_count() {
		return reply_count;
	}
	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}
	public String getS_time() {
		return s_time;
	}
	public void setS_time(String s_time) {
		this.s_time = s_time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getView_count() {
		return view_count;
	}
	public void setView_count(String view_count) {
		this.view_count = view_count;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
