/*
 * Shows short messages through one shared Android toast. Each show call replaces the text of the
 * existing toast and restarts a timer that cancels it, so rapid calls don't queue up. showError
 * instead builds a separate centred toast from a custom layout.
 */
package com.app.cx.mihoutao.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.cx.mihoutao.R;

public abstract class Toast {
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;
	private static android.widget.Toast toast = null;
	/**
	 * Created when the class loads, so it is bound to the looper of the loading thread, and that
	 * thread must have one.
	 */
	private static Handler handler = new Handler();
	private static Runnable run = new Runnable() {
		public void run() {
			toast.cancel();
		}
	};
	private static void toast(Context c, CharSequence msg, int duration) {
		// Removing the pending cancel lets a new message stay up for its full time.
		handler.removeCallbacks(run);
		// For the cancel timer, LENGTH_SHORT becomes 1000 ms and LENGTH_LONG 3000 ms. Other values
		// are used as milliseconds unchanged.
		switch (duration) {
			case LENGTH_SHORT:
				duration = 1000;
				break;
			case LENGTH_LONG:
				duration = 3000;
				break;
			default:
		}
		if(toast != null){
			//复用已有的Toast，只更新文本
			toast.setText(msg);
		} else {
			// Only the first call creates the toast, so its context is kept for every later
			// message.
			toast = android.widget.Toast.makeText(c, msg, duration);
		}
		handler.postDelayed(run,duration);	//到时取消显示
		toast.show();
	}

	/**
	 * 显示自己定义显示消息
	 */
	public static void show(Context _ctx, CharSequence text, int duration) throws NullPointerException {
		if (_ctx == null) throw new NullPointerException("The ctx is null!");
		if (duration < 0) duration = 0;
		toast(_ctx,text,duration);
	}

	/**
	 * 显示自己定义显示消息 int duration 使用Toast.LENGTH_LONG 或
	 * Toast.LENGTH_SHORT
	 */
	public static void show(Context _ctx, int resId, int duration) throws NullPointerException {
		if (_ctx == null) throw new NullPointerException("The ctx is null!");
		if (duration < 0) duration = 0;
		toast(_ctx,_ctx.getResources().getString(resId),duration);
	}

	/*
	 *显示错误信息
     */
	public static void showError( Context _ctx, String text, int duration ) throws NullPointerException {

		if (_ctx == null) throw new NullPointerException("The ctx is null!");
		android.widget.Toast toast = new android.widget.Toast(_ctx);
		toast.setGravity(Gravity.CENTER ,0,0);
		View  view = LayoutInflater.from(_ctx).inflate(R.layout.toast_text_tips, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_tips);
		textView.setText(text);
		toast.setView(view);
		toast.show();
	}
}
