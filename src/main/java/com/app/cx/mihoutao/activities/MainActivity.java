/*
 * Hosts the app's two bottom tabs, home and "my", as fragments switched by hiding and showing them
 * in one transaction, plus a centre button and an arc menu of posting shortcuts. Both the centre
 * button and the menu items check UserBeanContext first and send a logged-out user to a login web
 * page instead. On start it styles the status bar, shows the home tab, requests manifest
 * permissions and runs an update check. When a user is logged in, their uid is registered as the
 * JPush alias through mHandler; mAliasCallback feeds code 6002 back into the handler for a retry a
 * minute later.
 */
package com.app.cx.mihoutao.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.fragment.HomeFragment;
import com.app.cx.mihoutao.fragment.MyFragment;
import com.app.cx.mihoutao.permission.PermissionsManager;
import com.app.cx.mihoutao.permission.PermissionsResultAction;
import com.app.cx.mihoutao.view.ArcMenu;

import java.util.Set;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * Static fields act as process-wide state that any class can read or write; clearArea resets
     * only CODE, AREANAME, ADDRESS and PATH.
     */
    public static String CODE1="";
    public static String CODE="";
    public static String AREANAME="";
    public static String ADDRESS="";
    public static String PATH="";

    public static String AREANAME1="";
    public static String ADDRESS1="";
    public static String PATH1="";


    public static String C_ADDRESS = "";
    private FragmentManager fragmentManager;
    private RelativeLayout home_layout,my_layout;
    private ImageView home_image,center_button,my_image;
    private TextView my_text, home_text;
    private HomeFragment homeFragment;
    private MyFragment myFragment;
    private Toast mtoast;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * is always more than 2000 ms after it.
     */
    private   long         mkeyTime ;
    public static int CURRENT;
    public static int menuPosition;

    /**
     * The only message code mHandler acts on; any other what value is ignored.
     */
    private static final int MSG_SET_ALIAS = 1001;

    @ViewInject(R.id.arcmenu)
    ArcMenu mArcMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        try {
            // From Lollipop on, content is laid out behind a transparent status bar; older
            // versions keep their default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        fragmentManager = getSupportFragmentManager();
        // After a restore the fragment manager already holds the tabs' fragments.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
        myFragment = (MyFragment) fragmentManager.findFragmentByTag("my");
        // Tab 0 is shown first on every creation; after a restore the fragments found above are
        // shown rather than added again.
        setTabSelection(0);
        requestPermission();

        // Started last, after the views, the first tab and the permission request are set up.
        UpdateBuilder.create().check();
    }

    /**
     * Resets CODE, AREANAME, ADDRESS and PATH to empty strings; CODE1, AREANAME1, ADDRESS1, PATH1
     * and C_ADDRESS keep their values.
     */
    public static void clearArea()
    {
        ADDRESS="";
        AREANAME="";
        PATH="";
        CODE="";
    }

    private void initViews()
    {
        home_layout = (RelativeLayout) findViewById(R.id.home_layout);
        home_image = (ImageView) findViewById(R.id.home_image);
        home_text = (TextView) findViewById(R.id.home_text);
        center_button = (ImageView) findViewById(R.id.center_button);
        my_layout = (RelativeLayout) findViewById(R.id.my_layout);
        my_image = (ImageView) findViewById(R.id.my_image);
        my_text = (TextView) findViewById(R.id.my_text);
        home_layout.setOnClickListener(this);
        my_layout.setOnClickListener(this);
        center_button.setOnClickListener(this);

        // Paints a translucent dark backdrop over the screen while the menu is open and clears it
        // when it closes.
        mArcMenu.setStatusChange(new ArcMenu.StatusChange()
        {
            @Override
            public void arcMenuStatus(ArcMenu.Status status) {
                mArcMenu.setBackgroundColor(status == ArcMenu.Status.OPEN ? Color.parseColor("#99000000") : Color.TRANSPARENT);
            }
        });
        mArcMenu.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // A logged-out user gets the login page and a toast whatever item was tapped; pos
                // is only read after login.
                if (UserBeanContext.get() == null)
                {
                    Intent intent2 = new Intent(MainActivity.this, LoginX5WebViewActivity.class);
                    intent2.putExtra("url", MConstansValues.MEMBER_INDEX);
                    intent2.putExtra("title", "农资商城");
                    startActivity(intent2);
                    com.app.cx.mihoutao.utils.Toast.show(MainActivity.this, getResources().getString(R.string.unlogin), Toast.LENGTH_LONG);
                }
                else
                    {
                    // Both posting items open AddGongYingActivity and differ only in title and
                    // type (1 for supply, 2 for purchase); positions other than 0 to 2 do nothing.
                    switch (pos)
                    {
                        //发布供应
                        case 0:
                        {
                            Intent intent2 = new Intent(MainActivity.this, AddGongYingActivity.class);
                            intent2.putExtra("title","发布供应");
                            intent2.putExtra("type",1);
                            startActivity(intent2);
                        }
                        break;
                        //发布求购
                        case 1:
                        {
                            Intent intent2 = new Intent(MainActivity.this, AddGongYingActivity.class);
                            intent2.putExtra("title","发布求购");
                            intent2.putExtra("type",2);
                            startActivity(intent2);


                        }
                        break;

                        //科技在线
                        case 2:
                        {
                            Intent intent2 = new Intent(MainActivity.this, ZJZXActivity.class);
                            intent2.putExtra("title","科技在线");
                            intent2.putExtra("tid","10004");
                            intent2.putExtra("type",1);
                            startActivity(intent2);
                        }
                        break;
                    }
                }
            }
        });

        // Only a logged-in user at creation time gets an alias; the uid is turned into a string by
        // concatenation.
        if (UserBeanContext.get() != null)
        {
            setAlias(UserBeanContext.get().getUid()+"");
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.home_layout:
                setTabSelection(0);
                break;

            // Same login gate as the arc menu, without the toast; a logged-in user goes to
            // SendQAActivity.
            case R.id.center_button:
                if (UserBeanContext.get() == null)
                {
                    Intent intent2 = new Intent(MainActivity.this, LoginX5WebViewActivity.class);
                    intent2.putExtra("url", MConstansValues.MEMBER_INDEX);
                    intent2.putExtra("title", "手机商城");
                    startActivity(intent2);
                }else
                    {
                    Intent intent = new Intent(this, SendQAActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.my_layout:
                setTabSelection(1);
                break;
        }
    }

    /**
     * Builds one transaction that first hides every existing tab fragment, then adds the chosen
     * one with its tag or shows it. The tags "home" and "my" must match the lookups in onCreate,
     * or a restored fragment would be added a second time. An index other than 0 or 1 never
     * commits, so nothing changes.
     */
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideFragments(transaction);

        switch (index) {
            case 0:
                // Both tabs are reset to their inactive look before the chosen one is highlighted,
                // so exactly one looks selected.
                clearSelection();
                home_image.setImageResource(R.mipmap.home_active);
                home_text.setTextColor(getResources().getColor(R.color.main_top_color));

                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.content, homeFragment, "home");
                } else {
                    transaction.show(homeFragment);
                }
                transaction.commit();

                break;

            case 1:
                clearSelection();
                my_image.setImageResource(R.mipmap.user_active);
                my_text.setTextColor(getResources().getColor(R.color.main_top_color));

                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(R.id.content, myFragment, "my");
                } else {
                    transaction.show(myFragment);
                }
                transaction.commit();
                break;

            default:
                break;
        }
    }

    /**
     * 清除上一次的选中状态
     */
    private void clearSelection()
    {
        home_image.setImageResource(R.mipmap.home);
        home_text.setTextColor(Color.parseColor("#666666"));
        my_image.setImageResource(R.mipmap.user);
        my_text.setTextColor(Color.parseColor("#666666"));

    }

    private void hideFragments(FragmentTransaction transaction)
    {
        // Null checks are needed because each fragment is created only the first time its tab is
        // selected.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }


    private void requestPermission() {


        // Both callbacks are empty, so the app carries on the same way whether permissions are
        // granted or denied.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }


    /**
     * Back exits only when pressed twice within 2000 ms. For example, with mkeyTime at 10000, a
     * press at 11500 (1500 ms later) finishes the activity; a press at 13000 would show the toast
     * again and set mkeyTime to 13000.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if ((System.currentTimeMillis()-mkeyTime) > 2000) {
                mkeyTime = System.currentTimeMillis();
                // One Toast is kept and its text reset, so quick repeated presses reuse it instead
                // of creating new ones.
                if (mtoast == null)
                {
                    mtoast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
                }else{
                    mtoast.setText("再按一次退出程序");
                }
                mtoast.show();
            }else {
                finish();
            }
            // Returning true consumes the back key, so the default handling that would close the
            // activity never runs.
            return true;
        }else{

            return super.onKeyDown(keyCode, event);
        }

    }


    /**
     * Only result code 6002 is acted on, by scheduling the same alias through mHandler again after
     * 60 seconds; any other code ends the attempt.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags)
        {
            switch (code) {
                case 6002:
                    Message msg = mHandler.obtainMessage(MSG_SET_ALIAS, alias );
                    // 延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(msg, 1000 * 60);
                    break;
            }
        }
    };



    /**
     * Setting the alias goes through mHandler, so the first attempt and every retry from
     * mAliasCallback take the same path.
     */
    private void setAlias(String alias) {
        mHandler.sendMessage( mHandler.obtainMessage(MSG_SET_ALIAS, alias ) );
    }

    /**
     * Created with the no-argument constructor during construction of the activity, so it is bound
     * to the main thread's looper. It makes the JPush call with the alias carried in msg.obj and
     * passes null for the tags.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }
    };

}
