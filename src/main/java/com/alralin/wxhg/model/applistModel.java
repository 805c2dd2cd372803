/*
 * Bean for one entry in an app list: description, id, image URL and name, each defaulting to "".
 */
package com.alralin.wxhg.model;

/*
 *应用列表bean
 */
public class applistModel {
	private String desc1="";
	private String id="";
	private String image_url="";
	private String name="";
	
	
	public String getDesc1() {
		return desc1;
	}
	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
