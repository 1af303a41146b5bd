/*
 * Validates a form, uploads any picked images, then passes control to the private toSubmit() step.
 * Tapping the OK button runs toSubmit(View), which stops at the first empty required field. If
 * images are present, it compresses each local path into drrFile and calls toPostImg. toPostImg
 * posts the files as multipart and joins remote and returned URLs into imgurl before calling
 * toSubmit(). drr is the list of picked paths shared by the upload, the grid adapter and the
 * picker. The adapter's add cell runs initPermission, which opens the picker directly or only
 * after camera and storage permissions are granted.
 */
package com.app.cx.mihoutao.activities;

import android.Manifest;
import android.content.Context;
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
import com.app.cx.mihoutao.utils.GlideUtils;
import com.app.cx.mihoutao.utils.ProgressDialogUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.Toast;
import com.app.cx.mihoutao.view.ActionSheetDialog;

import id.zelory.compressor.Compressor;

import java.io.File;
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

@ContentView(R.layout.ac_addqiugou_layout)
public class AddQiuGouActivity extends BaseActivity {


    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;
    @ViewInject(R.id.iv_right_buttonImg)
    private ImageView iv_right_buttonImg;

    @ViewInject(R.id.et_kuming)
    EditText et_kuming;
    @ViewInject(R.id.et_kurong)
    TextView et_kurong;
    @ViewInject(R.id.et_jiage)
    EditText et_jiage;
    @ViewInject(R.id.et_dq)
    TextView et_dq;
    @ViewInject(R.id.et_xxdz)
    EditText et_xxdz;
    @ViewInject(R.id.et_tel)
    TextView et_tel;
    @ViewInject(R.id.et_yb)
    EditText et_yb;
    @ViewInject(R.id.et_scdk)
    EditText et_scdk;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.ll_img)
    LinearLayout ll_img;
    @ViewInject(R.id.btn_ok)
    Button btn_ok;
    String tid;

    /**
     * Maximum number of images; it bounds both the grid's add cell in getCount and maxPickSize in
     * openPicker.
     */
    private final int DISPLAY_IMG_NUMBER = 1;
    /**
     * Picked images as strings: entries starting with "http" are already remote, and all others
     * are treated as local file paths.
     */
    private ArrayList<String> drr = new ArrayList<>();
    /**
     * Compressed copies of the local entries of drr, cleared and rebuilt on each submit so a retry
     * does not upload files twice.
     */
    private ArrayList<File> drrFile = new ArrayList<>();
    String type = "1";
    MyAdapter adapter;
    ActionSheetDialog sheetDialog;
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        title = getIntent().getStringExtra("title");
        tv_text_title.setText(title);
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        iv_right_buttonImg.setVisibility(View.GONE);
        // The "type" extra is read into tradeType, defaulting to 1 when the intent does not carry
        // it.
        tradeType = getIntent().getIntExtra("type", 1);
    }

    @Event(value = {R.id.iv_left_buttonimg})
    private void toFinish(View v) {
        finish();
    }


    @Event(value = {R.id.btn_ok})
    private void toSubmit(View v) {

        // Checks run in a fixed order and only the first empty field is reported, so the user
        // fixes one field per tap.
        if (StringUtil.isEmpty(et_kuming.getText().toString().trim())) {
            Toast.show(this, "标题不能为空", Toast.LENGTH_LONG);
        } else if (StringUtil.isEmpty(et_kurong.getText().toString().trim())) {
            Toast.show(this, "分类不能为空", Toast.LENGTH_LONG);

        } else if (StringUtil.isEmpty(et_tel.getText().toString().trim())) {
            Toast.show(this, "截止日期不能为空", Toast.LENGTH_LONG);

        } else if (StringUtil.isEmpty(et_yb.getText().toString().trim())) {
            Toast.show(this, "联系人不能为空", Toast.LENGTH_LONG);

        } else if (StringUtil.isEmpty(et_scdk.getText().toString().trim())) {
            Toast.show(this, "联系方式不能为空", Toast.LENGTH_LONG);

        } else if (StringUtil.isEmpty(et_xxdz.getText().toString().trim())) {
            Toast.show(this, "地址不能为空", Toast.LENGTH_LONG);

        } else if (drr.size() > 0) {
            drrFile.clear();
            for (int i = 0; i < drr.size(); i++) {
                // Remote entries are skipped because they need no upload; toPostImg adds them to
                // imgurl from drr directly.
                if (!drr.get(i).startsWith("http")) {
                    File newFile = Compressor.getDefault(this).compressToFile(new File(drr.get(i)));
                    drrFile.add(newFile);

                    Log.d("Compressor", "Compressed image save in " + newFile.getPath());

                }
            }

            // toPostImg is called even when every entry is remote, in which case the request
            // carries no file parts.
            toPostImg();

        } else {
            toSubmit();
        }


    }

    public void toPostImg() {
        // A fresh buffer per upload keeps URLs from an earlier attempt out of the joined result.
        imgurl = new StringBuffer();
        // The progress dialog is closed in onSuccess and onError.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstans.UPLOAD_IMG);
        params.setMultipart(true);
        for (int i = 0; i < drrFile.size(); i++) {
            // Every file goes under the same part name "fileinput"; the server's "result" array is
            // read back in that order.
            params.addBodyParameter("fileinput", drrFile.get(i));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(AddQiuGouActivity.this);
                // When StringUtil.isOk rejects the response, failToast reports it and no submit
                // happens.
                if (StringUtil.isOk(AddQiuGouActivity.this, result, "")) {

                    try {
                        JSONArray jsonArray = new JSONObject(result).getJSONArray("result");
                        for (int i = 0; i < drr.size(); i++) {

                            if (drr.get(i).startsWith("http")) {
                                imgurl.append(drr.get(i));

                                if (i != drr.size() - 1) {
                                    imgurl.append("|");
                                }

                            }
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {

                            if (i == 0) {
                                if (!StringUtil.isEmpty(imgurl.toString()))
                                    imgurl.append("|");
                            }
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            imgurl.append(jsonObject.getString("Url"));


                            if (i != jsonArray.length() - 1) {
                                imgurl.append("|");
                            }

                        }


                        toSubmit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }else{
                    StringUtil.failToast(result, AddQiuGouActivity.this);
                }
                // Logged after both the accepted and rejected branches.
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // On a network error the dialog is closed, the error is shown and nothing is
                // submitted.
                ProgressDialogUtil.dismissProgress(AddQiuGouActivity.this);
                Toast.show(AddQiuGouActivity.this, "服务器错误", Toast.LENGTH_SHORT);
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
     * 上传图片
     */
    StringBuffer imgurl = new StringBuffer();
    /**
     * Set in onCreate from the intent's "type" extra.
     */
    int tradeType = 1;

    /**
     * Called directly after validation when drr is empty, or after a successful upload with imgurl
     * holding the "|"-joined image URLs.
     */
    private void toSubmit() {

    }


    /**
     * Permissions initPermission checks before the picker may open.
     */
    String[] permission = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Only the permissions still missing at the last initPermission call;
     * onRequestPermissionsResult compares its grant count against this list's size.
     */
    List<String> permissionList;


    class MyAdapter extends BaseAdapter {
        private LayoutInflater listContainer;           //视图容器
        private boolean shape;                          //显示类型标记
        private int selectedPosition = -1;  // 选中的位置

        public MyAdapter(Context context) {
            this.listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }


        @Override
        public int getCount() {
            // Example with DISPLAY_IMG_NUMBER = 1: an empty drr gives one cell, the add cell,
            // while one picked image gives one cell and no add cell.
            if (drr.size() < DISPLAY_IMG_NUMBER)
                return drr.size() + 1;
            return drr.size();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = listContainer.inflate(R.layout.item_published_grida, null);
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell right after the last image is the add cell, since getCount adds one only
            // while below the cap.
            if (position == drr.size()) {

                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.release_add));
                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // position is captured when the row is bound, so it is compared again with
                        // the current drr size when tapped.
                        if (position == drr.size()) {
                            if (Environment.MEDIA_MOUNTED.equals(Environment
                                    .getExternalStorageState())) {
                                initPermission(permission);
                            } else {
                                android.widget.Toast.makeText(MyApplication.getInstance(),
                                        "sdcard错误", android.widget.Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // The add cell is hidden once DISPLAY_IMG_NUMBER images are picked.
                if (position == DISPLAY_IMG_NUMBER) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {

                // Entries not starting with "http" are prefixed with MConstans.SERVER_IP before
                // loading.
                GlideUtils.loadImage(AddQiuGouActivity.this, holder.image, drr.get(position).startsWith("http") ? drr.get(position) : MConstans.SERVER_IP + drr.get(position));
                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opens a preview over all of drr, starting at the tapped image.
                        PhotoPicker.preview()
                                .paths(drr)
                                .currentItem(position)
                                .start(AddQiuGouActivity.this);
                    }
                });
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }

    private void startRequestPermission(List<String> permissionList) {
        // Nothing is requested for an empty list; initPermission opens the picker itself in that
        // case.
        if (!permissionList.isEmpty())
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 10086);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int granted = 0;
        // Request code 10086 matches startRequestPermission. An empty grantResults array, which
        // Android returns when the request is interrupted, opens nothing.
        if (requestCode == 10086 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted++;
                }
            }
            // The picker opens only if every requested permission was granted. Example: camera
            // already granted and storage requested alone gives a list size of 1, so one grant
            // opens it.
            if (granted == permissionList.size()) {
                openPicker();
            }
        }

    }

    public void initPermission(String[] permission) {
        // Below API 23 permissions are granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList = new ArrayList<>();
            for (int i = 0; i < permission.length; i++) {
                // Already-granted permissions are left out, so the dialog asks only for what is
                // missing.
                if (ContextCompat.checkSelfPermission(AddQiuGouActivity.this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission[i]);
                }
            }

            if (!permissionList.isEmpty()) {
                startRequestPermission(permissionList);
            } else {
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
}
