package com.alralin.hg_show;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.tools.PicUtil;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.App;
import com.alralin.wxhg.single.HttpInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Show_Send_Activity extends Activity {

	private Context context=this;
	
	private ArrayList<String> radioNameList;
	private ArrayList<String> radioIdList;
	
	// 保存图片的文件夹
	public static final String CRAMEPATH = Environment
			.getExternalStorageDirectory().toString() + "/wxhg/cameras/";
	private AlertDialog  alert,alert2;
	
	/**
	 * Slot 0 is reserved for the video cover and pictures start at index 1, with the newest at 1.
	 * Each picture's imagePath also sits verbatim in the et_content text, which is how the send
	 * step tells whether it is still in use.
	 */
	private ArrayList<ImageModel> listimg;
	private VideoModel videomodel;

	private EditText et_title,et_content;
	private Spinner spinner;
	private String currentTypeID;
	private ArrayAdapter<String> arrayadapter;
	
	/**
	 * 拍摄和视频
	 */
	public static final int CRAMERESULT = 1;
	public static final int CROPIMAGE = 2;
	public static final int VIDEORESULT = 3;
	
	/**
	 * 发送Handler
	 */
	public static final int POSTVIDEOSUCCEED=4;
	public static final int POSTVIDEOFAILURE=5;
	private ProgressDialog pd_1;
	
	public static final String VIDEOTAG="/Video";
	
	/**
	 * 最大限传图片张数
	 */
	private int maxImgCount=12;
	
	/** 当框架被初始化的时候调用 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.show_sendshow);
		this.dataInit();
		this.viewInit();
	}

	/**
	 * 数据初始化
	 */
	public void dataInit() {
		App app = (App) this.getApplication();
		radioIdList=new ArrayList<String>();
		radioNameList=new ArrayList<String>();
		if (app.getShow_radioNameList()!=null){
			radioNameList = app.getShow_radioNameList();
			radioIdList = app.getShow_radioIdList();
		}
		listimg=new ArrayList<Show_Send_Activity.ImageModel>();
		// This empty model holds slot 0 until a video cover is saved into it with listimg.set(0,
		// ...).
		listimg.add(0, new ImageModel());
	}

	/**
	 * 视图组件初始化
	 */
	public void viewInit() {
		// 初始化Dialog
		
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在上传...");
		pd_1.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by the user, so only the handler's cancel calls close it.
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		
		
		this.findViewById(R.id.show_post_photo).setOnClickListener(onClick);
		this.findViewById(R.id.show_post_video).setOnClickListener(onClick);
		this.findViewById(R.id.show_send_btnsend).setOnClickListener(onClick);
		this.findViewById(R.id.show_send_btnback).setOnClickListener(onClick);
		
		et_title=(EditText)this.findViewById(R.id.show_send_editTitle);
		et_content=(EditText)this.findViewById(R.id.show_send_editcontent);
		
		//设定AD
		arrayadapter=new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, radioNameList);
		//设置下拉列表风格
		arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner=(Spinner)this.findViewById(R.id.show_send_spinner1);
		//添加数据源
		spinner.setAdapter(arrayadapter);
		//添加事件
		spinner.setOnItemSelectedListener(onItem);
		spinner.setPrompt("请选择版块类型");
		
		this.alertInit();
		this.alertvideoInit();
	}
	
	/**
	 * alertDialog初始化
	 */
	public void alertInit(){
		ListView listview = new ListView(context);
		listview.setBackgroundColor(Color.WHITE);
		listview.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, new String[] { "拍照", "相册选取" }));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					carmen();
					break;
				case 1:
					getSystemPhoto();
					break;
				default:
					break;
				}
				alert.cancel();
			}
		});

		alert=new AlertDialog.Builder(context).setTitle("选取上传图片").setView(listview).create();
	}
	
	/**
	 * 视频alertDialog初始化
	 */
	public void alertvideoInit(){
		ListView listview = new ListView(context);
		listview.setBackgroundColor(Color.WHITE);
		listview.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, new String[] { "拍摄","相册选取" }));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					video();
					break;
				case 1:
					getVideo();
					break;
				default:
					break;
				}
				alert2.cancel();
			}
		});

		alert2=new AlertDialog.Builder(context).setTitle("选取上传视频").setView(listview).create();
	}

	/** 当框架被彻底销毁时调用 */
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 当框架从停止状态恢复时调用 */
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 系统按钮方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			// Back finishes with the same exit animation as the back button.
			this.overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 单击事件监听
	 */
	public android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.show_send_btnback:
				Show_Send_Activity.this.finish();
				Show_Send_Activity.this.overridePendingTransition(
						R.anim.activityanim3, R.anim.activityanim4);
				break;
			case R.id.show_send_btnsend:				
				if (RequestByHttpPost.getActiveNetwork(context)==null){
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (et_title.getText().toString().equals("")) {
					Toast.makeText(context, "帖子标题不可为空！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (et_content.getText().toString().equals("")) {
					Toast.makeText(context, "帖子内容不可为空！", Toast.LENGTH_SHORT).show();
					break;
				}
				String text = et_content.getText().toString();
				// 去掉无效的图片
				if (listimg.size()>1){
					// A picture whose path text was deleted from the editor is dropped. i-- stops
					// the loop from skipping the element that shifts into the removed position.
					for (int i = 1; i < listimg.size(); i++) {
						if (!text.contains(listimg.get(i).getImagePath())) {
							listimg.remove(i);
							i--;
						}
					}
				}
				//如果图片多过最大限制
				if (listimg.size()>maxImgCount){
					Toast.makeText(context, "图片请不要超过"+maxImgCount+"张！", Toast.LENGTH_SHORT).show();
					break;
				}
				// The video is kept only while the "/Video" tag text is still in the content.
				if (!text.contains(VIDEOTAG)){
					videomodel=null;
				}
				//去掉无效视频
				if (videomodel==null){
					// Without a video, slot 0 is dropped so pictures start at index 0. The upload
					// chain and the no-video branch of handler case 200 rely on this, and the
					// failure cases in the handler put the slot back.
					listimg.remove(0);
				}
				// With no pictures and no video there is nothing to upload, so the post is sent
				// directly.
				if (listimg.size()==0&&videomodel==null){
					text = text.replaceAll("\\n", "<br/>");
					text = "<p>" + text + "</p>";
					Log.i("包装后的字符串", text);
					sendTie(et_title.getText().toString(),currentTypeID, text);
					pd_1.setMessage("正在提交...");
					pd_1.show();
					break;
				}
				//其他情况需要先发送文件
				if (listimg.size()>0){
					// Only the first upload starts here. Handler case 200 starts each next index
					// in turn. When a video is present, index 0 is its cover.
					new postPhont(new File(listimg.get(0).getImagePath()).getName(), listimg.get(0).getImagePath(), 0).start();
					pd_1.setMessage("正在上传图片...");
					pd_1.show();
					break;
				}
				if (videomodel!=null){
					new postVideo(new File(videomodel.getVideoPath()).getName(),videomodel.getVideoPath()).start();
					pd_1.setMessage("正在上传视频...");
					pd_1.show();
					break;
				}
				break;
			case R.id.show_post_photo:
				alert.show();
				break;
			case R.id.show_post_video:
				// Only one video is allowed. A kept model whose tag was deleted from the text is
				// dropped so a new video can be picked.
				if (videomodel==null){
					alert2.show();
				}else{
					String s=et_content.getText().toString();
					if (s.contains(VIDEOTAG)){
						new AlertDialog.Builder(context).setTitle("提示").setMessage("已存在一个视频文件!")
						.setNegativeButton("确定",null).show();
					}else{
						videomodel=null;
						alert2.show();
					}
				}
				break;
			}
		}
	};

	/**
	 * 板块事件
	 */
	public AdapterView.OnItemSelectedListener onItem=new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// radioIdList must stay parallel to radioNameList, since the spinner position indexes
			// both lists.
			currentTypeID=radioIdList.get(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	};
	
	/**
	 * 获取系统图片
	 */
	public void getSystemPhoto() {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.startActivityForResult(i, 200);
	}
	
	/**
	 * 获取视频
	 */
	public void getVideo(){
		Intent intent=new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent,100);
	}

	/**
	 * 调用系统摄象头拍照
	 */
	public void carmen() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		this.startActivityForResult(intent, CRAMERESULT);
	}

	/**
	 * 拍摄视频
	 */
	public void video() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		this.startActivityForResult(intent, VIDEORESULT);
	}

	/**
	 * 界面回调处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case CRAMERESULT:
				// The captured photo is not read from this result. The gallery picker opens
				// instead, and the picture goes through the crop step from there.
				getSystemPhoto();
				break;
			case CROPIMAGE:
				if (data != null) {
					Bitmap photo = data.getParcelableExtra("data");
					// A millisecond timestamp name keeps each picture in CRAMEPATH distinct.
					saveMyBitmap(
							System.currentTimeMillis() + "",
							photo, true);
					Log.i("完成裁剪", "!!!!!!!!!!!!!!");
				}
				break;
			case VIDEORESULT:
				// The recorded video is not read from this result either. The video picker opens
				// so the file path comes from case 100.
				getVideo();
				break;
			case 100:
				Uri selectedImage1 = data.getData();
				String[] filePathColumn1 = { MediaStore.Images.Media.DATA };

				Cursor cursor1 = context.getContentResolver().query(
						selectedImage1, filePathColumn1, null, null, null);
				String filePath1 = null;
				if (cursor1 != null) {
					int columnIndex1 = cursor1.getColumnIndex(filePathColumn1[0]);
					if (cursor1.moveToFirst() && columnIndex1 >= 0) {
						filePath1 = cursor1.getString(columnIndex1);
					}
					cursor1.close();
				}
				if (filePath1 == null) {
					Toast.makeText(context, "无法读取该视频!", Toast.LENGTH_SHORT).show();
				}else if (new File(filePath1).length()>(1024*1024*16)){
					Toast.makeText(context, "视频大小不要超过16M!", Toast.LENGTH_SHORT).show();
				}else{
					// 视频封面取不到时不添加该视频
					Bitmap cover1 = getVideoFirstBitmap(filePath1, 340, 228);
					if (cover1 == null) {
						Toast.makeText(context, "无法读取该视频!", Toast.LENGTH_SHORT).show();
						break;
					}
					// The tag text is inserted before the cover is saved. The cover goes into slot
					// 0 under the video's file name plus ".jpg" and puts no text into the editor.
					Bitmap btnmap = PicUtil.drawableToBitmap(getResources().getDrawable(
							R.drawable.video_tag));
					insertIntoEditText(getBitmapMime(btnmap, VIDEOTAG));
					if (videomodel==null){
						videomodel=new VideoModel();
						videomodel.setVideoPath(filePath1);
					}
					saveMyBitmap(new File(filePath1).getName(), cover1, false);
				}
				break;
			// 相册获取图片
			case 200:
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = context.getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				String filePath = null;
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						filePath = cursor.getString(columnIndex);
					}
					cursor.close();
				}
				// filePath is only logged. The crop intent works from the URI.
				Log.i("相册取图", String.valueOf(filePath));
				// 启动系统剪切服务
				Intent intent = new Intent("com.android.camera.action.CROP");
		         intent.setData(data.getData());//图片路径   
		         intent.putExtra("crop", "true");  
		         //X方向上的比例  
		         intent.putExtra("aspectX", 3);  
		         //Y方向上的比例  
		         intent.putExtra("aspectY", 2);  
		         //裁剪区的宽  
		         intent.putExtra("outputX", 384);  
		         //裁剪区的高  
		         intent.putExtra("outputY", 256);  
		         intent.putExtra("noFaceDetection",true);//取消人脸识别  
		         intent.putExtra("return-data", true);  
		         //回调 
		         startActivityForResult(intent, CROPIMAGE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 获取视频第一帧
	 * 
	 * @param filePath
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap getVideoFirstBitmap(String filePath, int width, int height) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
				MediaStore.Images.Thumbnails.MINI_KIND);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
		return bitmap;

	}

	/**
	 * 保存拍照图片
	 * 
	 * @param bitName
	 *            图片名称
	 * @param mBitmap
	 *            Bitmap对象
	 * @return 路径
	 */
	public String saveMyBitmap(String bitName, Bitmap mBitmap,Boolean isImaList) {
		// Scaling to the same width and height gives a separate bitmap of the same size.
		Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(),
				mBitmap.getHeight(), true);
		File f = null;
		FileOutputStream fOut = null;
		try {
			File dir = new File(CRAMEPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			f = new File(CRAMEPATH + bitName + ".jpg");
			// A file with the same name is replaced, so picking the same video again overwrites
			// its cover.
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			ImageModel i=new ImageModel();
			i.setImagePath(CRAMEPATH + bitName + ".jpg");
			// Pictures are inserted at index 1 and shown in the editor. A cover replaces slot 0
			// without touching the text.
			if (isImaList){
				insertIntoEditText(getBitmapMime(bitmap, CRAMEPATH + bitName
						+ ".jpg"));
				listimg.add(1,i);
			}				
			else
				listimg.set(0, i);
			return f.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 生成以图片显示的文本
	 * 
	 * @param pic
	 *            bitmap
	 * @param path
	 *            地址
	 * @return
	 */
	private SpannableString getBitmapMime(Bitmap pic, String path) {
		// The span covers the whole path, so the editor shows the image while the underlying text
		// keeps the path for the send step to match and replace.
		SpannableString ss = new SpannableString(path);// 这里也可以直接使用SpannableStringBuilder
		ImageSpan span = new ImageSpan(context, pic);// 构造一个改变样式的ImageSpan
		ss.setSpan(span, 0, path.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 将选择的图片换成ImageSpan
		return ss;
	}

	/**
	 * 添加标签到文本当前光标处
	 * 
	 * @param ss
	 */
	private void insertIntoEditText(SpannableString ss) {
		Editable et = et_content.getText();// 先获取Edittext中的内容
		int start = et_content.getSelectionStart();
		// The span goes in at the cursor, and the cursor is then moved to just after it.
		et.insert(start, ss);// 设置ss要添加的位置
		et_content.setText(et);// 把et添加到Edittext中
		et_content.setSelection(start + ss.length());// 设置Edittext中光标在最后面显示
	}
	
	/**
	 * 发帖类模型
	 */
	class ImageModel{
		/**
		 * 本地路径
		 */
		String imagePath;
		/**
		 * 网络路径
		 */
		String imageUrl;
		public String getImagePath() {
			return imagePath;
		}
		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
	
	/**
	 * 发送帖子
	 * @param title 标题
	 * @param typeid 版块ID
	 * @param content 内容
	 */
	public void sendTie(String title,String typeid,String content){
		try {
			JSONObject json = new JSONObject();
			json.put("name", title);
			json.put("t_id", typeid);
			json.put("content", content);
			// The JSON keys name, t_id and content form the post body for "/showmes".
			new SendTie(json,HttpInfo.getNetinfo().getUrl()+"/showmes").start();
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}
	
	/**
	 * 发帖线程
	 */
	public class SendTie extends Thread {
		/**
		 * json 传参
		 */
		private JSONObject jsons;

		/**
		 * url *
		 */
		private String url;

		public SendTie(JSONObject jsons, String url) {
			this.jsons = jsons;
			this.url = url;
			Log.i("当前发帖参数",jsons.toString());
		}

		public void run() {

			try {
				HttpResultModel result = RequestByHttpPost.doPost(jsons, url);
				// A 200 result posts message 201. Any other code posts 101 with the result, and
				// exceptions post -1.
				if (result.getResultCode() == 200) {
					handler.sendEmptyMessage(201);
				}else{
					Message m=new Message();
					m.what = 101;
					m.obj = result;
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}

		}
	}
	
	
	/**
	 * 上传图片 调用接口
	 */
	public class postPhont extends Thread {
		private String uploadFile;
		private String newName;
		private int index;

		public postPhont(String newName, String uploadFile,int index) {
			this.newName = newName;
			this.uploadFile = uploadFile;
			this.index=index;
		}

		@Override
		public void run() {
			uploadFile();
		}

		public void uploadFile() {
			String end = "\r\n";
			String twoHyphens = "--";
			// The multipart body holds the PHPSESSID and wisehg_service fields, then the file
			// part, and closes with "--" after the boundary.
			String boundary = "*****";
			String ssid = HttpInfo.getNetinfo().getPHPSESSID();
			String wisehg_service=HttpInfo.getNetinfo().getWisehg_service();
			try {
				URL url = new URL(
						"http://files.upload-site.example:12000/frontend_image/image");
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				/* 允许Input、Output，不使用Cache */
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setConnectTimeout(6000);
				/* 设置传送的method=POST */
				con.setRequestMethod("POST");
				/* setRequestProperty */
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				/* 设置DataOutputStream */
				DataOutputStream dataStream = new DataOutputStream(con
						.getOutputStream());
				dataStream.writeBytes(twoHyphens + boundary + end);
				dataStream
						.writeBytes("Content-Disposition:form-data;name=\"PHPSESSID\""
								+ end);
				dataStream.writeBytes(end);
				dataStream.writeBytes(ssid + end);
				dataStream.writeBytes(twoHyphens + boundary + end);
				dataStream
				.writeBytes("Content-Disposition:form-data;name=\"wisehg_service\""
						+ end);
				dataStream.writeBytes(end);
				dataStream.writeBytes(wisehg_service + end);
				/* 设置每一次传送的header */
				dataStream.writeBytes(twoHyphens + boundary + end);
				dataStream
						.writeBytes("Content-Disposition:form-data;name=\"image\";filename=\""
								+ newName + "\"" + end);
				dataStream.writeBytes(end);

				/* 取得文件的FileInputStream */
				FileInputStream fStream = new FileInputStream(uploadFile);

				/* 设置输入流 */
				/* 设置每次写入1KB */
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				int length = -1;
				/* 从文件读取数据到缓冲区 */
				while ((length = fStream.read(buffer)) != -1) {
					/* 将资料写入DataOutputStream中 */
					dataStream.write(buffer, 0, length);
				}

				dataStream.writeBytes(end);
				dataStream.writeBytes(twoHyphens + boundary + twoHyphens + end);

				/* close streams */
				fStream.close();
				dataStream.flush();

				dataStream.close();

				// Only a 200 response is parsed. A body without "url" throws and reaches the
				// failure message.
				int res = con.getResponseCode();
				if (res == 200) {
					InputStream input = con.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					String str = sb1.toString();
					JSONObject jsonObject = new JSONObject(str);
					Message m=new Message();
					m.what = 200;
					m.obj = jsonObject.get("url").toString();
					// arg1 carries the slot index so the handler can store the URL and chain the
					// next upload.
					m.arg1=index;
					handler.sendMessage(m);
				}else{
					Message m=new Message();
					m.what = 100;
					m.arg1=index;
					handler.sendMessage(m);
				}

			} catch (Exception e) {
				Message m=new Message();
				m.what = 100;
				m.arg1=index;
				handler.sendMessage(m);
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * 上传视频
	 */
	public class postVideo extends Thread {
		private String uploadFile;
		private String newName;

		public postVideo(String newName, String uploadFile) {
			this.newName = newName;
			this.uploadFile = uploadFile;
		}

		@Override
		public void run() {
			uploadFile();
		}

		public void uploadFile() {
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			String ssid = HttpInfo.getNetinfo().getPHPSESSID();
			String wisehg_service=HttpInfo.getNetinfo().getWisehg_service();
			try {
				// This request carries the same session fields as the picture upload, with the
				// file under the part name "video".
				URL url = new URL(
						"http://files.upload-site.example:12000/frontend_media/video");
				
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				/* 允许Input、Output，不使用Cache */
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setConnectTimeout(6000);
				/* 设置传送的method=POST */
				con.setRequestMethod("POST");
				/* setRequestProperty */
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				/* 设置DataOutputStream */
				DataOutputStream dataStream = new DataOutputStream(con
						.getOutputStream());
				dataStream.writeBytes(twoHyphens + boundary + end);
				dataStream
						.writeBytes("Content-Disposition:form-data;name=\"PHPSESSID\""
								+ end);
				dataStream.writeBytes(end);
				dataStream.writeBytes(ssid + end);
				dataStream.writeBytes(twoHyphens + boundary + end);
				dataStream
				.writeBytes("Content-Disposition:form-data;name=\"wisehg_service\""
						+ end);
				dataStream.writeBytes(end);
				dataStream.writeBytes(wisehg_service + end);
				/* 设置每一次传送的header */
				dataStream.writeBytes(twoHyphens + boundary + end);
				dataStream
						.writeBytes("Content-Disposition:form-data;name=\"video\";filename=\""
								+ newName + "\"" + end);
				dataStream.writeBytes(end);

				/* 取得文件的FileInputStream */
				FileInputStream fStream = new FileInputStream(uploadFile);

				/* 设置输入流 */
				/* 设置每次写入1KB */
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				int length = -1;
				/* 从文件读取数据到缓冲区 */
				while ((length = fStream.read(buffer)) != -1) {
					/* 将资料写入DataOutputStream中 */
					dataStream.write(buffer, 0, length);
				}

				dataStream.writeBytes(end);
				dataStream.writeBytes(twoHyphens + boundary + twoHyphens + end);

				/* close streams */
				fStream.close();
				dataStream.flush();

				dataStream.close();

				int res = con.getResponseCode();
				if (res == 200) {
					InputStream input = con.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					String str = sb1.toString();
					JSONObject jsonObject = new JSONObject(str);
					Message m=new Message();
					m.what = POSTVIDEOSUCCEED;
					m.obj = jsonObject.get("url").toString();
					handler.sendMessage(m);
				}else{
					handler.sendEmptyMessage(POSTVIDEOFAILURE);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(POSTVIDEOFAILURE);
				e.printStackTrace();
			}
		}
	}
	
	class VideoModel{
		/**
		 * 本地路径
		 */
		String videoPath;
		/**
		 * 网络路径
		 */
		String videoUrl;
		public String getVideoPath() {
			return videoPath;
		}
		public void setVideoPath(String videoPath) {
			this.videoPath = videoPath;
		}
		public String getVideoUrl() {
			return videoUrl;
		}
		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}
	}
	
	// 处理上传和发帖结果
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: -1 for a local or request error, 100/200 for picture failure or success,
			// 101/201 for post failure or success, and 4/5 for video success or failure.
			switch (msg.what) {
			case -1: // 和服务器交互错误
				Toast.makeText(context, "发送失败!", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				//发送时去掉的视频封面位置放回，再次发送时仍从1开始检查图片
				if (videomodel==null) listimg.add(0, new ImageModel());
				break;
			case 100:
				Toast.makeText(context, "图片上传失败!可能登陆超时或未登陆!",
						Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				// This puts slot 0 back, as in case -1.
				if (videomodel==null) listimg.add(0, new ImageModel());
				break;
			case 101:
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(context, "发送失败:"+Alralin_CodeChange.unicodeToUtf8(model.getData()),
						Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				// This puts slot 0 back, as in case -1.
				if (videomodel==null) listimg.add(0, new ImageModel());
				break;
			// Slot 0 is not restored here, because it was never removed when a video was present.
			case POSTVIDEOFAILURE:
				Toast.makeText(context, "视频上传失败!可能登陆超时或未登陆!", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				break;
			case 200:
				int index=msg.arg1;
				listimg.get(index).setImageUrl(msg.obj.toString());
				// If a later index remains, the next picture uploads. After the last picture the
				// video goes next, and only then the post.
				if (index<listimg.size()-1){
					new postPhont(new File(listimg.get(++index).getImagePath()).getName(), listimg.get(index).getImagePath(), index).start();
				}else if(videomodel!=null){
					new postVideo(new File(videomodel.getVideoPath()).getName(),videomodel.getVideoPath()).start();
					pd_1.setMessage("正在上传视频...");
				}else{
					String text=Show_Send_Activity.this.et_content.getText().toString();
					// The loop starts at 0 because, without a video, slot 0 was removed and every
					// entry is a picture.
					for (int i = 0; i < listimg.size(); i++) {
						text = text
								.replace(
										listimg.get(i).getImagePath(),
										" <img style=\"width:340px;height:228px;\" src=\""
												+ listimg.get(i)
														.getImageUrl()+"\"/>");
					}
					text = text.replaceAll("\\n", "<br/>");
					text = "<p>" + text + "</p>";
					sendTie(et_title.getText().toString(), currentTypeID, text);
					Log.i("提交内容:",text);
					pd_1.setMessage("正在提交...");
				}
				break;
			case 201:
				// This resets to the single-placeholder state that dataInit sets up.
				listimg.clear();
				listimg.add(0, new ImageModel());
				et_content.setText("");
				et_title.setText("");
				Toast.makeText(context, "发送成功,将在48小时内审核发布!", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				//清空图片
				new Thread(new Runnable(){
					public void run() {
						File file = new File(CRAMEPATH);
						if (file.exists()) {
							File[] files = file.listFiles();
							for (int j = 0; j < files.length; j++) {
								files[j].delete();
							}
						}
					}					
				}).start();
				break;
			case POSTVIDEOSUCCEED:
				videomodel.setVideoUrl(msg.obj.toString());
				String text = et_content.getText()
						.toString();
				//图片不一定有，所以再判断先
				if (listimg.size()>1){
					// The loop starts at 1 because slot 0 is the video cover, not an inline
					// picture.
					for (int i = 1; i < listimg.size(); i++) {
						text = text.replace(listimg.get(i).getImagePath(),
								" <img style=\"width:340px;height:228px;\" src=\""
								+ listimg.get(i).getImageUrl()
								+ "\"/>");
					}
				}
				//视频格式
				String reVideoText="<div data-hx-video=\""+videomodel.getVideoUrl()+" \""
						+ "style=\"background:url("+listimg.get(0).getImageUrl()+"); " +
								"width:340px;height:228px;display:table-cell;vertical-align:middle;text-align:center;cursor:pointer;\">" +
						" <img src=\""+getString(R.string.show_content_video_play_icon)+"\"/></div>";
				text = text.replace(VIDEOTAG,reVideoText);
				text = text.replaceAll("\\n", "<br/>");
				text = "<p>" + text + "</p>";
				sendTie(et_title.getText().toString(), currentTypeID, text);
				pd_1.setMessage("正在提交...");
				break;
			}
		}

	};
}
