/*
 * Holds one vote list row in seven string fields. Each field starts as an empty string, and its
 * setters store values without checking them.
 */
package com.alralin.hg_news.model;

/*
 *投票列表bean
 */
public class New_VoteModel {
	private String descl="";
	private String e_time="";
	private String id="";
	private String image_url="";
	private String question="";
	/**
	 * s_time, e_time and status are separate texts; nothing here keeps status in line with the two
	 * times.
	 */
	private String s_time="";
	private String status="";
	
	
	public String getDescl() {
		return descl;
	}
	public void setDescl(String descl) {
		this.descl = descl;
	}
	public String getE_time() {
		return e_time;
	}
	public void setE_time(String e_time) {
		this.e_time = e_time;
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
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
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
}
