/*
 * Lists the signed-in user's own posts from /showme_mines with pull-to-refresh and load-more, and
 * opens a tapped post in Show_Content_Activity. getShowList starts a worker thread that GETs a
 * page and either parses it in getJsonText or forwards the error. handler applies the result to
 * listData on the UI thread and calls endListUpData. A 401 reply sends the user to LoginActivity;
 * onActivityResult then reloads the session values through getInfo before asking for the list
 * again. The listener, the worker thread and the handler share page, isUpdata and listData.
 */
package com.alralin.hg_show.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alralin.hg_show.Show_Content_Activity;
import com.alralin.hg_show.adapter.Show_Listview_Adapter;
import com.alralin.hg_show.model.Show_List_Model;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show_mylist_fragment extends Fragment {

    private XListView xlistView;// listview是自制的
    /**
     * Set when a request starts and cleared in endListUpData; the pull listener ignores gestures
     * while it is true.
     */
    private boolean isUpdata;
    private Show_Listview_Adapter listAdapter;
    private ArrayList<Show_List_Model> listData;

    /**
     * Next page to ask for. It is reset to 1 on refresh, and getJsonText advances it only after a
     * non-empty page.
     */
    private int page = 1;
    private int per_page = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so loaded rows outlive a destroyed view. The adapter holds this same
        // list, which is only cleared and refilled, never replaced.
        listData = new ArrayList<Show_List_Model>();
        listAdapter = new Show_Listview_Adapter(getActivity(), listData);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.show_mylist_fragment, null);
        xlistView = (XListView) v.findViewById(R.id.show_my_mylist);
        xlistView.setOnItemClickListener(on_ItemClick);
        xlistView.setXListViewListener(xListViewListener);
        xlistView.setPullLoadEnable(true);
        // No network check here: getShowList does it and ends the pull itself. With rows already
        // loaded, the adapter is just reattached.
        if (listData.size() == 0) {
            getShowList(HttpInfo.getNetinfo().getUrl() + "/showme_mines?page=" + page + "&per_page=" + per_page, 0);
        } else {
            xlistView.setAdapter(listAdapter);
        }
        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ends both pull animations because either gesture could have started the request, records the
     * time, and clears isUpdata.
     */
    public void endListUpData() {
        xlistView.stopLoadMore();
        xlistView.stopRefresh();
        xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
        isUpdata = false;
    }

    public AdapterView.OnItemClickListener on_ItemClick = new AdapterView.OnItemClickListener() {

        // Position 1 is listData index 0, hence arg2 - 1. Unlike the category list, no view count
        // is sent; the post fields travel as extras.
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Intent intent = new Intent(getActivity(), Show_Content_Activity.class);
            intent.putExtra("num", listData.get(arg2 - 1).getId());
            intent.putExtra("title", listData.get(arg2 - 1).getName());
            intent.putExtra("content", listData.get(arg2 - 1).getContent());
            intent.putExtra("recount", listData.get(arg2 - 1).getReply_count());
            intent.putExtra("username", listData.get(arg2 - 1).getUser());
            intent.putExtra("date", listData.get(arg2 - 1).getS_time());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
        }
    };

    public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        public void onRefresh() {
            if (!isUpdata) {
                // Page 1 again; the handler's refresh mode then replaces all rows.
                page = 1;
                getShowList(HttpInfo.getNetinfo().getUrl() + "/showme_mines?page=" + page + "&per_page=" + per_page, 0);
            }
        }

        public void onLoadMore() {
            if (!isUpdata) {
                // Load-more mode: rows are appended to the end.
                getShowList(HttpInfo.getNetinfo().getUrl() + "/showme_mines?page=" + page + "&per_page=" + per_page, 1);
            }
        }
    };
    /**
     * Receives messages on the UI thread. what 200 carries parsed rows with the mode in arg1, 100
     * the failed HttpResultModel, and -1 an exception or JSON error.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The screen was left while the request ran: no activity to show anything in.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 200:
                    // Mode 0 replaces the rows and reassigns the adapter; mode 1 appends and
                    // notifies.
                    if (msg.arg1 == 0) {
                        listData.clear();
                    }
                    listData.addAll((ArrayList<Show_List_Model>) msg.obj);
                    if (msg.arg1 == 0) {
                        xlistView.setAdapter(listAdapter);
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
                case 100:
                    HttpResultModel error = (HttpResultModel)msg.obj;
                    // 401 opens the login screen with request code 200 instead of showing the
                    // server text.
                    if(error.getResultCode()==401){
                        Toast.makeText(getActivity(), "请先登陆!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);// 定义一个意图
                        startActivityForResult(intent, 200);
                    }else{
                        Toast.makeText(getActivity(), "操作失败:"+Alralin_CodeChange.unicodeToUtf8(error.getData()),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -1:
                    Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs for every code, so the list is unlocked even after the login redirect.
            endListUpData();
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode. getInfo must run first so the request below
        // carries the session values saved by the login.
        if (resultCode == 200) {
            getInfo();
            getShowList(HttpInfo.getNetinfo().getUrl() + "/showme_mines?page=" + page + "&per_page=" + per_page, 0);
        }
    }

    /**
     * Reads row _id 1 of the ValuesData provider and copies url, phpsessid and wisehg_service, in
     * that column order, into the shared HttpInfo. With no such row the stored values stay as they
     * were; the cursor is closed either way.
     */
    public void getInfo() {
        Cursor cur = getActivity().getContentResolver().query(ValuesData.CONTENT_URI, new String[]{"url", "phpsessid", "wisehg_service"}, "_id=?", new String[]{"1"}, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            HttpInfo.getNetinfo().setUrl(cur.getString(0));
            HttpInfo.getNetinfo().setPHPSESSID(cur.getString(1));
            HttpInfo.getNetinfo().setWisehg_service(cur.getString(2));
        }
        cur.close();
    }

    /**
     * 获取爆料列表
     *
     * @param url   请求的url
     * @param state 请求的状态码为0时 刷新模式，1为加载模式
     */
    public void getShowList(final String url, final int state) {
        if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
            Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
            endListUpData();
        } else {
            // Set before the worker starts, so a second pull is ignored until endListUpData.
            isUpdata = true;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        HttpResultModel result = RequestByHttpPost.doGet(url);
                        Log.i("获取爆料列表结果", result.toString());
                        // A 200 response is parsed on this same thread; any other code, 401
                        // included, is passed whole to the handler as what 100.
                        if (result.getResultCode() == 200) {
                            getJsonText(result.getData(), state);
                        } else {
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        // Exceptions reach the handler as -1, so the pull still ends.
                        handler.sendEmptyMessage(-1);
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Json解析
     *
     * @param JSONStr json数据
     * @param state   状态，0为刷新状态，1为加载状态，刷新状态不加入当前数据到前台
     */
    public void getJsonText(String JSONStr, int state) {
        // Called on the worker thread; the parsed rows go to the handler, which changes listData,
        // which the adapter shares, on the UI thread. No u_id or nickname is read here, so every row's
        // user remains unset.
        try {
            JSONArray jsonarr = new JSONArray(JSONStr);
            ArrayList<Show_List_Model> list = new ArrayList<Show_List_Model>();
            // Only a non-empty page moves the counter, so after an empty page load-more asks for
            // the same page again.
            if (jsonarr.length() > 0) {
                page++;
            }
            for (int i = 0; i < jsonarr.length(); i++) {
                JSONObject jsons = jsonarr.getJSONObject(i);
                Show_List_Model listmodel = new Show_List_Model();
                listmodel.setContent(jsons.getString("content"));
                listmodel.setId(jsons.getString("id"));
                listmodel.setName(jsons.getString("name"));
                listmodel.setReply_count(jsons.getString("reply_count"));
                listmodel.setS_time(jsons.getString("s_time"));
                listmodel.setView_count(jsons.getString("view_count"));
                listmodel.setListImaPath(getImgStr(jsons.getString("content")));
                listmodel.setVideoImgUrl(getVideoImgStr(jsons.getString("content")));
                // Excerpts here always use 38 characters, whether or not the post has pictures.
                listmodel.setDetail(splitAndFilterString(jsons.getString("content"), 38));
                list.add(listmodel);
            }
            Message msg = new Message();
            msg.what = 200;
            msg.arg1 = state;
            msg.obj = list;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            handler.sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }

    // 正则表达式匹配文章中的的图片和链接
    public ArrayList<String> getImgStr(String htmlStr) {
        ArrayList<String> pics = new ArrayList<String>();
        Pattern p_image;
        Matcher m_image;
        String regEx_img = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
        p_image = Pattern.compile(regEx_img);
        m_image = p_image.matcher(htmlStr);
        // Keeps each src in order, repeats included, except the play-icon URL from resources; for
        // example, a.jpg, the icon, then b.jpg gives [a.jpg, b.jpg].
        while (m_image.find()) {
            // The list's context still reads resources after the fragment has been detached
            if (!m_image.group(1).equals(xlistView.getContext().getString(R.string.show_content_video_play_icon)))
                pics.add(m_image.group(1));
        }
        return pics;
    }

    // 正则表达式匹配视频封面路径
    public String getVideoImgStr(String htmlStr) {
        // Only the first video div counts: its background:url(...) content is returned, or "" when
        // there is none.
        String img = "";
        Pattern p_image;
        Matcher m_image;
        String regEx_img = "<div\\s*data-hx-video\\s*=[^>]+background:url\\(([^>]+)\\);[^>]+>";
        p_image = Pattern.compile(regEx_img);
        m_image = p_image.matcher(htmlStr);
        if (m_image.find()) {
            img = m_image.group(1);
        }
        return img;
    }

    // 过滤文章文本
    public String splitAndFilterString(String input, int length) {

        String str = "";
        if (input == null || input.trim().equals("")) {
            return str;
        }
        // 去掉所有html元素,
        str = input.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll("<[^>]*>", "").replaceAll("[(/>)<]", "");
        // Example with length 38: after removing entities like &amp;, then tags, then the
        // characters ( ) / < >, a 45-character text becomes its first 38 characters plus "......".
        // Text of 38 or fewer characters stays whole, and null or blank input gives "".
        int len = str.length();
        if (len <= length) {
        } else {
            str = str.substring(0, length);
            str += "......";
        }
        return str;
    }

    // 通过json获取用户昵称
    public void getUserName(ArrayList<Show_List_Model> list) {
        if (list.size() != 0) {
            StringBuilder str_uid = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                str_uid.append(list.get(i).getU_id());
                if (i < list.size() - 1) {
                    str_uid.append(",");
                }
            }
            try {
                HttpResultModel result2 = RequestByHttpPost.doGet(HttpInfo.getNetinfo().getUrl() + "/multi/" + str_uid + "?fields=" + "id,nickname");
                if (result2.getResultCode() == 200) {
                    JSONArray jsonArrs = new JSONArray(result2.getData());
                    for (int i = 0; i < jsonArrs.length(); i++) {
                        JSONObject jsonss = jsonArrs.getJSONObject(i);
                        String uid = jsonss.getString("id");
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).getU_id().equals(uid)) {
                                list.get(j).setUser(jsonss.getString("nickname"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-1);
            }
        }
    }
}
