/*
 * Holds one entry of the show list, the bean behind its list adapter. It has string fields for
 * content, id, name, reply and view counts, time, user id, detail, user and a video image URL,
 * plus a list of image paths. Every string field starts as an empty string, so its getter gives ""
 * rather than null until set. listImaPath has no default and stays null until setListImaPath is
 * called. toString prints every field.
 */
package com.alralin.hg_show.model;

import java.util.ArrayList;

/*
 *秀场列表适配器bean
 */
public class Show_List_Model {
	private String content="";
	private String id="";
	private String name="";
	/**
	 * reply_count and view_count are strings, so code needing numbers must parse them.
	 */
	private String reply_count="";
	private String s_time="";
	private String u_id="";
	private String view_count="";
	private String detail="";
	private String user="";
	private String videoImgUrl="";
	private ArrayList<String> listImaPath;
	
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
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
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public ArrayList<String> getListImaPath() {
		// Returns the stored list object itself, so changes through it alter this model.
		return listImaPath;
	}
	public void setListImaPath(ArrayList<String> listImaPath) {
		this.listImaPath = listImaPath;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getVideoImgUrl() {
		return videoImgUrl;
	}
	public void setVideoImgUrl(String videoImgUrl) {
		this.videoImgUrl = videoImgUrl;
	}
	@Override
	public String toString() {
		return "Show_List_Model [content=" + content + ", id=" + id
				+ ", name=" + name + ", reply_count=" + reply_count
				+ ", s_time=" + s_time + ", u_id=" + u_id + ", view_count="
				+ view_count + ", detail=" + detail + ", user=" + user
				+ ", videoImgUrl=" + videoImgUrl + ", listImaPath=" + listImaPath
				+ "]";
	}	
}
