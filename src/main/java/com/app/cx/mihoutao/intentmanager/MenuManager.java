/*
 * Maps a menu position to one screen launch, with a title extra and sometimes a tid or url extra,
 * then finishes every activity that AppManager tracks. One shared instance is created lazily and
 * reused for all calls.
 */
package com.app.cx.mihoutao.intentmanager;

import android.content.Context;
import android.content.Intent;

import com.app.cx.mihoutao.activities.ChandizhigongActivity;
import com.app.cx.mihoutao.activities.MainActivity;
import com.app.cx.mihoutao.activities.NewsActivity;
import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.activities.ZJZXActivity;
import com.app.cx.mihoutao.activities.ZLAQActivity;
import com.app.cx.mihoutao.activities.ZjbrActivity;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.utils.AppManager;

public class MenuManager {
	private static MenuManager instance;
	private MenuManager(){
		
	}
    /**
     * The instance is created on the first call, and each later call returns that same object.
     */
    public static MenuManager getInstance()
    {
        if(instance == null)
        {
            instance = new MenuManager();
        }
        return instance;
    }
	/**
	 * Positions 0 to 6 each start exactly one activity. Any other value starts nothing but still
	 * reaches the finishing step below.
	 */
	public void toActivity(Context ctx,int posion){
		switch (posion) {
		case 0:
			ctx.startActivity(new Intent(ctx, MainActivity.class));
			break;
		case 1:
			Intent intent=new Intent(ctx, ZjbrActivity.class);
			intent.putExtra("title", "走进猕猴桃");
			intent.putExtra("tid", "10001");
			ctx.startActivity(intent);
			break;
		case 2:
			Intent intent2=new Intent(ctx, NewsActivity.class);
			intent2.putExtra("title", "产业数据");
			intent2.putExtra("tid", "10002");
			ctx.startActivity(intent2);
			break;
		case 3:
			Intent intent3=new Intent(ctx, ZJZXActivity.class);
			intent3.putExtra("title", "科技在线");
			intent3.putExtra("tid", "10004");
			ctx.startActivity(intent3);
			break;
		case 4:
			// Unlike the other list screens, this one gets no tid extra.
			Intent intent4=new Intent(ctx, ChandizhigongActivity.class);
			intent4.putExtra("title", "产地直销");
			ctx.startActivity(intent4);
			break;
		case 5:
			Intent intent6=new Intent(ctx, ZLAQActivity.class);
			intent6.putExtra("title", "质量安全");
			intent6.putExtra("tid", "10005");
			ctx.startActivity(intent6);
			break;
		case 6:
			// This case passes a url extra taken from MConstansValues instead of a tid.
			Intent intent7=new Intent(ctx, LoginX5WebViewActivity.class);
			intent7.putExtra("title", "农资商城");
			intent7.putExtra("url", MConstansValues.MALL_INDEX);
			ctx.startActivity(intent7);
			break;
		default:
			break;
		}
		// This runs after every case, including default, so an out-of-range position closes the
		// tracked activities without opening a new screen.
		AppManager.getAppManager().finishAllActivity();
	}
}
