/*
 * Shows one of three lists in a single pull-to-refresh list, chosen by the radio group: company
 * members (filtered by the search text when it has any), groups, or the phone's contacts.
 * loadCurrentMode is the one entry point. It runs on resume, on a mode change, on a search click,
 * on a pull refresh and when a group edit comes back with RESULT_OK. It checks the stored
 * permission flag for the mode, then either pages JSON from the server through getList or reads
 * the contacts provider. Members and groups share mNextUrl, mIsLoading and mListGeneration, so a
 * fresh load supersedes any response still pending. Scrolling to the end appends the next page.
 */
package com.ralrano.model.admin.member;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quasaro.qclasssdk.utils.sort.CharacterParser;
import com.ralrano.adapters.SIMContactAdapter;
import com.ralrano.modules.SIMContact;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成员: the company's members (searched by name or phone), its groups (a tap edits the group's
 * members in SuperActivityEditGroupMembers) and the phone's contacts (a tap invites the contact
 * as a member). Each part needs its permission: members, groups, adding members.
 */
public class SuperTabUserFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String TAG = SuperTabUserFragment.class.getSimpleName();
	/**
	 * Request codes that tell the group editor's result apart from the contacts permission answer.
	 */
	private static final int REQUEST_EDIT_GROUP = 1;
	private static final int REQUEST_CONTACTS = 2;
	private RelativeLayout mRootLayout;
	private RadioGroup mModeGroup;
	private View mSearchBar;
	private EditText mSearchEdit;
	private PullToRefreshListView mPullRefreshView;
	private ListView mListView;
	private TextView mEmptyView;
	/**
	 * The adapters wrap these same list objects, so changing a list and notifying its adapter
	 * updates the rows.
	 */
	private List<JSONObject> mMembers = new ArrayList<JSONObject>();
	private List<JSONObject> mGroups = new ArrayList<JSONObject>();
	private List<SIMContact> mContacts = new ArrayList<SIMContact>();
	private UserListAdapter mMemberAdapter;
	private UserListAdapter mGroupAdapter;
	private SIMContactAdapter mContactAdapter;
	/**
	 * The "next" link of the last page received; loadCurrentMode resets it to null, so paging
	 * waits for a first page.
	 */
	private String mNextUrl;
	private boolean mIsLoading;
	private boolean mContactsDenied;
	/**
	 * Raised by each replacing load; a response compares its captured value against it to know
	 * whether it is still wanted.
	 */
	private int mListGeneration;
	private VolleyRequestHelper mRequestHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with no parent so the same view tree, and its loaded lists, survive the
		// fragment's view being recreated; onCreateView detaches it from any old parent before
		// returning it again.
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.v4_super_tab_user, null);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mModeGroup = (RadioGroup) mRootLayout.findViewById(R.id.user_modes);
		mModeGroup.setOnCheckedChangeListener(this);
		mSearchBar = mRootLayout.findViewById(R.id.user_search_bar);
		mSearchEdit = (EditText) mRootLayout.findViewById(R.id.user_search_edit);
		mRootLayout.findViewById(R.id.user_search_btn).setOnClickListener(this);
		mEmptyView = (TextView) mRootLayout.findViewById(R.id.user_empty);
		mPullRefreshView = (PullToRefreshListView) mRootLayout.findViewById(R.id.user_list);
		mListView = mPullRefreshView.getRefreshableView();
		mListView.setEmptyView(mEmptyView);
		mListView.setOnItemClickListener(this);
		mMemberAdapter = new UserListAdapter(mMembers, false);
		mGroupAdapter = new UserListAdapter(mGroups, true);
		mContactAdapter = new SIMContactAdapter(getActivity(), mContacts);
		mListView.setAdapter(mMemberAdapter);
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCurrentMode();
			}
		});
		mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// A JSON null can come back from optString as the text "null", so that text counts
				// as no next page, like an empty link.
				if (!mIsLoading && !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
					// The pull-to-refresh list wraps the adapter for its header row, so it is
					// unwrapped to see whether groups or members are showing; the page is then
					// appended rather than replacing.
					getList(mNextUrl, ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter() == mGroupAdapter ? mGroups : mMembers, false);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadCurrentMode();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the members mode is searchable.
		mSearchBar.setVisibility(checkedId == R.id.user_mode_groups || checkedId == R.id.user_mode_contacts ? View.GONE : View.VISIBLE);
		if (checkedId == R.id.user_mode_groups) {
			mListView.setAdapter(mGroupAdapter);
		} else if (checkedId == R.id.user_mode_contacts) {
			mListView.setAdapter(mContactAdapter);
		} else {
			mListView.setAdapter(mMemberAdapter);
		}
		// A mode change allows the contacts permission to be asked for again after a refusal.
		mContactsDenied = false;
		loadCurrentMode();
	}

	@Override
	public void onClick(View v) {
		// 搜索成员
		if (!GKUtils.isFastDoubleClick()) {
			loadCurrentMode();
		}
	}

	private void loadCurrentMode() {
		mNextUrl = null;
		int mode = mModeGroup.getCheckedRadioButtonId();
		// Permission keys are used as spelled; a flag never stored reads as false and shows the
		// no-permission text.
		String permission = mode == R.id.user_mode_groups ? "check_group_permisson"
				: mode == R.id.user_mode_contacts ? "add_member_permisson" : "check_member_permisson";
		if (!Preferences.getBoolean(permission, false)) {
			// No request is made, so the pull-to-refresh spinner is stopped here.
			mPullRefreshView.onRefreshComplete();
			mEmptyView.setText(ralrano.core.R.string.record_not_permisson);
			return;
		}
		mEmptyView.setText(R.string.super_user_empty);
		if (mode == R.id.user_mode_groups) {
			getList(AppConfig.getHost() + AppHttpUrls.URL_GET_GROUPS, mGroups, true);
		} else if (mode == R.id.user_mode_contacts) {
			// Contacts are read locally and at once, so there is nothing to wait for.
			mPullRefreshView.onRefreshComplete();
			readContacts();
		} else {
			String search = mSearchEdit.getText().toString().trim();
			// URLEncoder declares an encoding exception for the charset name; a search of "a b" is
			// sent as "a+b".
			try {
				getList(GeneralTools.isEmpty(search) ? AppConfig.getHost() + AppHttpUrls.URL_NEW_GET_MEMBERS
						: AppConfig.getHost() + AppHttpUrls.URL_SEARCH_MEMBERS + URLEncoder.encode(search, "UTF-8"), mMembers, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Loads a page of members or groups into list: a new list, or the next page appended. */
	private void getList(String url, final List<JSONObject> list, final boolean replace) {
		mIsLoading = true;
		if (replace) {
			// For example, switching from members to groups while a members page is pending raises
			// the generation from 3 to 4; the members response still carries 3 and is dropped.
			mListGeneration++;
		}
		final int generation = mListGeneration;
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (generation != mListGeneration) {
					return;
				}
				mIsLoading = false;
				mPullRefreshView.onRefreshComplete();
				if (replace) {
					// Old rows are cleared only when the new page arrives, so they stay visible
					// while it loads.
					list.clear();
				}
				mNextUrl = response.optString("next");
				JSONArray results = response.optJSONArray("results");
				for (int i = 0; results != null && i < results.length(); i++) {
					list.add(results.optJSONObject(i));
				}
				(list == mGroups ? mGroupAdapter : mMemberAdapter).notifyDataSetChanged();
			}
		};
		// Three-minute timeout; failures go to ErrorListener, which clears mIsLoading.
		mRequestHelper.getJSONObject4Get(url, 180000, true, success, new ErrorListener());
	}

	/** The phone's contacts with a number, sorted by the first letter of their spelling. */
	private void readContacts() {
		// Without the permission it is requested, unless already refused in this mode; a grant
		// comes back through onRequestPermissionsResult, which reads the contacts then.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			if (!mContactsDenied) {
				requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
			}
			return;
		}
		mContacts.clear();
		// Keyed by contact id, so a contact with several phone rows becomes one entry holding all
		// its numbers, in the provider's order.
		Map<String, SIMContact> byId = new LinkedHashMap<String, SIMContact>();
		Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID}, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			String id = cursor.getString(0);
			String name = cursor.getString(1);
			String number = cursor.getString(2);
			if (GeneralTools.isEmpty(name) || GeneralTools.isEmpty(number)) {
				continue;
			}
			SIMContact contact = byId.get(id);
			if (contact == null) {
				// Sort key: the first character of what getSelling returns for the name,
				// upper-cased; anything outside A to Z becomes "#". For example, "li" gives "L"
				// and "3" gives "#".
				String spell = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase(Locale.getDefault());
				// The URI points at the contact itself, and is set only when the row has a photo
				// id above zero.
				Uri photo = cursor.getLong(3) > 0 ? Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id) : null;
				contact = new SIMContact(name, spell.matches("[A-Z]") ? spell : "#", new ArrayList<String>(), photo);
				byId.put(id, contact);
			}
			// Spaces and dashes are stripped, so "12 34-56" is stored as "123456".
			contact.getPhones().add(number.replace(" ", "").replace("-", ""));
		}
		if (cursor != null) {
			cursor.close();
		}
		// "#" sorts before the letters; Collections.sort is stable, so contacts with the same key
		// keep the provider's order.
		mContacts.addAll(byId.values());
		Collections.sort(mContacts, new Comparator<SIMContact>() {
			@Override
			public int compare(SIMContact a, SIMContact b) {
				return a.getFirstSpell().compareTo(b.getFirstSpell());
			}
		});
		mContactAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			readContacts();
		} else if (requestCode == REQUEST_CONTACTS) {
			mContactsDenied = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		Object item = parent.getItemAtPosition(position);
		// A member row matches neither branch, so tapping it does nothing.
		if (item instanceof SIMContact) {
			inviteContact((SIMContact) item);
		} else if (((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter() == mGroupAdapter) {
			// (the pull-to-refresh list wraps its adapter for its header row)
			// 编辑分组成员: the group, and its members as JSON texts
			JSONObject group = (JSONObject) item;
			// The editor receives the group as JSON text in "data" and each of its members as JSON
			// text in "data2".
			ArrayList<String> members = new ArrayList<String>();
			JSONArray array = group.optJSONArray("members");
			for (int i = 0; array != null && i < array.length(); i++) {
				members.add(array.optJSONObject(i).toString());
			}
			Intent intent = new Intent(getActivity(), SuperActivityEditGroupMembers.class);
			intent.putExtra("data", group.toString());
			intent.putExtra("data2", members);
			startActivityForResult(intent, REQUEST_EDIT_GROUP);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The groups are reloaded only when the editor reports a change.
		if (requestCode == REQUEST_EDIT_GROUP && resultCode == Activity.RESULT_OK) {
			loadCurrentMode();
		}
	}

	/** 邀请: the contact becomes a member of the company under his first number. */
	private void inviteContact(SIMContact contact) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("real_name", contact.getName());
		// A contact is created only when a row has a number, so its phone list always has a first
		// entry.
		params.put("phone", contact.getPhones().get(0));
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A code of 0 means the invite was accepted; otherwise the server's "detail" text
				// is shown.
				if (response.optInt("code") == 0) {
					Toast.makeText(getActivity(), R.string.super_user_invite_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), response.optString("detail"), Toast.LENGTH_SHORT).show();
				}
			}
		};
		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3() + AppHttpUrls.URL_NEW_INVITE_MEMBER, params,
				180000, false, success, new ErrorListener());
	}

	private class ErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by list loads and invites, so an invite error also clears the loading state
			// and stops the spinner.
			mIsLoading = false;
			mPullRefreshView.onRefreshComplete();
			// 401 and 403 are treated as an expired login; other errors toast only while the
			// fragment is still attached to an activity.
			if (error != null && error.networkResponse != null
					&& (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
				LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), ralrano.core.R.string.get_data_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Rows of members (name, organisation and phone) or groups (name, number of members). */
	private class UserListAdapter extends ArrayAdapter<JSONObject> {
		private boolean mIsGroup;

		UserListAdapter(List<JSONObject> list, boolean isGroup) {
			super(getActivity(), 0, list);
			mIsGroup = isGroup;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused; every field is set again below, so no stale text carries
			// over.
			if (view == null) {
				view = View.inflate(getContext(), R.layout.v4_super_user_item, null);
			}
			JSONObject item = getItem(position);
			TextView title = (TextView) view.findViewById(R.id.user_item_title);
			TextView des = (TextView) view.findViewById(R.id.user_item_des);
			if (mIsGroup) {
				title.setText(item.optString("name"));
				JSONArray members = item.optJSONArray("members");
				// A group without a "members" array counts as 0 members.
				des.setText(getString(R.string.super_group_member_count, members == null ? 0 : members.length()));
			} else {
				title.setText(item.optString("real_name"));
				des.setText(item.optString("org_name") + "  " + item.optString("phone"));
			}
			return view;
		}
	}
}
