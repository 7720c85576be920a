/*
 * WeChat callback entry point for this package; all behavior is inherited from Umeng.
 */
package com.ralrano.phone.dayu.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
   
}
