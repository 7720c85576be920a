/*
 * Edits the members of one group. The group arrives as a JSON string extra and its current members
 * as a list of JSON strings, and both are shown in a grid merged with a user list fetched from the
 * server. On confirm, the ids to add and remove go to a bulk-update endpoint. onCreate must call
 * initViews, init and bindView before the first load, because bindView needs the grid and the list
 * built by init, and getNetData needs the request helper and dialog. adapterData is shared with
 * the adapter and is only changed in place, followed by notifyDataSetChanged. A reply with code 0
 * sets RESULT_OK and closes the screen.
 */
package com.ralrano.model.admin.member;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperUserAddMemberToGroupAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshGridView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑分组成员
 */
public class SuperActivityEditGroupMembers extends BaseActivity implements View.OnClickListener {

    public static final String TAG = SuperActivityEditGroupMembers.class.getSimpleName();
    /**
     * Backing list handed to the adapter in bindView; it is assigned only in init, so later loads
     * clear and refill it rather than replace it.
     */
    private ArrayList<JSONObject> adapterData;
    private SuperUserAddMemberToGroupAdapter<JSONObject> adapter;
    /**
     * Supplies the group name shown in the field and the id sent as group_id; stays null when the
     * "data" extra is missing or empty.
     */
    private JSONObject inComingJSONObject;//刚传过来的
    /**
     * Members the group already had; postAddGroup uses them to decide which unchecked entries go
     * into the delete list. Null when "data" is missing or empty.
     */
    private ArrayList<JSONObject> inComingJSONObjectList;//传过来的
    private TextView cancelTv;
    private TextView confirmTv;
    private EditText groupEdt;
    private PullToRefreshGridView pullToRefreshGridView;
    private GridView gridView;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_activity_add_member_to_group);
        initViews();
        init();
        bindView();
        // true shows the wait dialog for the first load; pull-to-refresh passes false.
        getNetData(this,true);
    }

    private void initViews() {
        cancelTv = (TextView)findViewById(R.id.cancel_tv);
        confirmTv = (TextView)findViewById(R.id.confirm_tv);
        groupEdt = (EditText) findViewById(R.id.group_name_edit);
        pullToRefreshGridView = (PullToRefreshGridView)findViewById(R.id.pulltorefreshGridView);
        gridView = pullToRefreshGridView.getRefreshableView();
    }

    private void init() {
        try {
            adapterData = new ArrayList<>();
            if (getIntent() != null) {
                String inComingStr = getIntent().getStringExtra("data");
                if (!GeneralTools.isEmpty(inComingStr)) {
                    inComingJSONObject = new JSONObject(inComingStr);
                    inComingJSONObjectList = new ArrayList<>();
                    // Each entry must be a JSON object string; it is marked checked and
                    // hasBeenMember so existing members appear selected.
                    ArrayList<String> temp = (ArrayList<String>)getIntent().getSerializableExtra("data2");
                    if(temp!=null){
                        for(int i = 0; i<temp.size(); i++){
                            JSONObject member = new JSONObject(temp.get(i));
                            member.put("checked", true);
                            member.put("hasBeenMember", true);
                            inComingJSONObjectList.add(member);
                        }
                    }
                    adapterData.addAll(inComingJSONObjectList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels the pending request on the helper.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
    }

    private void bindView() {
        adapter = new SuperUserAddMemberToGroupAdapter<JSONObject>(this, adapterData);
        gridView.setAdapter(adapter);
        if (inComingJSONObject != null) {
            groupEdt.setText(inComingJSONObject.optString("name"));
        }
        // The name is shown read-only, but checkInput still needs it to be non-empty, so confirm
        // does nothing for a group with no name.
        groupEdt.setEnabled(false);
        cancelTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                getNetData(SuperActivityEditGroupMembers.this, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks for which GKUtils.isFastDoubleClick returns true are ignored, which keeps
        // repeated taps from starting more than one request.
        if(!GKUtils.isFastDoubleClick()){
            if(v == cancelTv){
                finish();
                overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
            }else if(v == confirmTv){
                if(checkInput()) {
                    postAddGroup(this);
                }
            }
        }
    }

    private boolean checkInput() {
        return !GeneralTools.isEmpty(groupEdt.getText().toString());
    }

    private void postAddGroup(final Context context){
        if(GeneralTools.isNetworkConnected()){
            // The dialog is dismissed before it is shown again, so a dialog left open by an
            // earlier request does not stay stacked.
            if(mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog.show();
            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if(response != null){
                        try {
                            int code = response.optInt("code");
                            String detail = response.optString("detail");
                            // The server's detail text is shown whatever the code is; 0 here
                            // equals Toast.LENGTH_SHORT.
                            Toast.makeText(context, detail == null ? "" : detail, 0).show();
                            // Only code 0 closes the screen; any other code leaves it open with
                            // the current selections.
                            if(code == 0){
                                dealNetData(response);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    mDialog.dismiss();
                }
            };

            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    // A missing networkResponse means no HTTP status came back. Statuses 401 and
                    // 403 are treated as an expired token, and any other status gets the generic
                    // failure toast.
                    if (error == null || error.networkResponse == null) {
                        Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                    } else {
                        NetworkResponse response = error.networkResponse;
                        int statusCode = response.statusCode;
                        switch (statusCode){
                            case 401:
                            case 403:
                                LogicUtils.getInstance().showAlertAfterTokenExpired(context);
                                break;
                            default:
                                Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            // Every checked entry is put in add, existing members included. An unchecked entry is
            // put in delete only if its id matches an incoming member. Example: incoming ids 3 and
            // 5, and a grid of 3 checked, 5 unchecked, 8 checked and 9 unchecked, give add [3,8]
            // and delete [5], with 9 left out.
            JSONArray addjsonArray = new JSONArray();
            JSONArray deletejsonArray = new JSONArray();
            for(int i = 0;i<adapterData.size(); i++){
                JSONObject temp = adapterData.get(i);
                int id = temp.optInt("id");
                boolean checked = temp.optBoolean("checked");
                if(!checked){
                    for(JSONObject jsonObject: inComingJSONObjectList){
                        if(id == jsonObject.optInt("id")){
                            // The id is appended once for each incoming member with that id, so
                            // duplicate incoming entries give duplicate delete ids.
                            deletejsonArray.put(id);
                        }
                    }
                }else {
                    addjsonArray.put(temp.optInt("id"));
                }
            }
            Map<String, Object> params = new HashMap<String, Object>();
            // optInt gives 0 when the group object has no id.
            params.put("group_id", inComingJSONObject.optInt("id"));
            params.put("add",addjsonArray);
            params.put("delete", deletejsonArray);
            // 180000 ms is a three-minute timeout.
            mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3()+"user/group/bulkupdate/" ,
                    params,180000, true,  success, error);
        }else {
            GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
        }
    }

    /**
     * RESULT_OK tells the caller that the update succeeded before this screen closes.
     */
    protected void dealNetData(JSONObject response) {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    /**
     *
     * @param context 上下文
     */
    private void getNetData(final Context context, boolean needDialog){
        if(GeneralTools.isNetworkConnected()){
            if(mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if(needDialog){
                mDialog.show();
            }
            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The pull-to-refresh indicator is stopped before the response is checked, so
                    // it ends even when the response is null.
                    pullToRefreshGridView.onRefreshComplete();
                    if(response != null){
                        adapterData.clear();
                        // The incoming member objects are the same instances the user toggles in
                        // the grid, and dealAllMembersNetData sets checked back to true on them,
                        // so unchecking done before a refresh is undone.
                        adapterData.addAll(dealAllMembersNetData(response));
                    } else {
                        setFailedEmptyView();
                    }
                    adapter.notifyDataSetChanged();
                    mDialog.dismiss();
                }
            };

            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    pullToRefreshGridView.onRefreshComplete();
                    // Only a failure with no HTTP status triggers the failure hook; other statuses
                    // besides 401 and 403 leave the list as it was, with no message.
                    if (error == null || error.networkResponse == null) {
                        setFailedEmptyView();
                        adapter.notifyDataSetChanged();
                    } else {
                        NetworkResponse response = error.networkResponse;
                        int statusCode = response.statusCode;
                        switch (statusCode){
                            case 401:
                            case 403:
                                LogicUtils.getInstance().showAlertAfterTokenExpired(context);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            // The count=50 query limits the fetched user list that is merged after the existing
            // members.
            mRequestHelper.getJSONObject4Get(AppConfig.getHostV3()+"user/account/quickstart/?count=50",
                    180000, true,  success, error);
        }else {
            // The indicator is also stopped when offline, or the pull gesture would keep spinning.
            pullToRefreshGridView.onRefreshComplete();
            GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
        }
    }

    /**
     * Builds the grid list: incoming members come first, re-marked as checked members, then each
     * result whose id is not already in the list, in server order. Because the check runs against
     * the growing list, repeats within results are dropped too. Example: incoming [3,5] and
     * results [5,7,3,9] give [3,5,7,9].
     */
    protected ArrayList<JSONObject> dealAllMembersNetData(JSONObject response) {
        ArrayList<JSONObject> temp = new ArrayList<>();
        if(inComingJSONObjectList!=null){
            for (JSONObject jsonObject: inComingJSONObjectList) {
                try {
                    jsonObject.put("checked",true);
                    jsonObject.put("hasBeenMember",true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            temp.addAll(inComingJSONObjectList);
        }

        JSONArray jsonArr = response.optJSONArray("results");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObject = jsonArr.optJSONObject(i);
                boolean isContain = false;
                for(JSONObject object: temp){
                    int id = object.optInt("id");
                    if(id == jsonObject.optInt("id")){
                        isContain = true;
                    }
                }
                if(!isContain)
                temp.add(jsonObject);
            }
        }

        return adjustNetData(temp);
    }

    /**
     * Returns the list unchanged; a hook for reshaping the merged list before display.
     */
    private ArrayList<JSONObject> adjustNetData(ArrayList<JSONObject> temp){

        return temp;
    }

    /**
     * Empty hook called when the member load fails with no usable response.
     */
    protected void setFailedEmptyView() {

    }
    @Override
    public void onBackPressed() {
        // Leaves with the same exit animation as the cancel button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }
}
