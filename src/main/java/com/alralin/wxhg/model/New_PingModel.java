/*
 * Bean for one comment row: content, ids, time, the user's name and image URL. Every field
 * defaults to "".
 */
package com.alralin.wxhg.model;

/*
 *评论列表bean
 */
public class New_PingModel {
	private String content="";
	/**
	 * Has a setter but no getter, so this value can only be written.
	 */
	private String d_id="";
	private String id="";
	private String s_time="";
	private String u_id="";
	private String name="";
	private String img_url="";
	
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
