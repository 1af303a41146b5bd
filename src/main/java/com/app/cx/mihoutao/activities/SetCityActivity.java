/*
 * Drills down through area levels one screen at a time to let the user pick a region. Each screen
 * reads a parent code from its intent, posts a QueryChildren request for it, and turns the
 * returned areas into rows tagged with a pinyin initial. The rows are sorted and shown with a
 * letter sidebar for jumping. Tapping an area with a 12-character code ends the pick; any other
 * area relaunches this activity for its children and closes the current screen. Progress builds up
 * in MainActivity's static *1 fields and is copied into CODE/AREANAME/ADDRESS/PATH with CURRENT=1
 * on an end-level tap or "完成".
 */
package com.app.cx.mihoutao.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.base.BaseActivity;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.AreaBean;
import com.app.cx.mihoutao.utils.GsonUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.XutilsHttp;
import com.app.cx.mihoutao.view.CharacterParser;
import com.app.cx.mihoutao.view.PinyinComparator;
import com.app.cx.mihoutao.view.SideBar;
import com.app.cx.mihoutao.view.SortAdapter;
import com.app.cx.mihoutao.view.SortModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import opensource.jpinyin.PinyinFormat;
import opensource.jpinyin.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/*
* 选择地区
* */

@ContentView(R.layout.ac_sel_city_layout)
public class SetCityActivity extends BaseActivity {

    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.country_lvcountry)
    private ListView sortListView;
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.tv_text_right)
    TextView tv_text_right;
    @ViewInject(R.id.iv_right_buttonImg)
    private ImageView iv_right_buttonImg;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Rows backing the adapter, replaced wholesale when areas arrive or when handler case 2 runs;
     * the item click listener indexes it by list position, so it must be the same sorted list the
     * adapter was given.
     */
    private List<SortModel> SourceDateList = new ArrayList<SortModel>();

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    private SortAdapter adapter;
    @ViewInject(R.id.fl_bg)
    private FrameLayout fl_bg;
    @ViewInject(R.id.ll_left_button)
    private LinearLayout ll_left_button;
    /**
     * Parent area code for this level, overwritten in initView by the intent extra and sent as the
     * condition value in toGetArea.
     */
    String code="";
    String areaname="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static handle to the most recently created picker; it is overwritten on every launch
        // and cleared when that picker is destroyed.
        setcity=this;
        initView();

        toGetArea();
        // CURRENT==1 means the previous picking session ended (done, end-level item or back), so
        // this launch starts a new path from empty fields. Screens opened by the else branch below
        // see CURRENT at 0 and keep the accumulated ADDRESS1/PATH1.
        if (MainActivity.CURRENT==1){
            MainActivity.CODE1="";
            MainActivity.AREANAME1="";
            MainActivity.PATH1="";
            MainActivity.ADDRESS1="";
            MainActivity.CURRENT=0;
        }
    }

    private void initView() {
        code=getIntent().getStringExtra("code");
        areaname=getIntent().getStringExtra("areaname");
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        tv_text_title.setText("选择地区");
        tv_text_right.setText("完成");
        tv_text_right.setVisibility(View.VISIBLE);
        iv_right_buttonImg.setVisibility(View.GONE);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 means no item's sort letter matches the touched letter, so the list stays
                // put. Before the areas arrive there is no adapter, and a touch does nothing.
                if (adapter == null) {
                    return;
                }
                // The adapter maps the touched letter to the first row carrying that sort letter.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 12位编码为最末一级，直接完成选择；否则进入下一级
                if (SourceDateList.get(position).getTagId().length()==12){
                    // Last level, so the pending *1 fields are also copied into the committed
                    // ones. ADDRESS1 gains this name after the names picked on the levels above,
                    // as in the branch below.
                    MainActivity.CODE1=SourceDateList.get(position).getTagId();
                    MainActivity.AREANAME1=SourceDateList.get(position).getName();
                    MainActivity.ADDRESS1=MainActivity.ADDRESS1+SourceDateList.get(position).getName();
                    // Unlike the branch below, no leading ';' is added when PATH1 is still empty.
                    MainActivity.PATH1=MainActivity.PATH1+SourceDateList.get(position).getTagId()+";";
                    MainActivity.CODE=MainActivity.CODE1;
                    MainActivity.AREANAME=MainActivity.AREANAME1;
                    MainActivity.ADDRESS=MainActivity.ADDRESS1;
                    MainActivity.PATH=MainActivity.PATH1;
                    MainActivity.CURRENT=1;
                    finish();
                }else {
                    // The child level reuses this activity with the tapped code as its parent, so
                    // its onCreate queries that area's children.
                    Intent intent=new Intent(SetCityActivity.this,SetCityActivity.class);
                    intent.putExtra("code",SourceDateList.get(position).getTagId());
                    MainActivity.CODE1=SourceDateList.get(position).getTagId();
                    intent.putExtra("areaname",SourceDateList.get(position).getName());
                    MainActivity.AREANAME1=SourceDateList.get(position).getName();
                    MainActivity.ADDRESS1=MainActivity.ADDRESS1+SourceDateList.get(position).getName();
                    // PATH1 takes the form ";A;B;C;": the first code gets a leading ';' and every
                    // code is followed by one. For example, picking A then B gives ";A;" and then
                    // ";A;B;".
                    if (StringUtil.isEmpty(MainActivity.PATH1) ){
                        MainActivity.PATH1=";"+SourceDateList.get(position).getTagId()+";";
                    }else {
                        MainActivity.PATH1=MainActivity.PATH1+SourceDateList.get(position).getTagId()+";";
                    }

                    startActivity(intent);
                    // Finishing here means each level replaces the previous one, so back from a
                    // child level does not return to its parent level.
                    finish();
                }
            }
        });

    }

    @Event(R.id.tv_text_right)
    private void toSetCity(View view){
        MainActivity.CODE=MainActivity.CODE1;
        MainActivity.AREANAME=MainActivity.AREANAME1;
        MainActivity.ADDRESS=MainActivity.ADDRESS1;
        MainActivity.PATH=MainActivity.PATH1;
        MainActivity.CURRENT=1;
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The next level is started before this one finishes, so its onCreate may already have
        // replaced setcity. Clearing unconditionally could drop the newer picker's reference.
        if (setcity == this) {
            setcity = null;
        }
    }




    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.length; i++) {
            try {
                SortModel sortModel = new SortModel();
                sortModel.setName(date[i]);
                //汉字转换成拼音
                String pinyin = PinyinHelper.convertToPinyinString(date[i], "", PinyinFormat.WITHOUT_TONE);
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }

                mSortList.add(sortModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSortList;

    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledDataList(List<SortModel> list) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < list.size(); i++) {
            try {
                SortModel sortModel = list.get(i);
                //汉字转换成拼音
                String pinyin = PinyinHelper.convertToPinyinString(list.get(i).getName(), "", PinyinFormat.WITHOUT_TONE);
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }

                mSortList.add(sortModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // This is the same list object, so the sort below reorders SourceDateList itself,
            // which the click listener indexes.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }


    @Event(R.id.ll_left_button)
    private void toBack(View view) {
        // Sets CURRENT without copying the *1 fields, so the committed values stay as they were
        // and the next picker starts from an empty path.
        MainActivity.CURRENT = 1;
        finish();
    }


    /*
    * 查询列表
    * */
    private void toGetArea() {
        // The request body is
        // {"action":"QueryChildren","conditions":[{"type":"code","value":code}]}.
        JSONObject jso = null;
        try {
            jso = new JSONObject();
            jso.put("action", "QueryChildren");
            JSONArray conditions = new JSONArray();
            JSONObject condition = new JSONObject();
            condition.put("type", "code");
            condition.put("value", code);
            conditions.put(condition);
            jso.put("conditions", conditions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsHttp.getInstance().upLoadJsonModelToken(SetCityActivity.this, jso.toString(), MConstans.GET_AREA, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                // Only a response accepted by isOk is parsed; otherwise a failure toast is shown
                // and the list stays empty.
                if (StringUtil.isOk(SetCityActivity.this, result, "")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        Type areaListType = new TypeToken<List<AreaBean>>() {
                        }.getType();
                        // The "result" array is deserialized into AreaBean objects, whose name and
                        // code become each row's name and tagId.
                        List<AreaBean> areaList=GsonUtil.get().fromJson(object.getJSONArray("result").toString(),areaListType);
                        List<SortModel> list=new ArrayList<SortModel>();
                        for (AreaBean bean: areaList) {
                            SortModel mode=new SortModel();
                            mode.setName(bean.getName());
                            mode.setTagId(bean.getCode());
                            list.add(mode);
                        }
                        // A fresh adapter is built on every successful load, which also ends the
                        // sidebar's early return on a null adapter.
                        SourceDateList = filledDataList(list);
                        Collections.sort(SourceDateList, pinyinComparator);
                        adapter = new SortAdapter(SetCityActivity.this, SourceDateList);
                        sortListView.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(result, SetCityActivity.this);
                }
            }
            @Override
            public void onFail(String fail) {
            }
        });
    }
    public static SetCityActivity setcity;
    /**
     * Message chain: 0 schedules 3 after one second, 3 starts a thread that only posts 2, and 2
     * loads names from R.array.city1. This Handler is bound to the main thread that constructs the
     * activity, so case 2 runs there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    handler.sendEmptyMessageDelayed(3,1000);
                    break;
                case 2:
                    // These rows come from filledData and carry names and sort letters only,
                    // without a tagId.
                    SourceDateList = filledData(getResources().getStringArray(R.array.city1));
                    Collections.sort(SourceDateList, pinyinComparator);
                    adapter = new SortAdapter(SetCityActivity.this, SourceDateList);
                    sortListView.setAdapter(adapter);
                    break;
                case 3:
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            handler.sendEmptyMessage(2);
                        }
                    }.start();

                    break;
            }
        }
    };
}
