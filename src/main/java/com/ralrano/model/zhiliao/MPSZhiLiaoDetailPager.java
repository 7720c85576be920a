/*
 * Shows one question thread: a header with the question's title, an HTML body with its images, the
 * author, the organisation and up to three subject tags, followed by a pull-to-refresh list of
 * replies. onCreate reads the question id and the admin flag from the launching Intent and builds
 * the views. It then calls getMineDatas, which loads the question and on success chains into
 * getAnswerDatas to replace the reply list; reaching the last row pages onward through mNextUrl
 * via loadMoreDatas. The corner image acts by role: admins get a delete prompt, the question's
 * owner gets an edit/delete menu, and other users follow or unfollow. Every request goes through
 * the single mRequestHelper, and each error handler raises the token-expired alert on HTTP 401 or
 * 403.
 */
package com.ralrano.model.zhiliao;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MPSZhiliaoDetailAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.ZhiliaoReplyEntity;
import com.ralrano.modules.ZhiliaoReplyEntity.ReplyResults;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import gikoomlp.core.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface.NegativeClickListener;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick method handles the back image, the arrow, the
 * corner image, the bottom bar and both menu buttons, telling them apart by view identity.
 */
public class MPSZhiLiaoDetailPager extends BaseActivity implements OnClickListener {

    public static final String TAG = MPSZhiLiaoDetailPager.class.getSimpleName();
    /**
     * Key of the int extra that carries the question id; when it is missing, mId becomes -1 and
     * that value goes into every URL unchanged.
     */
    public static final String RECEIVE_ID = "dataid";

    private TextView mTitle;
    private ImageView mBackImg;
    private LinearLayout mBottomLayout;
    //  答疑列表
    private PullToRefreshListView pullToRefreshListView;
    private ListView mAnswerList;
    private MPSWaitDialog mDialog;
    private View mHeadView;
    /**
     * Footer row shown at the end of the list only while another page of replies is expected, and
     * hidden once mNextUrl runs out.
     */
    private LinearLayout mFooterView;
    // 问题 头信息
    private TextView mAnswerTitle, mAnswerTime, mAnswerAuthor, mOwnerImage, mAnswerGaoshou1, mAnswerGaoshou2, mAnswerGaoshou3, mOrgName;
    private RoundedImageView mRoundedView;
    private TextView mImg_head_arrow;
    private WebView mWebview;
    private MPSCustom1BDialog mCustomDialog;
    // 关注或管理
    private ImageView mAttentionImg;
    // 是否关注
    private boolean mIsAttention = false;
    /**
     * The most recently parsed reply page; both the first-page load and every next-page load
     * overwrite it.
     */
    private ZhiliaoReplyEntity replyListEntity = null;
    /**
     * Question id taken from the Intent; it is used in the question, reply, follow and delete URLs
     * and is passed to the reply and edit screens.
     */
    private int mId;
    /**
     * Full URL of the next reply page as the server sent it; empty, or the literal text "null",
     * means there are no further pages.
     */
    private String mNextUrl;
    /**
     * The same list object is handed to the adapter's constructor, so each change made here is
     * shown after notifyDataSetChanged; when the first page has no replies it holds one entry
     * whose id is -2.
     */
    private List<ZhiliaoReplyEntity.ReplyResults> mList = new ArrayList<ZhiliaoReplyEntity.ReplyResults>();
    // 高手头型和 子容器
    private LinearLayout mContent_gaoshou, mWebview_container;

    /**
     * The three request codes let onActivityResult tell a new answer, an edited question and an
     * edited reply apart.
     */
    private final int ANSWER_CALLBACK_CODE = 100;
    private final int EDIT_QUESTION_CALLBACK_CODE = 101;
    private final int EDIT_REPLAY_CALLBACK_CODE = 102;
    private VolleyRequestHelper mRequestHelper;
    /**
     * mIsAdmin comes from the Intent. mIsContextNull is set when the question has no body, so that
     * expanding the header does not show an empty web view. mIsOpen tracks the expand/collapse
     * arrow, and mIsHasGaoShou records whether any subjects were returned.
     */
    private boolean mIsAdmin = false, mIsContextNull = false, mIsOpen = false, mIsHasGaoShou = false;
    private boolean mIsOwer = false; //默认不是自己的动态
    /**
     * Copied from the question's "is_at" field; for a non-owner it hides the follow image.
     */
    private boolean is_at = false;
    private MPSZhiliaoDetailAdapter mAdapter;
    private JSONObject mQuestionJson;

    /**
     * Menu view shown by showChoseDialog; its two buttons keep their photo-picker ids but act here
     * as Edit and Delete, and their labels are set on each call.
     */
    private View mImageChoseView;
    private Button mEditItem, mDeleteItem;
    /**
     * Set by showChoseDialog and read later by onClick and onActivityResult; editPosition is used
     * directly as an index into mList.
     */
    private boolean isEditAnswer = false;
    private int editPosition = -1;
    /**
     * Stops a second next-page request from starting while one is in flight; it is cleared on
     * response, on error, or when the wait dialog is cancelled.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Total number of replies reported by the server; each successful delete lowers it locally,
     * and the next full load resets it.
     */
    private int mReplyCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiliao_detail);

        // Defaults to -1 when the extra is absent; nothing here checks that default before
        // requests are built.
        this.mId = getIntent().getIntExtra(RECEIVE_ID, -1);
        mIsAdmin = getIntent().getBooleanExtra("isAdmin", false);

        initViews();

        // The first load shows the wait dialog; pull-to-refresh calls the same method without it.
        getMineDatas(true);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels the helper's pending requests and clears
        // mIsLoadingMore, so the next last-row event can try paging again.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                mIsLoadingMore = false;
            }
        });
        // The header is inflated without a parent and added to the list as header row 0 further
        // down, so list positions are offset by one.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.zhiliao_detail_header, null);
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);
        mBackImg = (ImageView) findViewById(R.id.img_back_img);
        mTitle = (TextView) findViewById(R.id.tv_title_txt);
        TextView answerReplyName = (TextView) findViewById(R.id.qa_replay_name);
        answerReplyName.setTextColor(AppColorConfig.TEXT_COLOR);

        mAnswerTitle = (TextView) mHeadView.findViewById(R.id.tv_header_title);
        mAnswerTime = (TextView) mHeadView.findViewById(R.id.tv_header_owner_time);
        mAnswerAuthor = (TextView) mHeadView.findViewById(R.id.tv_header_owner_name);
        mAnswerGaoshou1 = (TextView) mHeadView.findViewById(R.id.tv_header_gaoshou1);
        mAnswerGaoshou2 = (TextView) mHeadView.findViewById(R.id.tv_header_gaoshou2);
        mAnswerGaoshou3 = (TextView) mHeadView.findViewById(R.id.tv_header_gaoshou3);
        mAnswerGaoshou1.setTextColor(AppColorConfig.TEXT_COLOR);
        mAnswerGaoshou2.setTextColor(AppColorConfig.TEXT_COLOR);
        mAnswerGaoshou3.setTextColor(AppColorConfig.TEXT_COLOR);
        mOwnerImage = (TextView) mHeadView.findViewById(R.id.tv_header_owner_img_default);
        mOrgName = (TextView) mHeadView.findViewById(R.id.tv_header_org_name);
        mRoundedView = (RoundedImageView) mHeadView.findViewById(R.id.header_owner_img);
        mImg_head_arrow = (TextView) mHeadView.findViewById(R.id.img_head_arrow);
        mContent_gaoshou = (LinearLayout) mHeadView.findViewById(R.id.ll_content_gaoshou);
        mWebview_container = (LinearLayout) mHeadView.findViewById(R.id.ll_webview_container);
        mWebview = (WebView) mHeadView.findViewById(ralrano.core.R.id.webview);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebview.invalidate();
            }
        });
        // The later LOAD_NO_CACHE call overrides LOAD_DEFAULT, so images in the body are fetched
        // without the HTTP cache.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setAppCacheEnabled(false);
        mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.setHorizontalScrollBarEnabled(false);
        // A transparent background and zero alpha let the header's own background show behind the
        // rendered content.
        mWebview.setBackgroundColor(0x00000000);
        mWebview.getBackground().setAlpha(0);

        // 点击链接交给系统打开
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
        // 禁止webview长按
        mWebview.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;//设置成true就不会弹出复制菜单
            }
        });

        mAttentionImg = (ImageView) findViewById(R.id.airplane_attention_img);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);

        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Writes the current date and time, in abbreviated form, into the pull header as
                // the last-updated label before reloading.
                String label = DateUtils.formatDateTime(MPSZhiLiaoDetailPager.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh reloads both the question and its replies without the wait dialog; the
                // spinner stops in whichever callback finishes the chain.
                getMineDatas(false);
            }
        });
        pullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                                // The literal "null" is checked as well as empty, because a JSON
                                // null read as text comes through as "null". For example, three
                                // quick last-row events while a page is loading start only one
                                // request, because mIsLoadingMore is already true.
                                if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                    mFooterView.setVisibility(View.VISIBLE);
                    if (!mIsLoadingMore) {
                        loadMoreDatas();
                    }
                } else {
                    mFooterView.setVisibility(View.GONE);
                }
            }
        });
        mAnswerList = pullToRefreshListView.getRefreshableView();
        mAnswerList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            }
        });
        mAnswerList.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions include the header at 0, so this dialog opens only for admins and only
                // from position 2 onward.
                if (mIsAdmin && position > 1) {

                    // ListView wraps the adapter when headers are present, so getItemAtPosition
                    // already allows for the header row and returns the reply object itself.
                    final ReplyResults deleteReplyResults = (ReplyResults) parent.getItemAtPosition(position);
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MPSZhiLiaoDetailPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.zhiliao_delete_answer);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {

                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            deleteOneReplay(deleteReplyResults);
                        }
                    });
                    builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new NegativeClickListener() {

                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

                // Returning true consumes the long press for every user, so no item click follows
                // it even when no dialog is shown.
                return true;
            }
        });

        mBottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

        // 监听事件
        mAttentionImg.setOnClickListener(this);
        mBottomLayout.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mImg_head_arrow.setOnClickListener(this);

        mAnswerList.addHeaderView(mHeadView);
        mAnswerList.addFooterView(mFooterView);
        mAdapter = new MPSZhiliaoDetailAdapter(this, mList, mDialog, mRequestHelper);
        mAnswerList.setAdapter(mAdapter);


        mImageChoseView = LayoutInflater.from(this).inflate(R.layout.head_dialog, null);
        mEditItem = (Button) mImageChoseView.findViewById(R.id.from_gallery);
        mDeleteItem = (Button) mImageChoseView.findViewById(R.id.from_camare);
        mEditItem.setOnClickListener(this);
        mDeleteItem.setOnClickListener(this);

    }

    /**
     * 启用手势返回
     */
    @Override
    public boolean isUseGestureView() {

        return true;
    }


    /**
     * Admin deletion: POSTs a JSON array holding the reply id to the v1 host. On success it
     * removes that same object from mList and lowers the count; for example, 2 replies become 1
     * and the title switches to the singular string.
     */
    private void deleteOneReplay(final ReplyResults results) {
        mDialog.show();
        Listener<JSONObject> success = new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mList.remove(results);
                mReplyCount--;
                showReplyCount();
                mAdapter.notifyDataSetChanged();
            }
        };
        ErrorListener error = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Toast.makeText(MPSZhiLiaoDetailPager.this, "删除回答失败！", Toast.LENGTH_SHORT).show();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        // token 过期强制登出
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
                    }
                }
            }
        };
        // Admin deletes use getHost, while the owner's own delete below uses getHostV2 with the
        // DELETE method.
        String url = AppConfig.getHost() + "social/admin/del/discuss/";
        JSONArray params = new JSONArray();
        params.put(results.getId());
        mRequestHelper.getJSONObject4PostWithBodyArray(url, params, 180000, true, success, error);

    }

    /**
     * Owner deletion of their own reply: sends a DELETE to a URL ending in the reply id; the
     * response is read as a plain string and its content is not inspected.
     */
    private void deleteOwerReplay(final ReplyResults results) {
        mDialog.show();
        Listener<String> success = new Listener<String>() {

            @Override
            public void onResponse(String response) {
                mDialog.dismiss();
                mList.remove(results);
                mReplyCount--;
                showReplyCount();
                mAdapter.notifyDataSetChanged();
            }
        };
        ErrorListener error = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Toast.makeText(MPSZhiLiaoDetailPager.this, "删除回答失败！", Toast.LENGTH_SHORT).show();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        // token 过期强制登出
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
                    }
                }
            }
        };
        String url = AppConfig.getHostV2() + "/social/plane/owner/discuss/" + results.getId() + "/";
        mRequestHelper.getString4Delete(url, 180000, true, success, error);

    }

    /**
     * 获取数据
     */
    private void getMineDatas(boolean showDialog) {
        // 判断网络
        if (!GeneralTools.isNetworkConnected()) {
            // With no network it shows a toast and stops the refresh spinner, and sends no
            // request.
            Toast.makeText(this, ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
            pullToRefreshListView.onRefreshComplete();
        } else {
            if (showDialog) {
                mDialog.show();
            }
            // 成功返回
            Listener<JSONObject> success = new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Even a null body still goes on to load replies. The wait dialog is not
                    // dismissed here, because getAnswerDatas(false) dismisses it in its own
                    // callbacks, so the dialog stays up across both requests.
                    if (response != null) {
                        GeneralTools.dazhi("问答详情----》" + response.toString());
                        setHeadViewContent(response);
                        // 设置数据
                    }
                    // 获取回答
                    getAnswerDatas(false);
                }
            };
            // 错误返回
            ErrorListener error = new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the reply list is left as it was and no reply request is made.
                    mDialog.dismiss();
                    pullToRefreshListView.onRefreshComplete();
                    if (error != null && error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        if (statusCode == 401 || statusCode == 403) {
                            // token 过期强制登出
                            LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
                        }
                    }
                }
            };

            String url = AppConfig.getHostV2() + "social/plane/" + mId;

            mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
        }
    }

    /**
     * 获取问题的回答列表
     */
    private void getAnswerDatas(boolean showDialog) {
        // Only onActivityResult passes true; the chained call from getMineDatas passes false
        // because the dialog is already showing.
        if (showDialog) {
            mDialog.show();
        }
        // 成功返回
        Listener<JSONObject> success = new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                pullToRefreshListView.onRefreshComplete();
                if (response != null) {
                    GeneralTools.dazhi("回答列表--->" + response.toString());
                    // Parses the whole page into ZhiliaoReplyEntity; its next URL, count and
                    // results drive everything below.
                    replyListEntity = GeneralTools.convertJsonToObject(response.toString(), ZhiliaoReplyEntity.class);
                    mNextUrl = replyListEntity.getNext();
                    // The footer is hidden here but not shown; it becomes visible only in the
                    // last-row listener.
                    if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                        mFooterView.setVisibility(View.GONE);
                    }
                    // The title shows the server's total, not the number of rows loaded; for
                    // example, a first page of 10 rows out of a total of 35 shows 35.
                    mReplyCount = replyListEntity.getCount();
                    showReplyCount();
                    List<ReplyResults> results = replyListEntity.getResults();
                    // A non-empty first page replaces the list outright, dropping any pages loaded
                    // earlier. Setting the adapter again reattaches it, which also returns the
                    // list to its top.
                    if (results != null && results.size() > 0) {
                        mList.clear();
                        mList.addAll(results);
                        mAnswerList.setAdapter(mAdapter);
                    } else {
                        // With no replies the list is cleared and given one entry that carries
                        // only id -2, so the adapter receives exactly one row.
                        mList.clear();
                        final ZhiliaoReplyEntity.ReplyResults replayReplyResults = (new ZhiliaoReplyEntity()).new ReplyResults();
                        replayReplyResults.setId(-2);
                        mList.add(replayReplyResults);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // 错误返回
        ErrorListener error = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                pullToRefreshListView.onRefreshComplete();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        // token 过期强制登出
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
                    }
                }
            }
        };
        String url = AppConfig.getHostV2() + "social/plane/discuss/?plane=" + mId;
        mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
    }

    /** Shows the reply count in the title, in the singular form for one reply or none. */
    private void showReplyCount() {
        // Counts of 0 and 1 use the singular string and 2 or more use the plural; for example,
        // deleting down from 2 to 1 switches forms.
        if (mReplyCount <= 1) {
            mTitle.setText(getString(ralrano.core.R.string.zhiliao_replycount_single, mReplyCount));
        } else {
            mTitle.setText(getString(ralrano.core.R.string.zhiliao_replycount_mult, mReplyCount));
        }
    }

    /**
     * 滑动底部自动加载更多
     */
    private void loadMoreDatas() {
        // 成功返回
        Listener<JSONObject> success = new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The flag is cleared before the body is checked, so a null response still allows
                // the next page to be tried.
                mIsLoadingMore = false;
                if (response != null) {
                    replyListEntity = GeneralTools.convertJsonToObject(response.toString(), ZhiliaoReplyEntity.class);
                    mNextUrl = replyListEntity.getNext();
                    // When the server stops sending a next URL, the footer is hidden and later
                    // last-row events do nothing but keep it hidden.
                    if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                        mFooterView.setVisibility(View.GONE);
                    }
                    List<ReplyResults> results = replyListEntity.getResults();
                    // Appends to the rows already shown, unlike the first-page load, which
                    // replaces them; an empty page changes nothing.
                    if (results != null && results.size() > 0) {
                        mList.addAll(results);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // 错误返回
        ErrorListener error = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoadingMore = false;
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        // token 过期强制登出
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
                    }
                }
            }
        };
        // The flag is set before the request is sent, so last-row events that arrive while it is
        // in flight are skipped.
        mIsLoadingMore = true;
        // Requests the server's next URL exactly as given, without adding the host.
        mRequestHelper.getJSONObject4Get(mNextUrl, 180000, true, success, error);
    }

    // 关注
    private void addAttention() {
        // Only following is blocked when offline; unfollowing has no network check.
        if (!GeneralTools.isNetworkConnected()) {
            Toast.makeText(this, ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
        } else {
            mDialog.show();
            // The request body is a JSON object {"plane": <question id>}, posted to the relation
            // endpoint.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("plane", mId);
            // 成功返回
            Listener<JSONObject> success = new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    mDialog.dismiss();
                    // Any non-null response counts as success; a null body shows the HTTP-error
                    // toast and leaves the follow state unchanged.
                    if (response != null) {
                        mIsAttention = true;
                        mAttentionImg.setImageResource(R.drawable.ic_v5_task_clloc);
                    } else {
                        GeneralTools.showToast(MPSZhiLiaoDetailPager.this, ralrano.core.R.string.zhiliao_http_error);
                    }
                }
            };
            // 错误返回
            ErrorListener error = new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    if (error != null && error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        if (statusCode == 401 || statusCode == 403) {
                            // token 过期强制登出
                            LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
                        }
                    }
                }
            };
            String url = AppConfig.getHostV2() + "social/plane/relation/";

            mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 180000, true, success, error);
        }
    }

    // 取消关注
    private void cancelAttention() {
        // Unfollows by sending a DELETE to relation/<id>/; any successful response flips the state
        // and icon back to not-following.
        mDialog.show();
        // 成功返回
        Listener<String> success = new Listener<String>() {

            @Override
            public void onResponse(String response) {
                mDialog.dismiss();
                mIsAttention = false;
                mAttentionImg.setImageResource(R.drawable.ic_v5_task_clloc_no);
            }
        };
        // 错误返回
        ErrorListener error = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        // token 过期强制登出
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
                    }
                }
            }
        };
        String url = AppConfig.getHostV2() + "social/plane/relation/" + mId + "/";

        mRequestHelper.getString4Delete(url, 180000, true, success, error);
    }

    private void setHeadViewContent(JSONObject response) {
        // Kept so that editing the question can pass the whole JSON to the edit screen; it stays
        // null until the first successful load.
        mQuestionJson = response;
        // optString yields "" for a missing key and the text "null" for a JSON null, so both cases
        // fall back to the no-title string.
        String titleString = response.optString("title").trim();
        if (TextUtils.isEmpty(titleString) || "null".equals(titleString)) {
            mAnswerTitle.setText(ralrano.core.R.string.zhiliao_no_title);
        } else {
            mAnswerTitle.setText(titleString);
        }
        String conString = response.optString("content");
        if ("null".equals(conString)) {
            conString = "";
        }

        // Each image is appended as an img tag at full width, with its URL HTML-escaped so that a
        // quote in the URL cannot end the attribute. For example, body "abc" with two images
        // becomes "abc" followed by two newline-separated img tags.
        JSONArray images = response.optJSONArray("images");

        if (null != images) {
            try {
                if (images.length() > 0) {
                    for (int i = 0; i < images.length(); i++) {
                        conString += "\n<img src=\"" + TextUtils.htmlEncode(images.getJSONObject(i).optString("image")) + "\" width=\"100%\"/>";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A body that is empty and has no images hides the web view container and marks
        // mIsContextNull, so that expanding the header will not show the container again.
        if (TextUtils.isEmpty(conString) || "null".equals(conString)) {
            mIsContextNull = true;
            mWebview_container.setVisibility(View.GONE);
        } else {
            // The content is loaded as an HTML string with a null base URL, so image URLs are
            // expected to be absolute.
            mWebview.loadDataWithBaseURL(null, conString, "text/html", "utf-8", null);
            mWebview_container.setVisibility(View.VISIBLE);
        }
        // 发布者时间
        String timeString = response.optString("create_time");
        mAnswerTime.setText(GKUtils.getFormatDate(this, timeString));
        try {
            // getJSONObject throws when owner_info is missing, and the catch below then skips
            // everything after it: the author, the role and follow setup, and the subjects.
            JSONObject ower = response.getJSONObject("owner_info");
            String realname = ower.optString("real_name");
            String accountname = ower.optString("account_name");
            String showname;
            // The name falls back from real name to account name and finally to "#", so the
            // default avatar always has some text.
            if (!GeneralTools.isEmpty(realname) && !"null".equals(realname)) {
                showname = realname;
            } else {
                showname = accountname;
            }
            if (GeneralTools.isEmpty(showname) || "null".equals(showname)) {
                showname = "#";
            }
            mAnswerAuthor.setText(showname);
            String icon_url = ower.optString("icon");
            // With no icon URL, a generated text avatar built from the display name is shown;
            // otherwise the remote icon is loaded at 100 by 100.
            if (TextUtils.isEmpty(icon_url) || icon_url.equals("null")) {
                mOwnerImage.setVisibility(View.VISIBLE);
                mRoundedView.setVisibility(View.GONE);
                GeneralTools.showDefaultHeader(mOwnerImage, showname, true);
            } else {
                mRoundedView.setVisibility(View.VISIBLE);
                mOwnerImage.setVisibility(View.GONE);
                MPSImageLoader.showHttpImage(icon_url, mRoundedView, 100, 100);
            }

            is_at = response.optBoolean("is_at");

            String orgname = ower.optString("org_name");
            mOrgName.setText(orgname);

            // For non-admins the corner image depends on the stored account id. If "ue_id" is
            // empty, none of these branches run and the image keeps whatever state its layout gave
            // it.
            if (!mIsAdmin) {
                String account_id = Preferences.getString("ue_id", "");
                if (!TextUtils.isEmpty(account_id)) {
                    // Ownership is decided by comparing the stored account id with the owner's id
                    // as strings.
                    mIsOwer = account_id.equals(ower.optString("id"));
                    if (mIsOwer) {
                        mAttentionImg.setVisibility(View.VISIBLE);
                        mAttentionImg.setImageResource(R.drawable.ic_v4_member_detail_more);
                    } else {
                        // A non-owner who is flagged by is_at gets no follow image at all;
                        // everyone else sees the follow state from "concern".
                        if (is_at) {
                            mAttentionImg.setVisibility(View.GONE);
                        } else {
                            mAttentionImg.setVisibility(View.VISIBLE);
                            /* 服务端返回用户是否已经关注 */
                            boolean isRelation = response.optBoolean("concern");
                            if (!isRelation) {
                                mIsAttention = false;
                                mAttentionImg.setImageResource(R.drawable.ic_v5_task_clloc_no);
                            } else {
                                mIsAttention = true;
                                mAttentionImg.setImageResource(R.drawable.ic_v5_task_clloc);
                            }
                        }
                    }
                }
            } else {
                // Admins always see the more icon, and tapping it leads to the delete-question
                // prompt in onClick.
                mAttentionImg.setVisibility(View.VISIBLE);
                mAttentionImg.setImageResource(R.drawable.ic_v4_member_detail_more);
            }
            JSONArray jsonArray = response.optJSONArray("subjects");
            // At most three subject names are shown; for example, five subjects show the first
            // three. Unused slots are made INVISIBLE rather than GONE, so the row keeps its
            // spacing.
            if (jsonArray != null && jsonArray.length() != 0) { // 有擅长领域
                mContent_gaoshou.setVisibility(View.VISIBLE);
                mIsHasGaoShou = true;
                if (jsonArray.length() == 1) { // 1个时候
                    mAnswerGaoshou1.setText(jsonArray.getJSONObject(0).optString("name"));
                    mAnswerGaoshou2.setVisibility(View.INVISIBLE);
                    mAnswerGaoshou3.setVisibility(View.INVISIBLE);
                } else if (jsonArray.length() == 2) {
                    mAnswerGaoshou1.setText(jsonArray.getJSONObject(0).optString("name"));
                    mAnswerGaoshou2.setText(jsonArray.getJSONObject(1).optString("name"));
                    mAnswerGaoshou2.setVisibility(View.VISIBLE);
                    mAnswerGaoshou3.setVisibility(View.INVISIBLE);
                } else if (jsonArray.length() > 2) {
                    mAnswerGaoshou1.setText(jsonArray.getJSONObject(0).optString("name"));
                    mAnswerGaoshou2.setText(jsonArray.getJSONObject(1).optString("name"));
                    mAnswerGaoshou3.setText(jsonArray.getJSONObject(2).optString("name"));
                    mAnswerGaoshou2.setVisibility(View.VISIBLE);
                    mAnswerGaoshou3.setVisibility(View.VISIBLE);
                }
            } else {
                mContent_gaoshou.setVisibility(View.GONE);
                mIsHasGaoShou = false;
            }
            mImg_head_arrow.setVisibility(View.GONE);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Dismisses the edit/delete menu so it is not left showing over a paused activity.
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Stores whether an answer is being edited and the index into mList used later by edit and
     * delete. The labels are set before the dialog is shown, so they match the current target.
     */
    public void showChoseDialog(boolean is_question, int answer_id) {
        isEditAnswer = !is_question;
        editPosition = answer_id;
        if(is_question) {
            mEditItem.setText("编辑该问题");
            mDeleteItem.setText("删除该问题");
        }else {
            mEditItem.setText("编辑该回答");
            mDeleteItem.setText("删除该回答");
        }

        // The dialog is built once and then reused; later calls toggle it, so calling this while
        // it is visible hides it instead of refreshing it.
        if (mCustomDialog == null) {
            MPSCustom1BDialog.Builder mBuilder = new MPSCustom1BDialog.Builder(MPSZhiLiaoDetailPager.this);
            mBuilder.setCustomView(mImageChoseView);
            mBuilder.setOnPositiveClickListener(ralrano.core.R.string.edit_user_photo_cancel, new PositiveClickListener() {

                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            mCustomDialog = mBuilder.create();
            mCustomDialog.show();
        } else {
            if (mCustomDialog.isShowing()) {
                mCustomDialog.dismiss();
            } else {
                mCustomDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // isFastDoubleClick filters out a second tap in quick succession, so one tap cannot start
        // two requests or screens.
        if (!GKUtils.isFastDoubleClick()) {

            if (v == mBackImg) {// 返回
                finish();
                overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
            } else if (v == mImg_head_arrow) { // 展开收起
                if (!mIsOpen) {// 展开
                    if (!mIsContextNull) {
                        mWebview_container.setVisibility(View.VISIBLE);
                    }
                    if (mIsHasGaoShou) {
                        mContent_gaoshou.setVisibility(View.VISIBLE);
                    }
                    mImg_head_arrow.setText(ralrano.core.R.string.zhiliao_push_content);
                    mAnswerTitle.setMaxLines(50);
                    mIsOpen = true;
                } else {// 收起
                    mWebview_container.setVisibility(View.GONE);
                    mImg_head_arrow.setText(ralrano.core.R.string.zhiliao_pull_content);
                    mContent_gaoshou.setVisibility(View.GONE);
                    mAnswerTitle.setMaxLines(3);
                    mIsOpen = false;
                }
            } else if (v == mAttentionImg) {// 关注
                // The admin check comes before the owner check, so an admin viewing their own
                // question gets the delete prompt rather than the edit menu.
                if (mIsAdmin) {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.zhiliao_delete_qustion);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.register_submit_btn_txt, new PositiveClickListener() {

                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            deleteThisAirplane();
                        }
                    });
                    builder.setOnNegativeClickListener(ralrano.core.R.string.register_cancel_btn_txt, null);
                    builder.create().show();
                } else if (mIsOwer) {
                    showChoseDialog(true, -1);
                } else {
                    // Ordinary users toggle following; the server call, not this tap, updates
                    // mIsAttention and the icon once it succeeds.
                    if (mIsAttention) {
                        cancelAttention();
                    } else {
                        addAttention();
                    }
                }
            } else if (v == mEditItem) {
                // Edit mode of the reply screen receives the question id, the reply id as a string
                // and the current text; the result comes back under EDIT_REPLAY_CALLBACK_CODE.
                mCustomDialog.dismiss();
                if(isEditAnswer) {
                    // 跳转回答问题页面
                    Intent intent = new Intent(MPSZhiLiaoDetailPager.this, MPSSendQuestionPager.class);
                    intent.putExtra("reply_mode", true);
                    intent.putExtra("reply_edit", true);
                    intent.putExtra("reply_id", mId);
                    intent.putExtra("reply_edit_id", ""+mList.get(editPosition).getId());
                    intent.putExtra("reply_content", mList.get(editPosition).getContent());
                    GeneralTools.dazhi("id-----"+mList.get(editPosition).getId());
                    startActivityForResult(intent, EDIT_REPLAY_CALLBACK_CODE);
                    overridePendingTransition(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_zoomout_95p_3s);

                }else {
                    // Question editing sends the JSON saved by setHeadViewContent; mQuestionJson
                    // is null until a question load has succeeded.
                    Intent intent = new Intent(MPSZhiLiaoDetailPager.this, MPSSendQuestionPager.class);
                    intent.putExtra("is_edit_question", true);
                    intent.putExtra("question_json", mQuestionJson.toString());
                    startActivityForResult(intent, EDIT_QUESTION_CALLBACK_CODE);
                    overridePendingTransition(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                }
            } else if (v == mDeleteItem) {
                // The confirmation reuses one builder; the question message is replaced by the
                // answer message when an answer is the target.
                mCustomDialog.dismiss();
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                builder.setTitle(ralrano.core.R.string.dialog_general_title);
                builder.setMessage(ralrano.core.R.string.zhiliao_delete_qustion);
                if(isEditAnswer) {
                    builder.setMessage(ralrano.core.R.string.zhiliao_delete_answer);
                }
                builder.setOnPositiveClickListener(ralrano.core.R.string.register_submit_btn_txt, new PositiveClickListener() {

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        // isEditAnswer is read when the user confirms, not when the dialog is
                        // built, so it reflects the last showChoseDialog call.
                        if(isEditAnswer) {
                            final ReplyResults deleteReplyResults = mList.get(editPosition);
                            deleteOwerReplay(deleteReplyResults);
                        }else {
                            deleteThisAirplane();
                        }

                    }
                });
                builder.setOnNegativeClickListener(ralrano.core.R.string.register_cancel_btn_txt, null);
                builder.create().show();

            } else if (v == mBottomLayout) { // 回答问题
                // Opens the reply screen for this question; on RESULT_OK, onActivityResult reloads
                // the replies.
                Intent intent = new Intent(MPSZhiLiaoDetailPager.this, MPSSendQuestionPager.class);
                intent.putExtra("reply_mode", true);
                intent.putExtra("reply_id", mId);
                startActivityForResult(intent, ANSWER_CALLBACK_CODE);
                overridePendingTransition(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        }
    }

    //admin 或者 owner 删除问题
    private void deleteThisAirplane() {
        // Deletes the question by POSTing a JSON array holding its id, choosing the owner endpoint
        // when mIsOwer is set and the admin endpoint otherwise; on success the screen closes.
        mDialog.show();
        // 成功返回
        Listener<JSONObject> success = new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // The transition is set before finish, so it applies to this screen's closing.
                overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                finish();
            }
        };
        // 错误返回
        ErrorListener error = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        // token 过期强制登出
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
                    } else {
                        // Auth errors show only the expiry alert; every other failure, including
                        // one with no network response, shows the delete-failed toast.
                        Toast.makeText(MPSZhiLiaoDetailPager.this, "删除问题失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MPSZhiLiaoDetailPager.this, "删除问题失败！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        String url = AppConfig.getHost() + "social/admin/del/planes/";
        if (mIsOwer) {
            url = AppConfig.getHost() + "social/owner/del/planes/";
        }
        JSONArray params = new JSONArray();
        params.put(mId);
        mRequestHelper.getJSONObject4PostWithBodyArray(url, params, 180000, true, success, error);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as cancelling the screen, change nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == ANSWER_CALLBACK_CODE) {
                if (!mIsAdmin && !mIsOwer) { //管理员和个人的动态回复时不操作关注信息
                    // 回答成功以后把自己添加到关注
                    mIsAttention = true;
                    mAttentionImg.setImageResource(R.drawable.ic_v5_task_clloc);
                }
                // A new answer reloads only the replies, with the dialog; the question header is
                // not fetched again.
                getAnswerDatas(true);
            } else if (requestCode == EDIT_QUESTION_CALLBACK_CODE) {
                // 编辑问题回调
                getMineDatas(true);
            }else if(requestCode == EDIT_REPLAY_CALLBACK_CODE) {
                // An edited reply is updated in place from the returned "description" without a
                // server reload; this relies on data carrying that extra and on editPosition still
                // indexing the same row.
                String des = data.getStringExtra("description");
                mList.get(editPosition).setContent(des);
                mAdapter.notifyDataSetChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The custom transition set after finish replaces the default animation for leaving this
        // screen.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    protected void onDestroy() {
        // 防止内存泄漏
        mWebview_container.removeView(mWebview);
        // The WebView is detached from its container before destroy is called, and destroy runs
        // before super.onDestroy.
        mWebview.removeAllViews();
        mWebview.destroy();
        super.onDestroy();
    }
}
