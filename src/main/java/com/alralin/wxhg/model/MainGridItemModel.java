/*
 * Immutable grid item: a title, an icon resource id and the activity class it opens.
 */
package com.alralin.wxhg.model;

/*
 *首页宫格项bean
 */
public class MainGridItemModel {
	private String title;
	private int iconID;
	private Class<?> activity;
	
	
	public MainGridItemModel(String title, int iconID, Class<?> activity) {
		this.title = title;
		this.iconID = iconID;
		this.activity = activity;
	}
	public String getTitle() {
		return title;
	}
	public int getIconID() {
		return iconID;
	}
	public Class<?> getActivity() {
		return activity;
	}
}
