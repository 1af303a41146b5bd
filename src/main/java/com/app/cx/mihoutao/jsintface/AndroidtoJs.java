/*
 * Exposes methods that WebView JavaScript can call to store or clear the logged-in user, open the
 * question form or the login page, and finish the hosting activity. saveInfo replaces the stored
 * user, then sends the user's uid to a Handler that registers it as a JPush alias. The alias
 * callback re-sends the same message after 60 seconds on code 6002, so retries repeat until
 * another code is returned. payState requires that the constructor received an Activity.
 */
package com.app.cx.mihoutao.jsintface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.activities.SendQAActivity;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.bean.UserBean;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.utils.GsonUtil;
import com.app.cx.mihoutao.utils.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

public class AndroidtoJs {
    private Context ctx;
    /**
     * This message code is shared by setAlias and by the delayed retry, so both reach the same
     * handler branch.
     */
    private static final int MSG_SET_ALIAS = 1001;
	public AndroidtoJs(Context ctx) {
		super();
		this.ctx=ctx;
	}

	@JavascriptInterface  
	public void saveInfo(String jsonstr) { 
		LogUtil.i(jsonstr);
		// The old user is cleared before parsing, so if parsing throws, no stored user remains.
		UserBeanContext.clear();
		Type type=new TypeToken<UserBean>() {}.getType();
		UserBean userBean=GsonUtil.get().fromJson(jsonstr, type);
		UserBeanContext.save(userBean);
		
		// Concatenating with an empty string turns the uid into text, for example uid 42 becomes
		// the alias "42".
		setAlias(userBean.getUid()+"");
	} 
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            case 6002:
                // 延迟 60 秒来调用 Handler 设置别名
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                break;

            default:
                break;
            }
        }
    };
	  /**
	   * A Handler built without a Looper binds to the looper of the thread that constructs this
	   * object. The JPush call then runs there instead of on the JavaScript bridge thread.
	   */
	  private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case MSG_SET_ALIAS:
	                // msg.obj carries the alias string, and tags are passed as null.
	                JPushInterface.setAliasAndTags(ctx.getApplicationContext(), (String) msg.obj,null,
	                        mAliasCallback);
	                
	                break;
	            default:
	               
	            }
	        }
	    };

	    private void setAlias(String uid){
	        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, uid));
	    }
    @JavascriptInterface  
	public void openInputQA(String eid,String name) { 
		// When no user is stored, the login page opens with the member URL. Otherwise the question
		// form opens with the eid and name it was given.
		if(UserBeanContext.get() == null){
			Intent intent=new Intent(ctx, LoginX5WebViewActivity.class);
			intent.putExtra("title", "农资商城");
			intent.putExtra("url", MConstansValues.MEMBER_INDEX);
			ctx.startActivity(intent);
		}else{
			Intent intent=new Intent(ctx, SendQAActivity.class);
			intent.putExtra("eid", eid);
			intent.putExtra("name", name);
			ctx.startActivity(intent);
		}
	} 
    @JavascriptInterface  
	public void payState() { 
		((Activity)ctx).finish();
	} 

    @JavascriptInterface  
	public void clearUserInfo() { 
		// Only the stored user is cleared, and the JPush alias set earlier is left as it was.
		UserBeanContext.clear();
	} 

}
