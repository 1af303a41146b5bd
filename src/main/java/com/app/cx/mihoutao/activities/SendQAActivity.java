/*
 * Collects a question for an expert (title, contact name, phone, question text, chosen expert and
 * at most one picture) and posts it to the server. Tapping the expert field loads the expert list
 * into an action sheet that sets eid. Tapping the add cell in the picture grid checks runtime
 * permissions, then opens PhotoPicker, whose result replaces drr. On submit, the form is validated
 * first. If pictures were picked, local ones are compressed and uploaded before the question is
 * posted, and the returned URLs are carried in imgurl; otherwise the question is posted directly.
 */
package com.app.cx.mihoutao.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dagger.photopicker.PhotoPicker;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.application.MyApplication;
import com.app.cx.mihoutao.base.BaseActivity;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.ZJBean;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.model.GQModel;
import com.app.cx.mihoutao.utils.AppAuthorization;
import com.app.cx.mihoutao.utils.CheckDate;
import com.app.cx.mihoutao.utils.GsonUtil;
import com.app.cx.mihoutao.utils.ProgressDialogUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.Toast;
import com.app.cx.mihoutao.utils.XutilsHttp;
import com.app.cx.mihoutao.view.ActionSheetDialog;
import com.app.cx.mihoutao.view.NoScrollGridView;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_sendgq_layout)
public class SendQAActivity extends BaseActivity {


    @ViewInject(R.id.ll_img)
    LinearLayout ll_img;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;
    @ViewInject(R.id.noScrollgridview)
    private NoScrollGridView gridview;
    @ViewInject(R.id.iv_right_buttonImg)
    ImageView iv_right_buttonImg;
    @ViewInject(R.id.btn_ok)
    Button btn_ok;
    @ViewInject(R.id.et_yxsj)
    TextView et_yxsj;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.et_lxr)
    EditText et_lxr;
    @ViewInject(R.id.et_shoujihao)
    EditText et_shoujihao;
    @ViewInject(R.id.et_biaoti)
    EditText et_biaoti;


    /**
     * Reads drr straight from the activity, so replacing drr and calling setAdapter again is
     * enough to redraw the grid.
     */
    MyAdapter adapter;// 自定义的适配器
    /**
     * Caps the picture count both in the picker (maxPickSize) and in the grid, which shows the add
     * cell only while fewer than this many are picked.
     */
    private final int DISPLAY_IMG_NUMBER = 1;

    /**
     * Paths of the picked pictures, local file paths or http URLs, in the order the picker
     * returned them.
     */
    private ArrayList<String> drr = new ArrayList<>();// 传递路径数组
    /**
     * Compressed copies of the local pictures, rebuilt on each submit and sent by toPostImg.
     */
    private ArrayList<File> drrFile = new ArrayList<>();// 传递路径数组

    String type = "1";

    ActionSheetDialog sheetDialog;

    /**
     * Runtime permissions checked before the picker opens; initPermission requests only the ones
     * not yet granted.
     */
    String[] permission = {Manifest.permission
            .CAMERA,
            Manifest.permission
                    .WRITE_EXTERNAL_STORAGE
    };
    /**
     * Built by initPermission and read by onRequestPermissionsResult to know how many grants are
     * needed, so it must be set before a result arrives.
     */
    List<String> permissionList;

    /**
     * Upload result: server URLs joined by "|", reset at the start of each upload and sent as the
     * question's image field.
     */
    StringBuffer imgurl = new StringBuffer();

    /**
     * Id of the chosen expert; submit is refused while it is empty.
     */
    String eid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which dereferences the injected views.
        x.view().inject(this);
        initView();
        gridviewInit();
    }


    /**
     * Sets up the header and may preselect an expert from the "eid" and "name" intent extras; the
     * phone field is prefilled with the logged-in user's user name, or left blank if there is
     * none.
     */
    private void initView() {
        tv_text_title.setText("专家在线");
        eid = getIntent().getStringExtra("eid");
        et_yxsj.setText(getIntent().getStringExtra("name"));
        iv_right_buttonImg.setVisibility(View.GONE);
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        if (UserBeanContext.get() != null) {//已登录时填入手机号
            et_shoujihao.setText(UserBeanContext.get().getUser_name() == null ? "" : UserBeanContext.get().getUser_name());
        }
    }


    /**
     * Tapping the expert field fetches the expert list each time and shows a new chooser.
     */
    @Event(R.id.et_yxsj)
    private void toSelTime(View v) {
        toGetZJ();
    }

    @Event(R.id.btn_ok)
    private void toSubmit(View v) {

        // Checks run in order and stop at the first failure, so only one toast shows: title, name,
        // phone, question, expert, then phone format.
        if (StringUtil.isEmpty(et_biaoti.getText().toString().trim())) {
            Toast.show(this, "主题不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (StringUtil.isEmpty(et_lxr.getText().toString().trim())) {
            Toast.show(this, "姓名不能为空", Toast.LENGTH_LONG);
            return;
        }

        if (StringUtil.isEmpty(et_shoujihao.getText().toString().trim())) {
            Toast.show(this, "手机号不能为空", Toast.LENGTH_LONG);
            return;
        }

        if (StringUtil.isEmpty(et_content.getText().toString().trim())) {
            Toast.show(this, "问题不能为空", Toast.LENGTH_LONG);
            return;
        }


        if (StringUtil.isEmpty(eid)) {
            Toast.show(this, "请先选择专家", Toast.LENGTH_LONG);
            return;
        }

        if (!CheckDate.checkPhone(et_shoujihao.getText().toString().trim())) {
            Toast.show(this, "手机格式不正确", Toast.LENGTH_LONG);
            return;
        }

        // Paths starting with "http" are already on the server and are not compressed or added to
        // drrFile; each other path is compressed to a new file first.
        if (drr.size() > 0) {
            drrFile.clear();
            for (int i = 0; i < drr.size(); i++) {
                if (!drr.get(i).startsWith("http")) {
                    File actualImage = new File(drr.get(i));
                    File compressedImage = Compressor.getDefault(this).compressToFile(actualImage);
                    drrFile.add(compressedImage);
                    Log.d("Compressor", "Compressed image save in " + compressedImage.getPath());
                }
            }
            // toPostImg posts the question itself after the upload succeeds, so there is only one
            // toSubmit call per branch here.
            toPostImg();
        } else
            toSubmit();

    }

    @Event(R.id.iv_left_buttonimg)
    private void toFinish(View v) {
        finish();
    }

    /**
     * 图片展示gridview，初始化
     */
    public void gridviewInit() {
        adapter = new MyAdapter(this);
        gridview.setAdapter(adapter);
    }


    //MyAdapter为GridView的适配器

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result codes carry the new selection under different extra keys. The whole list
        // replaces drr, so deselected pictures are dropped, and re-setting the adapter redraws the
        // grid.
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                drr = data.getStringArrayListExtra("select_result");
                //刷新
                gridview.setAdapter(adapter);
            }
        } else if (requestCode == 216) {
            if (resultCode == Activity.RESULT_OK) {
                //photos是返回的照片集合
                drr = data.getStringArrayListExtra("photo_picker_paths");
                //刷新GridView
                gridview.setAdapter(adapter);
            }
        }
    }


    /**
     * Posts the form as a JSON GQModel with action "add". It reads imgurl, so after an upload it
     * must run only once the URLs have been collected.
     */
    private void toSubmit() {
        // Disabled until the server answers, so repeated taps don't post the question twice.
        btn_ok.setEnabled(false);
        GQModel model = new GQModel();
        model.setAction("add");
        GQModel.ModelBean modelBean = model.new ModelBean();
        modelBean.setTitle(et_biaoti.getText().toString().trim());
        modelBean.setContent(et_content.getText().toString().trim());
        modelBean.setName(et_lxr.getText().toString().trim());
        modelBean.setTel(et_shoujihao.getText().toString().trim());
        modelBean.setEid(eid);
        // Empty when no pictures were picked; for example, one uploaded picture gives a single URL
        // with no separator.
        modelBean.setImage(imgurl.toString());
        // Reads the uid of the logged-in user from UserBeanContext.
        modelBean.setCreateUser(UserBeanContext.get().getUid() + "");
        model.setModel(modelBean);
        XutilsHttp.getInstance().upLoadJsonModelToken(SendQAActivity.this, GsonUtil.get().toJson(model), MConstans.PUT_QA, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                // On success the activity closes; on a server-side failure StringUtil shows the
                // message and the form stays open for another try.
                if (StringUtil.isOk(SendQAActivity.this, result, "")) {
                    try {
                        Toast.show(SendQAActivity.this, "内容已提交", Toast.LENGTH_LONG);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    StringUtil.failToast(result, SendQAActivity.this);
                btn_ok.setEnabled(true);
            }

            @Override
            public void onFail(String result) {
                btn_ok.setEnabled(true);
            }
        });
    }

    /**
     * Sends every file in drrFile in one multipart POST under the repeated field "fileinput". On
     * success it reads the returned URLs, then calls toSubmit.
     */
    public void toPostImg() {
        btn_ok.setEnabled(false);
        // A fresh buffer keeps URLs from an earlier failed attempt out of this submission.
        imgurl = new StringBuffer();
        ProgressDialogUtil.showProgress(SendQAActivity.this, 0);
        RequestParams params = new RequestParams(MConstans.UPLOAD_IMG);// 请求地址
        params.setMultipart(true);
        for (int i = 0; i < drrFile.size(); i++) {
            params.addBodyParameter("fileinput", drrFile.get(i));
        }

        //用户名
        String username = UserBeanContext.get() == null ? "" : UserBeanContext.get().getUser_name();

        //用户昵称
        String nickName = UserBeanContext.get() == null ? "" : UserBeanContext.get().getNick_name();
        // The Authorization header is built by AppAuthorization from the user name and nickname,
        // each blank when nobody is logged in.
        params.setHeader("Authorization", AppAuthorization.getAppAuthorization().base64Auth(username, nickName));//添加Authorization认证请求头
        x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ProgressDialogUtil.dismissProgress(SendQAActivity.this);
                        if (StringUtil.isOk(SendQAActivity.this, result, "")) {
                            try {
                                // Expects {"result":[{"Url":...},...]}. Two entries "a" and "b"
                                // give imgurl "a|b", with no "|" after the last one.
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray array = jsonObject.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    imgurl.append(object.getString("Url"));
                                    if (i != array.length() - 1) {
                                        imgurl.append("|");
                                    }
                                }
                                // If parsing throws, the question is not posted, and onFinished
                                // re-enables the button only when no URL was appended.
                                toSubmit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            btn_ok.setEnabled(true);
                            StringUtil.failToast(result, SendQAActivity.this);
                        }
                        Log.i("lc", result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The progress dialog is dismissed before the error toast so the message
                        // isn't hidden behind it.
                        ProgressDialogUtil.dismissProgress(SendQAActivity.this);
                        btn_ok.setEnabled(true);
                        Toast.show(SendQAActivity.this, "服务器错误", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        btn_ok.setEnabled(true);
                    }

                    // xUtils calls this last after success, error or cancel. Once the URLs are
                    // read the form is being posted, and toSubmit re-enables the button.
                    @Override
                    public void onFinished() {
                        if (imgurl.length() == 0)
                            btn_ok.setEnabled(true);
                    }
                }
        );
    }

    /**
     * Posts action "GetList" to the expert endpoint and parses its "result" array into ZJBean
     * objects. Each one becomes one sheet item, in server order.
     */
    private void toGetZJ() {
        GQModel model = new GQModel();
        model.setAction("GetList");
        XutilsHttp.getInstance().upLoadJsonModelToken(SendQAActivity.this, GsonUtil.get().toJson(model), MConstans.GET_ZJ, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (StringUtil.isOk(SendQAActivity.this, result, "")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        Type type = new TypeToken<List<ZJBean>>() {
                        }.getType();
                        final List<ZJBean> tempList = GsonUtil.get().fromJson(object.getJSONArray("result").toString(), type);
                        // A new dialog is built on every fetch, replacing any earlier one in
                        // sheetDialog.
                        sheetDialog = new ActionSheetDialog(SendQAActivity.this);
                        sheetDialog.builder().setTitle("请选择").setCancelable(true)
                                .setCanceledOnTouchOutside(false);
                        for (int i = 0; i < tempList.size(); i++) {
                            // The index is copied into a final local so each click listener keeps
                            // its own entry.
                            final int finalI = i;
                            sheetDialog.addSheetItem(tempList.get(i).getName(), ActionSheetDialog
                                    .SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    try {
                                        // Selecting an entry shows its name and stores its id as
                                        // eid. The id is turned into a string by appending "".
                                        et_yxsj.setText(tempList.get(finalI).getName());
                                        eid = tempList.get(finalI).getId() + "";

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        sheetDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    StringUtil.failToast(result, SendQAActivity.this);
            }

            // A failed fetch leaves eid and the field unchanged, and shows no message.
            @Override
            public void onFail(String result) {

            }
        });
    }

    /**
     * Grid adapter for the picked pictures plus one trailing add cell. Positions below drr.size()
     * show a picture, and the position equal to drr.size() is the add cell.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater listContainer;// 视图容器
        private boolean shape;
        private int selectedPosition = -1;// 选中的位置

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public MyAdapter(Context context) {
            // 创建视图容器并设置上下文
            listContainer = LayoutInflater.from(context);
        }

        /**
         * With the cap at 1: an empty drr gives 1 cell (the add cell); one picked picture gives 1
         * cell (that picture), so the add cell is gone.
         */
        @Override
        public int getCount() {
            // 未选满时多出一格用于添加图片
            if (drr.size() < DISPLAY_IMG_NUMBER) {
                return drr.size() + 1;
            } else {
                return drr.size();
            }
        }

        /**
         * Returns null; getView reads drr directly by position instead.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * GridView Item设置
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                holder = new ViewHolder();
                // 获取item布局文件的视图
                convertView = listContainer.inflate(R.layout.item_published_grida, null);

                // 获取控件对象
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);

                // 设置控件集到convertView
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Views are reused, so the click listener is set again on every bind to match the
            // cell's current role.
            if (position == drr.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(SendQAActivity.this.getResources(), R.mipmap.release_add));
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is checked again at click time because drr may have been
                        // replaced since the cell was bound.
                        if (position == drr.size()) {
                            // The picker is opened only when external storage reports
                            // MEDIA_MOUNTED; otherwise a short toast is shown.
                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                initPermission(permission);
                            } else {
                                android.widget.Toast.makeText(MyApplication.getInstance(), "sdcard错误", android.widget.Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
                // The add cell is hidden once DISPLAY_IMG_NUMBER images are picked.
                if (position == DISPLAY_IMG_NUMBER) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Glide loads local paths and http URLs alike, so both kinds show in the same way.
                Glide.with(SendQAActivity.this).load(drr.get(position)).into(holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a full-screen preview of all picked pictures, starting at the
                        // tapped one.
                        PhotoPicker.preview()
                                .paths(drr)//图片路径集合
                                .currentItem(position)//当前要显示图片的position
                                .start(SendQAActivity.this);
                    }
                });
            }
            return convertView;
        }


        public class ViewHolder {
            public ImageView image;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10086 must match the request code used in startRequestPermission.
        switch (requestCode) {
            case 10086:
                // The picker opens only when every permission that was requested is granted.
                // Otherwise nothing happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
                    // Counts granted results and compares them with permissionList. For example,
                    // if only storage was missing, permissionList has size 1, and one granted
                    // result opens the picker.
                    int succNum = 0;//用来统计返回授权成功的权限个数
                    for (int i = 0; i < grantResults.length; i++) {
                        //如果是权限请求成功
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            succNum = succNum + 1;
                    }
                    //如果请求的权限全部授权成功
                    if (succNum == permissionList.size()){
                        openPicker();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds permissionList on each tap with only the permissions not yet granted. It either
     * asks for them or opens the picker at once.
     */
    public void initPermission(String[] permission) {
        // Below Android M permissions are granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList = new ArrayList<>();
            for (int i = 0; i < permission.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permission[i]) != PackageManager
                        .PERMISSION_GRANTED) {
                    permissionList.add(permission[i]);
                }
            }

            //避免重复申请，如果permissionList中有数据说明有权限没有申请，需要申请则弹框申请权限，如果没有申请则该权限已经被授权完毕，执行成功之后逻辑
            if (!permissionList.isEmpty()){//如果集合为空，表示全部已授权了
                startRequestPermission(permissionList);
            } else {
                // Everything is already granted, so the picker opens directly.
                openPicker();
            }
        } else { // 6.0以下安装时已授权
            openPicker();
        }
    }

    // Four columns with a camera cell; drr is passed as selectedPaths, so the current selection
    // starts preselected and the DISPLAY_IMG_NUMBER cap counts existing images too.
    private void openPicker() {
        PhotoPicker.load().gridColumns(4).showCamera(true).multi().maxPickSize(DISPLAY_IMG_NUMBER).selectedPaths(drr).start(this);
    }

    /**
     * The request code passed here is the one onRequestPermissionsResult handles; the result
     * arrives asynchronously, and the picker opens from there.
     */
    private void startRequestPermission(List<String> needPermission) {
        if (!needPermission.isEmpty()) {
            ActivityCompat.requestPermissions(this, needPermission
                    .toArray(new String[needPermission.size()]), 10086);
        }
    }
}
