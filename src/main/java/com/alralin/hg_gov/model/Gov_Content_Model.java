/*
 * Holds the body of one item: seven string fields, each with a getter and a setter. Every field
 * starts as an empty string, so an unset one reads as "" instead of null. No value is checked or
 * converted, and s_time keeps whatever text it was given.
 */
package com.alralin.hg_gov.model;

/*
 *问政内容bean
 */
public class Gov_Content_Model {
	private String content="";
	private String id="";
	private String name="";
	private String s_time="";
	private String u_id="";
	private String userName="";
	private String userIcon="";
	
	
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
}
