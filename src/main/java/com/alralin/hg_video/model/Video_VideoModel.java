package com.alralin.hg_video.model;

import com.alralin.hg_news.model.New_VideoModel;

/*
 *点播列表bean: the same fields as the news video bean.
 */
public class Video_VideoModel extends New_VideoModel {
}
