/*
 * Holds one comment as text fields that all start as empty strings, so an unset value reads as ""
 * rather than null. Its list field has this class's own type, so replies can nest to any depth.
 */
package com.alralin.hg_show.model;

import java.util.ArrayList;

/*
 *秀场评论bean
 */
public class Show_Comment_Model {
	private String content="";
	private String d_id="";
	private String id="";
	private String s_time="";
	private String u_id="";
	private String userName="";
	private String userIcon="";
	/**
	 * Null until setList is called; check it before iterating.
	 */
	private ArrayList<Show_Comment_Model> list;
	
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getD_id() {
		return d_id;
	}
	public void setD_id(String d_id) {
		this.d_id = d_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getS_time() {
		return s_time;
	}
	public void setS_time(String s_time) {
		this.s_time = s_time;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public ArrayList<Show_Comment_Model> getList() {
		return list;
	}
	public void setList(ArrayList<Show_Comment_Model> list) {
		this.list = list;
	}
}
