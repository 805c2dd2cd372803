/*
 * Shared holder for one video model, created on the first getColleInfo call. The model is null
 * until setVideoModel stores one, and it stays until it is replaced.
 */
package com.alralin.wxhg.single;

import com.alralin.hg_video.model.Video_VideoModel;

//收藏
public class Video_ColleInfo {
	
	public static Video_ColleInfo colle = null;
	private Video_VideoModel videoModel;
	
	public static Video_ColleInfo getColleInfo(){
		if (colle == null) {
			colle = new Video_ColleInfo();
		}
		
		return colle;
	}

	public Video_VideoModel getVideoModel() {
		return videoModel;
	}

	public void setVideoModel(Video_VideoModel videoModel) {
		this.videoModel = videoModel;
	}

}
