/*
 * Hands out one lazily created Gson instance, shared by every caller.
 */
package com.app.cx.mihoutao.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static Gson gson;

    public static Gson get() {
        if (gson != null) {
            return gson;
        }
        gson = new Gson();
        return gson;
    }
}
