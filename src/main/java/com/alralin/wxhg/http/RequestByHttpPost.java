/*
 * Wraps Apache HttpClient in static helpers that send JSON by POST or PUT, issue GETs and look up
 * the active network. Each request builds a fresh client with 10-second timeouts, attaches the
 * PHPSESSID and wisehg_service cookies held in the shared HttpInfo singleton, and returns an
 * HttpResultModel carrying the status code and the body text. Only doPost copies cookies the
 * server sets back into HttpInfo, so later GET and PUT calls reuse the session values that a POST
 * captured. Failures during the exchange are caught and become a fixed message in the data field
 * instead of an exception.
 */
package com.alralin.wxhg.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alralin.wxhg.single.HttpInfo;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RequestByHttpPost {
	
	
	
	/**
	 * 
	 * @Title: doPost
	 * @Description: 向服务器发送JSONObject数据
	 * @param data
	 * @param Uri
	 * @return  服务器返回所请求的数据
	 */
	public static HttpResultModel doPost(JSONObject data,String Uri) throws Exception{
		
		// If the exchange fails, setResultCode is never called, so callers must judge errors by
		// the data text and not by the code alone.
		HttpResultModel model = new HttpResultModel();
		
		HttpPost httpPost = new HttpPost(Uri);
		
		// PHPSESSID starts as an empty string, not null, so the session cookie goes with the first
		// request too, empty until a PHPSESSID has been captured.
		if (HttpInfo.getNetinfo().getPHPSESSID()!=null) {
			// The cookie header is built by hand because every call uses a new client whose cookie
			// store starts empty.
			httpPost.setHeader("Cookie", "PHPSESSID="+HttpInfo.getNetinfo().getPHPSESSID()
					+"; wisehg_service="+HttpInfo.getNetinfo().getWisehg_service());
		}
		
		httpPost.setHeader("Content-type","application/json");
		
		StringEntity se = new StringEntity(data.toString(),"utf-8");
		
		httpPost.setEntity(se);
		
		HttpParams par = new BasicHttpParams();
		// The connect timeout and the read timeout are both 10 * 1000 = 10000 ms.
		HttpConnectionParams.setConnectionTimeout(par, 10 * 1000);
		HttpConnectionParams.setSoTimeout(par, 10 * 1000);
		
		// A new client per call means no connections or cookies persist between calls; the session
		// lives only in HttpInfo.
		HttpClient httpClient = new DefaultHttpClient(par);
		
		// Each path below overwrites this null before it is stored.
		String result = null;
		try {
			HttpResponse httpResp = httpClient.execute(httpPost);
			int resultCode = httpResp.getStatusLine().getStatusCode();
			
			model.setResultCode(resultCode);
			
			result = EntityUtils.toString(httpResp.getEntity(),"UTF-8");
			
			//获取内存cookie信息
			CookieStore mCookieStore = ((AbstractHttpClient) httpClient).getCookieStore();
			 List<Cookie> cookies = mCookieStore.getCookies();
			 for ( int i=0;i<cookies.size();i++) {
				 if(cookies.get(i).getName().equals("PHPSESSID")){
					 HttpInfo.getNetinfo().setPHPSESSID(cookies.get(i).getValue());
				 }
				 if (cookies.get(i).getName().equals("wisehg_service")) {
					 HttpInfo.getNetinfo().setWisehg_service(cookies.get(i).getValue());
				}
		    }
			
			
		} catch(ConnectTimeoutException e){
			result = "网络连接超时!";
		}
		catch (Exception e) {
			result = "连接出错!";
		}
	
		// The data is set on every path, so it holds either the response body or one of the two
		// fixed messages.
		model.setData(result);
		
		return model;
	}
	
	/**
	 * 
	 * @Title: doGet
	 * @Description: 向服务器发送GET请求
	 * @param Uri
	 * @return 服务器返回所请求的数据
	 */
	public static HttpResultModel doGet(String Uri) throws Exception{
		HttpResultModel model = new HttpResultModel();
		HttpGet httpGet = new HttpGet(Uri);
		// doGet sends the stored cookies but never reads new ones back, so a session the server
		// changes on a GET is not recorded.
		if (HttpInfo.getNetinfo().getPHPSESSID()!=null) {
			httpGet.setHeader("Cookie", "PHPSESSID="+HttpInfo.getNetinfo().getPHPSESSID()
					+"; wisehg_service="+HttpInfo.getNetinfo().getWisehg_service());
		}
		httpGet.setHeader("Content-type","application/json");
		HttpParams par = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(par, 10 * 1000);
		HttpConnectionParams.setSoTimeout(par, 10 * 1000);
		HttpClient httpClient = new DefaultHttpClient(par);
		
			// The preset value is overwritten on every path, by the body or by one of the catch
			// messages.
			String result = "网络连接超时!";
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int resultCode = httpResponse.getStatusLine().getStatusCode();
				model.setResultCode(resultCode);
				result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			} catch(ConnectTimeoutException e){
				result = "网络连接超时!";
			}catch (Exception e) {
				result = "连接出错!";
			}
			
			model.setData(result);
			return model;
	}
	
	/**
	 * 
	 * @Title: doPut
	 * @Description: 向服务器以PUT方式发送JSONObject数据
	 * @param data
	 * @param Uri
	 * @return 服务器返回所请求的数据
	 */
	public static HttpResultModel doPut(JSONObject data,String Uri) throws Exception{
		HttpResultModel model = new HttpResultModel();
		HttpPut httpPut = new HttpPut(Uri);
		
		// Like doGet, doPut sends the session cookies without updating them from the response.
		if (HttpInfo.getNetinfo().getPHPSESSID()!=null) {
			httpPut.setHeader("Cookie", "PHPSESSID="+HttpInfo.getNetinfo().getPHPSESSID()
					+"; wisehg_service="+HttpInfo.getNetinfo().getWisehg_service());
		}
		
		httpPut.setHeader("Content-type","application/json");
		
		StringEntity se = new StringEntity(data.toString(),"utf-8");
		
		httpPut.setEntity(se);
		
		HttpParams par = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(par, 10 * 1000);
		HttpConnectionParams.setSoTimeout(par, 10 * 1000);
		
		HttpClient httpClient = new DefaultHttpClient(par);
		
		// The preset value is overwritten on every path, by the body or by one of the catch
		// messages.
		String result = "网络连接超时!";
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpPut);
			int resultCode = httpResponse.getStatusLine().getStatusCode();
			model.setResultCode(resultCode);
			
			result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
		} catch(ConnectTimeoutException e){
			result = "网络连接超时!";
		}catch (Exception e) {
			result = "连接出错!";
		}
		
		
		model.setData(result);
		
		return model;
	}
	
	
	
	/**
	 * 
	 * @Title: getActiveNetwork
	 * @Description: 获取网络链接信息，当前网络状态
	 * @param   context 上下文
	 * @return  null     无网络信息返回
	 * @return  NetworkInfo  NetworkInfo是具有网络信息
	 */
	public static NetworkInfo getActiveNetwork(Context context){
		// A null context yields null, the same result as having no network, so callers can treat
		// null as offline.
		if(null == context){
			return null;
		}
		
		ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if( null == mConnMgr){
			return null;
		}
		
		// getActiveNetworkInfo returns null when there is no default network, and a non-null
		// result may still not be connected, so callers must check isConnected themselves.
		NetworkInfo mNetworkInfo = mConnMgr.getActiveNetworkInfo();
	
		return  mNetworkInfo;
	}
}
