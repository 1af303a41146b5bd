/*
 * Shows and cancels one app-wide loading dialog kept in the static field dl, built from a layout
 * with an animated image and a text line. showProgress replaces any visible dialog with a fresh
 * one, and dismissProgress cancels whatever dl holds. The dialog stays in dl after it is
 * cancelled, so later cancels act on that same object.
 */
package com.app.cx.mihoutao.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.cx.mihoutao.R;

public class ProgressDialogUtil {

    private static ProgressDialog progress;
    public static Dialog dl;

    private ProgressDialogUtil() {

    }

    public static void showProgress(Context mContext, int max) {
        try {
            // Dismisses the old dialog first so that two overlays never stack. Any exception from
            // building or showing the dialog is printed and swallowed.
            if (dl != null && dl.isShowing()) {
                dl.dismiss();
            }
            dl = createLoadingDialog(mContext, "");
            dl.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This overload only cancels the current dialog; it never shows one.
     */
    public static void showProgress(Context mContext, int max, boolean b, boolean c) {
        dismissProgress(mContext);
    }

    /**
     * Acts only when progress is set and showing; the loading dialog in dl is untouched.
     */
    public static void setProgress(int value) {
        if (progress != null && progress.isShowing()) {
            progress.setProgress(value);
        }
    }

    public static void dismissProgress(Context mContext) {
        if (mContext == null) {
            return;
        }
        // With no dialog yet, one is built only so that cancel has a target; it is never shown.
        if (dl == null) {
            dl = createLoadingDialog(mContext, "");
        }
        try {
            dl.cancel();

        } catch (Exception e) {
            e.printStackTrace();
            if (dl == null) {
                dl = createLoadingDialog(mContext, "");
            }
            dl.cancel();
        }
    }

    public static Dialog createLoadingDialog(Context context, String msg) {

        // 首先得到整个View
        View view = LayoutInflater.from(context).inflate(R.layout.progressdialog_no_deal, null);
        // 获取整个布局
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        // 页面中的LoadingView
        ImageView loadingImageView = (ImageView) view.findViewById(R.id.img);
        // 页面中显示文本
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        // 显示动画
        loadingImageView.startAnimation(AnimationUtils.loadAnimation(
                context, R.anim.anim));
        // 显示文本
        tipTextView.setText(msg);
        //dialog 创建
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // 可以用“返回键”取消
        loadingDialog.setCancelable(true);
        //点击屏幕外不取消
        loadingDialog.setCanceledOnTouchOutside(false);
        // 设置布局
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return loadingDialog;
    }
}
