package com.elmelio.network;

public class NetHelp {
    public static final String URL_HOME = "fixpos-svc.example";
    public static final String URL_HOME_PATH = "ElmeLio/";
    public static final String AUT_URL = "http://" + URL_HOME + "/" + URL_HOME_PATH + "wap/";


    public static final String WAB_LOGIN = AUT_URL + "home.do";
    // 用户登陆
    public static final String AUT_URL_POST = AUT_URL+"loginkhd.do";
    /**
     * Built directly from the host rather than AUT_URL because this path lives under "mapi/", not
     * "wap/".
     */
    public static final String LOGIN = "http://"+URL_HOME+"/"+URL_HOME_PATH+"mapi/user/subm.do";
    // 版本的检测
    public static final String CHECK = AUT_URL+"checkVersion.do";
    public static final String CHECK_CLIENT = AUT_URL+"checkClientVersion.do";
    //管理员入口
    public static final String URL_ADMINISTRATOR=AUT_URL+"main.do";
    //员工出入口
    public static final String URL_STAFF=AUT_URL+"att.do";
    //签到
    public static final String SIGN_IN=AUT_URL+"att/checkin.do";
    //签退
    public static final String SIGN_OUT=AUT_URL+"att/checkout.do";
    //定位传送服务器
    public static final String REPORT="http://"+URL_HOME+"/"+URL_HOME_PATH+"mapi/loc/save.do";
    //LOGIN_OUT
    public static final String LOGIN_OUT=AUT_URL+"logout.do";

}
