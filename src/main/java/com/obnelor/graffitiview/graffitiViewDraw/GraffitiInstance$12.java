/*
 * WebChromeClient that uses the page's console output as a message channel. onConsoleMessage
 * parses console lines that are JSON objects with a method field and updates shared
 * GraffitiInstance state (mPageNums, mCurrentPage, isWebLoaded). When loading completes, it sizes
 * the web view to the courseware aspect ratio. Page changes are reported to
 * mOnGraffitiHandleListener. For user type 1, the console line is also forwarded as an encrypted
 * whiteboard message. onProgressChanged marks the page loaded at 80% and installs the
 * message-to-console script from GraffitiInstance$12$1, so payloads posted into the page by
 * GraffitiInstance$2 and GraffitiInstance$12$2 come back here.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.util.Log;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.roomcommand.KeyEncoder;
import com.obnelor.graffitiview.view.DrawableWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class GraffitiInstance$12 extends WebChromeClient
{

    final  GraffitiInstance instance;

    GraffitiInstance$12(GraffitiInstance graffitiInstance)
    {
        instance=graffitiInstance;

    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage paramConsoleMessage)
    {
        if (paramConsoleMessage != null)
        try
        {
            paramConsoleMessage.messageLevel();
            String str1 = paramConsoleMessage.message().trim();
            Logger.errorTagged("consoleMessage0", str1);
            // Only lines that start with { and end with } are parsed; plain log text is only
            // logged. A JSON line without a method key throws here and is printed by the catch
            // below.
            if ((str1.startsWith("{")) && (str1.endsWith("}")))
            {
                JSONObject jsonObject = new JSONObject(str1);
                String strmethod = jsonObject.getString("method");
                if (strmethod.equals("onPagenum"))
                {
                    // totalPages becomes the upper bound that onPagedown checks.
                    instance.mPageNums = jsonObject.getInt("totalPages");
                }
                else if (strmethod.equals("onLoadComplete"))
                {
                    instance.isWebLoaded = true;

                    // Defaults to 16:9 when the page reports no coursewareRatio. The 4:3 branches
                    // below compare doubles exactly, so only a value equal to 4.0/3.0 takes them.
                    double ratio = 16.0D / 9.0D;

                    if (jsonObject.has("coursewareRatio"))
                    {

                        ratio = jsonObject.getDouble("coursewareRatio");
                        Log.e("coursewareRatio", "coursewareRatio:" + ratio);
                    }
                    // The measured size is captured only while both fields are 0, so later load
                    // events reuse the first measurement.
                    if ((instance.mWebViewWidth == 0) && (instance.mWebViewHeight == 0))
                    {

                        instance.mWebViewWidth = instance.mWebView.getMeasuredWidth();
                        instance.mWebViewHeight = instance.mWebView.getMeasuredHeight();
                    }
                    Log.e("measuredWidth", "measuredWidth:" + instance.mWebViewWidth);
                    Log.e("measuredHeight", "measuredHeight:" + instance.mWebViewHeight);
                    ViewParent viewparent = instance.
                            mWebView.getParent();
                    if ((viewparent instanceof RelativeLayout))
                    {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)instance.mWebView.getLayoutParams();
                        if (ratio == 4.0D / 3.0D)
                        {
                            Log.e("ratio", "ratio:" + ratio);
                            // Letterboxes to 4:3 with integer maths; for 1280x800, 960 > 800 so
                            // width = 4*800/3 = 1066 and leftMargin = (1280-1066)/2 = 107. For
                            // 1000x900, height becomes 750 and topMargin (900-750)/2 = 75.
                            if (instance.mWebViewHeight < 3 * instance.mWebViewWidth / 4)
                            {
                                layoutParams.width = (4 * instance.mWebViewHeight / 3);
                                layoutParams.leftMargin = ((instance.mWebViewWidth - layoutParams.width) / 2);
                            }
                            else
                            {
                                layoutParams.height = (3 * instance.mWebViewWidth / 4);
                                layoutParams.topMargin = ((instance.mWebViewHeight - layoutParams.height) / 2);
                            }


                        }
                        else if (instance.mWebViewHeight > instance.mWebViewWidth)
                        {


                            layoutParams.width = instance.mWebViewWidth;
                            layoutParams.height = instance.mWebViewWidth;

                            layoutParams.topMargin = ((instance.mWebViewHeight - layoutParams.height) / 2);
                        }
                        else
                        {
                            // Landscape non-4:3 views fill the measured size with no top margin.
                            layoutParams.width = instance.mWebViewWidth;
                            layoutParams.height = instance.mWebViewHeight;
                            layoutParams.topMargin = 0;
                        }
                        instance.
                                mWebView.setLayoutParams(layoutParams);
                        instance.mWebView.invalidate();

                        if (ratio == 4.0D / 3.0D)
                        {

                            // mFileID must parse as an integer; otherwise NumberFormatException is
                            // caught below after the layout has already been applied. The 4:3 case
                            // passes an 800x600 base and TOP mode.
                            instance. mWebView.initData(Integer.
                                    parseInt(instance.mFileID), 1, 800, 600, DrawableWebView.LocationMode.TOP);
                        }
                        else
                        {

                                    // isWebReload is set before reload(), so the view is reloaded
                                    // at most once however many load-complete messages arrive.
                                    // initData is still called right after with a 980x551 base.
                                    if (!instance.isWebReload)
                                    {
                                        instance.isWebReload = true;
                                        instance.mWebView.reload();
                                    }
                                    instance.
                                    mWebView.initData(Integer.
                                            parseInt(instance.mFileID), 1, 980, 551);


                        }


                    }
                    else if ((viewparent instanceof LinearLayout))
                    {

                        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)instance.mWebView.getLayoutParams();
                        if (ratio == 4.0D / 3.0D)
                        {
                            Log.e("ratio", "ratio:" + ratio);
                            if (instance.mWebViewHeight < 3 * instance.mWebViewWidth / 4)
                            {
                                localLayoutParams.width = (4 * instance.mWebViewHeight / 3);
                                localLayoutParams.leftMargin = ((instance.mWebViewWidth - localLayoutParams.width) / 2);
                            }
                            else
                            {
                                localLayoutParams.height = (3 * instance.mWebViewWidth / 4);
                                localLayoutParams.topMargin = ((instance.mWebViewHeight - localLayoutParams.height) / 2);
                            }
                            instance.
                                    mWebView.setLayoutParams(localLayoutParams);
                            instance.
                                    mWebView.invalidate();
                            instance.
                                    mWebView.initData(Integer.
                                    parseInt(instance.mFileID), 1, 800, 600, DrawableWebView.LocationMode.TOP);
                        }
                        else
                        {
                            if (instance.mWebViewHeight > instance.mWebViewWidth)
                            {
                                localLayoutParams.width = instance.mWebViewWidth;
                                localLayoutParams.height = instance.mWebViewWidth;

                                localLayoutParams.topMargin = ((instance.mWebViewHeight - localLayoutParams.height) / 2);
                            }
                            else
                            {
                                localLayoutParams.width = instance.mWebViewWidth;
                                localLayoutParams.height = instance.mWebViewHeight;
                                localLayoutParams.topMargin = 0;
                            }
                            instance.
                                    mWebView.setLayoutParams(localLayoutParams);
                            instance.
                                    mWebView.invalidate();

                                    if (!instance.isWebReload)
                                    {
                                        instance.isWebReload = true;

                                        instance.
                                                mWebView.reload();
                                    }
                                    instance.
                                    mWebView.initData(Integer.
                                            parseInt(instance.mFileID), 1, 980, 551);

                        }


                    }
                    else if ((viewparent instanceof FrameLayout))
                    {

                        FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)instance.
                                mWebView.getLayoutParams();
                        if (ratio == 4.0D / 3.0D)
                        {
                            Log.e("ratio", "ratio:" + ratio);
                            if (instance.mWebViewHeight < 3 * instance.mWebViewWidth / 4)
                            {
                                localLayoutParams.width = (4 * instance.mWebViewHeight / 3);
                                localLayoutParams.leftMargin = ((instance.mWebViewWidth - localLayoutParams.width) / 2);
                            }
                            else
                            {
                                localLayoutParams.height = (3 * instance.mWebViewWidth / 4);
                                localLayoutParams.topMargin = ((instance.mWebViewHeight - localLayoutParams.height) / 2);
                            }
                            instance.
                                    mWebView.setLayoutParams(localLayoutParams);
                            instance.
                                    mWebView.invalidate();
                            instance.
                                    mWebView.initData(Integer.
                                    parseInt(instance.mFileID), 1, 800, 600, DrawableWebView.LocationMode.TOP);
                        }
                        else
                        {
                            localLayoutParams.width = instance.mWebViewWidth;
                            if (instance.mWebViewHeight > instance.mWebViewWidth)
                            {
                                localLayoutParams.height = instance.mWebViewWidth;

                                localLayoutParams.topMargin = ((instance.mWebViewHeight - localLayoutParams.height) / 2);
                            }
                            else
                            {

                                localLayoutParams.height = instance.mWebViewHeight;
                                localLayoutParams.topMargin = 0;
                            }
                            instance.
                                    mWebView.setLayoutParams(localLayoutParams);
                            instance.
                                    mWebView.invalidate();

                                    if (!instance.isWebReload)
                                    {
                                        instance.isWebReload = true;
                                        instance.
                                                mWebView.reload();
                                    }

                                    instance.
                                    mWebView.initData(Integer.
                                            parseInt(instance.mFileID), 1, 980, 551);

                        }
                    }


                    // When the document should not start on page 1 (for example when mCurrentPage
                    // is 5), GraffitiInstance$12$2 posts onJumpPage for it after 1500 ms.
                    if (instance.mCurrentPage != 1)
                    {
                        instance.
                                mWebView.postDelayed(new GraffitiInstance$12$2(this), 1500L);
                    }
                    // Returning here skips listener notification and whiteboard forwarding for
                    // onLoadComplete.
                    return true;
                }
                else if (strmethod.equals("onJumpPage"))
                {
                    // toPage is taken as given, with no check against 1 or mPageNums.
                    instance.mCurrentPage = jsonObject.getInt("toPage");
                }
                else if (strmethod.equals("onPageup"))
                {
                    // Page up stops at 1 and page down at mPageNums. With 10 pages on page 10,
                    // onPagedown leaves 10 but still notifies below.
                    if (instance.mCurrentPage > 1)
                    {
                        instance.mCurrentPage = (instance.mCurrentPage - 1);
                    }
                }
                else if (strmethod.equals("onPagedown"))
                {
                    if (instance.mCurrentPage < instance.mPageNums)
                    {
                        instance.mCurrentPage = (instance.mCurrentPage + 1);
                    }
                }
                else if (strmethod.equals("onFileMessage"))
                {
                    // If posx and posy are both present and either is null, the message is
                    // swallowed and not forwarded; if either key is missing, it falls through.
                    if ((jsonObject.has("posx")) && (jsonObject.has("posy")) && (
                            (jsonObject.isNull("posx")) || (jsonObject.isNull("posy"))))
                    {
                        return true;
                    }
                }


                Map map;
                // Each page-related method notifies the listener, updates matching catalog entries
                // and moves the web view to mCurrentPage.
                if ((strmethod.equals("onPagenum")) || (strmethod.equals("onJumpPage")) || (strmethod.equals("onPageup")) || (strmethod.equals("onPagedown")))
                {

                    instance.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(instance.mFileID), instance.mCurrentPage, instance.mPageNums);

                    for (CatalogBean catalogBean : instance.mH5CatlogLists)
                    {
                        // The catalog fileId is turned into text to compare with mFileID; every
                        // matching entry gets action 0 and the new page.
                        if (instance.mFileID.equals(catalogBean.getFileId() + ""))
                        {


                            catalogBean.setCurrentaction(0);
                            catalogBean.setCurrentpage(instance.mCurrentPage);
                        }
                    }
                    Logger.errorTagged("changePage", instance.mFileID + ";;;" + instance.mCurrentPage);
                    instance. mWebView.changePage(Integer.parseInt(instance.mFileID), instance.mCurrentPage);


                    // Relative moves are rewritten as an absolute onJumpPage, so onPagedown from
                    // page 3 forwards {"method":"onJumpPage","toPage":4}.
                    if ((strmethod.equals("onPageup")) || (strmethod.equals("onPagedown")))
                    {


                         str1="{\"method\":\"onJumpPage\",\"toPage\":" + instance.mCurrentPage + "}";
                    }


                }


                // Only user type 1 forwards, and only once isWebLoaded is true, so messages that
                // arrive before loading are kept local.
                if ((instance.mUserType == 1) && (instance.isWebLoaded))
                {
                    // Builds
                    // {"message":{"type":"whiteboard","whiteboard":{"fileid","currentpage","console","subcommand":"webconsole"}}}
                    // from three nested maps.
                    map = new HashMap();
                    map.put("fileid", instance.mFileID);
                    map.put("currentpage", instance.mCurrentPage);

                    map.put("console", str1);
                    map.put("subcommand", "webconsole");
                    JSONObject whiteboardJson = new JSONObject(map);

                    map = new HashMap();
                    map.put("type", "whiteboard");
                    map.put("whiteboard", whiteboardJson);
                    JSONObject md5string2 = new JSONObject(map);

                    map = new HashMap();
                    map.put("message", md5string2);
                    md5string2 = new JSONObject(map);


                    Logger.errorTagged("IMHelper", md5string2.

                            toString());
                    // The whole JSON text passes through KeyEncoder.encrypt before it reaches
                    // onWhiteBoardData.
                    String crypt=KeyEncoder.encrypt(md5string2.toString());
                    instance.mOnGraffitiHandleListener.onWhiteBoardData(crypt);
                }

            }
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return super.onConsoleMessage(paramConsoleMessage);
    }


    @Override
    public void onProgressChanged(WebView paramWebView, int paramInt)
    {
        if ((!instance.isWebLoaded) && (paramInt >= 80))
        {
            instance.isWebLoaded = true;
            Logger.errorTagged("consoleMessage", "progress:" + paramInt);
            instance.mWebView.postDelayed(new GraffitiInstance$12$1(this), 0L);
        }
    }
}
