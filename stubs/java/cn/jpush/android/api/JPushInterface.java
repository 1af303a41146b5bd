// Plain stand-in for the cloud push SDK (the push service itself is not rebuilt): it keeps the alias
// it is given and answers each request with code 0 (success) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
    private static boolean debug;
    private static String alias;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void init(Context context) {
        if (debug) {
            Log.d("JPush", "push stand-in: no cloud service here");
        }
    }

    public static void setAliasAndTags(Context context, final String a, final Set<String> t, final TagAliasCallback callback) {
        alias = a;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.gotResult(0, a, t);
                }
            }
        });
    }
}
