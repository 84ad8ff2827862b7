/*
 * Selects the server endpoints the client uses from a compile-time run mode and publishes them as
 * mutable static strings. initConfig must run before REQ_URL_REQ, IMG_URL_PRE, HOME_URL_PRE,
 * BASE_URL or FANJIAN_HOME_PRE is read, because all five stay null until then. setConfig can
 * afterwards repoint only the request and image prefixes, and a later initConfig call overwrites
 * what setConfig set.
 */
package com.melvodor.client.android.data;

import com.melvodor.client.android.util.LogUtil;

public class Config {

    /* 运行模式区 */
    public enum RunMode {
        LOCAL,   // 本地
        LAN,     // 局域网
        WAN,      // 外网
        ZHIYU_WAN      // 外网
    }

    /**
     * Because this is a static final constant, the mode is fixed at build time, and with ZHIYU_WAN
     * initConfig always takes its final else branch.
     */
    public static final RunMode RUN_MODE = RunMode.ZHIYU_WAN;

    static {
        LogUtil.i("Config","static block area:");
    }

    /* 服务器配置区 */

    /**
     * 后台服务器
     */
    public static final String LAN_REQ = "203.0.113.2:9999";
    public static final String WAN_REQ = "appserver.workspace.example";
    /**
     * Built by initConfig from LAN_REQ or WAN_REQ, or by setConfig from a caller's host; null
     * before either runs.
     */
    public static String REQ_URL_REQ;

    /**
     * 远程图片地址
     */
    public static final String LAN_IMG = "static.clientapp.example";
    public static final String WAN_IMG = "resources.workspace.example";
    public static final String WAN_IMG_ZHIYU = "static.clientapp.example";
    public static String IMG_URL_PRE;

    /**
     * 本地服务器
     */
    public static final String LOCAL_FJH = "http://10.7.18.65:8112";

    /**
     * 外网服务器
     */
    public static final String WAN_FJH_ZHIYU = "https://app.clientapp.example";

    /**
     * 后台局域网服务器
     */
    public static final String LAN_FJH = "http://203.0.113.1";

    /**
     * 后台外网服务器
     */
    public static final String WAN_FJH = "https://api.homeservice.example";

    /**
     * base url
     */
    public static String BASE_URL;

    /**
     * 后台服务器
     */
    public static final String WAN_HOME_ZHIYU = "https://app.clientapp.example/fjuser/";
    public static final String LAN_HOME = "http://203.0.113.1/fjuser/";
    public static final String WAN_HOME = "https://app.clientapp.example/fjuser/";
    public static String HOME_URL_PRE;

    public static String FANJIAN_HOME_PRE;

    // 初始化
    public static void initConfig(){
        // LOCAL and LAN set the same request, image and home prefixes and differ only in BASE_URL.
        if(RUN_MODE == RunMode.LOCAL) {
            REQ_URL_REQ = "http://" + LAN_REQ + "/makerstar_appserver";
            IMG_URL_PRE = "http://" + LAN_IMG;
            HOME_URL_PRE = LAN_HOME;
            BASE_URL = LOCAL_FJH;
        } else if(RUN_MODE == RunMode.LAN) {
            REQ_URL_REQ = "http://" + LAN_REQ + "/makerstar_appserver";
            IMG_URL_PRE = "http://" + LAN_IMG;
            HOME_URL_PRE = LAN_HOME;
            BASE_URL = LAN_FJH;
        } else if(RUN_MODE == RunMode.WAN){
            REQ_URL_REQ = "https://" + WAN_REQ + "/makerstar_appserver";
            IMG_URL_PRE = "http://" + WAN_IMG;
            HOME_URL_PRE = WAN_HOME;
            BASE_URL = WAN_FJH;
        } else {
            REQ_URL_REQ = "https://" + WAN_REQ + "/makerstar_appserver";
            IMG_URL_PRE = "https://" + WAN_IMG_ZHIYU;
            HOME_URL_PRE = WAN_HOME_ZHIYU;
            BASE_URL = WAN_FJH_ZHIYU;
        }
        // Computed after the branch so it follows whichever BASE_URL was picked; setConfig does
        // not recompute it.
        FANJIAN_HOME_PRE = BASE_URL + "/ovulive/owner/";
    }

    public static void setConfig(String reqIP, String imgIP) {
        REQ_URL_REQ = "https://" + reqIP + "/makerstar_appserver";
        IMG_URL_PRE = "http://" + imgIP;
    }
}
