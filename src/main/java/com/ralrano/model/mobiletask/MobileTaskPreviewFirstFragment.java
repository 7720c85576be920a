package com.ralrano.model.mobiletask;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;

import ralrano.core.component.RoundedImageView;

import java.util.Calendar;

import org.json.JSONObject;

public class MobileTaskPreviewFirstFragment extends Fragment implements View.OnClickListener {

    private LinearLayout mRootLayout;
    private String mTitleString, mCoverString;
    private TextView mCreateTime, mComplany1, mComplany2, mIcon, mName, mTitleTV;
    private RoundedImageView mHeadIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent in onCreate so that one view instance lasts for the fragment's
        // whole life and can be filled before onCreateView runs.
        mRootLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.plan_task_pre_first_pager, null);
        Bundle args = getArguments();
        if(args!=null) {
            mTitleString = args.getString("mobile_title");
            mCoverString = args.getString("mobile_cover");
        }
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same view may still be attached to the container from an earlier onCreateView, and a
        // view with a parent cannot be added again, so it is detached first.
        ViewGroup vg = (ViewGroup) mRootLayout.getParent();
        if(vg!=null) {
            vg.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    private void initDatas() {
        mTitleTV = (TextView) mRootLayout.findViewById(R.id.first_title);
        mIcon = (TextView) mRootLayout.findViewById(R.id.tab_mine_icon_tv);
        mName =  (TextView) mRootLayout.findViewById(R.id.tab_mine_username);
        mCreateTime =  (TextView) mRootLayout.findViewById(R.id.createtime_tv);
        mComplany1 =  (TextView) mRootLayout.findViewById(R.id.complany_1);
        mComplany2 =  (TextView) mRootLayout.findViewById(R.id.complany_2);

        mHeadIcon = (RoundedImageView) mRootLayout.findViewById(R.id.tab_mine_icon_headIcon);

        // No cover JSON means a new item: the title comes from the arguments, and the author
        // details come from the current user's preferences.
        if(TextUtils.isEmpty(mCoverString)) {
            mTitleTV.setText(mTitleString);
            // A stored icon URL is loaded into the round image; otherwise a default header is
            // drawn in the text view from the user's display name.
            String headUrl = Preferences.getString("icon", "");
            if(!GeneralTools.isEmpty(headUrl)) {
            	mHeadIcon.setVisibility(View.VISIBLE);
            	mIcon.setVisibility(View.GONE);
                MPSImageLoader.showHttpImage(headUrl, mHeadIcon, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
            }else{
            	mHeadIcon.setVisibility(View.GONE);
                mIcon.setVisibility(View.VISIBLE);
                GeneralTools.showDefaultHeader(mIcon, AppConfig.getShowName(), true);
            }
            mName.setText(AppConfig.getShowName());
            Calendar calendar=Calendar.getInstance();
            // Calendar months start at 0, so 1 is added, for example index 2 shows as 3; the parts
            // are joined without zero padding.
            mCreateTime.setText("随手拍创建于 " + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
            mComplany1.setText("Copyright © " + calendar.get(Calendar.YEAR));
            mComplany2.setText( Preferences.getString("company_name", ""));
        }else {
            try {
                // An existing cover takes every field from the JSON, missing keys give empty
                // strings, and a default header is still drawn from the current user's name when
                // the author icon is empty.
                JSONObject coverJson = new JSONObject(mCoverString);
                String headUrl = coverJson.optString("authorIcon");
                if(!GeneralTools.isEmpty(headUrl)) {
                    mHeadIcon.setVisibility(View.VISIBLE);
                    mIcon.setVisibility(View.GONE);
                    MPSImageLoader.showHttpImage(headUrl, mHeadIcon, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
                }else{
                	mHeadIcon.setVisibility(View.GONE);
                    mIcon.setVisibility(View.VISIBLE);
                    GeneralTools.showDefaultHeader(mIcon, AppConfig.getShowName(), true);
                }
                mName.setText(coverJson.optString("authorName"));
                mTitleTV.setText(coverJson.optString("title"));
                mCreateTime.setText("随手拍创建于 " + coverJson.optString("timeString"));
                mComplany1.setText("Copyright © " + coverJson.optString("year"));
                mComplany2.setText(coverJson.optString("company"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
