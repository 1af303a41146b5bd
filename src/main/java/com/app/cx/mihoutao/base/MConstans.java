/*
 * Holds the page size and the server endpoint URLs, each built by appending a path to SERVER_IP.
 */
package com.app.cx.mihoutao.base;

/**
 * The base address comes from the system property mihoutao.server, falling back to a built-in
 * default. It must end with a slash, since each path is appended without one. The URLs are
 * computed once when the class loads and the fields are not final, so assigning SERVER_IP later
 * leaves every derived URL unchanged.
 */
public class MConstans {

    public static int PAGE_SIZE = 10;

    //正式服
    public static String SERVER_IP = System.getProperty("mihoutao.server", "https://www.app-server.example/");
    //首页
    public static String MYINDEX = SERVER_IP + "api/Information/index";
    //获取行业数据
    public static String GET_TYPE = SERVER_IP + "api/PublicType/GetList";
    //获取资讯
    public static String GET_NEWS = SERVER_IP + "api/Information/GetPagging";
    //问答记录
    public static String GET_QA = SERVER_IP + "api/Question/Question";
    //专家
    public static String GET_ZJ = SERVER_IP + "api/Experts/Experts";
    //发布提问专家
    public static String PUT_QA = SERVER_IP + "api/Question/Question";
    //上传图片
    public static String UPLOAD_IMG = SERVER_IP + "api/upload";

    public static String GET_PRODUCTS = SERVER_IP + "api/productsapi";

    //APP更新
    public static String UPDATE = SERVER_IP + "api/VersionUpdate";
    //供求信息
    public static String GQ = SERVER_IP + "api/ApiTradeLeads/GetPagging";
    //发布供求
    public static String MY_GQ = SERVER_IP + "api/ApiTradeLeads/PostByNoToken";
    //行业分类
    public static String TYPEAPI = SERVER_IP + "api/publicTypeApi";
    //区域
    public static String GET_AREA = SERVER_IP + "api/areaApi";
    //我的课程
    public static String MY_KECHENG = SERVER_IP + "api/ApiUserTraining/PostByNoToken";
    //课程列表
    public static String KECHENG = SERVER_IP + "api/ApiTrainingCourse/PostByNoToken";
    //我的聊天
    public static String IM = SERVER_IP + "api/ApiQuestionChat/PostByNoToken";
}
