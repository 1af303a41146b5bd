/*
 * Validates login input and maps a server status code to success or failure, showing a short Toast
 * for the failures it explains. checkData1 and checkPhone share one mobile-number pattern, and
 * checkData2 treats only status 1 as success.
 */
package com.app.cx.mihoutao.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.regex.Pattern;

public class CheckDate {

    public static boolean checkData1(Context mContext, String mobile, String psw) {

        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(psw)) {
            Toast.makeText(mContext, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Pattern.matches needs the whole string to match: a three-digit prefix plus exactly eight
        // digits, so '13812345678' passes and any 10- or 12-digit number fails.
        String regex = "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}";
        if (!Pattern.matches(regex, mobile)) {
            Toast.makeText(mContext, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }

        // A password of exactly six characters passes; five is the longest rejected length.
        if (psw.length() < 6) {
            Toast.makeText(mContext, "密码长度需要大于6位", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    public static boolean checkPhone(String mobile) {

        String regex = "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}";
        if (!Pattern.matches(regex, mobile)) {
            return false;
        }
        return true;
    }


    public static boolean checkData2(Context mContext, Integer state, String mobile) {


        // The Integer is unboxed for each comparison, so a null state throws here. Every code
        // other than 1, listed or not, yields false, and only 5 also shows a message.
        if (state == -1) {
            return false;
        } else if (state == -1000) {
            return false;
        } else if (state == -999) {
            return false;
        } else if (state == -998) {
            return false;
        } else if (state == 999) {
            return false;
        } else if (state == 2) {
            return false;
        } else if (state == 4) {
            return false;
        } else if (state == 0) {
            return false;
        } else if (state == 1) {
            return true;
        } else if (state == 3) {
            return false;
        } else if (state == 5) {
            Toast.makeText(mContext, "用户名或密码错误", Toast.LENGTH_SHORT).show();
            return false;
        } else if (state == 6) {
            return false;
        } else if (state == 7) {
            return false;
        }
        return false;

    }
}
