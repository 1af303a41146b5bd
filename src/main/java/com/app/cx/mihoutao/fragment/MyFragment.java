/*
 * Shows the member-centre screen: it inflates its layout, binds the annotated views and click
 * handlers through xUtils injection, sets the bar title, and refreshes the account label on every
 * resume from whatever UserBeanContext currently holds. Each tapped row, except settings, first
 * checks UserBeanContext. With no user, it opens LoginX5WebViewActivity with the member index URL
 * and a fixed title, then shows the not-logged-in toast. Otherwise it opens that row's screen. The
 * header row acts only when no user is held.
 */
package com.app.cx.mihoutao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.activities.MyClassActivity;
import com.app.cx.mihoutao.activities.MyGongQiuActivity;
import com.app.cx.mihoutao.activities.MyQaActivity;
import com.app.cx.mihoutao.activities.SettingActivity;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.utils.Toast;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyFragment extends Fragment {
    /**
     * Filled by x.view().inject in onCreateView and null before it, so every use sits in a later
     * lifecycle callback.
     */
    @ViewInject(R.id.iv_head)
    ImageView iv_head;
    @ViewInject(R.id.tv_account)
    TextView tv_account;
    @ViewInject(R.id.iv_right_buttonImg)
    private ImageView iv_right_buttonImg;
    @ViewInject(R.id.tv_text_title)
    TextView tv_text_title;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null parent means the root's layout_* attributes are not resolved against the
        // container; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fg_my_layout, null);
        // Injection binds the @ViewInject fields and also wires each @Event method below to clicks
        // on its row id, so it must run before the view is returned.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set once per activity creation; the right-hand bar button is hidden because this screen
        // has no use for it.
        tv_text_title.setText("会员中心");
        iv_right_buttonImg.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a change to UserBeanContext made while another screen was in
        // front shows when this one returns.
        initView();
    }

    private void initView() {
        // A null user shows a fixed placeholder text; otherwise the nick name is shown.
        tv_account.setText(UserBeanContext.get() == null ? "未登录" : UserBeanContext.get().getNick_name());
    }

    @Event(R.id.rl_head)
    private void toInfo(View view) {
        if (UserBeanContext.get() == null) {
            Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
            intent.putExtra("url", MConstansValues.MEMBER_INDEX);
            intent.putExtra("title", "农资商城");
            startActivity(intent);
            Toast.show(getActivity(), getResources().getString(R.string.unlogin), Toast.LENGTH_LONG);
        }
    }

    @Event(R.id.rl_my_class)
    private void toClass(View view) {
        // Same login gate as the header row; the toast is raised after startActivity, so it shows
        // over the web page being opened.
        if (UserBeanContext.get() == null) {
            Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
            intent.putExtra("url", MConstansValues.MEMBER_INDEX);
            intent.putExtra("title", "农资商城");
            startActivity(intent);
            Toast.show(getActivity(), getResources().getString(R.string.unlogin), Toast.LENGTH_LONG);
        } else {
            startActivity(new Intent(getActivity(), MyClassActivity.class));
        }
    }


    @Event(R.id.rl_setting)
    private void toSetting(View view) {
        // The only row that opens its screen without a login check.
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }
    @Event(R.id.rl_wdtw)
    private void toWdtw(View view) {
        if (UserBeanContext.get() == null) {
            Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
            intent.putExtra("url", MConstansValues.MEMBER_INDEX);
            intent.putExtra("title", "农资商城");
            startActivity(intent);
            Toast.show(getActivity(), getResources().getString(R.string.unlogin), Toast.LENGTH_LONG);
        } else {
            startActivity(new Intent(getActivity(), MyQaActivity.class));
        }
    }
    @Event(R.id.rl_gy)
    private void toGy(View view){
        if (UserBeanContext.get() == null) {
            Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
            intent.putExtra("url", MConstansValues.MEMBER_INDEX);
            intent.putExtra("title", "农资商城");
            startActivity(intent);
            Toast.show(getActivity(), getResources().getString(R.string.unlogin), Toast.LENGTH_LONG);
        } else {
            Intent intent=new Intent(getActivity(),MyGongQiuActivity.class);
            // The same activity serves both management lists; type 0 here and 1 in toQg, each with
            // its own title, tell them apart.
            intent.putExtra("type",0);
            intent.putExtra("title","供应管理");
            startActivity(intent);
        }
    }
    @Event(R.id.rl_qg)
    private void toQg(View view){
        if (UserBeanContext.get() == null) {
            Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
            intent.putExtra("url", MConstansValues.MEMBER_INDEX);
            intent.putExtra("title", "农资商城");
            startActivity(intent);
            Toast.show(getActivity(), getResources().getString(R.string.unlogin), Toast.LENGTH_LONG);
        } else {
            Intent intent=new Intent(getActivity(),MyGongQiuActivity.class);
            intent.putExtra("type",1);
            intent.putExtra("title","求购管理");
            startActivity(intent);
        }

    }
}
