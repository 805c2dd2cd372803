/*
 * Groups the programme entries of one channel. id and name start as empty strings; listModel stays
 * null until setListModel is called, so check it before reading.
 */
package com.alralin.hg_live.model;

import java.util.ArrayList;

/*
 *直播频道bean
 */
public class Live_Channel_Model {
	private String id="";
	private String name="";
	private ArrayList<Live_List_Model> listModel;
	
	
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
	public ArrayList<Live_List_Model> getListModel() {
		return listModel;
	}
	public void setListModel(ArrayList<Live_List_Model> listModel) {
		this.listModel = listModel;
	}
}
