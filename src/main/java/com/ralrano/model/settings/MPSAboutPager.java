/*
 * Shows an about screen whose description, contact number, website and logo depend on whether
 * AppConfig.getPackage() equals AppConfig.DAYU_PACKAGE, and handles taps on it. onCreate inflates
 * the layout before initViews, so every findViewById lookup can resolve. initViews binds the views
 * and fills them once. onClick later reads the number and address back from those text views, so
 * whatever initViews writes is what gets dialed or opened. The back button, the system back key
 * and goBack all close the screen the same way.
 */
package com.ralrano.model.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

public class MPSAboutPager extends BaseActivity implements View.OnClickListener {
    private ImageView mTitleBackBtn;// 头部返回按钮
    private TextView mAppVersion;// 版本号
    private View mContactUs;// 联系我们
    private TextView mContactNumber;// 联系电话
    private TextView mWebSite;// 网址
    private TextView mAboutContent;// 简介

    private View mLogoImg;// logo
    private View mLogoTitle;// logo

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v5_setting_about);
        initViews();
    }

    private void initViews() {
        this.mTitleBackBtn = (ImageView) this.findViewById(R.id.setting_back);
        this.mTitleBackBtn.setOnClickListener(this);

        this.mAppVersion = (TextView) this.findViewById(R.id.setting_version);
        this.mContactUs = this.findViewById(R.id.setting_contact_us);
        this.mContactNumber = (TextView) this.findViewById(R.id.setting_contact_number);
        this.mWebSite = (TextView) this.findViewById(R.id.setting_website);
        this.mAboutContent = (TextView) this.findViewById(R.id.about_content);
        this.mLogoImg = this.findViewById(R.id.setting_gikoo_logo_img);
        this.mLogoTitle = this.findViewById(R.id.setting_gikoo_logo_title);

        // The version label is only overwritten when a version string comes back non-empty;
        // otherwise the layout's own text stays, and a version of "2.1" displays as "V2.1".
        String version = GeneralTools.getVersion(this);
        if (!GeneralTools.isEmpty(version))
            this.mAppVersion.setText("V" + version);
        this.mContactUs.setOnClickListener(this);
        this.mWebSite.setOnClickListener(this);
        // Each branch sets all four pieces of content, and exactly one of the logo image and logo
        // title stays visible.
        if (AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())) {
            // 初始化数据
            this.mAboutContent.setText(ralrano.core.R.string.about_dayu);
            this.mContactNumber.setText("400-0000-001");
            this.mWebSite.setText("http://www.vendor-two.example/");
            this.mLogoImg.setVisibility(View.GONE);
            this.mLogoTitle.setVisibility(View.VISIBLE);
        } else {
            // 初始化数据
            this.mAboutContent.setText(ralrano.core.R.string.about_gikoo);
            this.mContactNumber.setText("400-000-0002");
            this.mWebSite.setText("http://www.vendor-one.example/");
            this.mLogoImg.setVisibility(View.VISIBLE);
            this.mLogoTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps flagged as a fast repeat are dropped, so a double tap cannot start two calls or two
        // browser launches.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == this.mTitleBackBtn) {
            this.goBack();
        } else if (v == this.mContactUs) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            String number = this.mContactNumber.getText().toString();
            // Hyphens are stripped before building the URI, so "400-0000-001" becomes
            // "tel:4000000001".
            intent.setData(Uri.parse("tel:" + number.replace("-", "")));
            this.startActivity(intent);
        } else if (v == this.mWebSite) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(this.mWebSite.getText().toString());
            intent.setData(content_url);
            // If no installed app can handle the web address, the exception is printed and the
            // screen stays open instead of crashing.
            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isUseGestureView() {
        return true;
    }

    @Override
    public void onBackPressed() {
        this.goBack();
    }

    public void goBack() {
        this.finish();
        // Called right after finish so this enter and exit animation pair replaces the default
        // transition.
        this.overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }
}
