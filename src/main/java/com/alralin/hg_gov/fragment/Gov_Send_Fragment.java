/*
 * Runs a screen for composing and submitting a post: a title, a body, a section picked from a
 * spinner, and images from the gallery or the camera. Each image is cropped, saved as a JPEG and
 * shown in the body as a span whose text is its file path. On send, images whose path is no longer
 * in the body are dropped; with none left, the escaped body is posted at once. Otherwise images
 * upload one at a time on worker threads, and the Handler chains each upload to the next. After
 * the last upload it swaps every path for an img tag with the returned URL, then posts. listimg is
 * shared by the click listener, onActivityResult and the Handler, and the index carried in each
 * message ties a result to its entry.
 */
package com.alralin.hg_gov.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.data.ValuesData;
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

public class Gov_Send_Fragment extends Fragment {
	private EditText edit_title, edit_content;
	private ArrayAdapter<String> arrayadapter;
	private ArrayList<String> radioIdList;
	private Spinner spinner;
	private String currentTypeID;
	private ProgressDialog pd_1;
	private ArrayList<GridItemMode> listimg;
	/**
	 * Checked only when sending, after stale paths are pruned, so more images can be inserted, but
	 * sending is refused until some are removed.
	 */
	private int maxImgCount = 12;// 最大只能12张图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Spinner names and radioIdList are parallel lists from the application object, so spinner
		// position n maps to radioIdList.get(n); if the names are null, both lists stay empty.
		App app = (App) getActivity().getApplication();
		radioIdList = new ArrayList<String>();
		ArrayList<String> listData = new ArrayList<String>();
		if (app.getRadioNameList() != null) {
			listData = app.getRadioNameList();
			radioIdList = app.getRadioIdList();
		}
		arrayadapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, listData);
		arrayadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		listimg = new ArrayList<GridItemMode>();
		// One dialog serves both the upload and the submit phases; it cannot be dismissed by the
		// user, so it stays up until a Handler case cancels it.
		pd_1 = new ProgressDialog(getActivity());
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在上传图片...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gov_fragment_send, null);
		edit_title = (EditText) view.findViewById(R.id.Gov_send_editTitle);
		edit_content = (EditText) view.findViewById(R.id.Gov_send_editcontent);
		view.findViewById(R.id.gov_send_btnback).setOnClickListener(onClick);

		spinner = (Spinner) view.findViewById(R.id.Gov_send_spinner1);
		spinner.setAdapter(arrayadapter);
		spinner.setOnItemSelectedListener(onItem);
		spinner.setPrompt("请选择版块类型");

		view.findViewById(R.id.gov_send_photo).setOnClickListener(onClick);
		view.findViewById(R.id.gov_send_carmen).setOnClickListener(onClick);
		view.findViewById(R.id.gov_send_ok).setOnClickListener(onClick);
		return view;
	}

	public View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gov_send_btnback:
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
				break;
			case R.id.gov_send_photo:// 相册取图点击事件
				getSystemPhoto();
				break;
			case R.id.gov_send_carmen:// 拍照取图点击事件
				carmen();
				break;
			case R.id.gov_send_ok:// 确定发送按钮点击事件
				// An empty session id is treated as not logged in, and the user is sent to the
				// login screen instead of posting.
				if (HttpInfo.getNetinfo().getPHPSESSID().equals("")) {
					Toast.makeText(getActivity(), "请先登陆再发帖!", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					return;
				}
				if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
					Toast.makeText(getActivity(), "网络无法连接！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_title.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "帖子标题不可为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_content.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "帖子内容不可为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String text = edit_content.getText().toString();
				// 移除无效的路径
				for (int i = 0; i < listimg.size(); i++) {
					if (!text.contains(listimg.get(i).getImagePath())) {
						listimg.remove(i);
						i--;
					}
				}

				// 判断图片数量
				if (listimg.size() > maxImgCount) {
					Toast.makeText(getActivity(),
							"图片请不要超过" + maxImgCount + "张！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Escaping runs before newlines become <br/>, so the added tags are not themselves
				// escaped.
				if (listimg.size() == 0) {// 如果没有图片
					text = TextUtils.htmlEncode(text);
					text = text.replaceAll("\\n", "<br/>");
					text = "<p>" + text + "</p>";
					// The result comes back through the Handler, which runs after this listener
					// returns, so the dialog is already showing when it is cancelled.
					sendTie(edit_title.getText().toString(), currentTypeID,
							text);// 发送帖子
					pd_1.setMessage("正在提交...");
					pd_1.show();
					return;
				}

				// Starts the upload chain at index 0; every later upload is started by Handler
				// case 200.
				new postPhont(new File(listimg.get(0).getImagePath()).getName(),
						listimg.get(0).getImagePath(), 0).start();
				pd_1.setMessage("正在上传图片...");
				pd_1.show();
				break;

			default:
				break;
			}

		}
	};

	public AdapterView.OnItemSelectedListener onItem = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the server-side id for the chosen section; it stays null until a selection
			// event fires.
			currentTypeID = radioIdList.get(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	// 手机相册取图
	public void getSystemPhoto() {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 200 is handled in onActivityResult, which then starts the crop step.
		startActivityForResult(i, 200);
	}

	// 调用拍照功能
	public void carmen() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Log.i("#############",
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
		// No output location is passed; on return (code 208) onActivityResult only reopens the
		// gallery picker.
		startActivityForResult(intent, 208);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with a null intent are ignored, so a pick or crop that returns no data adds
		// nothing.
		if (data != null) {
			switch (requestCode) {
			case 208:// 拍照完成后转到相册取图
				getSystemPhoto();
				break;
			case 200:// 相册取图，并启动照片剪切程序
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// The DATA column gives a file path that is only logged; the crop request below
				// works from the content URI itself.
				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getCount() > 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				Log.i("相册取图", "" + filePath);
				// Asks for a 3:2 crop scaled to 384x256 and returned inline as the "data" extra,
				// which case 209 reads.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setData(data.getData());
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 3);
				intent.putExtra("aspectY", 2);
				intent.putExtra("outputX", 384);
				intent.putExtra("outputY", 256);
				intent.putExtra("noFaceDetection", true); // no face detection
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 209);
				break;
			case 209:// 照片剪切完成，保存剪切后的图片
				if (data.getParcelableExtra("data") != null) {
					Bitmap photo = data.getParcelableExtra("data");
					// The current time in milliseconds names the file, so each crop is saved as a
					// new JPEG.
					saveMyBitmap(System.currentTimeMillis() + "", photo);
					Log.i("完成裁剪", "!!!!!!!!!!!!!!");
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 存图并保持图片数据
	 * 
	 * @param bitName
	 *            图片名字，无扩展名
	 * @param mBitmap
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) {

		try {
			// Scaling to the bitmap's own width and height yields a bitmap of the same size, which
			// is what gets compressed and shown.
			Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap,
					mBitmap.getWidth(), mBitmap.getHeight(), true);
			File path = new File(ValuesData.CRAMEPATH);
			if (path.exists() == false)
				path.mkdirs();
			File f = new File(ValuesData.CRAMEPATH + bitName + ".jpg");
			f.createNewFile();
			FileOutputStream fOut = null;
			fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			// 插入图片信息到栏目中
			GridItemMode mode = new GridItemMode();
			// The stored path is the exact text put in the body; send-time pruning and the final
			// replace both search for this string.
			mode.setImagePath(ValuesData.CRAMEPATH + bitName + ".jpg");
			mode.setState(0);
			// Inserted before the entry is added to listimg, so if writing the file throws,
			// neither the span nor the entry is added.
			insertIntoEditText(getBitmapMime(bitmap, ValuesData.CRAMEPATH
					+ bitName + ".jpg"));
			// 添加到列表
			listimg.add(mode);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成以图片路径为文本、显示为图片的SpannableString
	 * 
	 * @param pic
	 * @param path
	 */
	private SpannableString getBitmapMime(Bitmap pic, String path) {
		// The span covers the whole path, so the EditText draws the image while
		// getText().toString() still yields the path.
		SpannableString ss = new SpannableString(path);
		ImageSpan span = new ImageSpan(getActivity(), pic);
		ss.setSpan(span, 0, path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 将图片插入到光标位置
	 * 
	 * @param ss
	 */
	private void insertIntoEditText(SpannableString ss) {
		// 获取光标所在位置
		Editable et = edit_content.getText();
		// Inserts at the cursor, then moves the cursor past the path. Example: a 30-character path
		// inserted at 5 leaves the cursor at 35.
		int start = edit_content.getSelectionStart();
		et.insert(start, ss);
		edit_content.setText(et);
		edit_content.setSelection(start + ss.length());
	}

	// 发帖任务
	public class SendTie extends Thread {

		private JSONObject jsons;
		private String url;

		public SendTie(JSONObject jsons, String url) {
			this.jsons = jsons;
			this.url = url;
		}

		@Override
		public void run() {
			try {
				HttpResultModel result = RequestByHttpPost
						.doPost(jsons, url);
				// HTTP 200 maps to message 201 (posted); any other code maps to 101 with the
				// result attached; an exception maps to -1.
				if (result.getResultCode()==200) {
					handler.sendEmptyMessage(201);
				} else {
					// 返回错误信息
					Message msg = new Message();
					msg.what = 101;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}

		}
	}

	// 内部类，上传图片
	public class postPhont extends Thread {
		private String newName;
		private String uploadFile;
		/**
		 * Position in listimg, returned as arg1 so the Handler knows which entry finished and
		 * which comes next.
		 */
		private int index;// 待上传图片索引号

		public postPhont(String newName, String uploadFile, int index) {
			this.newName = newName;
			this.uploadFile = uploadFile;
			this.index = index;
		}

		@Override
		public void run() {
			uploadFile();
		}

		public void uploadFile() {

			String end = "\r\n";
			String twoHyphens = "--";
			// The multipart body is written by hand as three parts separated by "--*****": the
			// session id, wisehg_service and the image file. The closing boundary adds a trailing
			// "--".
			String boundary = "*****";
			String PHPSESSID = HttpInfo.getNetinfo().getPHPSESSID();
			String wisehg_service = HttpInfo.getNetinfo().getWisehg_service();
			try {
				URL url = new URL("http://files.upload.example:12000/frontend_image/image");
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);// 不允许使用缓存
				con.setConnectTimeout(6000);// 连接超时
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type",
						"multipart/form-data;" + "boundary=" + boundary);
				DataOutputStream ds = new DataOutputStream(
						con.getOutputStream());
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"PHPSESSID\""
						+ end + end);
				ds.writeBytes(PHPSESSID + end);
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"wisehg_service\""
						+ end + end);
				ds.writeBytes(wisehg_service + end);
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"image\";filename=\""
						+ newName + "\"" + end);
				ds.writeBytes(end);

				FileInputStream fStream = new FileInputStream(uploadFile);
				// 分包上传内容
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				int length = -1;
				// Copies the file in chunks of up to 1024 bytes, writing only the bytes actually
				// read.
				while ((length = fStream.read(buffer)) != -1) {
					// 将参数数据写入到当前缓冲区
					ds.write(buffer, 0, length);
				}
				ds.writeBytes(end);
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
				/* close streams */
				fStream.close();
				ds.flush();
				// 得到响应码
				ds.close();
				// Asking for the response code after the output stream is closed completes the
				// request and waits for the server's reply.
				int res = con.getResponseCode();
				Log.e("响应码", "resultCode : " + res);
				if (res == 200) {

					InputStream input = con.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					// Each byte is appended as one char, so the response is read as single-byte
					// characters.
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					String result = sb1.toString();
					Log.e("响应成功", "result : " + result);
					Message msg = new Message();
					msg.what = 200;
					// If the reply is not JSON or lacks "url", the JSONException lands in the
					// catch below and is reported as upload failure 100.
					msg.obj = analysisJson_text(result);
					msg.arg1 = index;
					handler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.arg1 = index;
					handler.sendMessage(msg);
					Log.e("响应失败", "request error");
				}
			} catch (Exception e) {
				// Any network, file or parse failure reports code 100 with the same index, so the
				// Handler can reset that entry.
				Message msg = new Message();
				msg.what = 100;
				msg.arg1 = index;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	// 解析json文件，分离出url
	public String analysisJson_text(String str) throws JSONException {
		JSONObject jsons = new JSONObject(str);
		// Returns the "url" field as text; a missing field throws JSONException.
		return jsons.get("url").toString();
	}

	// 通知类
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen was left while the request ran: no activity to show anything in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(getActivity(), "发送失败!", Toast.LENGTH_SHORT)
						.show();
				pd_1.cancel();
				break;
			case 100:
				Toast.makeText(getActivity(), "图片上传失败!", Toast.LENGTH_SHORT)
						.show();
				int index2 = msg.arg1;
				// The bounds check guards against listimg having shrunk before the message
				// arrived; state 0 marks the entry as pending again.
				if (listimg.size() > index2) {
					listimg.get(index2).setState(0);
				}
				pd_1.cancel();
				break;
			case 200:// 上传完成，如果上传队列完成则发布，否则继续上传
				int index = msg.arg1;
				// Marks this entry done and keeps its server URL, then starts the next upload
				// unless this was the last entry.
				listimg.get(index).setState(1);
				listimg.get(index).setImageUrl(msg.obj.toString());
				if (index < listimg.size() - 1) {
					index = index + 1;
					new postPhont(new File(listimg.get(index).getImagePath())
							.getName(), listimg.get(index).getImagePath(),
							index).start();

					break;
				}

				// 上传图片队列上传完成
				String content = TextUtils.htmlEncode(edit_content.getText()
						.toString());
				String new_edit_content = content;
				for (int i = 0; i < listimg.size(); i++) {
					new_edit_content = content.replace(TextUtils
							.htmlEncode(listimg.get(i).getImagePath()),
							" <img style=\"width:323px;height:215px;\" src=\""
									+ TextUtils.htmlEncode(listimg.get(i)
											.getImageUrl()) + "\"/>");
					content = new_edit_content;
				}

				// Newlines become <br/> only after escaping and tag insertion, the same order as
				// the no-image path.
				new_edit_content = new_edit_content.replaceAll("\\n", "<br/>");
				new_edit_content = "<p>" + new_edit_content + "</p>";
				sendTie(edit_title.getText().toString(), currentTypeID,
						new_edit_content);
				// The dialog is left showing with its new message; case 201, 101 or -1 closes it
				// once the post finishes.
				pd_1.setMessage("正在提交...");
				break;
			case 201:
				// On success the image list and both fields are cleared, so the next post starts
				// empty.
				listimg.clear();
				edit_content.setText("");
				edit_title.setText("");
				Toast.makeText(getActivity(), "发送成功,将在48小时内审核发布!",
						Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				break;

			case 101:
				// Message 101 always carries the HttpResultModel from SendTie; its data is
				// converted from Unicode escapes before being shown.
				HttpResultModel error = (HttpResultModel) msg.obj;
				Toast.makeText(getActivity(),
						"发送失败:" + Alralin_CodeChange.unicodeToUtf8(error.getData()),
						Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One inserted image: its local path (set on insert) and, after upload, its server URL.
	 */
	class GridItemMode {
		String imagePath;// 文件未上传，只是本地图片路径
		String imageUrl;// 已上传图片的服务器地址
		/**
		 * Set to 1 when its upload succeeds and reset to 0 when it fails.
		 */
		int state;// 0等待上传，1为完成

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

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

	}

	// 发送主题
	public void sendTie(String name, String t_id, String content) {
		// Packs title, section id and HTML body as JSON and posts it to the base URL plus "/govs"
		// on a new SendTie thread; a JSON error reports -1 so the dialog is closed.
		try {
			JSONObject json = new JSONObject();
			json.put("name", name);
			json.put("t_id", t_id);
			json.put("content", content);
			// 生成源文本数据,提交
			new SendTie(json, HttpInfo.getNetinfo().getUrl()
					+ "/govs").start();
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
