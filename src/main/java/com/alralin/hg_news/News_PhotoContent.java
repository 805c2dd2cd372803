/*
 * Shows a gallery of news photos fetched from a server, one page per image in a ViewPager.
 * onCreate builds a GET URL from the "num" extra and starts a NewsContent worker thread. That
 * thread parses the JSON array into listData through getJson and posts code 200 to the handler. On
 * the main thread, the handler then inflates one ImageView per item into listImage and attaches
 * the pager adapter. listData and listImage are parallel lists indexed by pager position. The
 * bottom buttons toggle the intro text, open comments, store a favourite through a content
 * provider, share text, and save the current image as a JPEG on a background thread; each save
 * reports back to the handler as code 201 or 202.
 */
package com.alralin.hg_news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.hg_news.model.Photo_Cntent_Model;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.tools.Alralin_WriterFile;
import com.alralin.wisehg.News_pinglun;
import com.alralin.wisehg.R;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.alralin.wxhg.single.New_ColleInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻图集详细页面
 */
public class News_PhotoContent extends Activity {
	/**
	 * Refers to the activity itself; it is used for toasts, the dialog, animations, intents and
	 * the network check.
	 */
	private Context context=this;
	/**顶部和底部加载视图**/
	private RelativeLayout rela_top;
	private LinearLayout linear_bottom;
	/**图集内容**/
	private ViewPager viewpager;
	/**顶部加载标题、位置、内容**/
	private TextView text_title,text_name,text_content;
	/**请求数据进度条**/
	private ProgressDialog pd_1;
	/**图集ID，图集条目（ImageView），图集数据**/
	private String num,title="";
	/**
	 * Index i in listImage and listData is the same photo, and the pager position indexes both
	 * lists; listData is filled by getJson on the worker thread, listImage only in handler case
	 * 200.
	 */
	private ArrayList<ImageView> listImage;
	private ArrayList<Photo_Cntent_Model> listData;
	/**分页参数**/
	private int page=1,per_page=20;
	 /**加载网络图片**/
	  private ImageLoader imageLoader;
	 /**
	  * All three placeholder states use the same drawable; RGB_565 stores 2 bytes per pixel
	  * instead of the 4 of ARGB_8888, halving bitmap memory.
	  */
	 private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_photo_content);
		// Both init calls must run before the request below, which needs num from dataInit and
		// pd_1 from viewInit.
		dataInit();//初始化数据
		viewInit();//初始化视图
		
		// With no network, no request is made and listData stays empty; the download button then
		// does nothing.
		if(RequestByHttpPost.getActiveNetwork(context)==null){//无网络
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			
		}else{
			// Only the first page is requested; with num "35" the path ends
			// "/iimages?d_id=35&page=1&per_page=20". The dialog is shown after start, but the
			// handler's cancel still comes later because it runs on this same main thread after
			// onCreate returns.
			new NewsContent(HttpInfo.getNetinfo().getUrl()+"/iimages?d_id="+num+"&page="+page+"&per_page="+per_page).start();
			pd_1.show();
		}
		
	}
	//init data
	public void dataInit(){
		// If the launching intent lacks "title", getStringExtra returns null and replaces the ""
		// default; title feeds the comment intent and the saved file name.
		num=getIntent().getStringExtra("num");
		title=getIntent().getStringExtra("title");
		listImage=new ArrayList<ImageView>();
		listData=new ArrayList<Photo_Cntent_Model>();
		imageLoader=ImageLoader.getInstance();
         options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.video_news_rec_img_bg)
			.showImageForEmptyUri(R.drawable.video_news_rec_img_bg)
			.showImageOnFail(R.drawable.video_news_rec_img_bg)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	//init view
	public void viewInit(){
		// The dialog cannot be dismissed by the user; it is closed only by the cancel at the end
		// of handleMessage.
		pd_1=new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取图片...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		
		viewpager=(ViewPager)findViewById(R.id.news_photo_content_viewpager);
		rela_top=(RelativeLayout)findViewById(R.id.news_photo_content_toplayout);
		linear_bottom=(LinearLayout)findViewById(R.id.news_photo_content_bottomyout);
		text_content=(TextView)findViewById(R.id.new_photo_content_content);
		text_title=(TextView)findViewById(R.id.news_photo_content_title);
		text_name=(TextView)findViewById(R.id.new_photo_content_name);
		
		// All seven buttons share one listener that dispatches on the view id.
		findViewById(R.id.news_photo_content_btnback).setOnClickListener(onClick);//返回
		findViewById(R.id.news_photo_content_imgbtn).setOnClickListener(onClick);//引言
		findViewById(R.id.news_photo_content_imgbtn_comment).setOnClickListener(onClick);//评论
		findViewById(R.id.news_photo_content_imgbtn_favourite).setOnClickListener(onClick);//收藏
		findViewById(R.id.news_photo_content_imgbtn_share).setOnClickListener(onClick);//分享
		findViewById(R.id.news_photo_content_imgbtn_download).setOnClickListener(onClick);//保存图片
		findViewById(R.id.news_photo_content_imgbtn_filmstrip).setOnClickListener(onClick);//胶片
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	//按钮的单击事件
	public OnClickListener onClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.news_photo_content_btnback:
				finish();
				// Called right after finish so the exit uses these transitions; onKeyDown repeats
				// the same pair for the Back key.
				overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				break;
			case R.id.news_photo_content_imgbtn:
				// Toggles the intro text; the button background is switched to the drawable for
				// the opposite state.
				if(text_content.getVisibility()==View.GONE){
					text_content.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.news_image_news_detail_intro_off);
				}else{
					text_content.setVisibility(View.GONE);
					v.setBackgroundResource(R.drawable.news_image_news_detail_intro_on);
				}
				break;
			case R.id.news_photo_content_imgbtn_comment:
				Intent intent=new Intent(context,News_pinglun.class);
				// The comments screen receives the gallery id, its title and the API name to
				// query.
				intent.putExtra("num", num);
				intent.putExtra("title", title);
				intent.putExtra("api", "iimage_comments");
				startActivity(intent);
				
				overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
				break;
			case R.id.news_photo_content_imgbtn_favourite:
				// The id checked and stored comes from the shared New_ColleInfo photo model, not
				// from num.
				if(isReData(New_ColleInfo.getColleInfo().getPhotoModel().getId())){//判断数据是否已收藏
					Toast.makeText(context, "已在收藏夹中！", Toast.LENGTH_SHORT).show();
				}else{//添加数据到收藏夹中
					ContentValues initialValues = new ContentValues(); 
					initialValues.put("Photo", New_ColleInfo.getColleInfo().getPhotoModel().getPhoto());
					initialValues.put("title", New_ColleInfo.getColleInfo().getPhotoModel().getTitle());
					initialValues.put("num", New_ColleInfo.getColleInfo().getPhotoModel().getId()); 
					// Inserts columns Photo, title and num; isReData looks up rows by the same num
					// column.
					getContentResolver().insert(ValuesData.NEWPHOTO_URI, initialValues);
					
					Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.news_photo_content_imgbtn_share:
				// Shares the app_shark string as plain text, with "分享" as both chooser title and
				// subject.
				StartShareApp(context, "分享", "分享", getString(R.string.app_shark));
				break;
			case R.id.news_photo_content_imgbtn_download://保存图片
				// Nothing to save before the images have loaded (offline or after a failed request).
				if(listImage.isEmpty()){
					break;
				}
				// The current pager position picks the model and the file name; with title "春景" on
				// page index 2 the file is "春景2.jpg".
				Photo_Cntent_Model model=listData.get(viewpager.getCurrentItem());
				GetLogoBg(model.getImage_url(), title, viewpager.getCurrentItem());
				Toast.makeText(context, "正在下载图片", Toast.LENGTH_SHORT).show();
				break;
			case R.id.news_photo_content_imgbtn_filmstrip://胶片
				// This button only hides the bars; they come back when an image is tapped.
				if(rela_top.getVisibility()==View.VISIBLE){//顶部存在
					AnimationSet exitAnim=(AnimationSet) AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);//顶部退出动画
					exitAnim.setAnimationListener(new AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						// Visibility becomes GONE only once the animation ends, so the bars stay
						// drawn while they slide out.
						public void onAnimationEnd(Animation animation) {//结束顶部退出动画时
							rela_top.setVisibility(View.GONE);
							linear_bottom.setVisibility(View.GONE);
						}
					});
					rela_top.startAnimation(exitAnim);
					linear_bottom.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_exit_anim));//底部退出动画
				}
				break;
			default:
				break;
			}
			
		}
	};
	//动画结束监听事件
		private AnimationListener animationListener=new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
			}
		};
	//分享到好友圈
		public void StartShareApp(Context context, String szChooserTitle,
				String title, String msg) {
			// createChooser makes the app picker appear on every share.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			context.startActivity(Intent.createChooser(intent, szChooserTitle));
		}
	//判断是否已收藏
		public boolean isReData(String num){
			boolean isre=false;
			// Returns true when at least one stored row has the given num; the cursor is closed
			// before returning.
			Cursor cursor=getContentResolver().query(ValuesData.NEWPHOTO_URI, new String[]{"_id"}, "num=?", new String[]{num}, null);
			if(cursor.getCount()>0){
				isre=true;
			}
			cursor.close();
			return isre;
		}
		//图集翻页监听
		public OnPageChangeListener onPager=new OnPageChangeListener() {
			 public void onPageSelected(int position) {
				 // Positions are 0-based but shown 1-based: index 2 of 8 images displays "图片3/8".
				 text_title.setText("图片"+(position+1)+"/"+listImage.size());
				 text_name.setText(listData.get(position).getName());
				 text_content.setText(listData.get(position).getDescl());
			 }public void onPageScrolled(int arg0, float arg1, int arg2) {}
			 public void onPageScrollStateChanged(int arg0) {}};
		/**
		 * Each page is a prebuilt ImageView. instantiateItem returns that view as the page key, so
		 * isViewFromObject can compare by identity. destroyItem only detaches the view, which
		 * stays in listImage and is reused when the page returns.
		 */
		public PagerAdapter pagerAdapert=new PagerAdapter(){
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0==arg1;
			}
			@Override
			public int getCount() {
				return listImage.size();
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(listImage.get(position));//移除条目（view）
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The tap listener is set again each time the page is attached; a tap hides the
				// bars if shown, otherwise shows them.
				listImage.get(position).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(rela_top.getVisibility()==View.VISIBLE){//顶部存在
							AnimationSet exitAnim=(AnimationSet) AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);//顶部退出动画
							exitAnim.setAnimationListener(new AnimationListener() {
								public void onAnimationStart(Animation animation) {}
								public void onAnimationRepeat(Animation animation) {}
								public void onAnimationEnd(Animation animation) {//结束顶部退出动画时
									rela_top.setVisibility(View.GONE);
									linear_bottom.setVisibility(View.GONE);
								}
							});
							rela_top.startAnimation(exitAnim);
							linear_bottom.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_exit_anim));//底部退出动画
						}else{//顶部隐藏
							AnimationSet exitAnim=(AnimationSet) AnimationUtils.loadAnimation(context, R.anim.top_push_anim);//顶部进入动画
							// The bars are made visible before their enter animations start so the
							// slide-in is drawn.
							rela_top.setVisibility(View.VISIBLE);
							linear_bottom.setVisibility(View.VISIBLE);
							exitAnim.setAnimationListener(animationListener);
							rela_top.startAnimation(exitAnim);
							linear_bottom.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_push_anim));//底部进入动画
						}
					}
				});
				container.addView(listImage.get(position));//添加条目（view）
				return listImage.get(position);
			}
			
		};
		//处理请求结果和图片保存结果
		public Handler handler=new Handler(){
			// The handler is created on the main thread, so this runs there and may touch views.
			// Codes: -1 connection or parse failure, 100 non-200 response, 200 data parsed,
			// 201/202 save success or failure.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1://连接失败
					Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
					break;
				case 100://操作失败
					HttpResultModel model=(HttpResultModel)msg.obj;
					Toast.makeText(context, "操作失败:"+Alralin_CodeChange.unicodeToUtf8(model.getData()), Toast.LENGTH_SHORT).show();
					break;
				case 200:
					// displayImage loads each URL asynchronously, showing the placeholder until
					// the image arrives.
					for(int i=0;i<listData.size();i++){
						ImageView iv1=(ImageView) getLayoutInflater().inflate(R.layout.news_photo_content_image, null);
						imageLoader.displayImage(listData.get(i).getImage_url(), iv1, options);
						listImage.add(iv1);
						// The first item's texts are set here because onPageSelected does not fire
						// for the initial page.
						if(i==0){
							text_name.setText(listData.get(0).getName());
							text_content.setText(listData.get(0).getDescl());
						}
					}
					
					text_title.setText("图片1/"+listImage.size());
					
					// The adapter is attached only after listImage is filled, since getCount reads
					// its size; an empty result leaves the title as "图片1/0".
					viewpager.setAdapter(pagerAdapert);
					viewpager.setOnPageChangeListener(onPager);
					viewpager.setCurrentItem(0);
					break;
					//图片保存
				case 201:
					Toast.makeText(context, "图片下载成功!", Toast.LENGTH_SHORT).show();
					break;
				case 202:
					Toast.makeText(context, "图片下载失败!", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				// Runs for every message code, including the save results.
				pd_1.cancel();
			}
		};
		/**
		 * 获取请求新闻相信信息
		 */
		public class NewsContent extends Thread{
			/**
			 * Keeps the network call off the main thread; results reach the UI only through
			 * handler messages.
			 */
			public NewsContent(String path1) {
				this.url=path1;
			}
			
			private String url ="";
			public void run() {
				try {
					HttpResultModel model=RequestByHttpPost.doGet(url);
					// A 200 result is parsed on this worker thread; any other code sends the whole
					// model to case 100, which shows its data after unicodeToUtf8.
					if(model.getResultCode()==200){
						getJson(model.getData());
					}else{
						Message msg=new Message();
						msg.what=100;
						msg.obj = model;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}
		//图片保存到本地服务
		public void GetLogoBg(final String url, final String imgName, final int postion){
			new Thread(new Runnable() {
				public void run() {
					Bitmap bitmap=null;
					 try {
			              URL fileUrl = new URL(url);
			              HttpURLConnection conn = (HttpURLConnection) fileUrl
			                  .openConnection();
			              conn.setDoInput(true);
			              conn.connect();
			              InputStream is = conn.getInputStream();
			              // decodeStream returns null when the bytes are not a decodable image,
			              // which leads to code 202.
			              bitmap = BitmapFactory.decodeStream(is);
			              is.close();
			            } catch (IOException e) {
			              e.printStackTrace();
			            }
					 if(bitmap==null){//下载或解码失败
						 handler.sendEmptyMessage(202);
						 return;
					 }
					 // Without an SD card nothing is written and no message is posted, so the user
					 // sees only the "downloading" toast.
					 if(Alralin_WriterFile.ExistSDCard()){//存在SD卡
		                   File photoDir=new File(Environment.getExternalStorageDirectory()+"/wxhg/photo");
		                   File bitFile=new File(Environment.getExternalStorageDirectory()+"/wxhg/photo/"+imgName+""+postion+".jpg");
		                   // The name comes from the title extra, so a title such as "../x"
		                   // resolves outside the photo folder and is refused with 202.
		                   if(!isInsideFolder(photoDir, bitFile)){
		                	   handler.sendEmptyMessage(202);
		                	   return;
		                   }
		                   if(!bitFile.getParentFile().exists()){
		                	   bitFile.getParentFile().mkdirs();
		                   }
		                   // The existing file is still rewritten below, so two 201 messages are
		                   // posted in this case.
		                   if(bitFile.exists()){//图片已存在 
		                       handler.sendEmptyMessage(201);
		                     }
		                   try {
		                     bitFile.createNewFile();
		                     FileOutputStream fOut = new FileOutputStream(bitFile);
		                     bitmap.compress(Bitmap.CompressFormat.JPEG,100, fOut);
		                     fOut.flush();
		                     fOut.close();
		                     handler.sendEmptyMessage(201);
		                   } catch (IOException e) {
		                     // A partially written file is removed before reporting failure.
		                     if(bitFile.exists()){
		                       bitFile.delete();
		                     }
		                     handler.sendEmptyMessage(202);
		                   }
			         }
				}
			}).start();
		}
		
		//判断文件是否位于指定目录内
		private static boolean isInsideFolder(File folder, File file){
			try {
				String base=folder.getCanonicalPath();
				String path=file.getCanonicalPath();
				// Adding the separator stops prefix matches on sibling folders; base
				// "/sd/wxhg/photo" would otherwise accept "/sd/wxhg/photo2/a.jpg".
				return path.startsWith(base+File.separator);
			} catch (IOException e) {
				return false;
			}
		}
		
		//解析数据
		public void getJson(String strJson){
			// Expects a top-level array of objects with string keys desc1, id, image_url and name.
			// A missing key throws JSONException and posts -1, and items parsed before it stay in
			// listData. An empty array posts 200 with no pages.
			try {
				JSONArray jsonArr=new JSONArray(strJson);
				for(int i=0;i<jsonArr.length();i++){
					JSONObject json=jsonArr.getJSONObject(i);
					Photo_Cntent_Model model=new Photo_Cntent_Model();
					model.setDescl(json.getString("desc1"));
					model.setId(json.getString("id"));
					model.setImage_url(json.getString("image_url"));
					model.setName(json.getString("name"));
					listData.add(model);
				}
				handler.sendEmptyMessage(200);
			} catch (JSONException e) {
				handler.sendEmptyMessage(-1);
				e.printStackTrace();
			}
		}
		//返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes the screen with the same transition as the on-screen back button and
			// consumes the event.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				  finish();
				  overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				  return true;
			  }
			// Keys other than Back go to the default handling.
			return super.onKeyDown(keyCode, event);
		}
}
