/*
 * Shows one category of posts as a list with pull-to-refresh and load-more, and opens a tapped
 * post in Show_Content_Activity. getShowList starts a worker thread that GETs one page and parses
 * it in getJsonText. getUserName then fetches nicknames for those rows, and a Message goes to
 * handler. On the UI thread, handler clears or extends listData and then calls endListUpData. The
 * fields page, isUpdata and listData are shared by these steps: isUpdata blocks a second request
 * while one runs, and page moves forward only after a non-empty page has been parsed.
 */
package com.alralin.hg_show.fragment;

import android.content.Intent;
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
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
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

/**
 * 爆料信息中心列表页面
 *
 */
public class Show_fragment extends Fragment {
    /**
     * Next page to request. It starts at 1, onRefresh sets it back to 1, and getJsonText raises it
     * only when a response holds at least one row, so an empty page is asked for again on the next
     * load.
     */
    private int page = 1; //页数
    private int per_page = 10;//每页条数
    /**
     * True from the start of a request until endListUpData; onRefresh and onLoadMore do nothing
     * while it is set.
     */
    private boolean isUpdata;// 是否正在刷新
    private Show_Listview_Adapter listAdapter;// 显示列表的适配器
    private XListView xlistView;// 自制的listview
    private ArrayList<Show_List_Model> listData; // 数据
    /**
     * Static, so every instance of this fragment shares it. getImgStr sets it to 72 or 38 for each
     * row just before getJsonText passes it to splitAndFilterString.
     */
    private static int detail_count = 38;// 详细介绍显示字数
    private String num; //分类ID
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            num = getArguments().getString("num");
        }
        // Created here rather than in onCreateView, so rows survive when only the view is
        // destroyed. The adapter keeps this same list, and the handler changes it in place instead
        // of replacing it.
        listData = new ArrayList<Show_List_Model>();
        listAdapter = new Show_Listview_Adapter(getActivity(), listData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.show_fragment, null);
        xlistView = (XListView) v.findViewById(R.id.hg_show_fragment_list);
        xlistView.setOnItemClickListener(onitemClick);
        xlistView.setXListViewListener(xListViewListener);
        xlistView.setPullLoadEnable(true);
        // Without a network only a toast is shown and nothing is requested; the list stays empty
        // until a pull gesture calls getShowList.
        if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
            Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
        } else {
            // An empty list means nothing has loaded yet, so the current page is fetched in
            // refresh mode; otherwise the rows kept from before are shown again by reattaching the
            // adapter.
            if (listData.size() == 0) {
                getShowList(HttpInfo.getNetinfo().getUrl() + "/showmes?t_id=" + num + "&page=" + page + "&per_page=" + per_page, 0);
            } else {
                xlistView.setAdapter(listAdapter);
            }
        }
        return v;
    }

    /**
     * The system re-creates the fragment with the empty constructor; num then comes back from the
     * arguments in onCreate.
     */
    public Show_fragment() {
    }

    /**
     * Takes the category ID sent as t_id in every list request, kept in the arguments as well.
     */
    public Show_fragment(String num) {
        this.num = num;
        Bundle args = new Bundle();
        args.putString("num", num);
        setArguments(args);
    }

    // 列表条目点击监听
    public AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {

        // Positions from the list are one ahead of listData, so position 1 opens listData index 0.
        // The view-count PUT runs on its own thread and is not awaited; the post's fields go to
        // the next screen as extras.
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            //增加点击量
            addShowCount(HttpInfo.getNetinfo().getUrl() + "/showmes/" + listData.get(arg2 - 1).getId() +"/view_count");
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

    // listview的滚动加载监听
    public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            if (!isUpdata) {
                // Back to the first page. getJsonText raises it to 2 once that page returns rows,
                // so a later load-more asks for page 2.
                page = 1;
				// 获取新数据
                getShowList(HttpInfo.getNetinfo().getUrl() + "/showmes?t_id=" + num + "&page=" + page + "&per_page=" + per_page, 0);
            }
        }

        @Override
        public void onLoadMore() {
            // 加载更多
            if (!isUpdata) {
                // State 1 makes the handler append the rows instead of replacing them.
                getShowList(HttpInfo.getNetinfo().getUrl() + "/showmes?t_id=" + num + "&page=" + page + "&per_page=" + per_page, 1);
            }
        }
    };


    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Stops both the header and footer animation, since either gesture may have started the
     * request. It then stamps the refresh time and clears isUpdata so the next pull is accepted.
     */
    public void endListUpData() {

        xlistView.stopLoadMore();
        xlistView.stopRefresh();
        xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
        isUpdata = false;
    }

    /**
     * Runs on the UI thread. msg.what is 200 for parsed rows in obj with the mode in arg1, 100 for
     * a non-200 HTTP result in obj, and -1 for a thrown exception or bad JSON.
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
                    // Refresh mode (arg1 0) drops the old rows and sets the adapter again;
                    // load-more (arg1 1) appends and only notifies the adapter.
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
                    HttpResultModel error = (HttpResultModel) msg.obj;
                    Toast.makeText(getActivity(), "操作失败:" + Alralin_CodeChange.unicodeToUtf8(error.getData()), Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Reached for each message code, so a failed request also ends the pull animation and
            // frees isUpdata.
            endListUpData();
        }

        ;

    };

    /**
     * 添加爆料点击量
     *
     * @param url 增加点击量的URL
     */

    public void addShowCount(final String url) {
        // Sends a PUT with an empty JSON object and does not wait for it. The result is only
        // logged and any exception is printed, so the list is not affected.
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpResultModel result = RequestByHttpPost.doPut(new JSONObject(), url);
                    Log.i("增加点击量结果", result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 获取爆料列表
     *
     * @param url   请求的url
     * @param state 请求的状态码为0时 刷新模式，1为加载模式
     */
    public void getShowList(final String url, final int state) {
        // With no network no message is posted, so endListUpData runs here to stop the pull
        // header or footer of XListView.
        if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
            Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
            endListUpData();
        } else {
            // Set before the thread starts, so the listener ignores a second pull in the meantime.
            isUpdata = true;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        HttpResultModel result = RequestByHttpPost.doGet(url);
                        // A 200 hands the body to getJsonText on this same worker thread; any
                        // other code goes to the handler with the whole result for the error
                        // toast.
                        if (result.getResultCode() == 200) {
                            getJsonText(result.getData(), state);
                        } else {
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        // Network or other failures reach the handler as -1, so the pull still
                        // ends.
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
        // Runs on the worker thread; the parsed rows go to the handler, which clears and fills listData,
        // which the adapter also holds, on the UI thread.
        try {
            JSONArray jsonarr = new JSONArray(JSONStr);
            ArrayList<Show_List_Model> list = new ArrayList<Show_List_Model>();
            // Only a non-empty page advances the counter. This happens on the worker thread,
            // before the handler adds the rows.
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
                listmodel.setU_id(jsons.getString("u_id"));
                listmodel.setView_count(jsons.getString("view_count"));
                // getImgStr must run before splitAndFilterString because it sets detail_count for
                // this row: a row with no picture gets a 72-character excerpt, and one with
                // pictures gets 38.
                listmodel.setListImaPath(getImgStr(jsons.getString("content")));
                listmodel.setVideoImgUrl(getVideoImgStr(jsons.getString("content")));
                listmodel.setDetail(splitAndFilterString(jsons.getString("content"), detail_count));
                list.add(listmodel);
            }
			// 获取用户昵称
            getUserName(list);
			// 将数据交给主线程加入到当前的Listview adapter中
            Message msg = new Message();
            // Posted after getUserName has filled in nicknames, so the rows reach the UI complete.
            // If that lookup failed, a -1 message is already queued ahead of this one and its
            // toast shows before the rows.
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
        // Group 1 is the src value in single or double quotes; the video play icon URL from
        // resources is excluded so it does not count as a picture. It is read through the list's
        // context, as this runs on the worker thread, also after the fragment has been detached.
        String regEx_img = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
        p_image = Pattern.compile(regEx_img);
        m_image = p_image.matcher(htmlStr);
        // Collects every src in order, duplicates included; for example, two img tags with a.jpg
        // and b.jpg give [a.jpg, b.jpg].
        while (m_image.find()) {
            if (!m_image.group(1).equals(xlistView.getContext().getString(R.string.show_content_video_play_icon)))
                pics.add(m_image.group(1));
        }
        // 没有图片时显示更多的介绍文字
        if (pics.size() == 0) {
            this.detail_count = 72;
        } else {
            this.detail_count = 38;
        }
        return pics;
    }

    // 正则表达式匹配视频封面路径
    public String getVideoImgStr(String htmlStr) {
        // Returns the URL inside background:url(...) of the first match only, or the empty string
        // when the content has no such video div.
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
        // Example with length 38: HTML entities such as &nbsp; go first, then tags, then any of
        // the characters ( ) / < >. A 50-character result is cut to its first 38 characters and
        // "......" is added; 38 or fewer are returned as they are.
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
            // Joins each row's u_id with commas, so 3, 7, 3 gives "3,7,3", for one request to
            // /multi/ that asks only for id and nickname.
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
                        // Each returned id sets the nickname on every row with that u_id, so
                        // repeated users are all filled; rows with no match keep no user.
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).getU_id().equals(uid)) {
                                list.get(j).setUser(jsonss.getString("nickname"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure here posts -1 but does not stop getJsonText, which still sends the
                // rows without nicknames.
                e.printStackTrace();
                handler.sendEmptyMessage(-1);
            }
        }
    }

}
