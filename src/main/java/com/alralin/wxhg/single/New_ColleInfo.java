/*
 * Holds one shared news, video and photo model, so an item stored by one caller can be read back
 * by any other. Each slot starts null and keeps its last value until it is overwritten.
 */
package com.alralin.wxhg.single;

import com.alralin.hg_news.model.New_NewsModel;
import com.alralin.hg_news.model.New_PhotoModel;
import com.alralin.hg_news.model.New_VideoModel;

// 收藏
public class New_ColleInfo {

	public static New_ColleInfo colle = null;
	private New_NewsModel newsModel;
	private New_VideoModel videoModel;
	private New_PhotoModel photoModel;

	/**
	 * Every call after the first returns the same instance, so a setter call made on it is seen by
	 * all later getter calls.
	 */
	public static New_ColleInfo getColleInfo() {
		if (colle == null) {
			colle = new New_ColleInfo();
		}

		return colle;
	}

	public New_NewsModel getNewsModel() {
		return newsModel;
	}

	public void setNewsModel(New_NewsModel newsModel) {
		this.newsModel = newsModel;
	}

	public New_VideoModel getVideoModel() {
		return videoModel;
	}

	public void setVideoModel(New_VideoModel videoModel) {
		this.videoModel = videoModel;
	}

	public New_PhotoModel getPhotoModel() {
		return photoModel;
	}

	public void setPhotoModel(New_PhotoModel photoModel) {
		this.photoModel = photoModel;
	}

}
