/*
 * Application subclass that runs once when the process starts. It sets up the shared image loader,
 * installs a crash handler as the default for uncaught exceptions, then creates the database
 * helper and the empty weather maps and city list. The rest holds process-wide state (user info,
 * login flag, news channel id and name lists, text size) that other code reads and writes through
 * plain getters and setters. These values live in memory only for as long as the process runs.
 */
package com.alralin.wxhg.single;

import android.app.Application;
import android.content.Context;

import com.alralin.hg_weather.data.Weather_Sqlite;
import com.alralin.hg_weather.model.Weather_info_a;
import com.alralin.tools.MyCrashHandler;
import com.alralin.wxhg.model.UserInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;

public class App extends Application
{
    public HashMap<String, Integer> mapAllWeatherImg;//所有天气图标
    public HashMap<String, String> mapAllWeatherName;//所有天气名字 （中文）
    public HashMap<String, String> mapAllWindName;//风向（中文）

    public Weather_Sqlite mySqlite;// 访问数据库的封装对象
    public ArrayList<Weather_info_a> listCity;// 所有城市的列表数据

    /**
     * Stays null until setUserInfo is called, so getUserInfo can return null.
     */
    private UserInfo userInfo = null;

    // 首页新闻部分
    private ArrayList<String> show_radioIdList;// 设置的显示以及顺序id数据
    /**
     * None of the four channel lists is created here: each getter returns null until its setter
     * has run. Each setter stores the caller's own list object.
     */
    private ArrayList<String> show_radioNameList;// 设置的显示以及顺序name数据
    private ArrayList<String> radioNameList;// 所有的频道名称数据
    private ArrayList<String> radioIdList;// 所有的频道id数据
    /**
     * Default body text size until setContentTextSize replaces it.
     */
    private int ContentTextSize = 14;
    /**
     * False by default, the Java default for a boolean field.
     */
    private boolean isLogin;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // ImageLoader must be initialised before any load or display call. Doing it first in
        // onCreate makes it ready before any activity runs.
        initImageLoader(getApplicationContext()); // 初始化ImageLoader
        // 异常处理
        MyCrashHandler crashHandler = MyCrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        // 设置处理全局异常
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // The maps and city list start empty, and nothing in this class fills them. They are
        // public, so callers change them in place.
        mySqlite = new Weather_Sqlite(getApplicationContext());// 获取SQLite操作对象
        listCity = new ArrayList<Weather_info_a>();
        mapAllWeatherImg = new HashMap<String, Integer>();// 所有天气图标
        mapAllWeatherName = new HashMap<String, String>();// 所有天气名字
        mapAllWindName = new HashMap<String, String>();// 风向（中文）
    }

    // 初始化ImageLoader
    public void initImageLoader(Context context)
    {

        // Priority is NORM_PRIORITY - 2, which is 5 - 2 = 3, so loader threads run below normal
        // priority. LIFO starts the most recently queued request first, so an image asked for last
        // loads before earlier ones still waiting.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).threadPriority(
            Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory() // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
            .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5加密
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .writeDebugLogs()
            .build();// 开始构建

        // Applies the configuration to the process-wide ImageLoader singleton that other code
        // obtains with getInstance.
        ImageLoader.getInstance().init(configuration);

    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    public ArrayList<String> getShow_radioIdList()
    {
        return show_radioIdList;
    }

    public void setShow_radioIdList(ArrayList<String> show_radioIdList)
    {
        this.show_radioIdList = show_radioIdList;
    }

    public ArrayList<String> getShow_radioNameList()
    {
        return show_radioNameList;
    }

    public void setShow_radioNameList(ArrayList<String> show_radioNameList)
    {
        this.show_radioNameList = show_radioNameList;
    }

    public ArrayList<String> getRadioNameList()
    {
        return radioNameList;
    }

    public void setRadioNameList(ArrayList<String> radioNameList)
    {
        this.radioNameList = radioNameList;
    }

    public ArrayList<String> getRadioIdList()
    {
        return radioIdList;
    }

    public void setRadioIdList(ArrayList<String> radioIdList)
    {
        this.radioIdList = radioIdList;
    }

    public int getContentTextSize()
    {
        return ContentTextSize;
    }

    public void setContentTextSize(int contentTextSize)
    {
        ContentTextSize = contentTextSize;
    }

    public boolean isLogin()
    {
        return isLogin;
    }

    public void setLogin(boolean isLogin)
    {
        this.isLogin = isLogin;
    }

}
