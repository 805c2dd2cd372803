/*
 * Bean for one app's details: id, description, download and image URLs, name, package, time and
 * version. It starts as empty strings or is built from name, package and version.
 */
package com.alralin.wxhg.model;

/*
 *应用详情bean
 */
public class AppContentModel {
	private String id="";
	/**
	 * Has a setter but no getter, so this value can only be written.
	 */
	private String class_="";
	private String desc1="";
	private String download_url="";
	private String image_url="";
	private String name="";
	/**
	 * Unlike the other fields it has no "" default, so it is null after the no-argument
	 * constructor until set.
	 */
	private String package_;
	private String s_time="";
	private String version1="";
	
	
	/**
	 * Every field this does not set keeps its "" default.
	 */
	public AppContentModel(String name, String package_, String version1) {
		this.name = name;
		this.package_ = package_;
		this.version1 = version1;
	}
	public AppContentModel() {
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setClass_(String class_) {
		this.class_ = class_;
	}
	public String getDesc1() {
		return desc1;
	}
	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}
	public String getDownload_url() {
		return download_url;
	}
	public void setDownload_url(String download_url) {
		this.download_url = download_url;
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
	public String getPackage_() {
		return package_;
	}
	public void setPackage_(String package_) {
		this.package_ = package_;
	}
	public String getS_time() {
		return s_time;
	}
	public void setS_time(String s_time) {
		this.s_time = s_time;
	}
	public String getVersion1() {
		return version1;
	}
	public void setVersion1(String version1) {
		this.version1 = version1;
	}
}
