/*
 * Holds one programme entry: six string fields, each starting as an empty string, with plain
 * getters and setters.
 */
package com.alralin.hg_live.model;

/*
 *直播节目bean
 */
public class Live_List_Model {
	private String id="";
	private String name="";
	private String image_url="";
	/**
	 * s_time, e_time and date are stored as separate texts; nothing here joins them into one
	 * moment or checks their order.
	 */
	private String s_time="";
	private String e_time="";
	private String date="";
	
	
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
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getS_time() {
		return s_time;
	}
	public void setS_time(String s_time) {
		this.s_time = s_time;
	}
	public String getE_time() {
		return e_time;
	}
	public void setE_time(String e_time) {
		this.e_time = e_time;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
