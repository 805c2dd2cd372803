/*
 * Holds one picture of a set: descl, id, image_url and name, each starting as an empty string.
 */
package com.alralin.hg_news.model;

/*
 *图集内容bean
 */
public class Photo_Cntent_Model {
	private String descl="";
	private String id="";
	private String image_url="";
	private String name="";
	
	
	public String getDescl() {
		return descl;
	}
	public void setDescl(String descl) {
		this.descl = descl;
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
