/*
 * Shows one chat thread, chosen by the "eid" intent extra, as a paged list and sends text or image
 * messages into it. toGetChat fetches one page and inserts its messages at the front of the shared
 * list, so older pages stack above newer ones. Stopping a scroll at the top raises currentPage to
 * fetch the next older page. A successful toAddChat, or an ImEvent on the bus, resets currentPage
 * to 1, empties the list and reloads from the first page. Picking an image runs in order:
 * permission check, picker, compression, upload, then toAddChat.
 */
package com.app.cx.mihoutao.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.dagger.photopicker.PhotoPicker;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.adapter.ImAdapter;
import com.app.cx.mihoutao.application.MyApplication;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.ChatBean;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.event.ImEvent;
import com.app.cx.mihoutao.model.GQListModel;
import com.app.cx.mihoutao.utils.GsonUtil;
import com.app.cx.mihoutao.utils.ProgressDialogUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.XutilsHttp;
import com.google.gson.reflect.TypeToken;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_im_layout)
public class ImActivity extends Activity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;
    @ViewInject(R.id.iv_right_buttonImg)
    private ImageView iv_right_buttonImg;
    @ViewInject(R.id.lv_listview)
    private ListView lv_listview;
    @ViewInject(R.id.et_input)
    EditText et_input;
    @ViewInject(R.id.iv_img)
    ImageView iv_img;
    // 列表是否滚动到第一行
    private boolean isFirstRow;
    /**
     * 1-based page number sent to the server. Only the scroll listener raises it, and toGetChat
     * rolls it back when that older page fails or comes back empty, so it tracks the oldest page
     * on screen.
     */
    int currentPage = 1;
    /**
     * The same list object is held by ImAdapter. Index 0 is the oldest message loaded, because
     * every fetched page is inserted at the front.
     */
    List<ChatBean.ResultBean.PaggingDataBean> list = new ArrayList<>();
    ImAdapter adapter;
    String title = "";
    String eid = "";
    private final int DISPLAY_IMG_NUMBER = 1;// 设置最大可选取图片数目
    /**
     * Paths returned by the picker. toImg empties it before each pick, and toPostImg treats
     * entries starting with "http" as URLs that are already uploaded.
     */
    private ArrayList<String> drr = new ArrayList<>();
    /**
     * Compressed files waiting for upload. onActivityResult replaces its contents with a single
     * file each time.
     */
    private ArrayList<File> drrFile = new ArrayList<>();
    String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    List<String> permissionList;//未授权的权限集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before any @ViewInject field is used below; the layout itself comes
        // from @ContentView.
        x.view().inject(this);
        try {
            // The status bar color is only applied on Lollipop and later, and any failure here is
            // just logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.topbar));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The guard avoids registering twice on the default bus; onDestroy removes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        title = getIntent().getStringExtra("title");
        eid = getIntent().getStringExtra("eid");
        tv_text_title.setText(title);
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        iv_right_buttonImg.setVisibility(View.GONE);
        // The adapter reads the same list instance, so later changes to list only need
        // notifyDataSetChanged.
        adapter = new ImAdapter(ImActivity.this, list);
        lv_listview.setAdapter(adapter);
        // true marks a fresh load, which ends with the list scrolled to its last row, the newest
        // message.
        toGetChat(true);
        et_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter acts, so one press sends once. Enter is consumed
                // even when the trimmed text is empty, so the field never handles it.
                if ((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //执行发送消息
                    if (!StringUtil.isEmpty(et_input.getText().toString().trim())) {
                        // An empty argument makes toAddChat send the typed text instead of an
                        // image.
                        toAddChat("");
                    }
                    return true;
                }
                return false;
            }
        });
        lv_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each time scrolling comes to rest with row 0 visible, one older page is
                // requested; for example currentPage 1 becomes 2 and toGetChat(false) fetches page
                // 2.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 当不滚动时
                    if (isFirstRow) {
                        currentPage++;
                        toGetChat(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Kept current on every scroll callback, so onScrollStateChanged sees whether row
                // 0 is showing when the scroll stops.
                if (firstVisibleItem == 0) {
                    isFirstRow = true;
                } else {
                    isFirstRow = false;
                }
            }
        });

    }

    @Event(value = R.id.iv_left_buttonimg)
    private void toFinish(View view) {
        finish();
    }

    @Event(value = R.id.iv_img)
    private void toImg(View view) {
        // Emptied so the picker opens with nothing preselected.
        drr = new ArrayList<>();
        // The picker is only offered while external storage is mounted; otherwise a toast is
        // shown.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            initPermission(permission);
        } else {
            Toast.makeText(MyApplication.getInstance(), "sdcard错误", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Collects '|'-separated image URLs for one message; toPostImg recreates it on every upload.
     */
    StringBuffer imgurl = new StringBuffer();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both request codes are handled the same way and differ only in the extra that carries
        // the paths. Only the first path is used, matching the one-image cap, and it is compressed
        // before upload.
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                drr = intent.getStringArrayListExtra("select_result");
                File file = Compressor.getDefault(this).compressToFile(new File(drr.get(0)));
                drrFile.clear();
                drrFile.add(file);
                toPostImg();
            }
        } else if (requestCode == 216) {
            if (resultCode == RESULT_OK) {
                drr = intent.getStringArrayListExtra("photo_picker_paths");

                File file = Compressor.getDefault(this).compressToFile(new File(drr.get(0)));

                drrFile.clear();
                drrFile.add(file);
                toPostImg();
            }

        }
    }

    /**
     * On M and later this collects the permissions not yet granted into permissionList, which
     * onRequestPermissionsResult later compares against. Below M permissions are granted at
     * install, so the picker opens directly.
     */
    public void initPermission(String[] permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList = new ArrayList<>();
            for (int i = 0; i < permission.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission[i]);
                }
            }
            if (!permissionList.isEmpty()) {
                //申请权限
                startRequestPermission(permissionList);
            } else {
                //打开图片选择
                openPicker();

            }
        } else {
            openPicker();
        }
    }

    // Four columns with a camera cell; drr is passed as selectedPaths, so the current selection
    // starts preselected and the DISPLAY_IMG_NUMBER cap counts existing images too.
    private void openPicker() {
        PhotoPicker.load().gridColumns(4).showCamera(true).multi().maxPickSize(DISPLAY_IMG_NUMBER).selectedPaths(drr).start(this);
    }

    private void startRequestPermission(List<String> permissionList) {
        if (!permissionList.isEmpty()) {
            // 10086 is the request code that onRequestPermissionsResult checks before opening the
            // picker.
            ActivityCompat.requestPermissions(this,
                    permissionList.toArray(new String[permissionList.size()]),
                    10086);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only if every permission asked for was granted. For example, with two
        // requested and one granted, granted is 1, which is not 2, so nothing opens. The granted >
        // 0 test rejects an empty result array.
        int granted = 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted++;
            }
        }
        //申请的权限全部允许后打开图片选择
        if (requestCode == 10086 && granted > 0 && granted == permissionList.size()) {
            openPicker();
        }
    }

    /**
     * Uploads every file in drrFile as multipart fields named "fileinput" while a progress dialog
     * shows. It then builds the message's image string and passes it to toAddChat.
     */
    public void toPostImg() {
        imgurl = new StringBuffer();
        ProgressDialogUtil.showProgress(ImActivity.this, 0);
        RequestParams params = new RequestParams(MConstans.UPLOAD_IMG);
        params.setMultipart(true);
        for (int i = 0; i < drrFile.size(); i++) {
            params.addBodyParameter("fileinput", drrFile.get(i));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(ImActivity.this);
                if (StringUtil.isOk(ImActivity.this, result, "")) {
                    try {
                        JSONArray jsArray = new JSONObject(result).getJSONArray("result");
                        // Entries of drr that are already http URLs go first. Each is followed by
                        // '|' unless it is drr's last entry.
                        for (int i = 0; i < drr.size(); i++) {
                            if (drr.get(i).startsWith("http")) {
                                imgurl.append(drr.get(i));
                                if (i != drr.size() - 1) {
                                    imgurl.append("|");
                                }
                            }
                        }
                        // Then each uploaded file's "Url" from the result array is added, with '|'
                        // between them; a single local pick with one upload yields just that URL.
                        for (int i = 0; i < jsArray.length(); i++) {
                            JSONObject json = jsArray.getJSONObject(i);
                            imgurl.append(json.getString("Url"));
                            if (i != jsArray.length() - 1) {
                                imgurl.append("|");
                            }
                        }
                        // A non-empty string makes toAddChat send an image message rather than the
                        // input text.
                        toAddChat(imgurl + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(result, ImActivity.this);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(ImActivity.this);
                Toast.makeText(ImActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * Posts an "add" action with type "1" for the current user and eid. An empty img sends the
     * input box text as content; otherwise only the image field is set.
     */
    private void toAddChat(String img) {
        GQListModel model = new GQListModel();
        model.setAction("add");
        GQListModel.ModelBean itemdata = model.new ModelBean();
        itemdata.setUserId(UserBeanContext.get().getUid() + "");
        itemdata.setType("1");
        itemdata.setEid(eid);
        if (StringUtil.isEmpty(img)) {
            itemdata.setContent(et_input.getText().toString());
        } else {
            itemdata.setImage(img);
        }
        model.setModel(itemdata);

        // On success the whole thread is reloaded from page 1 instead of appending the sent
        // message, and the input box is cleared. A server error shows a toast, and onFail does
        // nothing.
        XutilsHttp.getInstance().upLoadJsonModelToken(ImActivity.this, GsonUtil.get().toJson(model), MConstans.IM, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (StringUtil.isOk(ImActivity.this, result, "")) {
                    try {
                        currentPage = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        et_input.setText("");
                        toGetChat(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(result, ImActivity.this);
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Requests page currentPage, of size MConstans.PAGE_SIZE, for this user and eid without a
     * progress dialog. isAdd true means a fresh load that scrolls to the newest row. false means
     * an older page fetched by scrolling up, whose page number is rolled back if it fails or is
     * empty.
     */
    private void toGetChat(boolean isAdd) {
        GQListModel model = new GQListModel();
        model.setAction("GetPagging");
        model.setPage(currentPage + "");
        model.setPagesize(MConstans.PAGE_SIZE + "");
        GQListModel.ModelBean itemdata = model.new ModelBean();
        itemdata.setUserId(UserBeanContext.get().getUid() + "");
        itemdata.setEid(eid);
        model.setModel(itemdata);
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(ImActivity.this, GsonUtil.get().toJson(model), MConstans.IM, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (StringUtil.isOk(ImActivity.this, result, "")) {
                    try {
                        Type type = new TypeToken<ChatBean>() {
                        }.getType();
                        ChatBean bean = GsonUtil.get().fromJson(result, type);
                        // Each item is inserted at index 0 in turn, which reverses the page's
                        // order: items A, B, C end up as C, B, A ahead of the rows already loaded.
                        for (int i = 0; i < bean.getResult().getPaggingData().size(); i++) {
                            list.add(0, bean.getResult().getPaggingData().get(i));
                        }
                        if (!isAdd && bean.getResult().getPaggingData().isEmpty()) {
                            currentPage--;//没有更早的消息,下次仍取这一页
                        }
                        adapter.notifyDataSetChanged();
                        if (isAdd) {
                            // Jumps to the last row, where the newest message sits.
                            lv_listview.setSelection(adapter.getCount() - 1);
                        } else {
                            // Keeps the user's place. The row just after the inserted items is the
                            // one that was on top before; for example, 20 new items put row 20 at
                            // the top.
                            lv_listview.setSelection(bean.getResult().getPaggingData().size());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed older page gives its number back, so the next scroll to the top
                    // asks for it again.
                    if (!isAdd) {
                        currentPage--;
                    }
                    StringUtil.failToast(result, ImActivity.this);
                }
            }

            @Override
            public void onFail(String msg) {
                if (!isAdd) {
                    currentPage--;
                }
            }
        });
    }

    /**
     * An ImEvent from elsewhere triggers the same full reload as sending, delivered on the main
     * thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toRefersh(ImEvent event) {
        currentPage = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        toGetChat(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate so the bus no longer delivers events to this
        // finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
