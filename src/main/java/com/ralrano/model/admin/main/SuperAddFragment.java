/*
 * Shows a menu of six creation entries plus a back arrow inside a fragment, and opens the creation
 * screen for the tapped entry only when its boolean flag in Preferences is true; otherwise it
 * shows a short toast. The layout is inflated once in onCreate, and initDatas then looks up and
 * wires its views. onCreateView returns that same view tree each time, detaching it from any
 * earlier parent first. onClick picks its branch by comparing the clicked view by reference with
 * the stored fields, so every field set up in initDatas needs a matching branch there.
 */
package com.ralrano.model.admin.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralrano.model.admin.create.SuperCreateCoursePager;
import com.ralrano.model.admin.create.SuperCreateExamPager;
import com.ralrano.model.admin.create.SuperCreateHtmlPager;
import com.ralrano.model.admin.create.SuperCreateMobileTaskPager;
import com.ralrano.model.admin.create.SuperCreateNoticePager;
import com.ralrano.model.admin.create.SuperCreateSurveyPager;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Preferences;

/**
 * A single listener, this fragment, serves all seven clickable views; a view wired in initDatas
 * but missing from onClick would do nothing when tapped.
 */
public class SuperAddFragment extends Fragment implements View.OnClickListener{

    private RelativeLayout mRootLayout;// add fragment layout
    private ImageView mBack;// back button
    private LinearLayout mCreateNoticeBtn;// notice create button
    private LinearLayout mCreateExamBtn;// exam create button
    private LinearLayout mCreateCourseBtn;// course create button
    private LinearLayout mCreatePlantaskBtn;// plantask create button
    private LinearLayout mCreateSurveyBtn;// survey create button
    private LinearLayout mCreateLightAppBtn;// lightapp create button


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent in onCreate rather than in onCreateView, so the field keeps
        // the same view tree, with its listeners and visibility, for as long as the fragment
        // instance lives, even when its view is recreated.
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.v4_super_select_pager, null);
        mRootLayout.setVisibility(View.VISIBLE);
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the same mRootLayout is returned every time, an old container may still hold it,
        // and Android throws IllegalStateException when a view that already has a parent is added
        // again, so it is removed first.
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    /**
     * Needs mRootLayout to be inflated already, since every lookup searches only that tree; an id
     * absent from the layout would give null and fail at the setOnClickListener call.
     */
    private void initDatas() {
        mBack = (ImageView) mRootLayout.findViewById(R.id.title_back);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        
        // The layout's own close button is hidden, leaving the back arrow as the only way out.
        mRootLayout.findViewById(R.id.super_create_close_btn).setVisibility(View.GONE);
        // 增加一屏按钮
        mCreateNoticeBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_notice_btn);
        mCreatePlantaskBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_plantask_btn);
        mCreateCourseBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_course_btn);
        mCreateExamBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_exam_btn);
        mCreateSurveyBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_survey_btn);
        mCreateLightAppBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_lightapp_btn);

        mCreateNoticeBtn.setOnClickListener(this);
        mCreatePlantaskBtn.setOnClickListener(this);
        mCreateCourseBtn.setOnClickListener(this);
        mCreateExamBtn.setOnClickListener(this);
        mCreateSurveyBtn.setOnClickListener(this);
        mCreateLightAppBtn.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // Each create branch reads its own flag with a default of false, so a key never written
        // counts as no permission. It then starts the pager activity and sets the right-in and
        // zoom-out animations straight after startActivity so they apply to that transition.
        if (v == mCreateCourseBtn) {
            if (Preferences.getBoolean("creat_course_permisson", false)) {
                Intent intent = new Intent(getActivity(), SuperCreateCoursePager.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            } else {
                // The denial message comes from the core module's R class, not the app's R.
                Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
            }
        } else if (v == mCreatePlantaskBtn) {
            if (Preferences.getBoolean("creat_mobiletask_permisson", false)) {
                Intent intent = new Intent(getActivity(), SuperCreateMobileTaskPager.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            } else {
                Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
            }

        } else if (v == mCreateNoticeBtn) {
            if (Preferences.getBoolean("creat_notice_permisson", false)) {
                Intent intent = new Intent(getActivity(), SuperCreateNoticePager.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            } else {
                Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
            }

        } else if (v == mCreateExamBtn) {
            if (Preferences.getBoolean("creat_exam_permisson", false)) {
                Intent intent = new Intent(getActivity(), SuperCreateExamPager.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            } else {
                Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
            }
        } else if (v == mCreateSurveyBtn) {
            if (Preferences.getBoolean("creat_survey_permisson", false)) {
                Intent intent = new Intent(getActivity(), SuperCreateSurveyPager.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            } else {
                Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
            }
        } else if (v == mCreateLightAppBtn) {
            if (Preferences.getBoolean("creat_lightapp_permisson", false)) {
                Intent intent = new Intent(getActivity(), SuperCreateHtmlPager.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            } else {
                Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
            }
        } else if (v == mBack) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        } 
    }
}
