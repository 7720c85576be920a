/*
 * Renders replies to a discussion as list rows and handles liking them. A reply with id -2 stands
 * for the empty state and inflates a placeholder view, with a different image when the locale is
 * not Chinese. Other replies bind to a recycled row that shows HTML content in a WebView, the
 * author's name and avatar or a generated default header, the like count, a pinned marker, and an
 * edit icon on the current user's own replies. Tapping the like area passes debounce, prior-like
 * and self-authorship checks before addApprove sends a PUT; on success it updates the shared list
 * entry and refreshes the rows.
 */
package com.ralrano.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.zhiliao.MPSZhiLiaoDetailPager;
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

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MPSZhiliaoDetailAdapter extends ArrayAdapter<ReplyResults> {
    /**
     * The pager serves as the Context for inflating views and showing toasts, and as the target of
     * the edit callback.
     */
    private MPSZhiLiaoDetailPager mContext;
    /**
     * Shown while a like request is in flight and dismissed in both the success and error
     * callbacks.
     */
    private MPSWaitDialog mDialog;
    /**
     * Same list handed to ArrayAdapter, so like-flag and count changes made here show after
     * notifyDataSetChanged.
     */
    private List<ReplyResults> list;
    private VolleyRequestHelper mRequestHelper;

    public MPSZhiliaoDetailAdapter(MPSZhiLiaoDetailPager context, List<ReplyResults> datas,
            MPSWaitDialog dialog, VolleyRequestHelper volleyRequestHelper) {
        // Resource 0 is passed because getView always inflates its own layouts.
        super(context, 0, datas);
        this.mContext = context;
        this.mDialog = dialog;
        this.mRequestHelper = volleyRequestHelper;
        this.list = datas;
    }

    private class ViewHolder {
        WebView webView;
        LinearLayout ll_web_contain;

        TextView ownerName;
        TextView orgName;
        TextView answerNum;
        TextView headDefault;
        RoundedImageView headPhoto;
        TextView time, top;
        LinearLayout ll_answer_zan;
        ImageView img_zan, img_edit;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ReplyResults reply = getItem(position);
        // The placeholder view is inflated fresh on every call and never tagged with a holder.
        if (reply.getId() == -2) {
            convertView = View.inflate(mContext, R.layout.v4_answer_empty_view, null);
            if(!GeneralTools.isZh(mContext)){
                ImageView img_answer_empty = (ImageView) convertView.findViewById(R.id.img_answer_empty);
                img_answer_empty.setImageResource(R.drawable.ic_v4_airplane_empty_en);
            }

        } else {
            ViewHolder viewHolder;
            // The instanceof check rejects a recycled placeholder view, so a real reply then
            // inflates a new row instead of reusing it.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.zhiliao_detail_item, null);

                viewHolder.ownerName = (TextView) convertView.findViewById(R.id.tv_answer_owner_name);
                viewHolder.orgName = (TextView) convertView.findViewById(R.id.tv_item_org_name);
                viewHolder.answerNum = (TextView) convertView.findViewById(R.id.tv_answer_owner_count);
                viewHolder.top = (TextView) convertView.findViewById(R.id.top_tv);

                viewHolder.headDefault = (TextView) convertView.findViewById(R.id.tv_answer_owner_img_default);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_answer_owner_time);
                viewHolder.img_zan = (ImageView) convertView.findViewById(R.id.img_answer_zan);
                viewHolder.img_edit = (ImageView) convertView.findViewById(R.id.img_answer_edit);
                viewHolder.headPhoto = (RoundedImageView) convertView.findViewById(R.id.answer_owner_img);
                viewHolder.ll_answer_zan = (LinearLayout) convertView.findViewById(R.id.ll_answer_zan);

                viewHolder.webView = (WebView) convertView.findViewById(R.id.itme_webview);
                viewHolder.ll_web_contain = (LinearLayout) convertView.findViewById(R.id.ll_webview_item);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Listeners are set again on every bind because recycled rows would otherwise keep the
            // position and reply of an earlier item.
            viewHolder.ll_answer_zan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!GKUtils.isFastDoubleClick()) {
                        if (list.get(position).getHas_approved()) {
                            // 已点赞
                            Toast.makeText(mContext, ralrano.core.R.string.zhiliao_answer_zan, Toast.LENGTH_SHORT).show();
                        } else {
                            // 判断是否是自己,不能给自己点赞
                            String account_id = Preferences.getString("ue_id", "");
                            // Blocks self-likes by comparing the stored ue_id with the author id
                            // as strings; an empty stored id skips this check.
                            if (!TextUtils.isEmpty(account_id) && account_id.equals(reply.getUser_info().getId() + "")) {
                                Toast.makeText(mContext, ralrano.core.R.string.zhiliao_not_able, Toast.LENGTH_SHORT).show();
                            } else {
                                addApprove(position);
                            }
                        }
                    }
                }
            });

            if (!TextUtils.isEmpty(reply.getContent())) {
                viewHolder.ll_web_contain.setVisibility(View.VISIBLE);
                // Loads the reply HTML as UTF-8 with no base URL.
                viewHolder.webView.loadDataWithBaseURL(null, reply.getContent(), "text/html", "utf-8", null);
            } else {
                viewHolder.ll_web_contain.setVisibility(View.GONE);
            }

            viewHolder.answerNum.setText(reply.getUp_number() + "");

            String rName = reply.getUser_info().getReal_name();
            String aName = reply.getUser_info().getAccount_name();
            String icon = reply.getUser_info().getIcon();
            String name = "";
            // A literal "null" string is treated like an empty one, so the account name is used;
            // the icon check below follows the same rule.
            if (!GeneralTools.isEmpty(rName) && !"null".equals(rName)) {
                name = rName;
            } else {
                name = aName;
            }
            viewHolder.ownerName.setText(name);
            // 名字旁边加入组织名称
            viewHolder.orgName.setText(reply.getUser_info().getOrg_name());

            if (!GeneralTools.isEmpty(icon) && !"null".equals(icon)) {
                viewHolder.headPhoto.setVisibility(View.VISIBLE);
                viewHolder.headDefault.setVisibility(View.GONE);
                MPSImageLoader.showHttpImageNotAnim(icon, viewHolder.headPhoto, R.drawable.user_default_icon);
            } else {
                viewHolder.headPhoto.setVisibility(View.GONE);
                viewHolder.headDefault.setVisibility(View.VISIBLE);
                // Without an avatar URL, a default header is drawn from the display name chosen
                // above.
                GeneralTools.showDefaultHeader(viewHolder.headDefault, name, true);
            }
            viewHolder.time.setText(GKUtils.getFormatDate(mContext, reply.getCreate_time()));

            // 获取是自己的回答;
            boolean mIsOwer = false;
            // The current user owns the reply when ue_id matches the author id; an empty ue_id
            // means no ownership.
            String account_id = Preferences.getString("ue_id", "");
            if (!TextUtils.isEmpty(account_id)) {
                mIsOwer = account_id.equals(reply.getUser_info().getId() + "");
            }
            if (mIsOwer) {
                viewHolder.img_edit.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_edit.setVisibility(View.GONE);
            }
            // The listener is always attached, but it can only be tapped while the icon is
            // VISIBLE, that is, on the user's own replies.
            viewHolder.img_edit.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    mContext.showChoseDialog(false, position);
                }
            });
            
            // Red icon for an already-liked reply, grey otherwise; both are set so a recycled row
            // does not keep the wrong one.
            if (list.get(position).getHas_approved()) {
                viewHolder.img_zan.setImageResource(R.drawable.ic_v4_airplane_good_red);
            } else {
                viewHolder.img_zan.setImageResource(R.drawable.ic_v4_airplane_good_grey);
            }
            
            viewHolder.top.setTextColor(AppColorConfig.TEXT_COLOR);
            // 是否置顶
            if ( list.get(position).getSet_top()) {
                viewHolder.top.setVisibility(View.VISIBLE);
            } else {
                viewHolder.top.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 给回答点赞
     */
    public void addApprove(final int position) {
        // Blocks the screen until one of the callbacks dismisses the dialog.
        mDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("approve", true);
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // Any non-null response counts as success; the reply is marked liked and its count
                // is raised by one locally instead of being fetched again.
                if (response != null) {
                    list.get(position).setHas_approved(true);
                    list.get(position).setUp_number(list.get(position).getUp_number() + 1);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // Errors with no network response end silently once the dialog is closed; 401 and
                // 403 show the token-expired alert, and other status codes do nothing further.
                if (error == null || error.networkResponse == null) {
                    return;
                }
                int code = error.networkResponse.statusCode;
                switch (code) {
                case 401:
                case 403:
                    LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                    break;
                }
            }
        };
        // Example: reply id 57 gives the host followed by "social/plane/discuss/57/".
        String url = AppConfig.getHostV2() + "social/plane/discuss/" + list.get(position).getId() + "/";
        // Sends the approve flag as a PUT with a timeout of 3 * 60 * 1000 = 180000 ms, which is
        // three minutes.
        mRequestHelper.getJSONObject4Put(url, params, 3 * 60 * 1000, true, success, error);
    }

}
