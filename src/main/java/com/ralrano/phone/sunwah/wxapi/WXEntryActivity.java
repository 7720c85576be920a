/*
 * WeChat callback entry point for this package; all behavior is inherited from Umeng.
 */
package com.ralrano.phone.sunwah.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
