/*
 * Makes a six-digit code: nextInt(900000) gives 0 to 899999, and adding 100000 lifts it into
 * range.
 */
package com.app.cx.mihoutao.utils;

import java.security.SecureRandom;

public class VerCodeUtils {
    public  static  String getVCode() {
        // 六位随机验证码 100000 - 999999
        String vCode = Integer.toString(new SecureRandom().nextInt(900000) + 100000);
        return vCode;
    }
}
