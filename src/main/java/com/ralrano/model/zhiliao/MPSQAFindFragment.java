/*
 * Builds a question-and-answer browsing screen with up to four tabs, each backed by an
 * MPSQAItemFragment page in a ViewPager and given a list URL. onCreate inflates the layout once,
 * wires the views in initData and starts the subject request in getTabDatas. The response handlers
 * fill mTabsJosnList with every fetched entry plus an "other" entry, and mUsedJosnList with the
 * entries actually shown; setTabData then creates the pages. When more than three entries exist,
 * an arrow opens a grid of all of them, and picking one through switchTabData rewrites tabs two to
 * four in place. For non-admin users the chosen tab set is saved to preferences and restored on
 * the next creation if its subjects still exist.
 */
package com.ralrano.model.zhiliao;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.QATabFragmentAdapter;
import com.ralrano.adapters.QATabListAdapter;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSQAFindFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = MPSQAFindFragment.class.getSimpleName();

    private LinearLayout                    mRootLayout;
    private LinearLayout                    mGridViewContain;
    private LinearLayout                    mTabContain;
    private TextView                        mOtherTV;               //其他占位
    private GridView                        mGridView;              //tab筛选后面的choice
    private ImageView                       mImageArrow;            //选择大箭头
    private QATabListAdapter                mTabAdapter;

    private LinearLayout                    ll_last_tab;
    /**
     * Tab set restored from preferences in initData; stays null when nothing is saved or parsing
     * fails, and setTabData then keeps the server defaults.
     */
    private JSONArray                       mTempArray;
    /**
     * True while the grid panel is open; onClick and switchTabData flip it together with the arrow
     * image.
     */
    private boolean                         mIsArrow = false;       //是否打开了
    private boolean                         mIsAdmin;

    /**
     * Item pages in page order, built once by setTabData; switchTabData reuses entries 1 to 3
     * through refreshData instead of replacing them.
     */
    private List<Fragment>                  mTabs = new ArrayList<Fragment>();
    private List<TextView>                  mTabTvs = new ArrayList<TextView>();
    /**
     * Every entry from the server in server order, followed by the "other" entry with id -2; the
     * grid adapter and the grid positions refer to this list.
     */
    private List<JSONObject>                mTabsJosnList = new ArrayList<JSONObject>(); 
    /**
     * Entries shown on the tabs, one per tab; getTabDatas and switchTabData both put the "latest"
     * entry with id -1 at index 0.
     */
    private List<JSONObject>                mUsedJosnList = new ArrayList<JSONObject>(); 
    private ViewPager                       mViewPager;

    private MPSWaitDialog                   mDialog;
    private VolleyRequestHelper             mRequestHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle         = getArguments();
        if( bundle != null){
            mIsAdmin          = bundle.getBoolean("is_admin",false);
        }

        // The root view is inflated here, before any view is requested, so initData can look up
        // its children and the request can start at creation; onCreateView only hands back this
        // same view.
        mRootLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.qa_find_fragment, null);
        initData();
        getTabDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the same root is returned each time, it may still be attached to the container
        // of an earlier view, and a view can have only one parent.
        ViewGroup viewParent  = (ViewGroup) mRootLayout.getParent();
        if( viewParent != null ){                                              //这句话也很关键，去掉父视图，防止崩溃
            viewParent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    @Override
    public void onDestroy() {
        // Cancels the subject request so its listeners do not run against a destroyed fragment.
        mRequestHelper.cancelRequest();
        mDialog.dismiss();
        super.onDestroy();
    }

    protected void initData() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog also cancels the pending request.
        mDialog        = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        // Tab set saved by switchTabData; it is empty when nothing was saved or when the last-tab
        // control cleared it.
        final String tabDatas        = Preferences.getString("qa_tab_data", "");

        try {
            if ( !TextUtils.isEmpty(tabDatas) ){
                mTempArray = new JSONArray(tabDatas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //初始化顶部tab
        mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_find_tab1_tv));
        mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_find_tab2_tv));
        mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_find_tab3_tv));
        mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_find_tab4_tv));
        for( int i = 0; i < mTabTvs.size(); i ++ ){
            mTabTvs.get(i).setOnClickListener(this);
        }
        // Page 0 starts selected, so the first tab is colored here to match.
        mTabTvs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);

        ll_last_tab     = (LinearLayout) mRootLayout.findViewById(R.id.tab_last_ll);
        ll_last_tab.setOnClickListener(this);

        mImageArrow     = (ImageView) mRootLayout.findViewById(R.id.qa_find_arrow_img);
        mImageArrow.setOnClickListener(this);

        mGridViewContain= (LinearLayout) mRootLayout.findViewById(R.id.gridView_contain);
        mTabContain     = (LinearLayout) mRootLayout.findViewById(R.id.qa_find_tab_ll);
        mOtherTV        = (TextView) mRootLayout.findViewById(R.id.qa_mine_chose_tv);

        mGridView       = (GridView) mRootLayout.findViewById(R.id.gridView);
        // The position indexes mTabsJosnList because the grid adapter is built over that list.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                switchTabData(position , false);
            }
        });

        mViewPager      = (ViewPager) mRootLayout.findViewById(R.id.qa_find_viewpager); 
        /**
         * 页面切换监听
         */
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Keeps the tab highlight in step with swipes as well as taps.
            public void onPageSelected( int position ) {//页面选择响应函数
                switchTabs(position);
            }
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {//滑动中。。。
            }
            public void onPageScrollStateChanged( int state ) {//滑动状态改变
            }
        });
    }

    /***
     * 点击gridview切换tab数据布局
     * @param position
     * @param isLast
     */
    private void switchTabData(int position , boolean isLast){
        // Closes the grid panel the same way the arrow does, so the next arrow tap opens it again.
        mTabContain.setVisibility(View.VISIBLE);
        mOtherTV.setVisibility(View.GONE);
        mGridViewContain.setVisibility(View.GONE);
        mImageArrow.setImageResource(R.drawable.ic_v4_arrow_down_red);
        mIsArrow = false;

        try{
            // Rebuilds the shown list: "latest", the picked entry, then the next two entries of
            // mTabsJosnList, wrapping to the start. Example: with 6 entries and position 5, tab3
            // is 6 and tab4 is 7, which wrap to indexes 0 and 1.
            mUsedJosnList.clear();
            JSONObject last_js = new JSONObject();
            // The id is stored as the string "-1"; optInt later parses it to the number -1, so the
            // id checks below still match.
            last_js.put("id", "-1");
            last_js.put("name", getString(ralrano.core.R.string.qa_tab_last));
            mUsedJosnList.add(last_js);
            mUsedJosnList.add(mTabsJosnList.get(position));

            int tab3 = position + 1;
            int tab4 = position + 2;
            if( tab3 < mTabsJosnList.size() ){
                mUsedJosnList.add(mTabsJosnList.get(tab3));
            }else{
                mUsedJosnList.add(mTabsJosnList.get(tab3 - mTabsJosnList.size()));
            }

            if( tab4 < mTabsJosnList.size() ){
                mUsedJosnList.add(mTabsJosnList.get(tab4));
            }else{
                mUsedJosnList.add(mTabsJosnList.get(tab4 - mTabsJosnList.size()));
            }

            // Starts at 1 because tab 0 keeps its "latest" page; the other pages already exist, so
            // only their titles and URLs change.
            for( int j = 1 ;  j < mUsedJosnList.size(); j ++ ){
                mTabTvs.get(j).setText(mUsedJosnList.get(j).optString("name"));

                // The query depends on the id: -1 sends latest=1, -2 sends other=1 and any other
                // id sends subject_id, each ordered by last_update_time descending; setTabData
                // builds the same URLs.
                int id                = mUsedJosnList.get(j).optInt("id");
                String qa_url         = AppConfig.getHostV2() + "social/plane/";
                if( id == -1 ){
                    qa_url           += "?latest=1&order=-last_update_time";
                }else if( id == -2 ){
                    qa_url           += "?other=1&order=-last_update_time";
                }else{
                    qa_url           += "?subject_id=" + id + "&order=-last_update_time";
                }
                ((MPSQAItemFragment)mTabs.get(j)).refreshData(qa_url);
            }

            // The last-tab control shows the "latest" page and clears the saved set so the
            // defaults return next time; a grid pick shows the picked entry on page 1 and saves
            // the set. Admin choices are never written.
            if ( isLast ){
                mViewPager.setCurrentItem(0);
                if (!mIsAdmin){
                    Preferences.putString("qa_tab_data", "");
                }
            }else{
                mViewPager.setCurrentItem(1);
                if (!mIsAdmin){
                    Preferences.putString("qa_tab_data", mUsedJosnList.toString());
                }
            }
        }catch(Exception e){}
    }

    private void getTabDatas(){
        // Dismissed at the start of both listeners.
        mDialog.show();
        try{
            // "latest" is added before the request, so every listener path appends after it.
            JSONObject last_js = new JSONObject();
            last_js.put("id", "-1");
            last_js.put("name", getString(ralrano.core.R.string.qa_tab_last));
            mUsedJosnList.add(last_js);
        }catch(Exception e){}

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                try {
                    if ( response != null ){
                        JSONArray jsonArray = response.optJSONArray("results");
                        if ( jsonArray != null && jsonArray.length() > 0 ) {  //tab数据
                            for ( int i = 0; i < jsonArray.length(); i ++ ){
                                mTabsJosnList.add(jsonArray.getJSONObject(i));
                            }
                        }
                        // The "other" entry goes after the subjects, so it appears in the grid and
                        // takes part in the wrap-around in switchTabData.
                        JSONObject last_js = new JSONObject();
                        last_js.put("id", "-2");
                        last_js.put("name", getString(ralrano.core.R.string.qa_tab_other));
                        mTabsJosnList.add(last_js);

                        // The count includes the "other" entry. Example: 5 subjects give 6
                        // entries, so the tabs show "latest" and the first three entries and the
                        // grid lists all 6; 2 subjects give 3 entries, all shown next to "latest"
                        // with no arrow.
                        if( mTabsJosnList.size() > 3 ){                      //超过3个时显示箭头和筛选列表
                            // Above 20 entries the grid container height is fixed at 250dp;
                            // smaller lists keep the layout's height.
                            if( mTabsJosnList.size() > 20 ){                 //超过20个时设定筛选列表高度
                                LinearLayout.LayoutParams imagebtn_params = (LinearLayout.LayoutParams) mGridViewContain.getLayoutParams();
                                imagebtn_params.height = GeneralTools.dip2px(getActivity(), 250f);
                                mGridViewContain.setLayoutParams(imagebtn_params);
                            }
                            mUsedJosnList.add(mTabsJosnList.get(0));
                            mUsedJosnList.add(mTabsJosnList.get(1));
                            mUsedJosnList.add(mTabsJosnList.get(2));

                            mTabAdapter   = new QATabListAdapter(getActivity(), mTabsJosnList);
                            mGridView.setAdapter(mTabAdapter);
                            mImageArrow.setVisibility(View.VISIBLE);

                            // A return inside the try still runs the finally block, so setTabData
                            // builds the pages on every branch of this listener.
                            return ;
                        }else{
                            for( int i = 0; i < mTabsJosnList.size(); i ++ ){
                                mUsedJosnList.add(mTabsJosnList.get(i));
                            }
                        }

                        mImageArrow.setVisibility(View.GONE);
                        return;
                    }
                    // Reached only for a null response; with no subjects, the tabs become "latest"
                    // and "other".
                    mImageArrow.setVisibility(View.GONE);
                    JSONObject last_js = new JSONObject();
                    last_js.put("id", "-2");
                    last_js.put("name", getString(ralrano.core.R.string.qa_tab_other));
                    mUsedJosnList.add(last_js);
                } catch (Exception e) {
                    // On a parse failure the "other" entry is appended to the shown list directly,
                    // and entries already copied into mTabsJosnList remain.
                    try {
                        mImageArrow.setVisibility(View.GONE);
                        JSONObject last_js = new JSONObject();
                        last_js.put("id", "-2");
                        last_js.put("name", getString(ralrano.core.R.string.qa_tab_other));
                        mUsedJosnList.add(last_js);
                    } catch (Exception e1) {  }
                } finally{
                    setTabData();
                }
            }
        };

        Response.ErrorListener error                 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if ( error != null && error.networkResponse != null ) {
                    int statusCode = error.networkResponse.statusCode;
                    // A 401 or 403 shows the expired-login alert and returns before setTabData, so
                    // no pages are created.
                    if ( statusCode == 401 || statusCode == 403 ) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
                // Other failures fall back to "latest" and "other" tabs.
                try {
                    mImageArrow.setVisibility(View.GONE);
                    JSONObject last_js = new JSONObject();
                    last_js.put("id", "-2");
                    last_js.put("name", getString(ralrano.core.R.string.qa_tab_other));

                    mUsedJosnList.add(last_js);
                    setTabData();
                } catch (Exception e1) {  }
            }
        };

        String httpUrl = AppConfig.getHostV2() + "social/plane/subject/";
        mRequestHelper.getJSONObject4Get(httpUrl, 180000, true, success, error);
    }

    private void setTabData(){
        try {
            // The saved set is considered only for non-admin users with a non-empty saved array.
            if( mIsAdmin || mTempArray == null || mTempArray.length() <= 0 ){ //mTempArray 判断逻辑: 当前的数据是否包含了本地存储的数据，如果包含，则显示之前的数据
                //不用管了，继续走后面的逻辑
            }else{
                boolean isAllReal      = true;
                // Starts at 1 because entry 0 is the "latest" tab, whose id -1 is not in
                // mTabsJosnList. Example: saved ids -1, 12, 15, -2 are restored only if 12, 15 and
                // -2 all appear in the fetched list. In the error path mTabsJosnList is empty, so
                // nothing is restored there.
                for( int i = 1 ;  i < mTempArray.length(); i ++ ){            //检查本地存储的tab是否都还存在
                    int id             = mTempArray.getJSONObject(i).optInt("id");

                    boolean isReal     = false;
                    for ( int j = 0; j < mTabsJosnList.size(); j++ ) {
                        int id2        = mTabsJosnList.get(j).optInt("id");
                        if( id == id2 ){
                            isReal     = true;
                            break;
                        }
                    }
                    if ( !isReal ) {
                        isAllReal      = false;
                        break;
                    }
                }

                if( isAllReal ){
                    // The saved array replaces the whole shown list, including its own "latest"
                    // entry.
                    mUsedJosnList.clear();
                    for( int i = 0 ;  i < mTempArray.length(); i ++ ){
                        mUsedJosnList.add(mTempArray.getJSONObject(i));
                    }
                }
            }
        } catch (Exception e) {}

        // Four slots match the four tab views; one page is created per shown entry, so mTabs holds
        // at most four pages.
        for( int i = 0 ; i < 4; i ++ ){
            if( i < mUsedJosnList.size() ){
                mTabTvs.get(i).setVisibility(View.VISIBLE);
                mTabTvs.get(i).setText(mUsedJosnList.get(i).optString("name"));

                int id          = mUsedJosnList.get(i).optInt("id");
                MPSQAItemFragment frg = new MPSQAItemFragment();
                Bundle bundle = new Bundle();
                String qa_url         = AppConfig.getHostV2() + "social/plane/";
                if( id == -1 ){
                    qa_url           += "?latest=1&order=-last_update_time";
                }else if( id == -2 ){
                    qa_url           += "?other=1&order=-last_update_time";
                }else{
                    qa_url           += "?subject_id=" + id + "&order=-last_update_time";
                }
                bundle.putString("qa_url", qa_url);
                bundle.putBoolean("is_find_data" , true);
                bundle.putBoolean("is_admin_data" , mIsAdmin);

                frg.setArguments(bundle);
                mTabs.add(frg);
            }else{
                // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining tabs
                // keep their positions.
                mTabTvs.get(i).setVisibility(View.INVISIBLE);
            }
        }
        // The limit equals the page count, so all pages are kept alive alongside the current one.
        mViewPager.setOffscreenPageLimit(mTabs.size());
        QATabFragmentAdapter mAdapter = new QATabFragmentAdapter( getChildFragmentManager(), mTabs );
        mViewPager.setAdapter(mAdapter);
    }

    /***
     * 顶部tab切换
     * @param position
     */
    private void switchTabs(int position){
        // The selected tab gets the underline drawable and the theme color; the others lose their
        // background and turn gray.
        for (int i=0;i<mTabTvs.size();i++) {
            if (i==position) {
                mTabTvs.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
                mTabTvs.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
            }else {
                mTabTvs.get(i).setBackgroundColor(0);
                mTabTvs.get(i).setTextColor(Color.parseColor("#525252"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The arrow toggles between the tab row and the grid panel, and mOtherTV takes the tab
        // row's place while the grid is open.
        if( v == mImageArrow ){                      //箭头
            if (!mIsArrow) {
                mTabContain.setVisibility(View.GONE);
                mOtherTV.setVisibility(View.VISIBLE);
                mGridViewContain.setVisibility(View.VISIBLE);
                mImageArrow.setImageResource(R.drawable.ic_v4_arrow_up_red);
                mIsArrow = true;
            }else {
                mTabContain.setVisibility(View.VISIBLE);
                mOtherTV.setVisibility(View.GONE);
                mGridViewContain.setVisibility(View.GONE);
                mImageArrow.setImageResource(R.drawable.ic_v4_arrow_down_red);
                mIsArrow = false;
            }
        }else if( v == ll_last_tab ){                //点击最后一个tab
            // Resets to "latest" plus the first three entries and shows page 0, like grid position
            // 0 but clearing the saved set.
            switchTabData(0 , true);
        }else{
            for (int i=0;i<mTabTvs.size();i++) {
                if( v == mTabTvs.get(i) ){
                    // Highlights at once, and setCurrentItem then moves to the page.
                    switchTabs(i);
                    mViewPager.setCurrentItem(i); 
                    return;
                }
            }
        }
    }
}
