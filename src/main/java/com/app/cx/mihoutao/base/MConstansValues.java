/*
 * Collects fixed UI data: icon and title arrays for the home grid and side menu, preference key
 * names, mall links and detail-page URLs built on MConstans.SERVER_IP.
 */
package com.app.cx.mihoutao.base;

import com.app.cx.mihoutao.R;

/**
 * The arrays are parallel: MAIN_ICON and MAIN_TITLE hold six entries matched by index. The three
 * menu arrays hold seven, where menu index 0 is the home entry and menu index i+1 has the same
 * title as home index i. GYXQ and QGXQ end with id=, so an id is appended to open a detail page.
 */
public class MConstansValues {

    //首页图标
    public static int[] MAIN_ICON = {R.mipmap.indexone, R.mipmap.indextwo, R.mipmap.indexthree, R.mipmap.indexfour, R.mipmap.indexfive, R.mipmap.indexsix};
    //首页标题
    public static String[] MAIN_TITLE = {"走进猕猴桃", "产业数据", "科技在线", "产地直销", "质量安全", "农资商城"};

    //菜单
    public static int[] MENU_ICON = {R.mipmap.aside1, R.mipmap.aside2, R.mipmap.aside3, R.mipmap.aside4, R.mipmap.aside5, R.mipmap.aside6, R.mipmap.aside7};
    //选中图标
    public static int[] MENU_CHECK_ICON = {R.mipmap.aside1_active, R.mipmap.aside2_active, R.mipmap.aside3_active, R.mipmap.aside4_active, R.mipmap.aside5_active, R.mipmap.aside6_active, R.mipmap.aside7_active};
    //菜单名
    public static String[] MENU_TITLE = {"首　　页", "走进猕猴桃", "产业数据", "科技在线", "产地直销", "质量安全", "农资商城"};

    //商城地址
    public static String MALL_INDEX = "http://mall.app-server.example/wap";
    //个人中心
    public static String MEMBER_INDEX = "http://mall.app-server.example/index.php?s=/wap/login";

    //保存标签
    public static String INFOPREERENCE = "infopreference";
    //保存引导
    public static String GUIDE = "Guide";

    //供应详情
    public static String GYXQ = MConstans.SERVER_IP + "mobile/Supply?id=";

    //求购详情
    public static String QGXQ = MConstans.SERVER_IP + "mobile/Buying?id=";

    //注册协议
    public static String ZCXY = MConstans.SERVER_IP + "mobile/Agreement";

    //隐私政策
    public static String YSXY = MConstans.SERVER_IP + "mobile/Privacy";
}
