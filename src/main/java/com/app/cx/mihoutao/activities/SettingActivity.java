/*
 * Settings screen that shows the cache size and clears the cache after a confirmation dialog. It
 * also opens two agreement pages in a web view and logs the user out. Logging out clears
 * UserBeanContext and restarts MainActivity in a fresh task, and the exit button is hidden when no
 * user is stored.
 */
package com.app.cx.mihoutao.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.base.BaseActivity;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.utils.DataCleanManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_setting_layout)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.iv_right_buttonImg)
    private ImageView iv_right_buttonImg;
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    /**
     * Displays the text returned by DataCleanManager.getTotalCacheSize, not a contact field.
     */
    @ViewInject(R.id.et_lxr)
    TextView et_lxr;
    @ViewInject(R.id.btn_exit)
    Button btn_exit;
    @ViewInject(R.id.tv_xy)
    TextView tv_xy;
    @ViewInject(R.id.tv_xy1)
    TextView tv_xy1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads the injected views, so injection must come before it.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tv_text_title.setText("设置");
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        iv_right_buttonImg.setVisibility(View.GONE);
        // If reading the size throws, the label keeps its layout text.
        try {
            et_lxr.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a stored user there is nothing to log out of, so the exit button is hidden.
        if (UserBeanContext.get() == null) {
            btn_exit.setVisibility(View.GONE);
        }
        // setFlags replaces the paint's whole flag set with only the underline flag rather than
        // adding to it.
        tv_xy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_xy1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_xy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both agreement links open the same web view activity with the same title and
                // differ only in the URL constant passed.
                Intent intent=new Intent(SettingActivity.this,LoginX5WebViewActivity.class);
                intent.putExtra("title","协议");
                intent.putExtra("url",MConstansValues.ZCXY);
                startActivity(intent);
            }
        });
        tv_xy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingActivity.this,LoginX5WebViewActivity.class);
                intent.putExtra("title","协议");
                intent.putExtra("url",MConstansValues.YSXY);
                startActivity(intent);
            }
        });
    }


    @Event(R.id.ll_left_button)
    private void toFinish(View view) {
        finish();
    }

    @Event(R.id.btn_clear)
    private void toClear(View view) {
        new AlertDialog.Builder(this).setTitle("提示！").setMessage("确定要清除？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The size is read again after clearing so the label reflects what remains.
                DataCleanManager.clearAllCache(SettingActivity.this);
                try {
                    et_lxr.setText(DataCleanManager.getTotalCacheSize(SettingActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).create().show();
    }

    @Event(R.id.btn_exit)
    private void toExit(View view) {
        new AlertDialog.Builder(this).setTitle("提示！").setMessage("确定要退出？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored user is cleared before MainActivity starts, so MainActivity sees a
                // logged-out state.
                UserBeanContext.clear();
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the task before MainActivity
                // starts, so back cannot return to screens from the logged-in session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }).create().show();
    }

}
