/*
 * Activity form that publishes a new supply or demand listing, or edits one passed in as a
 * MyGongQiuBean under the "bean" extra. The "type" extra decides which rows are shown; a bean, if
 * present, fills the fields and switches submission to "edit". Pressing OK validates the inputs
 * and then calls compFile, which compresses local images and either posts them through toPostImg
 * or goes straight to toSubmit once every image already has a URL. toSubmit sends a JSON GQModel
 * with images joined by "|" in imgurl. The image list drr is shared by the grid adapter, the
 * picker and the upload code; picking goes initPermission, then onRequestPermissionsResult, then
 * openPicker, and the result comes back in onActivityResult.
 */
package com.app.cx.mihoutao.activities;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.dagger.photopicker.PhotoPicker;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.application.MyApplication;
import com.app.cx.mihoutao.base.BaseActivity;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.MyGongQiuBean;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.model.GQModel;
import com.app.cx.mihoutao.utils.CustomDatePicker;
import com.app.cx.mihoutao.utils.DateUtils;
import com.app.cx.mihoutao.utils.GlideUtils;
import com.app.cx.mihoutao.utils.GsonUtil;
import com.app.cx.mihoutao.utils.ProgressDialogUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.Toast;
import com.app.cx.mihoutao.utils.XutilsHttp;
import com.app.cx.mihoutao.view.ActionSheetDialog;
import com.app.cx.mihoutao.view.NoScrollGridView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//发布供应的页面
@ContentView(R.layout.ac_addgongying_layout)
public class AddGongYingActivity extends BaseActivity {
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;
    @ViewInject(R.id.iv_right_buttonImg)
    private ImageView iv_right_buttonImg;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.et_dq)
    TextView et_dq;
    /**
     * Holds the date chosen in toBZRQ or loaded from the bean; submission requires it and sends
     * its displayed text as validityTime.
     */
    @ViewInject(R.id.et_tel) //报质日期
    TextView et_tel;
    /**
     * Sent as the contact tel and must be non-blank before submission.
     */
    @ViewInject(R.id.et_scdk) //联系渠道
    EditText et_scdk;
    @ViewInject(R.id.et_yb)  //联系人
    EditText et_yb;
    @ViewInject(R.id.ll_img)
    LinearLayout ll_img;
    @ViewInject(R.id.et_xxdz)
    EditText et_xxdz;
    @ViewInject(R.id.et_jiage)
    EditText et_jiage;
    @ViewInject(R.id.et_kuming)
    EditText et_kuming;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.et_gsbz)
    TextView et_gsbz;
    @ViewInject(R.id.et_spl)
    EditText et_spl;
    @ViewInject(R.id.et_gszl)
    TextView et_gszl;
    @ViewInject(R.id.et_cl)
    EditText et_cl;
    @ViewInject(R.id.btn_ok)
    Button btn_ok;
    @ViewInject(R.id.rl_cl)
    RelativeLayout rl_cl;
    @ViewInject(R.id.rl_companyname)
    RelativeLayout rl_companyname;
    @ViewInject(R.id.rl_jg)
    RelativeLayout rl_jg;
    @ViewInject(R.id.rl_gsbz)
    RelativeLayout rl_gsbz;
    @ViewInject(R.id.rl_gszl)
    RelativeLayout rl_gszl;
    @ViewInject(R.id.rl_spl)
    RelativeLayout rl_spl;
    @ViewInject(R.id.noScrollgridview)
    private NoScrollGridView gridview;
    /**
     * 最多选择图片的个数
     */
    private final int DISPLAY_IMG_NUMBER = 5;
    /**
     * Ordered image entries, each either a local file path or a string starting with "http"; the
     * adapter, picker, compression and upload all read this list, and picker results replace it.
     */
    private ArrayList<String> drr = new ArrayList<>();
    /**
     * Compressed copies of the local entries in drr, rebuilt by compFile before each upload.
     */
    private ArrayList<File> drrFile = new ArrayList<File>();
    MyAdapter adapter;
    @ViewInject(R.id.et_companyname)
    EditText et_companyname;
    String title = "";
    ActionSheetDialog sheetDialog;
    String tid;
    /**
     * Non-null only when editing an existing listing; it switches the action to "edit" and enables
     * the audit-status check in toSubmit.
     */
    MyGongQiuBean zbean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        title = getIntent().getStringExtra("title");
        zbean = (MyGongQiuBean) getIntent().getSerializableExtra("bean");
        tv_text_title.setText(title);
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        iv_right_buttonImg.setVisibility(View.GONE);
        // Runs before initValue, so any area values that initValue writes into MainActivity's
        // static fields are written after this call.
        MainActivity.clearArea();
        tradeType = getIntent().getIntExtra("type",1);
        // Visibility is chosen from the intent's type (default 1); type 1 shows the image block
        // and hides the company row, and any other value hides images and the output, standard,
        // quality, marketability and price rows.
        if (tradeType==1){
            ll_img.setVisibility(View.VISIBLE);
            rl_companyname.setVisibility(View.GONE);
        }else {
            ll_img.setVisibility(View.GONE);
            rl_cl.setVisibility(View.GONE);
            rl_spl.setVisibility(View.GONE);
            rl_gsbz.setVisibility(View.GONE);
            rl_gszl.setVisibility(View.GONE);
            rl_jg.setVisibility(View.GONE);
        }
        // initValue runs after the visibility choice above, so the bean's type changes tradeType
        // for validation and submission but not which rows are visible.
        if(zbean!=null){
            initValue();
        }
        gridviewInit();
    }

    /*
* 初始化值
* */
    private void initValue() {
        // OK is shown only for a listing with audit status 0 that is not overdue; every other
        // state makes the form view-only.
        if (zbean.getAuditStatus()==0&&!zbean.isOverdue()){
            btn_ok.setVisibility(View.VISIBLE);
        }else {
            btn_ok.setVisibility(View.GONE);
        }
        et_kuming.setText(zbean.getTitle());
        // tid is only set on this edit path, so a new listing submits a null tid.
        tid=zbean.getId()+"";
        tradeType = zbean.getType();
        et_yb.setText(zbean.getName());
        et_scdk.setText(zbean.getTel());
        // The area is kept in MainActivity's static fields rather than here; onResume shows
        // AREANAME and toSubmit sends CODE and PATH, so these writes feed both.
        MainActivity.CODE = zbean.getAreaCode();
        MainActivity.AREANAME = zbean.getAreaName();
        MainActivity.PATH = zbean.getAreaPath();
        et_xxdz.setText(zbean.getAddress());
        et_jiage.setText(zbean.getPrice()+"");
        et_content.setText(zbean.getContent());
        et_cl.setText(zbean.getOutput());
        et_gsbz.setText(zbean.getQualityStandard());
        et_gszl.setText(zbean.getLeavel());
        et_spl.setText(zbean.getProductsMarketability());
        et_tel.setText(DateUtils.dataFormat(zbean.getValidityTime()));
        if (!StringUtil.isEmpty(zbean.getImage())){
            // split takes a regex, so the pipe must be escaped; "a|b" gives ["a","b"], while an
            // unescaped "|" would split between every character.
            String []ss = zbean.getImage().split("\\|");
            for (String s:ss){
                // Stored entries are added as they are; compFile later treats any entry starting
                // with "http" as already uploaded.
                drr.add(s);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so an area set in MainActivity.AREANAME while another screen
        // was on top appears when this one returns.
        et_dq.setText(MainActivity.AREANAME);
    }

    @Event(R.id.et_dq) //选择地区
    private void toDQ(View view) {
        // No result is awaited; the chosen area reaches this form through MainActivity's static
        // fields and onResume.
        startActivity(new Intent(this, SetCityActivity.class));
    }

    @Event({R.id.et_gsbz,R.id.et_gszl}) //公司标准
    private void toGSBZ(final View view) {
        final ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder().setTitle("请选择").setCancelable(true).setCanceledOnTouchOutside(false);
        // The same handler serves both rows; the clicked view's id picks which options are added,
        // and each choice writes both the TextView and the matching string field.
        switch (view.getId()){
            case R.id.et_gsbz:
                dialog.addSheetItem("标准1", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                et_gsbz.setText("标准1");
                                gsbz="标准1";
                            }
                        });
                dialog.addSheetItem("标准2", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                et_gsbz.setText("标准2");
                                gsbz="标准2";
                            }
                        });
                dialog.addSheetItem("标准3", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                et_gsbz.setText("标准3");
                                gsbz="标准3";
                            }
                        });
                break;
            case R.id.et_gszl:
                dialog.addSheetItem("优", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                et_gszl.setText("优");
                                gszl="优";
                            }
                        });
                dialog.addSheetItem("良", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                et_gszl.setText("良");
                                gszl="良";
                            }
                        });
                dialog.addSheetItem("合格", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                et_gszl.setText("合格");
                                gszl="合格";
                            }
                        });
                dialog.addSheetItem("不合格", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                et_gszl.setText("不合格");
                                gszl="不合格";
                            }
                        });
                break;
        }
        dialog.show();
    }

    /**
     * Filled only by the sheet-item callbacks above; submission reads the TextViews' text instead.
     */
    String gsbz="";
    String gszl="";

    @Event({R.id.et_tel})  //报质时间
    private void toBZRQ(View view) {
        //确定当前时间
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        CustomDatePicker datePicker = new CustomDatePicker(AddGongYingActivity.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker's text is reformatted by DateUtils.dataFormat2 before display, and
                // that displayed form is what toSubmit sends.
                et_tel.setText(DateUtils.dataFormat2(time));
            }
        }, "1949-01-01 00:00", "2049-01-01 00:00");
        datePicker.showSpecificTime(false);
        datePicker.setIsLoop(false);
        datePicker.show(now.split(" ")[0]);
    }
    @Event(R.id.iv_left_buttonimg)  //返回键
    private void toFinish(View view){
        finish();
    }
    int tradeType = 1;//1供 2求
    @Event(R.id.btn_ok)  //确定发布
    private void toSubmit(View view) {
        //没通过的可以发送
        if (zbean!=null&&zbean.getAuditStatus()==1){
            Toast.show(this,"已审核通过,不能编辑",Toast.LENGTH_LONG);
            return;
        }
        // The three-image minimum applies only when tradeType is 1; other types may be submitted
        // with no images.
        if (tradeType==1&&drr.size()<3){
            Toast.show(this,"至少上传3张图片",Toast.LENGTH_LONG);
            return;
        }
        // Checks run in order and stop at the first failure with a toast, so only one problem is
        // reported per press.
        if (StringUtil.isEmpty(et_kuming.getText().toString().trim())){
            Toast.show(this,"标题不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (StringUtil.isEmpty(et_tel.getText().toString().trim())){
            Toast.show(this,"截止日期不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (StringUtil.isEmpty(et_yb.getText().toString().trim())){
            Toast.show(this,"联系人不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (StringUtil.isEmpty(et_scdk.getText().toString().trim())){
            Toast.show(this,"联系方式不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (StringUtil.isEmpty(et_xxdz.getText().toString().trim())){
            Toast.show(this,"地址不能为空",Toast.LENGTH_LONG);
            return;
        }
        // Reached only after every check passes; compFile decides between uploading images and
        // submitting directly.
        compFile();
    }

    private void compFile() {
        if(drr.size()>0){
            // drrFile is reused between presses, so it is cleared first to avoid sending files
            // from an earlier attempt again.
            drrFile.clear();
            boolean allOnline = true;
            for (int i=0;i<drr.size();i++){
                if (!drr.get(i).startsWith("http")){
                    File newFile = Compressor.getDefault(this).compressToFile(new File(drr.get(i)));
                    drrFile.add(newFile);
                    Log.d("Compressor", "Compressed image save in " + newFile.getPath());
                    allOnline = false;
                }
            }
            if (allOnline){
                imgurl = new StringBuffer();
                for (int j=0;j<drr.size();j++) {
                    if (drr.get(j).startsWith("http")) {
                        imgurl.append(drr.get(j));
                        // In the all-online branch every entry matches, so the separator goes
                        // between entries with none after the last.
                        if (j != drr.size() - 1) {
                            imgurl.append("|");
                        }
                    }
                }
                toSubmit();
            }else {
                toPostImg();//提交图片
            }
        }else {
            // With no images, imgurl keeps whatever it already holds, which is an empty buffer
            // unless an earlier attempt filled it.
            toSubmit();
        }
    }

    private void toSubmit() {
        GQModel gqModel = new GQModel();
        GQModel.ModelBean modelBean = gqModel.new ModelBean();
        // A present bean means edit, so its id is sent; otherwise the action is "add" and no id is
        // set.
        if (zbean!=null){
            gqModel.setAction("edit");
            modelBean.setId(zbean.getId()+"");
        }else {
            gqModel.setAction("add");
        }
        modelBean.setTitle(et_kuming.getText().toString());
        modelBean.setTid(tid);
        modelBean.setType(tradeType+"");
        modelBean.setPrice(et_jiage.getText().toString());
        modelBean.setName(et_yb.getText().toString());
        modelBean.setTel(et_scdk.getText().toString());
        modelBean.setAreaCode(MainActivity.CODE);
        modelBean.setAreaPath(MainActivity.PATH);
        modelBean.setAddress(et_xxdz.getText().toString());
        // imgurl must already be built by compFile or toPostImg, since this method only reads it.
        modelBean.setImage(imgurl.toString());
        modelBean.setContent(et_content.getText().toString());
        modelBean.setValidityTime(et_tel.getText().toString() );
        modelBean.setOutput(et_cl.getText().toString() );
        modelBean.setQualityStandard(et_gsbz.getText().toString() );
        modelBean.setProductsMarketability(et_spl.getText().toString() );
        modelBean.setLeavel(et_gszl.getText().toString() );
        // The creator is the uid from UserBeanContext.get(), so a user context must exist when
        // submitting.
        modelBean.setCreateUser(UserBeanContext.get().getUid()+"");
        gqModel.setModel(modelBean);
        // The model is serialized with GsonUtil and posted to MConstans.MY_GQ through XutilsHttp's
        // token upload.
        XutilsHttp.getInstance().upLoadJsonModelToken(this, GsonUtil.get().toJson(gqModel), MConstans.MY_GQ, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                // On a response accepted by StringUtil.isOk the screen confirms and closes;
                // otherwise StringUtil.failToast reports the response.
                if(StringUtil.isOk(AddGongYingActivity.this,result,"")){
                    try {
                        Toast.show(AddGongYingActivity.this,"已提交",Toast.LENGTH_LONG);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    StringUtil.failToast(result,AddGongYingActivity.this);
                }
            }

            @Override
            public void onFail(String result) {

            }
        });
    }
    /**
     * Rebuilt by compFile in the all-online case and by toPostImg after an upload; toSubmit reads
     * it.
     */
    StringBuffer imgurl = new StringBuffer(); //图片地址,以|分隔

    public void toPostImg() {
        // Reset so a repeated upload does not append URLs to the ones from a previous attempt.
        imgurl = new StringBuffer();

        // The progress dialog is dismissed in both onSuccess and onError.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstans.UPLOAD_IMG);
        params.setMultipart(true);
        for (int i = 0; i < drrFile.size(); i++) {
            // Every compressed file goes under the same multipart field name "fileinput", one part
            // per file in drrFile order.
            params.addBodyParameter("fileinput", drrFile.get(i));
        }
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(AddGongYingActivity.this);
                // The response is expected to hold a "result" array whose objects carry the
                // uploaded address under "Url".
                if (StringUtil.isOk(AddGongYingActivity.this, result, "")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Already uploaded "http" entries are appended before the URLs returned by
                        // the upload, so the final order can differ from drr. For example,
                        // ["http…a", "/sd/b.jpg"] gives "http…a|" and then the returned URL, and
                        // ["/sd/b.jpg", "http…a"] gives the same.
                        for (int j=0;j<drr.size();j++) {
                            if (drr.get(j).startsWith("http")) {
                                imgurl.append(drr.get(j));
                                // Each already-uploaded entry is followed by "|" only when the
                                // upload returned at least one URL; two such entries and one
                                // returned URL give "h1|h2|u1".
                                if (jsonArray.length() > 0) {
                                    imgurl.append("|");
                                }
                            }
                        }
                        // Returned URLs are joined with "|" between them and none after the last,
                        // so ["u1","u2"] adds "u1|u2".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            imgurl.append(json.getString("Url"));
                            if (i != jsonArray.length() - 1) {
                                imgurl.append("|");
                            }
                        }
                        // Submission happens only after the whole URL string is built; a parsing
                        // exception is caught below and toSubmit is not reached.
                        toSubmit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(result, AddGongYingActivity.this);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failure only closes the progress dialog and shows a toast;
                // nothing is submitted.
                ProgressDialogUtil.dismissProgress(AddGongYingActivity.this);
                Toast.show(AddGongYingActivity.this, "服务器错误", Toast.LENGTH_SHORT);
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
     * 初始化gridview
     */
    public void gridviewInit() {
        // The adapter reads drr directly on each call, so replacing drr and setting the adapter
        // again redraws the grid with the new list.
        adapter = new MyAdapter(this);
        gridview.setAdapter(adapter);
    }

    /**
     * Grid adapter over drr that shows one cell per image plus an add cell while below
     * DISPLAY_IMG_NUMBER.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private boolean shape;

        private int selectedPosition = -1;// 选中的位置

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public MyAdapter(Context context) {
            this.listContainer = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // While fewer than DISPLAY_IMG_NUMBER images are chosen, one extra cell is added for the add
            // button. For example, 3 images give 4 cells, with the add button at position 3. At
            // DISPLAY_IMG_NUMBER images there is no add cell.
            if (drr.size() < DISPLAY_IMG_NUMBER) {
                return drr.size() + 1;
            } else {
                return drr.size();
            }
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (contentView == null) {
                // Views are recycled through a ViewHolder kept in the view's tag, so inflating and
                // finding the ImageView happen only once per new cell.
                viewHolder = new ViewHolder();
                contentView = listContainer.inflate(
                        R.layout.item_published_grida, null);
                viewHolder.image = (ImageView) contentView
                        .findViewById(R.id.item_grida_image);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // The cell right after the last image is the add button; with 3 images it is position
            // 3.
            if (position == drr.size()) {
                viewHolder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.release_add));
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == drr.size()) {
                            // The picker is opened only when external storage is mounted;
                            // otherwise a toast shows and nothing else happens.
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
                if (position == DISPLAY_IMG_NUMBER) {
                    viewHolder.image.setVisibility(View.GONE);
                }
            } else {
                // Each image cell loads its drr entry, whether a local path or a URL, through
                // GlideUtils.
                GlideUtils.loadImage(AddGongYingActivity.this,viewHolder.image,drr.get(position));

                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an image opens a preview of the whole list starting at that
                        // image.
                        PhotoPicker.preview()
                                .paths(drr)
                                .currentItem(position)
                                .start(AddGongYingActivity.this);
                    }
                });
            }
            return contentView;
        }

        public class ViewHolder {

            public ImageView image;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In both branches drr is replaced by the returned list rather than appended to, so the
        // returned list becomes the full current selection.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                drr = data.getStringArrayListExtra("select_result");
                gridview.setAdapter(adapter);

            }
        } else if (requestCode == 216) {
            if (resultCode == RESULT_OK) {
                drr = data.getStringArrayListExtra("photo_picker_paths");
                gridview.setAdapter(adapter);
            }
        }
    }

    /**
     * Both permissions must be granted before the picker opens, since it can use the camera and
     * storage.
     */
    String[] permission = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by initPermission to the permissions still missing; onRequestPermissionsResult compares
     * its size with the granted count, so initPermission must run first.
     */
    List<String> permissionList;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10086:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Counts the granted entries in the result; the picker opens only when the
                    // count equals the number requested, so with CAMERA denied and storage granted
                    // the count is 1 of 2 and nothing opens.
                    int granted = 0;
                    if (grantResults.length > 0) {
                        for (int j = 0; j < grantResults.length; j++) {
                            if (grantResults[j] == PackageManager.PERMISSION_GRANTED) {
                                granted++;
                            }
                        }
                        if (granted == permissionList.size()) {//全部允许
                            openPicker();
                        }
                    }
                }
                break;
        }
    }

    public void initPermission(String[] permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only permissions not yet granted are collected, so a user who granted one earlier is
            // asked only for the other.
            permissionList = new ArrayList<String>();
            for (int k = 0; k < permission.length; k++) {
                if (ContextCompat.checkSelfPermission(this, permission[k])
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission[k]);
                }
            }
            // With everything already granted the picker opens at once and no request is made.
            if (!permissionList.isEmpty()) {  // 需要去申请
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

    private void startRequestPermission(List<String> permissionList) {
        if (!permissionList.isEmpty()) {
            // The request uses code 10086, which onRequestPermissionsResult matches to open the
            // picker.
            ActivityCompat.requestPermissions(this,
                    permissionList.toArray(
                            new String[permissionList.size()]), 10086);
        }
    }
}
