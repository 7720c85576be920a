/*
 * Shows the order system in a WebView, loading its start page with the stored token and ue_id as
 * query parameters. Every navigation goes through MyWebViewClient: pages on the order host stay in
 * the WebView, other links go to an external app, and a special protocol URL asks whether to
 * leave. The back key and that protocol URL both lead to showDialog, which is the only place the
 * activity finishes itself.
 */
package com.ralrano.model.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Preferences;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

/**
 * 订单系统 首页
 */
public class FornetPluginPager extends BaseActivity{

    /**
     * The WebView that shows the order pages; it is created from the layout in initUI, so it is
     * null until onCreate has run.
     */
    private WebView mPluginList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fornet_plugin_fragment);
        initUI();
    }

    /**
     * Missing preferences default to "", so the URL still loads with empty parameters, e.g.
     * "?token=&ue_id=". The values are joined into the URL as they are.
     */
    private void initUI(){
        mPluginList = (WebView)findViewById(R.id.plugin_list);
        // The client is attached before loadUrl so that every link clicked inside the page goes
        // through MyWebViewClient.
        mPluginList.setWebViewClient(new MyWebViewClient());
        WebSettings settings =mPluginList.getSettings();
        settings.setJavaScriptEnabled(true);
        String token = Preferences.getString("token", "");
        String ue_id = Preferences.getString("ue_id", "");
        String url = "https://orders.sample-shop.example/?token="+token+"&ue_id="+ue_id;
        mPluginList.loadUrl(url);
    }

    /**
     * Confirming dismisses the dialog, finishes the activity and plays the exit animation. Cancel
     * passes a null listener, so that button only closes the dialog.
     */
    private void showDialog(){
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(FornetPluginPager.this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title)
                .setMessage("是否退出订单系统?")
                .setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick( Dialog dialog) {
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
                    }

                })
                .setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null)
                .create().show();
    }

    /**
     * Back does not close the page directly; the user must confirm first.
     */
    @Override
    public void onBackPressed(){
        showDialog();
    }

    private class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // This URL is tested first because it has no host, so the host check below would
            // otherwise send it to an external app.
            if ("protocol:fornet:goBackToNavigation".equals(url)){
                showDialog();
                return true;
            }
            // 订单系统自身的页面留在 WebView 内打开，其余交给外部应用
            if ("orders.sample-shop.example".equals(Uri.parse(url).getHost())){
                // Returning false lets the WebView load the page itself.
                return false;
            }
            // Any other URL, such as a tel: link or a page on another host, is given to the system
            // to open.
            Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link; stay on the current page.
            }
            // True is returned whether or not an app was found, so the WebView never loads these
            // URLs.
            return true;
        }
    }
}
