/*
 * Holds one picture list row: id, title and photo, each starting as an empty string.
 */
package com.alralin.hg_news.model;

/*
 *图片列表bean
 */
public class New_PhotoModel {
	private String id="";
	private String title="";
	private String photo="";
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
