package com.app.cx.mihoutao.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.app.cx.mihoutao.utils.AppManager;

import org.xutils.x;

/**
 * Base of the xUtils screens: sets the @ContentView layout, binds the @ViewInject views and
 * @Event handlers, and keeps the screen in AppManager's stack while it lives.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        x.view().inject(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
