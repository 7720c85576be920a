/*
 * Holds the create form that every kind shares. Subclasses supply the kind, the title and either a
 * text hint or picked item ids. A non-zero hint puts the screen in text mode, and zero puts it in
 * item mode; the same test decides which fields show, what is validated and what is posted. On
 * create, the group list is fetched into a selectable adapter. Publishing checks the name, the
 * content and the groups in that order, then posts everything at once. One wait dialog and one
 * request helper serve all requests, and canceling the dialog cancels the helper's requests.
 */
package com.ralrano.model.admin.create;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperCreateGroupAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The form the create screens share: a name, the kind's content (a text, or items picked from a
 * library), the groups it goes to (SuperCreateGroupAdapter) and the one-click publish
 * (notification/task/quick-publish/), which creates the content and sends it as a task to the
 * members of the chosen groups.
 */
public abstract class SuperCreateBasePager extends BaseActivity implements View.OnClickListener {

	public static final String TAG = SuperCreateBasePager.class.getSimpleName();
	protected EditText mNameEdit;
	protected EditText mTextEdit;
	protected ListView mItemList;
	private ImageView mBack;
	private TextView mPublishBtn;
	private TextView mAddBtn;
	private List<JSONObject> mGroups = new ArrayList<JSONObject>();
	private SuperCreateGroupAdapter mGroupAdapter;
	/**
	 * Subclasses reach the server through this helper, and a cancel on the wait dialog cancels its
	 * requests.
	 */
	protected VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	/** The kind, sent as child_content_type: course, mobiletask, notice, newexam, survey or lightapp. */
	protected abstract String getChildType();

	/**
	 * Called once in onCreate to set the title bar text.
	 */
	protected abstract int getTitleRes();

	/** The hint of the kind's text; 0 for a kind made of picked items. */
	protected int getTextHintRes() {
		// Called in onCreate and again in publish, so the value must stay constant for the
		// screen's life.
		return 0;
	}

	/** The ids of the picked items (kinds without a text). */
	protected JSONArray getItemIds() {
		// An item-mode subclass that keeps this empty array fails the content check on every
		// publish.
		return new JSONArray();
	}

	/** The "add" button of a kind made of picked items. */
	protected void onAddClick() {
	}

	/** An item picked from the library that pickFromLibrary showed. */
	protected void onItemPicked(JSONObject item) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_pager);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Canceling the wait dialog also cancels the helper's requests under this TAG, so no later
		// reply acts on the closed dialog.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText(getTitleRes());
		mBack = (ImageView) findViewById(R.id.title_back);
		mPublishBtn = (TextView) findViewById(R.id.super_create_publish);
		mNameEdit = (EditText) findViewById(R.id.super_create_name);
		mTextEdit = (EditText) findViewById(R.id.super_create_text);
		mItemList = (ListView) findViewById(R.id.super_create_items);
		mAddBtn = (TextView) findViewById(R.id.super_create_add);
		mBack.setOnClickListener(this);
		mPublishBtn.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
		// Text mode hides the item list and the add button. Item mode hides the text field and
		// keeps the list for the subclass to fill.
		if (getTextHintRes() != 0) {
			mTextEdit.setHint(getTextHintRes());
			mItemList.setVisibility(View.GONE);
			mAddBtn.setVisibility(View.GONE);
		} else {
			mTextEdit.setVisibility(View.GONE);
		}

		ListView groupList = (ListView) findViewById(R.id.super_create_groups);
		mGroupAdapter = new SuperCreateGroupAdapter(this, mGroups, null);
		groupList.setAdapter(mGroupAdapter);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection is keyed by the group's id as text; publish later asks the adapter
				// about each group by that same id.
				mGroupAdapter.clickPosition(((JSONObject) parent.getItemAtPosition(position)).optString("id"));
			}
		});
		getGroups();
	}

	private void getGroups() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A reply replaces the whole group list. A reply without results leaves it empty,
				// and publish then stops at the group check.
				mGroups.clear();
				JSONArray results = response.optJSONArray("results");
				for (int i = 0; results != null && i < results.length(); i++) {
					mGroups.add(results.optJSONObject(i));
				}
				mGroupAdapter.notifyDataSetChanged();
			}
		};
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_PLAN_GROUPS, 180000, true, success, new ErrorListener());
	}

	/** Shows the items of a library list (by their titleKey) to pick one; it goes to onItemPicked. */
	protected void pickFromLibrary(String url, final String titleKey) {
		// Shown before the request starts; the success handler or ErrorListener dismisses it.
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				final JSONArray results = response.optJSONArray("results");
				// An empty or missing library gives a toast and no picker.
				if (results == null || results.length() == 0) {
					GeneralTools.showToast(SuperCreateBasePager.this, R.string.super_create_library_empty);
					return;
				}
				String[] titles = new String[results.length()];
				for (int i = 0; i < titles.length; i++) {
					// Titles are built in the order of results, so the picker's index `which`
					// points back to the same JSON object.
					titles[i] = results.optJSONObject(i).optString(titleKey);
				}
				new AlertDialog.Builder(SuperCreateBasePager.this).setTitle(R.string.super_create_add)
						.setItems(titles, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onItemPicked(results.optJSONObject(which));
							}
						}).show();
			}
		};
		mRequestHelper.getJSONObject4Get(url, 180000, true, success, new ErrorListener());
	}

	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the last one are dropped, so one publish tap can't post
		// twice.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mBack) {
			onBackPressed();
		} else if (v == mAddBtn) {
			onAddClick();
		} else if (v == mPublishBtn) {
			publish();
		}
	}

	private void publish() {
		String name = mNameEdit.getText().toString().trim();
		String text = mTextEdit.getText().toString().trim();
		JSONArray items = getItemIds();
		JSONArray groups = new JSONArray();
		// Ids are sent as numbers (optInt), though the adapter is asked by the text form of the
		// same id.
		for (JSONObject group : mGroups) {
			if (mGroupAdapter.isSelectedAtPosition(group.optString("id"))) {
				groups.put(group.optInt("id"));
			}
		}
		// Checks run in the order name, then content, then groups, and the first empty one gives
		// its toast and stops the publish.
		if (GeneralTools.isEmpty(name)) {
			GeneralTools.showToast(this, R.string.super_create_name_empty);
			return;
		}
		// Text mode needs a trimmed non-empty text, and item mode needs at least one id. Example:
		// a notice with only spaces trims to "" and is refused.
		if (getTextHintRes() != 0 ? GeneralTools.isEmpty(text) : items.length() == 0) {
			GeneralTools.showToast(this, R.string.super_create_content_empty);
			return;
		}
		if (groups.length() == 0) {
			GeneralTools.showToast(this, R.string.super_create_group_empty);
			return;
		}
		// The body carries either "content" or "items", never both, matching the mode test above.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("child_content_type", getChildType());
		if (getTextHintRes() != 0) {
			params.put("content", text);
		} else {
			params.put("items", items);
		}
		params.put("groups", groups);
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// An HTTP success can still carry a non-zero code. In that case the server's
				// "detail" text is shown and the screen stays open.
				if (response.optInt("code") == 0) {
					GeneralTools.showToast(SuperCreateBasePager.this, R.string.super_create_publish_success);
					// RESULT_OK lets the screen that opened this one know a task was published
					// before onBackPressed closes it.
					setResult(RESULT_OK);
					onBackPressed();
				} else {
					GeneralTools.showToast(SuperCreateBasePager.this, response.optString("detail"));
				}
			}
		};
		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_TASK_PUBLISH, params,
				180000, false, success, new ErrorListener());
	}

	@Override
	public void onBackPressed() {
		finish();
		// The exit animation is set right after finish so it applies to this closing.
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	/**
	 * Shared by the groups, library and publish requests. It always dismisses the wait dialog, and
	 * it turns 401 or 403 into the login-expired alert.
	 */
	private class ErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			mDialog.dismiss();
			if (error != null && error.networkResponse != null
					&& (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
				LogicUtils.getInstance().showAlertAfterTokenExpired(SuperCreateBasePager.this);
			} else {
				GeneralTools.showToast(SuperCreateBasePager.this, ralrano.core.R.string.get_data_fail);
			}
		}
	}
}
