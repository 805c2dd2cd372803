/*
 * Bean for a user's profile: contact details, names, logo URL, times, type, platform and id. Each
 * field starts as "" rather than null, so readers can use a value before the server fills it.
 */
package com.alralin.wxhg.model;

/*
 *用户信息bean
 */
public class UserInfo {
	private String address="";
	private String email="";
	private String logo_url="";
	private String name="";
	private String nickname="";
	private String phone="";
	private String r_time="";
	/**
	 * Has a setter but no getter, so this value can only be written.
	 */
	private String u_type="";
	private String platform1="";
	private String id="";
	
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getLogo_url() {
		return logo_url;
	}
	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getR_time() {
		return r_time;
	}
	public void setR_time(String r_time) {
		this.r_time = r_time;
	}
	public void setU_type(String u_type) {
		this.u_type = u_type;
	}
	public String getPlatform1() {
		return platform1;
	}
	public void setPlatform1(String platform1) {
		this.platform1 = platform1;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
