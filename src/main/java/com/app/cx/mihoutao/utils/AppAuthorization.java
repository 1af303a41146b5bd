/*
 * Builds a bearer-style authorization header from a user name and password, through one lazily
 * created shared instance. base64Auth puts both values in a JSON object, Base64-encodes it without
 * line breaks, turns every '=' into '.', and appends the result after a fixed leading segment and
 * a dot.
 */
package com.app.cx.mihoutao.utils;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App 应用基础权限
 */

public class AppAuthorization {
    static AppAuthorization appAuthorization;
    private static final String TAG = "AppAuthorization";

    /**
     * Creates the instance on first use; the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static AppAuthorization getAppAuthorization() {
        if (appAuthorization == null) {
            synchronized (AppAuthorization.class) {
                if (appAuthorization == null) {
                    appAuthorization = new AppAuthorization();
                }
            }
        }
        return appAuthorization;
    }

    public String base64Auth(String userName, String password) {
        String token = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", userName);
            jsonObject.put("token", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String tom = String.valueOf(jsonObject);
        String re = Base64.encodeToString(tom.getBytes(), Base64.NO_WRAP);
        // Both branches build the same string: any one or two trailing '=' padding characters,
        // which depend on the JSON byte length mod 3, become '.', so a tail like 'fQ==' turns into
        // 'fQ..'.
        if (re.indexOf("==") != -1) {
            String li = re.replaceAll("=", ".").trim();
            token = "Bearer eyJ0eXAiOiJUb2tlbiIsImFsZyI6Ik5vbmUifQ." + li;
            // Logs only the literal word, not the token value.
            Log.e(TAG, "token");
        } else {
            String lis = re.replaceAll("=", ".").trim();
            token = "Bearer eyJ0eXAiOiJUb2tlbiIsImFsZyI6Ik5vbmUifQ." + lis;
            Log.e(TAG, "token");
        }
        return token;
    }
}
