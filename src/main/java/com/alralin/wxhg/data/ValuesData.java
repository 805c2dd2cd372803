/*
 * Gathers app-wide constants in one static holder: content URIs for the database tables, numeric
 * codes for messages and request results, spaced time values, HTML fragments that wrap page bodies
 * for a WebView, and two camera directory paths. None of these values are computed at run time
 * except the paths, which are read from external storage when the class loads.
 */
package com.alralin.wxhg.data;

import android.net.Uri;
import android.os.Environment;

public class ValuesData {
	
	
	/**
	 * A fully qualified service class name, kept as a string so it can be used where a name rather
	 * than a class is needed.
	 */
	public static final String Hg_wxhg_Service="com.alralin.wxhg.Hg_WxhgService";
	/**
	 * All URIs share one provider authority, and their last path segments match the seven table
	 * names created in SQLOpen.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.alralin.wxhg.data.MyContentProvider/userinfo");
	public static final Uri USERLIST= Uri.parse("content://com.alralin.wxhg.data.MyContentProvider/userlist");
	public static final Uri NEWNEWS_URI = Uri.parse("content://com.alralin.wxhg.data.MyContentProvider/newnews");
	public static final Uri NEWVIDEO_URI = Uri.parse("content://com.alralin.wxhg.data.MyContentProvider/newvideo");
	public static final Uri VIDEO_URI = Uri.parse("content://com.alralin.wxhg.data.MyContentProvider/video");
	public static final Uri NEWPHOTO_URI=Uri.parse("content://com.alralin.wxhg.data.MyContentProvider/newphoto");
	public static final Uri GOVLIST_URI=Uri.parse("content://com.alralin.wxhg.data.MyContentProvider/govlist");
	/**
	 * The key under which a service state is stored or passed.
	 */
	public static final String Service_Key="SERVICERUN";
	/**
	 * Codes from 100 to 118 and from 201 to 209 are each distinct, so a new code should take an
	 * unused value to avoid clashing with an existing case.
	 */
	public static final int Service_Down=100;
	public static final int Service_remove=101;
	public static final int Service_AppStart=102;
	public static final int Service_AppExit=103;
	public static final int APPUP=104;
	public static final int APPDOWN=105;
	public static final int APPNA=106;
	public static final int MSG_USERID_FOUND = 107;
	public static final int MSG_LOGIN = 108;
	public static final int MSG_AUTH_CANCEL = 109;
	public static final int MSG_AUTH_ERROR = 110;
	public static final int MSG_AUTH_COMPLETE = 111;
	public static final int LOGIN_CLOSS=112;
	public static final int CRAMERESULT_user=113;
	public static final int GALLERYRESULT_user=114;
	public static final int CROPIMAGE_user=115;
	public static final int IMGSUCCEED_user=116;
	public static final int IMGFAILURE_user=117;
	public static final int LOGOPOSTSUCCEED_user=118;
	public static final int PING_DEFULT=201;
	public static final int PING_MASTER=202;
	public static final int PING_NEWS=203;
	public static final int PING_DEPART=204;
	public static final int PING_SEND_succeed=205;
	public static final int MSG_DEFULT=206;
	public static final int MSG_SEND=207;
	public static final int CRAMERESULT=208;
	public static final int CROPIMAGE=209;
	/**
	 * These two codes sit outside the numbered blocks, at 1 and 2.
	 */
	public static final int COMMENTSUCCEED_show=1;//评论成功
	public static final int GETCOMMENTLIST_show=2;//获取评论列表
	/**
	 * The four time values step evenly by 600: 0, 600, 1200 and 1800.
	 */
	public static final int TIME0=0;
	public static final int TIME1=600;
	public static final int TIME2=1200;
	public static final int TIME3=1800;
	/**
	 * Three more distinct codes, 301 to 303.
	 */
	public static final int UP_DAY=301;
	public static final int UP_MONTH=302;
	public static final int UP_WEEK=303;
	
	/**
	 * Page text goes between htmlHead and htmlfood; this head ends by opening a body styled with a
	 * grey background of #eeeeee.
	 */
	public static final String htmlHead = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"" +
 "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> " +
 "<htmlxmlns=\"http://www.w3.org/1999/xhtml\">  <head> " +
 "<metahttp-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
 "<title></title> </head>" +
 "<body>  "+
 "<BODY STYLE=\"BACKGROUND-COLOR:#eeeeee;\">";
	public static final String htmlfood = "</body> </html>";
	/**
	 * Unlike the other two heads, the news head sets no background style and opens only one body.
	 */
	public static final String htmlHead_news = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"" +
 "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> " +
 "<html xmlns=\"http://www.w3.org/1999/xhtml\"> <head> " +
 "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
 "<title></title> </head>" +
 "<body>";
	public static final String htmlfood_news = "</body> </html>";
	/**
	 * Matches htmlHead except for the background, #eee, which is the shorthand for the same
	 * colour.
	 */
	public static final String htmlHead_show = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"" +
 "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> " +
 "<htmlxmlns=\"http://www.w3.org/1999/xhtml\">  <head> " +
 "<metahttp-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
 "<title></title> </head>" +
 "<body>  "+
 "<BODY STYLE=\"BACKGROUND-COLOR:#eee;\">";
	public static final String htmlfood_show = "</body> </html>";
	/**
	 * Binds a click on each div carrying a non-empty data-hx-video to
	 * window.hxvideo.playVideo(url), so hxvideo must be registered as a JavaScript interface on the
	 * WebView. The immediately invoked function captures url per div, since a plain closure over
	 * the var would see only its last value.
	 */
	public static final String htmlVideoplay_show = "<script type=\"text/javascript\">"
					+"var lst=document.getElementsByTagName('div');"
					+ "for(var i in lst){"
					+ "var item=lst[i];"
					+ "var url=null;"
					+ "try{url=item.getAttribute('data-hx-video');}"
					+ "catch(err){} "
					+ "if(url) "
					+"item.onclick=function(url){return function(){window.hxvideo.playVideo(url);}}(url);}"
					+ "</script>";
	
	/**
	 * Both paths point to the same directory under external storage, and their trailing slash lets
	 * a file name be appended directly.
	 */
	public static final String CRAMEPATH_user=Environment.getExternalStorageDirectory().toString()+"/wxhg/cameras/";
	public static final String CRAMEPATH=Environment.getExternalStorageDirectory().toString()+"/wxhg/cameras/";
}
