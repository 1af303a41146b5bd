/*
 * Shows one course, chosen by the "id" intent extra. It fetches the course details from the
 * server, then fills in the title, play count and HTML description and sets up the embedded video
 * player from the same response. getGSYVideoOptionBuilder dereferences courseDetails, which stays
 * null until the response is parsed. For that reason the callback stores courseDetails before it
 * calls initVideoBuilderMode.
 */
package com.app.cx.mihoutao.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.KechengDetailsBean;
import com.app.cx.mihoutao.model.GQListModel;
import com.app.cx.mihoutao.utils.GlideUtils;
import com.app.cx.mihoutao.utils.GsonUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.XutilsHttp;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.lang.reflect.Type;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_kechengdetails_layout)
public class KeChengDetailsActivity extends GSYBaseActivityDetail<StandardGSYVideoPlayer> {
    @ViewInject(R.id.detail_player)
    StandardGSYVideoPlayer detailPlayer;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_view)
    TextView tv_view;
    @ViewInject(R.id.tv_details)
    TextView tv_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lays the content out under a transparent status bar on Lollipop and later; any
                // failure is only logged.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();

    }

    @Override
    public StandardGSYVideoPlayer getGSYVideoPlayer() {
        return detailPlayer;
    }

    /**
     * Builds the player options from courseDetails: the cover image goes into a fresh thumbnail
     * view, and the video URL and title come from the response. Calling it before a successful
     * fetch would dereference null.
     */
    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        ImageView imageView = new ImageView(this);
        GlideUtils.loadImage(this, imageView, courseDetails.getResult().getCoverImg());
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setThumbImageView(imageView)
                .setUrl(courseDetails.getResult().getVideo())
                .setCacheWithPlay(true)
                .setVideoTitle(courseDetails.getResult().getTitle())
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1);
        return gsyVideoOption;
    }

    /**
     * Turns off automatic rotation to follow the device orientation on this detail screen.
     */
    @Override
    public boolean getDetailOrientationRotateAuto() {
        return false;
    }

    /**
     * Left empty, so a full-screen click adds nothing beyond what the base class does.
     */
    @Override
    public void clickForFullScreen() {

    }

    /**
     * Course id from the intent; it stays 0 when the extra is missing.
     */
    int id = 0;

    private void initView() {
        id = getIntent().getIntExtra("id", 0);
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        //隐藏标题
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        //隐藏返回键
        detailPlayer.getBackButton().setVisibility(View.GONE);
        toGetKecheng();
    }

    /**
     * The back action is bound to the ll_left_button container, not only to its image.
     */
    @Event(value = R.id.ll_left_button)
    private void toFinish(View view) {
        finish();
    }

    /**
     * Stays null until toGetKecheng's response is parsed, and both the labels and the player
     * options read it.
     */
    KechengDetailsBean courseDetails;

    /**
     * Posts a "Get" action carrying only the course id, without a progress dialog. A server error
     * shows a toast; onFail does nothing.
     */
    private void toGetKecheng() {
        GQListModel model = new GQListModel();
        model.setAction("Get");
        GQListModel.ModelBean itemdata = model.new ModelBean();
        itemdata.setId(id + "");
        model.setModel(itemdata);
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(KeChengDetailsActivity.this, GsonUtil.get().toJson(model), MConstans.KECHENG, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (StringUtil.isOk(KeChengDetailsActivity.this, result, "")) {
                    try {
                        Type type = new TypeToken<KechengDetailsBean>() {
                        }.getType();
                        courseDetails = GsonUtil.get().fromJson(result, type);
                        initVideoBuilderMode();
                        tv_title.setText(courseDetails.getResult().getTitle());
                        tv_view.setText(courseDetails.getResult().getClickCount() + "次播放");
                        // Remark holds HTML and is rendered as styled text.
                        tv_details.setText(Html.fromHtml(courseDetails.getResult().getRemark()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(result, KeChengDetailsActivity.this);
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }
}
