/*
 * Small string and JSON helpers. They check a server reply's status or code field, show the
 * reply's message as a toast, turn null or blank text into empty text, match a password pattern
 * and map a day index to a label.
 */
package com.app.cx.mihoutao.utils;

import android.content.Context;

import com.app.cx.mihoutao.application.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    /**
     * Reads the integer status from the JSON reply and lets CheckDate.checkData2 decide using the
     * given type. Malformed JSON or a missing status gives false.
     */
    public static boolean isOk(Context context, String json, String type) {
        int status = 500;
        try {
            JSONObject ob = new JSONObject(json);
            status = ob.getInt("status");
            return  CheckDate.checkData2(context, status, type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * 判断是否是成功直播服务器
     *
     */
    public static boolean isLiveOk(String result) {

        try {
            JSONObject ob = new JSONObject(result);
            // True only when code equals "100". A missing code field or unparsable JSON returns
            // false.
            return ob.getString("code").equals("100");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    public static boolean isRegister(String phone, Context context) {
        return false;
    }

    // 判断是否为空
    public static boolean isEmpty(String s) {
        // Null, empty and whitespace-only text all count as empty, so "  " gives true.
        if (null == s
                || "".equals(s) )
            return true;
        else {
            if(s.trim().equals("")){
                return true;
            }else {
                return false;
            }
        }
    }

    public static String emptyString(String string){
        if (null == string
                ) {
            return "";
        }
        // Text that trims to the word null, such as " null ", becomes empty. Any other non-null
        // string is returned untrimmed.
        if(string.trim().equals("null")){
            return "";
        }
        return string;
    }

    public static void failToast(String result, Context context) {
        String message = null;
        try {
            JSONObject ob = new JSONObject(result);
            message = ob.getString("message");
            // Shows the reply's message using the application context. JSON without a message
            // field shows nothing.
            Toast.show(MyApplication.getInstance().getApplicationContext(), emptyString(message), Toast.LENGTH_SHORT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public static boolean isPassword(String pwd){

        // Requires 8 to 18 characters: a letter or digit first, then 7 to 17 letters, digits or
        // underscores. For example, abc_1234 passes and _abc12345 fails.
        return Pattern.matches("^[a-zA-Z0-9]\\w{7,17}$",pwd);
    }

    //将字符串中特殊字符去掉
    private static String getStringFilter(String str) {
        // 只允许字母和数字
        // 清除掉所有特殊字符
        String regEx = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    //数字——天
    public static String getDayString(int d){
        // Maps 0 to 6 onto the labels for days one to seven. Any other value gives an empty
        // string.
        if(d == 0){
            return "第一天";
        }
        if(d == 1){
            return "第二天";
        }
        if(d == 2){
            return "第三天";
        }
        if(d == 3){
            return "第四天";
        }
        if(d == 4){
            return "第五天";
        }
        if(d == 5){
            return "第六天";
        }
        if(d == 6){
            return "第七天";
        }
        return "";
    }

}
