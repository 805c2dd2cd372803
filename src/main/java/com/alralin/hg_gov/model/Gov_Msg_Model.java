/*
 * Holds one message as six string fields, each starting as an empty string. Its setters store
 * values unchecked, and s_time keeps whatever text it is given.
 */
package com.alralin.hg_gov.model;

/*
 *问政消息bean
 */
public class Gov_Msg_Model {
	private String content="";
	private String id="";
	private String msg_type="";
	private String name="";
	private String s_time="";
	private String su_id="";
	
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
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
	public void setSu_id(String su_id) {
		this.su_id = su_id;
	}
}
