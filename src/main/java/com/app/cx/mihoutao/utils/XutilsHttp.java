/*
 * Singleton HTTP helper over xUtils. Each method fills RequestParams from the caller's maps or a
 * JSON string, sends a GET or POST, and reports back through XCallBack. Response bodies reach
 * onResponse only through onSuccessResponse, which posts to a main-looper handler, while failures
 * call onFail directly with the exception message. The JSON methods can show a progress dialog
 * before sending and dismiss it in each completion path, and two of them add an Authorization
 * header. The cache variants let the caller choose whether a cached reply is delivered.
 */
package com.app.cx.mihoutao.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.cx.mihoutao.datacontext.UserBeanContext;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class XutilsHttp {
    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unlocked first check of getInstance.
     */
    private static volatile XutilsHttp instance;
    private ImageOptions options;
    /**
     * Bound to the main looper, so responses posted through it run on the UI thread whichever
     * thread xUtils calls back on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Result listener. onResponse gets the raw body on the main thread, and onFail gets the
     * exception message, which can be null, directly from the xUtils callback.
     */
    public interface XCallBack {
        void onResponse(String result);

        void onFail(String error);
    }

    /**
     * Adds progress, completion and file-result hooks for downloads on top of XCallBack.
     */
    public interface XDownLoadCallBack extends XCallBack {
        void onLoading(long total, long current, boolean isDownloading);

        void onFinished();

        void onResponse(File result);
    }

    private XutilsHttp() {

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both saw null from creating two instances.
     */
    public static XutilsHttp getInstance() {
        if (instance == null) {
            synchronized (XutilsHttp.class) {
                if (instance == null) {
                    instance = new XutilsHttp();
                }
            }
        }
        return instance;
    }


    public void get(String url, Map<String, String> maps, final XCallBack callBack) {
        RequestParams entity = new RequestParams(url);
        // A null or empty map sends the bare URL. Otherwise each entry becomes one query
        // parameter.
        if (maps != null && !maps.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = maps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                entity.addQueryStringParameter(next.getKey(), next.getValue());
            }
        }
        // Cancel and finish are ignored, so a cancelled request reaches neither onResponse nor
        // onFail.
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                onSuccessResponse(result, callBack);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are printed, then passed on only when a callback was given.
                ex.printStackTrace();
                if (callBack != null)
                    callBack.onFail(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same shape as get, but the entries go into the POST body as form fields instead of the query
     * string.
     */
    public void post(String url, Map<String, String> maps, final XCallBack callback) {
        RequestParams entity = new RequestParams(url);
        if (maps != null && !maps.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = maps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                entity.addBodyParameter(next.getKey(), next.getValue());
            }
        }
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                onSuccessResponse(result, callback);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callback != null)
                    callback.onFail(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Like get, plus notCache, which onCache uses to decide whether a stored reply is delivered.
     */
    public void getCache(String url, Map<String, String> maps, final boolean notCache, final XCallBack callback) {
        RequestParams entity = new RequestParams(url);
        if (maps != null && !maps.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = maps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                entity.addQueryStringParameter(next.getKey(), next.getValue());
            }
        }
        x.http().get(entity, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // When notCache is true this returns false, so the cached value is ignored and
                // only the network reply is delivered. Otherwise the cached value goes to
                // onResponse and true is returned, which xUtils takes as accepting the cache.
                boolean notUseCache = notCache;
                if (notUseCache) return false;
                if (!notUseCache) {
                    notUseCache = !notUseCache;
                    onSuccessResponse(result, callback);
                }
                return notUseCache;
            }

            @Override
            public void onSuccess(String result) {
                onSuccessResponse(result, callback);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callback != null)
                    callback.onFail(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same cache rule as getCache, for a POST whose entries are form fields.
     */
    public void postCache(String url, Map<String, String> maps, final boolean notCache, final XCallBack callback) {
        RequestParams entity = new RequestParams(url);
        if (maps != null && !maps.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = maps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                entity.addBodyParameter(next.getKey(), next.getValue());
            }
        }
        x.http().post(entity, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                boolean notUseCache = notCache;
                if (notUseCache) return false;
                if (!notUseCache) {
                    notUseCache = !notUseCache;
                    onSuccessResponse(result, callback);
                }
                return notUseCache;
            }

            @Override
            public void onSuccess(String result) {
                onSuccessResponse(result, callback);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callback != null)
                    callback.onFail(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void upLoadFile(String url, Map<String, String> textMap, Map<String, File> fileMap, final XCallBack callback) {
        // Builds a POST from text fields and files, and reports success or failure the same way
        // post does.
        RequestParams entity = new RequestParams(url);
        if (textMap != null && !textMap.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = textMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                entity.addBodyParameter(next.getKey(), next.getValue());
            }
        }
        // Files are added by absolute path after the text fields. A null file map sends text only.
        if (fileMap != null) {
            Iterator<Map.Entry<String, File>> it = fileMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, File> entry = it.next();
                entity.addBodyParameter(entry.getKey(), entry.getValue().getAbsoluteFile());
            }
        }
        // Forces multipart encoding, even when no files were added.
        entity.setMultipart(true);

        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                onSuccessResponse(result, callback);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callback != null)
                    callback.onFail(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    public void upLoadJson(final Context context , String url, Map<String, Object> textMap, final XCallBack back) {
        // Shorthand that always shows the progress dialog.
        upLoadJson( context , url ,  textMap , true ,  back);
    }



    /**
     * Builds one JSON object from textMap, posts it as the request body, and can wrap the call in
     * a progress dialog.
     */
    public void upLoadJson(final Context context , String url, Map<String, Object> textMap, final boolean showDialog, final XCallBack callback) {
        // The URL and each field are logged before sending, and the reply is logged after success.
        LogUtil.i(url);
        if(showDialog) {
            ProgressDialogUtil.showProgress(context , 0);
        }
        // Values keep their Java types in the JSON, so an Integer 3 becomes 3 while a String "3"
        // stays "3".
        JSONObject p = new JSONObject();
        try {
            // textMap must not be null. If put fails on a value, the loop stops there and the
            // entries already added are still sent.
            for (Map.Entry<String, Object> objectEntry : textMap.entrySet()) {
                p .put(objectEntry.getKey() , objectEntry.getValue());
                LogUtil.i(objectEntry.getKey() +":"+objectEntry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams entity = new RequestParams(url);
        // The body is sent as JSON text rather than as form fields.
        entity.setAsJsonContent(true);
        entity.setBodyContent(p.toString());
        x.http().post(entity, new Callback.CommonCallback<String>() {
            private boolean hasError = false;

            @Override
            public void onSuccess(String result) {
                if(showDialog) {
                    ProgressDialogUtil.dismissProgress(context);
                }
                // The body reaches onResponse only when it is not null and a callback exists.
                if (!hasError && result != null) {
                    if (callback != null)
                        onSuccessResponse(result, callback);
                }
                LogUtil.i(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(showDialog) {
                    ProgressDialogUtil.dismissProgress(context);
                }
                ex.printStackTrace();
                if (callback != null)
                    callback.onFail(ex.getMessage());
                // After the callback, a generic server-error toast is shown with the caller's
                // context. Cancellation does the same.
                Toast.show(context, "服务器错误" , Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if(showDialog) {
                    ProgressDialogUtil.dismissProgress(context);
                }
                if (callback != null)
                    callback.onFail(cex.getMessage());
                Toast.show(context, "服务器错误" , Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so this dismiss repeats
                // the one in those methods.
                if(showDialog) {
                    ProgressDialogUtil.dismissProgress(context);
                }
            }
        });
    }


    /**
     * Posts the caller's json string as the body behind a progress dialog, without an
     * Authorization header. textMap must still be non-null, since it is iterated.
     */
    public void upLoadJsonNoToken(final Context context , String json, String url, Map<String, Object> textMap, final XCallBack callback) {
        LogUtil.i(url);
        ProgressDialogUtil.showProgress(context , 0);
        JSONObject p = new JSONObject();
        try {
            for (Map.Entry<String, Object> objectEntry : textMap.entrySet()) {
                p .put(objectEntry.getKey() , objectEntry.getValue());
                LogUtil.i(objectEntry.getKey() +":"+objectEntry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestParams entity = new RequestParams(url);


        entity.setAsJsonContent(true);
        entity.setBodyContent(json);
        LogUtil.i(json);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            private boolean hasError = false;

            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(context);
                if (!hasError && result != null) {
                    if (callback != null)
                        onSuccessResponse(result, callback);
                }
                LogUtil.i(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(context);
                ex.printStackTrace();
                if (callback != null)
                    callback.onFail(ex.getMessage());
                Toast.show(context, "服务器错误" , Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ProgressDialogUtil.dismissProgress(context);
                if (callback != null)
                    callback.onFail(cex.getMessage());
                Toast.show(context, "服务器错误" , Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dismissProgress(context);
            }
        });
    }


    /**
     * Same flow as upLoadJson with the dialog always shown, and the body is built from the textMap
     * entries.
     */
    public void upLoadJsonNoModel(final Context context , String json, String url, Map<String, Object> textMap, final XCallBack callback) {
        LogUtil.i(url);
        ProgressDialogUtil.showProgress(context , 0);
        JSONObject p = new JSONObject();
        try {
            for (Map.Entry<String, Object> objectEntry : textMap.entrySet()) {
                p .put(objectEntry.getKey() , objectEntry.getValue());
                LogUtil.i(objectEntry.getKey() +":"+objectEntry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams entity = new RequestParams(url);
        entity.setAsJsonContent(true);
        entity.setBodyContent(p.toString());
        x.http().post(entity, new Callback.CommonCallback<String>() {
            private boolean hasError = false;

            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(context);
                if (!hasError && result != null) {
                    if (callback != null)
                        onSuccessResponse(result, callback);
                }
                LogUtil.i(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(context);
                ex.printStackTrace();
                if (callback != null)
                    callback.onFail(ex.getMessage());
                Toast.show(context, "服务器错误" , Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ProgressDialogUtil.dismissProgress(context);
                if (callback != null)
                    callback.onFail(cex.getMessage());
                Toast.show(context, "服务器错误" , Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dismissProgress(context);
            }
        });
    }


    /**
     * Posts a prepared JSON string with a progress dialog and an Authorization header.
     */
    public void upLoadJsonModelToken(final Context context , String json, String url, final XCallBack callback) {
        LogUtil.i(url);
        ProgressDialogUtil.showProgress(context , 0);


        RequestParams entity = new RequestParams(url);
        // AppAuthorization builds the header from the current user's name, using empty strings
        // when UserBeanContext holds no user, so the header is still sent without a logged-in
        // user.
        String authorization= AppAuthorization.getAppAuthorization().base64Auth(
                UserBeanContext.get()==null?"":UserBeanContext.get().getUser_name(),
                UserBeanContext.get()==null?"":UserBeanContext.get().getUser_name());
        entity.setHeader("Authorization", authorization);

        entity.setAsJsonContent(true);
        entity.setBodyContent(json);
        LogUtil.i(json);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            private boolean hasError = false;

            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(context);
                if (!hasError && result != null) {
                    if (callback != null)
                        onSuccessResponse(result, callback);
                }
                LogUtil.i(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(context);
                ex.printStackTrace();
                if (callback != null)
                    callback.onFail(ex.getMessage());
                Toast.show(context, "服务器错误" , Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ProgressDialogUtil.dismissProgress(context);
                if (callback != null)
                    callback.onFail(cex.getMessage());
                Toast.show(context, "服务器错误" , Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dismissProgress(context);
            }
        });
    }


    /**
     * Same as upLoadJsonModelToken but with no progress dialog and no error toast, so failures and
     * cancellations only reach onFail.
     */
    public void upLoadJsonModelTokenNoPro(final Context context , String json, String url, final XCallBack callback) {
        LogUtil.i(url);



        RequestParams entity = new RequestParams(url);

        String authorization= AppAuthorization.getAppAuthorization().base64Auth(
                UserBeanContext.get()==null?"":UserBeanContext.get().getUser_name(),
                UserBeanContext.get()==null?"":UserBeanContext.get().getUser_name());
        entity.setHeader("Authorization", authorization);

        entity.setAsJsonContent(true);
        entity.setBodyContent(json);
        LogUtil.i(json);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            private boolean hasError = false;

            @Override
            public void onSuccess(String result) {
                if (!hasError && result != null) {
                    if (callback != null)
                        onSuccessResponse(result, callback);
                }
                LogUtil.i(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (callback != null)
                    callback.onFail(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (callback != null)
                    callback.onFail(cex.getMessage());
            }

            @Override
            public void onFinished() {
            }
        });
    }


    private void onSuccessResponse(final String result, final XCallBack callBack) {
        // Posting to the main-looper handler lets each success callback touch views, whichever
        // thread delivered the body. A null callback turns the posted task into a no-op.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null)
                    callBack.onResponse(result);
            }
        });
    }

}
