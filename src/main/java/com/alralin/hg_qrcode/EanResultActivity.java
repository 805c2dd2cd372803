/*
 * Looks up a scanned code and shows the product details returned for it, with a picture. onCreate
 * shows a spinner and starts Mythread with the result extra. The thread posts the code as a form
 * to a remote query page, reads the JSON reply into the string fields and sends message 200 or -1
 * to handler. On 200 the handler fills the views and starts ProgressBarAsyncTask to load the
 * picture from titleSrc; for every message it cancels the spinner. The share and back buttons are
 * handled in onClick.
 */
package com.alralin.hg_qrcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.tools.PicUtil;
import com.alralin.wisehg.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class EanResultActivity extends Activity implements View.OnClickListener {

	private Button backbutton, sharebutton;
	private Context context = this;
	private TextView codetextView2, companytextView2, guibietextView2,
			suppliertextView2, pricetextView2;
	private ImageView tradetextView2;
	/**
	 * Filled by Mythread from the reply and read by the handler once message 200 arrives; result
	 * holds the scanned code from the launching intent.
	 */
	private String ean = "", titleSrc = "", comname = "", guobie = "",
			supplier = "", price = "", result = "";
	private ProgressDialog pd_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qrcode_evnresult);
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取条码信息...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		pd_1.show();
		sharebutton = (Button) findViewById(R.id.sharebutton);
		sharebutton.setOnClickListener(this);
		backbutton = (Button) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		codetextView2 = (TextView) findViewById(R.id.codetextView2);
		tradetextView2 = (ImageView) findViewById(R.id.tradetextView2);
		companytextView2 = (TextView) findViewById(R.id.companytextView2);
		guibietextView2 = (TextView) findViewById(R.id.guibietextView2);
		suppliertextView2 = (TextView) findViewById(R.id.suppliertextView2);
		pricetextView2 = (TextView) findViewById(R.id.pricetextView2);
		result = getIntent().getStringExtra("result");
		new Mythread().start();
	}

	public class Mythread extends Thread {
		@Override
		public void run() {
			super.run();
			// An empty code skips the lookup. The toast is posted to the UI thread, and -1 only
			// cancels the spinner.
			if (result.equals("")) {
				// Toast 只能在主线程显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Scan failed!", Toast.LENGTH_SHORT)
								.show();
					}
				});
				handler.sendEmptyMessage(-1);
			} else {
				try {
					// A reply that is not JSON, such as the timeout message from postHttp, or one
					// lacking any of the six keys makes this block throw. The catch then sends -1
					// and the views stay empty.
					String jsonstr = postHttp(result);
					JSONObject json = new JSONObject(jsonstr);
					ean = json.getString("ean");
					titleSrc = json.getString("titleSrc");
					comname = json.getString("fac_name");
					guobie = json.getString("guobie");
					supplier = json.getString("supplier");// 供货商
					price = json.getString("price");
					handler.sendEmptyMessage(200);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only 200 changes the views; -1 and any other code go straight to cancelling the
			// spinner.
			switch (msg.what) {
			case 200:
				codetextView2.setText(ean);
				// The picture is downloaded off the UI thread, and the text fields are set without
				// waiting for it.
				new ProgressBarAsyncTask(tradetextView2).execute(titleSrc);// 返回二进制bitmap
				companytextView2.setText(comname);
				guibietextView2.setText(guobie);
				suppliertextView2.setText(supplier);
				pricetextView2.setText(price + "元");
				break;
			}
			pd_1.cancel();
		}
	};

	/**
	 * Downloads one bitmap from the URL given to execute and sets it on the ImageView passed to
	 * the constructor. onPreExecute and onProgressUpdate do nothing.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView imageView;

		public ProgressBarAsyncTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return PicUtil.getbitmap(params[0]);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// AsyncTask runs onPostExecute on the main thread, so the view can be changed here.
			imageView.setImageBitmap(result);

		}

	}

	/**
	 ****************************************************
	 * 分享程序
	 ****************************************************
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sharebutton:
			// Sharing sends a plain-text intent with fixed subject and body strings. The chooser
			// lets the user pick the target app.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "extratext");
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(shareIntent, "分享"));
			break;
		case R.id.backbutton:
			// overridePendingTransition comes right after finish, so closing uses the
			// activityanim3 and activityanim4 animations.
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			break;
		}
	}

	/**
	 * Blocks on the network, so it is called from Mythread. It returns the response body for
	 * status 200, null for any other status, and a fixed message when connecting times out.
	 */
	public static String postHttp(String data) throws Exception {
		String temp = null;
		// 因为模拟表单提交，当然是post了
		HttpPost httpost = new HttpPost("http://www.liantu.com/tiaoma/query.php");

		// 放参数
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		// The code is sent as the single ean form field, encoded as UTF-8 below.
		formParams.add(new BasicNameValuePair("ean", data));
		// 放入post
		HttpClient httpClient = new DefaultHttpClient();
		// 设置超时间为10秒
		httpClient.getParams()
				.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		// 设置请求超时时间为10秒
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				10000);

		// Only ConnectTimeoutException is caught. A SocketTimeoutException from SO_TIMEOUT while
		// waiting for data, and any other exception, reaches the caller.
		try {
			httpost.setEntity(new UrlEncodedFormEntity(formParams,
					"UTF-8"));
			HttpResponse resp = httpClient.execute(httpost);
			int code = resp.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				HttpEntity entity = resp.getEntity();
				temp = EntityUtils.toString(entity);
				Log.e("--", "--" + temp);
			}
		} catch (ConnectTimeoutException e) {

			temp = "访问超时了!";
		}
		return temp;
	}

}
