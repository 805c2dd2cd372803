/*
 * Bean for one ad on the home page: its id, type, image URL and name. Every field starts as an
 * empty string, so getters return "" until a setter runs.
 */
package com.alralin.wxhg.model;

/*
 *首页广告bean
 */
public class Index_AdsModel {
	private String d_id="";
	private String d_type="";
	private String image_url="";
	private String name="";
	
	
	public String getD_id() {
		return d_id;
	}
	public void setD_id(String d_id) {
		this.d_id = d_id;
	}
	public String getD_type() {
		return d_type;
	}
	public void setD_type(String d_type) {
		this.d_type = d_type;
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
