// Stands in for the update library's checker (own code): requests the check entity's URL on a background
// thread, parses the reply with the configured parser and, when the server's version code is newer than the
// app's own and the strategy agrees, shows the update dialog on the resumed activity (forced: no "later").
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.Update;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs an update check on a new thread: it fetches the check entity's URL with that entity's
 * method, parses the reply with the configured parser and compares the version code with the
 * installed one. A newer update that is not ignored, and that the strategy accepts if one is set,
 * becomes the static pending update on the main thread. A lifecycle hook records each resumed
 * activity and shows the dialog there, so an update found while no activity is resumed waits for
 * the next resume. Opening a forced update's link queues that update again.
 */
public class UpdateBuilder {
    private static Application watched;
    private static Activity top;
    private static Update pending;

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public void check() {
        Application current;
        try {
            // the running app (x.app() keeps the first one a process initialised)
            current = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            current = x.app();
        }
        final Application app = current;
        watch(app);
        final UpdateConfig c = UpdateConfig.getConfig();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Update u = c.parser.parse(fetch(c.entity));
                    int mine = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                    if (u != null && u.getVersionCode() > mine && !u.isIgnore()
                            && (c.strategy == null || c.strategy.isShowUpdateDialog(u))) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pending = u;
                                show();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("UpdateBuilder", "update check failed", e);
                }
            }
        }).start();
    }

    private static String fetch(CheckEntity e) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(e.getUrl()).openConnection();
        try {
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod(e.getMethod().toUpperCase());
            if ("POST".equals(con.getRequestMethod())) {
                con.setDoOutput(true);
                con.getOutputStream().close();
            }
            if (con.getResponseCode() >= 400) {
                throw new IOException("HTTP " + con.getResponseCode());
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }

    private static void show() {
        final Activity a = top;
        final Update u = pending;
        if (u == null || a == null || a.isFinishing()) {
            return;
        }
        pending = null;
        AlertDialog.Builder b = new AlertDialog.Builder(a)
                .setTitle("发现新版本 " + u.getVersionName())
                .setMessage(u.getUpdateContent())
                .setCancelable(!u.isForced())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (u.isForced()) {
                            pending = u;
                        }
                        try {
                            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u.getUpdateUrl())));
                        } catch (Exception e) {
                            Log.w("UpdateBuilder", "cannot open " + u.getUpdateUrl(), e);
                        }
                    }
                });
        if (!u.isForced()) {
            b.setNegativeButton("以后再说", null);
        }
        b.show();
    }

    private static void watch(Application app) {
        if (watched == app) {
            return;
        }
        watched = app;
        top = null;
        pending = null;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                top = activity;
                show();
            }

            public void onActivityPaused(Activity activity) {
                if (top == activity) {
                    top = null;
                }
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
