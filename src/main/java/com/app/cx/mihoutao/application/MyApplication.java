/*
 * Sets up app-wide services once when the process starts: push messaging, the xUtils framework,
 * the photo picker, a local database, the update checker and the X5 web engine. It keeps itself in
 * a static field so other code can reach the database through getInstance().getDb(), which retries
 * opening it if the first attempt failed. The update checker sends a POST request. Its strategy
 * returns false for auto install and true for both dialogs, and its parser turns the server's JSON
 * into an Update.
 */
package com.app.cx.mihoutao.application;

import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cc.dagger.photopicker.PhotoPicker;

import cn.jpush.android.api.JPushInterface;

import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.imageloader.GlideImageLoader;
import com.app.cx.mihoutao.utils.LogUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.tencent.smtt.sdk.QbSdk;

import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.Update;
import org.xutils.BuildConfig;
import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MyApplication extends MultiDexApplication {

    /**
     * Null until onCreate runs, so getInstance must not be used before the application is created.
     */
    private static MyApplication mInstance;

    public DbManager db;

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // xUtils must be ready before initDB calls x.getDb and before adapters inject views
        // through x.view().
        x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.DEBUG);

        PhotoPicker.init(new GlideImageLoader(), null);

        initDB();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Replaces the process VM policy with one built from a fresh builder.
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        updateConfig();

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);//x5内核初始化接口
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    private void initDB() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("zhxc_db")
                .setDbVersion(1)
                .setAllowTransaction(true)
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {

                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });
        try {
            db = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public DbManager getDb() {
        if (db == null) {
            initDB();
        }

        return db;
    }

    private void updateConfig() {
        UpdateConfig.getConfig()
                // 检查版本更新的Url
                .setCheckEntity(new CheckEntity().setMethod("POST").setUrl(MConstans.UPDATE))
                // 更新策略控制
                .setUpdateStrategy(new UpdateStrategy() {
                    @Override
                    public boolean isAutoInstall() {
                        return false;
                    }

                    @Override
                    public boolean isShowDownloadDialog() {
                        return true;
                    }

                    @Override
                    public boolean isShowUpdateDialog(Update update) {
                        return true;
                    }
                })
                // 自定义解析器
                .setUpdateParser(new UpdateParser() {
                    @Override
                    public Update parse(String s) throws Exception {
                        LogUtil.i(s);

                        Update update = new Update();

                        // Expects the fields inside a "result" object; a missing key or wrong type
                        // makes JSONObject throw, and the exception leaves parse, so no Update is
                        // produced. For example, {"result":{"versionCode":3,"isForced":true,...}}
                        // yields a forced update to version code 3.
                        JSONObject jsonObject = new JSONObject(s).getJSONObject("result");
                        LogUtil.i(jsonObject.toString());
                        update.setUpdateUrl(jsonObject.getString("updateUrl"));
                        update.setVersionCode(jsonObject.getInt("versionCode"));
                        update.setVersionName(jsonObject.getString("versionName"));
                        update.setUpdateContent(StringUtil.emptyString(jsonObject.getString("updateContent")));

                        if (jsonObject.getBoolean("isForced")) {
                            update.setForced(true);
                        } else {
                            update.setForced(false);
                        }
                        update.setIgnore(false);

                        return update;
                    }
                });
    }
}
