/*
 * Shows and edits the signed-in user's profile inside a RelativeLayout. On construction it
 * inflates the layout and fills the header, email, phone, masked password, account, real name and
 * department from Preferences. It also starts a background GET for the definitions of
 * user-editable extra attributes, kept in mArray. A caller later passes the user's own extra
 * attributes to setUserAppendAttributes, which builds one row per visible attribute; for editable
 * ones it finds the matching definition in mArray, so a tap opens a single-choice, multi-choice,
 * date or text dialog. Those dialogs leave their picks in fields (sigleChoice, choicItem,
 * edit_year/month/date, editPositon) that doChangeAttrRequest's success callback reads back to
 * refresh the tapped row. Email and phone changes first ask the server whether the value is taken
 * and only then PUT it, password changes POST encrypted old and new values, and every request
 * shares one wait dialog and treats 401 or 403 as an expired login.
 */
package com.ralrano.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSCustom2BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingUserView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Request codes handed to GeneralTools when launching the camera (PHOTOHRAPH) or the gallery
	 * (PHOTOCROP), so the screen receiving the result can tell the two apart.
	 */
	public static final int PHOTOHRAPH = 0;// 拍照
	public static final int PHOTOCROP = 1;
	public static final int PHOTORESULT = 2;// 结果
	/**
	 * Target file of the camera capture, set just before the camera is launched. It is static so
	 * it can be read through the static getPhotoUri without a reference to this view; every
	 * instance shares it, so the most recent camera launch overwrites it.
	 */
	private static Uri mPhotoUri;

	private LayoutInflater mInflater;
	private Context mContext;

	private OnUserComponentClickListener mListener;

	private View mTitleLayout;
	private ImageView mTitleLeftBtn;
	private TextView mTitleCenterText;

	private RoundedImageView mHeadIcon;
	private TextView mHeadDefaultIcon;

	private TextView mEmailTv;
	private TextView mPhoneTv;
	private TextView mPasswordTv;
	private TextView mAccountTv;
	private TextView mUsernameTv;
	private TextView mCompanyTv;

	private RelativeLayout mEmailArea;
	private RelativeLayout mPhoneArea;
	private RelativeLayout mPasswordArea;
	private RelativeLayout mHeadArea;

	/**
	 * Definitions of the attributes the user may edit, filled by the GET in
	 * getAppendUserAttributesEdit. It is null until that reply arrives, and is searched by id
	 * against each attribute's attribute_id while rows are built.
	 */
	private JSONArray mArray;
	private String mShowName;

	private RelativeLayout mUpdateUserInfoBtn;

	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Rows are appended in build order, so the index captured in each row's click listener is that
	 * row's position in this list.
	 */
	private ArrayList<TextView> mTextList = new ArrayList<TextView>(); // 附加属性的内容textview，修改属性后用来更新显示
	/**
	 * -1 means no row has been tapped yet. A row listener sets it before its dialog opens, and
	 * doChangeAttrRequest's success callback reads it to pick the TextView to refresh.
	 */
	private int editPositon = -1; // 对应mTextList的角标

	private static final String TAG = SettingUserView.class.getSimpleName();
	private LinearLayout mAttrAppendLayout;

	/**
	 * Returns null until the camera button has been pressed at least once in this process, because
	 * only that button assigns mPhotoUri.
	 */
	public static Uri getPhotoUri() {
		return mPhotoUri;
	}

	public void setOnUserComponentClickListener(
			OnUserComponentClickListener listener) {
		mListener = listener;
	}

	public SettingUserView(Context context) {
		this(context, null);
	}

	public SettingUserView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here, so inflation and the attribute request run the same
	 * way whether the view is built in code or from XML.
	 */
	public SettingUserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponent(context);
	}

	/**
	 * Fetches the editable-attribute definitions. Volley delivers the reply on the main thread.
	 * Only a reply that holds a results array replaces mArray; a null reply or a missing key
	 * leaves the earlier value, which is null at first.
	 */
	private void getAppendUserAttributesEdit() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					GeneralTools.dazhi("附件编辑属性----" + response.toString());
					JSONArray jsonArr = response.optJSONArray("results");
					if (jsonArr != null) {
						setUserAppendAttributesEdit(jsonArr);
					}
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					// 401 and 403 are treated as an expired login and handed to LogicUtils; any
					// other failure is ignored here, so mArray keeps its earlier value.
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								mContext);
					}
				}
			}
		};
		String url = AppConfig.getHost() + "user/attribute/user_modifible/";
		// The timeout is 180000 ms, that is three minutes, the same value every request in this
		// view uses.
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				success, error);
	}

	private void initComponent(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with attachToRoot set to true, so the layout's views become children of this
		// RelativeLayout and the findViewById calls below can find them.
		mInflater.inflate(R.layout.v4_setting_user, this, true);
		mContext = context;
		mShowName = AppConfig.getShowName();
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// One wait dialog is shared by all requests in this view. Cancelling it calls
		// cancelRequest on the shared request helper.
		mDialog = new MPSWaitDialog(mContext, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		// This request starts before the views are bound, and its reply comes later.
		// setUserAppendAttributes must run after that reply for editable rows to find their
		// definitions; otherwise tapping such a row shows the DATA ERROR toast.
		getAppendUserAttributesEdit(); // 获取用户端可编辑附加属性 对应modifible等于true

		mTitleLayout = findViewById(R.id.setting_user_titlebar);
		mTitleLeftBtn = (ImageView) findViewById(R.id.setting_user_title_leftbtn);
		mTitleCenterText = (TextView) findViewById(R.id.setting_user_title_centertext);

		mHeadIcon = (RoundedImageView) findViewById(R.id.setting_head);
		mHeadDefaultIcon = (TextView) findViewById(R.id.setting_head_default);
		mHeadArea = (RelativeLayout) findViewById(R.id.setting_head_layout);

		mEmailArea = (RelativeLayout) findViewById(R.id.setting_email_layout);
		mPhoneArea = (RelativeLayout) findViewById(R.id.setting_mobile_layout);
		mPasswordArea = (RelativeLayout) findViewById(R.id.setting_password_layout);

		mEmailTv = (TextView) findViewById(R.id.setting_email);
		mPhoneTv = (TextView) findViewById(R.id.setting_mobile);
		mPasswordTv = (TextView) findViewById(R.id.setting_password);

		mAccountTv = (TextView) findViewById(R.id.setting_account);
		mUsernameTv = (TextView) findViewById(R.id.setting_realname);
		mCompanyTv = (TextView) findViewById(R.id.setting_department);

		mUpdateUserInfoBtn = (RelativeLayout) findViewById(R.id.kooko_change_userinfo_btn);
		mAttrAppendLayout = (LinearLayout) findViewById(R.id.user_attr_append_layout);

		mTitleLeftBtn.setOnClickListener(this);
		mHeadArea.setOnClickListener(this);
		mEmailArea.setOnClickListener(this);
		mPhoneArea.setOnClickListener(this);
		mPasswordArea.setOnClickListener(this);
		mUpdateUserInfoBtn.setOnClickListener(this);

		// Final visibility rules by package. KOOKO shows only the update button and hides email,
		// phone and password. ITVALUE shows email and phone but hides password. Any other package
		// shows all three and hides the button.
		if (AppConfig.ITVALUE_PACKAGE.equals(AppConfig.getPackage())) {
			mPasswordArea.setVisibility(View.GONE);
		} else {
			mPasswordArea.setVisibility(View.VISIBLE);
		}

		mTitleCenterText.setText(ralrano.core.R.string.setting_user_info);

		String headUrl = Preferences.getString("icon", "");
		setUserHeader(headUrl);

		String email = Preferences.getString("email", "");
		mEmailTv.setText(email);

		String mobile = Preferences.getString("phone", "");
		mPhoneTv.setText(mobile);

		// Only the length of the stored value is shown, one asterisk per character: a stored value
		// of length 5 shows "*****".
		String password = Preferences.getString("password", "");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < password.length(); i++) {
			builder.append("*");
		}
		mPasswordTv.setText(builder.toString());

		String account = Preferences.getString("account_name", "");
		mAccountTv.setText(account);

		String realName = Preferences.getString("real_name", "");
		mUsernameTv.setText(realName);

		String companyName = Preferences.getString("company_name",
				"");
		mCompanyTv.setText(companyName);

		if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
			mUpdateUserInfoBtn.setVisibility(View.VISIBLE);

			mEmailArea.setVisibility(View.GONE);
			mPhoneArea.setVisibility(View.GONE);
			mPasswordArea.setVisibility(View.GONE);
		} else {
			mUpdateUserInfoBtn.setVisibility(View.GONE);

			mEmailArea.setVisibility(View.VISIBLE);
			mPhoneArea.setVisibility(View.VISIBLE);
			if (!AppConfig.ITVALUE_PACKAGE.equals(AppConfig.getPackage())) {
				mPasswordArea.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only stores the array. Rows already on screen keep the definition they matched when built,
	 * so this must run before setUserAppendAttributes to affect editing.
	 */
	public void setUserAppendAttributesEdit(JSONArray jsonArr) {
		// 可编辑属性，来自接口user/attribute/user_modifible/
		mArray = jsonArr; // 保存给mArray 以便后面修改数据重用
	}

	// 设置用户所在的部门
	public void setUserOrganization(String orgName) {
		mCompanyTv.setText(orgName);
		// Persists under user_org_name, a different key from the company_name key that
		// initComponent reads at startup.
		Preferences.putString("user_org_name", orgName);
	}

	/**
	 * 显示用户附加属性(性别单独处理)
	 * 
	 * @param jsonArr
	 */
	public void setUserAppendAttributes(JSONArray jsonArr) {
		// Appends rows and never removes earlier ones, so a second call adds a second set to both
		// mAttrAppendLayout and mTextList. An exception stops the loop and keeps the rows built so
		// far.
		try {
			if (jsonArr != null && jsonArr.length() > 0) {
				// Index of the last row added. Starting at -1 makes the first row 0, which matches
				// its slot in mTextList because both grow together.
				int count = -1;
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonObj = jsonArr.optJSONObject(i);
					String attribute = jsonObj.optString("attribute");
					if (AppConfig.getPackage().equals(AppConfig.VW_PACKAGE)
							&& "性别".equals(attribute)) {
						// 该包下性别不显示在设置界面
						continue;
					}
					boolean isVisible = jsonObj.optBoolean("is_user_visible");
					if (isVisible) {
						// Labels longer than 8 characters are cut to 8 followed by "...": a
						// 12-character name shows its first 8 characters plus the ellipsis. The
						// cut label is also the one compared with the localized gender string
						// below.
						if (attribute.length() > 8) {
							attribute = attribute.substring(0, 8) + "...";
						}
						JSONArray contents = jsonObj.optJSONArray("content");
						String gender = mContext
								.getString(ralrano.core.R.string.setting_user_gender);
						if (!gender.equals(attribute)) {// 不显示性别，但为其他额外信息
							View view = mInflater.inflate(
									R.layout.v4_setting_user_append_item, null);
							TextView nameTv = (TextView) view
									.findViewById(R.id.setting_append_name);
							TextView contentTv = (TextView) view
									.findViewById(R.id.setting_append_content);
							ImageView arrow = (ImageView) view
									.findViewById(R.id.setting_attr_arrow);
							mTextList.add(contentTv);// 单独存储contentTv，修改后更新其值
							count++;
							nameTv.setText(attribute);
							StringBuilder builder = new StringBuilder("");
							// A content array is joined with +. For ["A","B"] the builder holds
							// "A+B+", and removing the trailing + gives "A+B". An empty array
							// leaves the text blank.
							if (contents != null) {// 数组不为空，获取数组值
								for (int j = 0; j < contents.length(); j++) {
									String content = (String) contents.opt(j);
									builder.append(content + "+");
								}
								if (builder.length() > 0) {
									builder.deleteCharAt(builder.length() - 1);// 删除最后一个+
								}
								contentTv.setText(builder.toString());
							} else { // 否则直接获取content
								nameTv.setText(attribute);
								if (!TextUtils.isEmpty(jsonObj
										.optString("content"))
										&& !jsonObj.optString("content")
												.equals("null")) {
									contentTv.setText(jsonObj
											.optString("content"));
								}
							}
							mAttrAppendLayout.addView(view);
							boolean isEdit = jsonObj
									.optBoolean("is_user_modifible");// 是否可编辑
							if (isEdit) { // 可编辑属性显示箭头
								// attribute_id selects the definition in mArray that decides the
								// dialog type. id identifies this user's stored value and is sent
								// as item_id when it changes.
								String arrID = jsonObj.optString("attribute_id");// 确定属性类别
																					// 进入编辑时使用
								final String itemID = jsonObj.optString("id");// 提交修改时使用
								arrow.setVisibility(View.VISIBLE);
								JSONObject json = null; // 没有匹配的可编辑属性时为空，点击时Toast提示
								// Linear search through mArray: the first definition whose id
								// equals attribute_id wins. If none matches, object stays null and
								// a tap shows a toast instead of a dialog.
								if (mArray != null) {
									for (int index = 0; index < mArray.length(); index++) {
										JSONObject mjson = mArray
												.optJSONObject(index);
										String id = mjson.optString("id");
										if (id.equals(arrID)) {
											json = mjson;
											break;
										}
									}
								}

								// For a date definition (type 2), the stored value is cut to its
								// first 10 characters. In the yyyy-MM-dd HH:mm:ss form that
								// showTimeDialog sends, those 10 characters are the date part.
								if (json != null && json.optInt("type") == 2
										&& jsonObj.optString("content")
												.length() > 10) {
									// 时间类型只显示日期部分
									contentTv.setText(jsonObj.optString(
											"content").substring(0, 10));
								}
								final JSONObject object = json;

								// Copied into a final local so each listener keeps its own row
								// index; count itself keeps changing as the loop continues.
								final int pos = count; // 控件角标
								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										editPositon = pos;
										editData(itemID, arrID, object);
									}
								});
							} else {
								arrow.setVisibility(View.GONE);
							}
						}
					}
				}
				// The last row's background is set to fully transparent ARGB 0x00000000, which
				// hides its divider line.
				if (mAttrAppendLayout != null
						&& mAttrAppendLayout.getChildCount() > 0) {
					View view = mAttrAppendLayout.getChildAt(mAttrAppendLayout.getChildCount()-1);
					view.setBackgroundColor(0x00000000); //设置最后一个view分割线透明
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据属性类型弹出对应的编辑对话框
	private void editData(String itemID, String arrID, JSONObject json) {
		// Dispatches on the definition's type, using the codes in the comment below. Any other
		// type does nothing, and a null definition shows a DATA ERROR toast.
		try {
			if (json != null) {
				int type = json.optInt("type"); // 控件类型

				/**
				 * 0--单选 1--多选 2--时间 3--输入
				 */
				if (type == 0) {
					showSingleAlertDialog(json, itemID);
				} else if (type == 1) {
					showMutilAlertDialog(json, itemID);
				} else if (type == 2) {
					showTimeDialog(json, itemID);
				} else if (type == 3) {
					showEditDialog(json, itemID);
				}
			} else {
				Toast toast = Toast.makeText(mContext, "DATA ERROR!",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kept in a field so the button listeners can dismiss the dialog they belong to. It is
	 * replaced each time a single-choice dialog is shown.
	 */
	AlertDialog alertDialog2 = null; // 单选对话框

	int sigleChoice = 0; // 初始化为 0 --在没有单击时选择的为第一个

	/**
	 * Builds the option labels from the text field of each options entry. On OK the chosen
	 * option's id is sent as a one-element array. An absent or empty options array shows a No
	 * Items toast instead of a dialog.
	 */
	public void showSingleAlertDialog(JSONObject js, final String itemID) {
		JSONArray mjson = js.optJSONArray("options");
		// Reset on every open so an earlier pick does not carry over. The preselected row comes
		// from this value, so pressing OK without touching a row submits the first option.
		sigleChoice = 0;
		if (mjson != null && mjson.length() != 0) {
			String[] items = new String[mjson.length()];
			try {
				for (int i = 0; i < mjson.length(); i++) {
					items[i] = ((JSONObject) mjson.get(i)).optString("text");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
			alertBuilder.setTitle(js.optString("name"));

			alertBuilder.setSingleChoiceItems(items, sigleChoice, // 第二个参数代表初始状态
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int index) {
							sigleChoice = index;
						}
					});

			/**
			 * 选择ok时发送接口
			 */
			alertBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The same index is read again in doChangeAttrRequest's success
								// callback, so the row text matches the option that was sent.
								JSONObject temp = (JSONObject) mjson
										.get(sigleChoice);
								JSONArray array = new JSONArray();
								array.put(temp.optInt("id"));
								doChangeAttrRequest(itemID, 0, array, null,
										mjson);
							} catch (Exception e) {
								e.printStackTrace();
							}
							alertDialog2.dismiss();
						}
					});

			alertBuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog2.dismiss();
						}
					});
			alertDialog2 = alertBuilder.create();
			alertDialog2.show();
		} else {
			Toast toast = Toast.makeText(mContext, "No Items!",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Indexes of the checked options, in the order they were checked. The list is cleared when the
	 * dialog opens and again after a successful save.
	 */
	ArrayList<Integer> choicItem = new ArrayList<Integer>(); // 多选选中的位置

	private AlertDialog alertDialog3;// 多选对话框.

	public void showMutilAlertDialog(JSONObject js, final String itemID) {
		final JSONArray mjson = js.optJSONArray("options");
		choicItem.clear();

		String[] items = new String[mjson.length()];
		int i = 0;

		try {
			for (; i < mjson.length(); i++) {
				items[i] = ((JSONObject) mjson.get(i)).optString("text");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);

		// 加上标题
		alertDialogBuilder.setTitle(js.optString("name")); // 设置名称

		// A null checked-state array starts every option unchecked, which matches choicItem having
		// just been cleared.
		alertDialogBuilder.setMultiChoiceItems(items, null,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// The cast to Integer makes remove take an Object, so it removes that
						// index value from the list. Without the cast, unchecking option 3 would
						// remove the fourth entry of the list, or throw if the list is shorter.
						if (isChecked) {
							choicItem.add(which);
						} else {
							// 如果取消则移除which
							choicItem.remove((Integer) which);
						}
					}
				});

		/**
		 * 选择ok时发送接口
		 */
		// 加上确定按钮 加上取消按钮
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						try {
							// With nothing checked, OK only closes the dialog and sends no
							// request. Otherwise ids are collected in check order: checking
							// options 2 and then 0 sends the id of option 2 followed by the id of
							// option 0.
							if (choicItem.size() > 0) {
								JSONArray array = new JSONArray();
								for (int i = 0; i < choicItem.size(); i++) {
									JSONObject temp = (JSONObject) mjson
											.get(choicItem.get(i));
									array.put(temp.optInt("id"));
								}
								doChangeAttrRequest(itemID, 1, array, null,
										mjson);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						alertDialog3.dismiss();
					}
				});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						alertDialog3.dismiss();
					}
				});

		// 显示提示框
		alertDialog3 = alertDialogBuilder.create();
		alertDialog3.show();

	}

	/**
	 * Free-text editor that reuses the email dialog layout and hides its label. It shows
	 * marked_words as the hint unless that is empty or the literal null. Pressing OK with blank
	 * input keeps the dialog open and shows a toast.
	 */
	private void showEditDialog(JSONObject js, final String itemID) {
		String markword = js.optString("marked_words");
		View emailView = LayoutInflater.from(mContext).inflate(
				R.layout.v4_change_email_dialog, null);
		final EditText emailEdit = (EditText) emailView
				.findViewById(R.id.change_user_name);
		if (!GeneralTools.isEmpty(markword) && !markword.equals("null")) {
			emailEdit.setHint(markword); // 添加hint
		}
		((TextView) emailView.findViewById(R.id.change_arrt_name))
				.setVisibility(View.GONE);
		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(
				mContext);
		builder.setTitle(js.opt("name"));
		builder.setCustomView(emailView);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						String emailValue = emailEdit.getText().toString()
								.trim();
						if (GeneralTools.isEmpty(emailValue)) {
							GeneralTools.showToast(mContext, "请输入数据！");
						} else {
							doChangeAttrRequest(itemID, 3, null, emailValue,
									null);
							dialog.dismiss();
						}
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 时间编辑--简单显示
	int edit_year = 1990;
	int edit_month = 0; // 月份从0开始
	int edit_date = 1;

	/**
	 * The edit_year, edit_month and edit_date fields hold the last picked date and persist across
	 * openings. The picker starts from the previous pick, or from the field defaults the first
	 * time.
	 */
	private void showTimeDialog(JSONObject js, final String itemID) {
		View emailView = LayoutInflater.from(mContext).inflate(
				R.layout.v4_change_time_dialog, null);
		DatePicker mDatePicker = (DatePicker) emailView.findViewById(R.id.datePicker);

		// Only this change listener updates the fields, so confirming without moving the picker
		// submits the date it opened on.
		mDatePicker.init(edit_year, edit_month, edit_date,
				new DatePicker.OnDateChangedListener() {
					/**
					 * 监听日期的变更
					 */
					@Override
					public void onDateChanged(DatePicker view, int year,
							int month, int day) {
						edit_year = year;
						edit_month = month;
						edit_date = day;

						GeneralTools.dazhi("year == " + year);
						GeneralTools.dazhi("month == " + month);
						GeneralTools.dazhi("day == " + day);
					}
				});

		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(
				mContext);
		builder.setTitle(js.opt("name"));
		builder.setCustomView(emailView);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						// The Date constructor used here takes years since 1900, hence edit_year -
						// 1900, and a zero-based month like DatePicker. The time is midnight in
						// the default time zone, so the formatted value always ends in 00:00:00.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = new Date(edit_year - 1900, edit_month,
								edit_date);
						doChangeAttrRequest(itemID, 2, null, sdf.format(date),
								null);
						dialog.dismiss();
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Sends the new value of one attribute item: choices go as an array of option ids under
	 * select, dates under timestamp, and text under text, using the type codes from editData. The
	 * success callback writes the shown text back into mTextList at editPositon. It reads
	 * sigleChoice or choicItem for choices and sts for dates and text, so those fields must keep
	 * their values until the reply arrives.
	 */
	private void doChangeAttrRequest(final String itemid, final int type,
			final JSONArray ids, final String sts, final JSONArray mjson) {
		mDialog.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("item_id", itemid);
		if (type == 0 || type == 1) { // 单选--多选--选择的是选项
			params.put("select", ids);
		} else if (type == 2) { // 时间
			params.put("timestamp", sts);
		} else if (type == 3) { // 填写 --文字描述用string
			params.put("text", sts);
		}

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					try {
						if (type == 0) { // 单选
							JSONObject temp = (JSONObject) mjson
									.get(sigleChoice);
							mTextList.get(editPositon).setText(
									temp.optString("text"));
						} else if (type == 1) { // 多选
							// Rebuilds the label from the checked options joined with +, the same
							// form the initial row text uses: two picks give "First+Second".
							String data = "";
							for (int i = 0; i < choicItem.size(); i++) {
								JSONObject temp = (JSONObject) mjson
										.get(choicItem.get(i));
								if (i == 0) { // 第一个
									data = temp.optString("text");
								} else {
									data = data + "+" + temp.optString("text");
								}
							}
							mTextList.get(editPositon).setText(data);
							choicItem.clear();
						} else if (type == 2) { // 时间
							// A date row now shows the full sent value, including the 00:00:00
							// time, unlike the 10-character form used when rows are first built.
							mTextList.get(editPositon).setText(sts);
						} else if (type == 3) { // 填写
							mTextList.get(editPositon).setText(sts);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				GeneralTools.dazhi("修改后的shibai");
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								mContext);
					}
				}
			}
		};

		// Posts params as a JSON body to the item-modify endpoint. On failure the row text stays
		// unchanged.
		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost()
				+ "user/account/user/item/modify/", params,
				180000, true, success, error);
	}

	@Override
	public void onClick(View v) {
		// Every listener registered in initComponent lands here, and the branches below pick the
		// action by comparing the clicked view's identity.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mTitleLeftBtn) {
			if (mListener != null) {
				mListener.onBackClick();
			}
		} else if (v == mHeadArea) {
			showChangeHeadDialog();
		} else if (v == mEmailArea) {
			showChangeEmailDialog();
		} else if (v == mPhoneArea) {
			showChangePhoneDialog();
		} else if (v == mPasswordArea) {
			showChangePasswordDialog();
		} else if (v == mUpdateUserInfoBtn) {
			Intent intent = new Intent(mContext, SuperCreateHtmlSeePager.class);
			intent.putExtra("html_url",
					"http://portal.example/21c/site/member/index");
			intent.putExtra("html_append_token", true);
			intent.putExtra("html_append_accesstoken", false);
			mContext.startActivity(intent);
		}
	}

	/**
	 * A non-empty URL is loaded into the rounded image, with the default drawable used for the
	 * placeholder and for failures. An empty URL hides that image and draws a default header from
	 * the show name instead.
	 */
	public void setUserHeader(String headUrl) {
		if (!GeneralTools.isEmpty(headUrl)) {
			mHeadIcon.setVisibility(View.VISIBLE);
			mHeadDefaultIcon.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(headUrl, mHeadIcon,
					R.drawable.user_default_icon, R.drawable.user_default_icon,
					R.drawable.user_default_icon);
		} else {
			mHeadIcon.setVisibility(View.GONE);
			mHeadDefaultIcon.setVisibility(View.VISIBLE);
			GeneralTools.showDefaultHeader(mHeadDefaultIcon, mShowName, true);
		}
	}

	/**
	 * The dialog's own button has a null listener. The gallery and camera buttons each close the
	 * dialog first and then launch their picker with the matching request code.
	 */
	private void showChangeHeadDialog() {
		View headView = LayoutInflater.from(mContext).inflate(
				R.layout.v4_change_head_dialog, null);
		TextView galleryBtn = (TextView) headView
				.findViewById(R.id.from_gallery_btn);
		TextView cameraBtn = (TextView) headView
				.findViewById(R.id.from_camare_btn);

		MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(
				mContext);
		builder.setTitle(ralrano.core.R.string.setting_user_selecte_head_photo);
		builder.setCustomView(headView);
		builder.setOnPositiveClickListener(ralrano.core.R.string.alert_no1, null);
		final MPSCustom1BDialog dialog = builder.create();
		dialog.show();

		galleryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick()) {
					return;
				}
				dialog.dismiss();
				GeneralTools.getPicFromGallery(mContext, PHOTOCROP);
			}
		});

		cameraBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick()) {
					return;
				}
				dialog.dismiss();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss", Locale.getDefault());
				// The capture is named after the current time to the second: fourteen digits plus
				// .jpg, placed in the external storage root. The Uri is stored in the static
				// mPhotoUri before the camera starts, so the result can be found later through
				// getPhotoUri.
				String photoName = "/" + dateFormat.format(System.currentTimeMillis()) + ".jpg";
				File file = new File(Environment.getExternalStorageDirectory(), photoName);
				mPhotoUri = Uri.fromFile(file);
				GeneralTools.getPicFromCamera(mContext, mPhotoUri, PHOTOHRAPH);
			}
		});
	}

	/**
	 * Prefills the stored email. On OK it checks for an empty value first and then the format; on
	 * either failure the dialog stays open with a toast. Only a valid address closes the dialog
	 * and starts the existence check.
	 */
	private void showChangeEmailDialog() {
		View emailView = LayoutInflater.from(mContext).inflate(
				R.layout.v4_change_email_dialog, null);
		final EditText emailEdit = (EditText) emailView
				.findViewById(R.id.change_user_name);
		emailEdit.setText(Preferences.getString("email", ""));

		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(
				mContext);
		builder.setTitle(ralrano.core.R.string.edit_user_modify_email);
		builder.setCustomView(emailView);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						String emailValue = emailEdit.getText().toString()
								.trim();
						if (GeneralTools.isEmpty(emailValue)) {
							GeneralTools.showToast(mContext,
									ralrano.core.R.string.change_email_empty);
						} else if (!GeneralTools.isEmailFormat(emailValue)) {
							GeneralTools.showToast(mContext,
									ralrano.core.R.string.edit_user_email_invalid);
						} else {
							dialog.dismiss();
							checkEmailIsExisted(emailValue);
						}
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * First step of the email change. A count of 0 from the check endpoint means the address is
	 * free and leads to doChangeEmailRequest with the wait dialog still showing; that method's
	 * callbacks dismiss it. Any other count reports the address as taken. Uri.encode
	 * percent-encodes characters such as + and @ so they survive in the query string.
	 */
	private void checkEmailIsExisted(final String newEmail) {
		mDialog.show();

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					int count = response.optInt("count");
					if (count == 0) {
						doChangeEmailRequest(newEmail);
					} else {
						mDialog.dismiss();
						showAlertDialog(mContext, ralrano.core.R.string.edit_user_email_exist);
					}
				} else {
					mDialog.dismiss();
					showAlertDialog(mContext, ralrano.core.R.string.change_email_failed);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					// On 401 or 403 only the expired-login alert is shown, and the return skips
					// the generic failure alert below.
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								mContext);
						return;
					}
				}
				showAlertDialog(mContext, ralrano.core.R.string.change_email_failed);
			}
		};
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "user/userex/check/?" + "email="
				+ Uri.encode(newEmail), 180000, true, success, error);
	}

	/**
	 * Puts the email to the account path built from the stored ue_id. The value echoed back by the
	 * server, not the typed one, is saved to Preferences and displayed. The wait dialog dismissed
	 * here was shown by checkEmailIsExisted.
	 */
	private void doChangeEmailRequest(final String newEmail) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", newEmail);

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					String email = response.optString("email");
					Preferences.putString("email", email);
					mEmailTv.setText(email);
					showAlertDialog(mContext, ralrano.core.R.string.change_email_success);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								mContext);
						return;
					}
				}
				showAlertDialog(mContext, ralrano.core.R.string.change_email_failed);
			}
		};

		String changeEmailUrl = AppConfig.getHost() + "user/account/flat/"
				+ Preferences.getString("ue_id", "") + "/";
		mRequestHelper.getJSONObject4Put(changeEmailUrl, params,
				180000, true, success, error);
	}

	/**
	 * Same flow as the email dialog: prefill, check for empty, check format with isMobileNO, then
	 * run the existence check before saving.
	 */
	private void showChangePhoneDialog() {
		View phoneView = LayoutInflater.from(mContext).inflate(
				R.layout.v4_change_phone_dialog, null);
		final EditText phoneEdit = (EditText) phoneView
				.findViewById(R.id.change_user_name);
		phoneEdit.setText(Preferences.getString("phone", ""));

		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(
				mContext);
		builder.setTitle(ralrano.core.R.string.edit_user_modify_phone);
		builder.setCustomView(phoneView);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						String phoneValue = phoneEdit.getText().toString()
								.trim();
						if (GeneralTools.isEmpty(phoneValue)) {
							GeneralTools.showToast(mContext,
									ralrano.core.R.string.change_phone_empty);
						} else if (!isMobileNO(phoneValue)) {
							GeneralTools.showToast(mContext,
									ralrano.core.R.string.setting_user_input_correct_phone);
						} else {
							dialog.dismiss();
							checkPhoneIsExisted(phoneValue);
						}
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Accepts exactly 11 characters: a 1, then one character from the bracketed class, then nine
	 * digits. 13812345678 passes, 12812345678 fails at the second character, and 1381234567 fails
	 * on length.
	 */
	private boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^1[3|4|5|7|6|8][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private void checkPhoneIsExisted(final String newPhone) {
		mDialog.show();

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					int count = response.optInt("count");
					if (count == 0) {
						doChangePhoneRequest(newPhone);
					} else {
						mDialog.dismiss();
						showAlertDialog(mContext, ralrano.core.R.string.edit_user_phone_exist);
					}
				} else {
					mDialog.dismiss();
					showAlertDialog(mContext, ralrano.core.R.string.change_phone_failed);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								mContext);
						return;
					}
				}
				showAlertDialog(mContext, ralrano.core.R.string.change_phone_failed);
			}
		};
		mRequestHelper
				.getJSONObject4Get(
						AppConfig.getHost() + "user/userex/check/?" + "phone=" + newPhone,
						180000, true, success, error);
	}

	/**
	 * Mirrors doChangeEmailRequest except for the phone key and the message strings, and it relies
	 * on the wait dialog shown by checkPhoneIsExisted.
	 */
	private void doChangePhoneRequest(final String newPhone) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", newPhone);

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					String phone = response.optString("phone");
					Preferences.putString("phone", phone);
					mPhoneTv.setText(phone);
					showAlertDialog(mContext, ralrano.core.R.string.change_phone_success);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								mContext);
						return;
					}
				}
				showAlertDialog(mContext, ralrano.core.R.string.change_phone_failed);
			}
		};

		String changeEmailUrl = AppConfig.getHost() + "user/account/flat/"
				+ Preferences.getString("ue_id", "") + "/";
		mRequestHelper.getJSONObject4Put(changeEmailUrl, params,
				180000, true, success, error);
	}

	/**
	 * Requires all three fields to be non-empty after trimming, and the new and repeated values to
	 * be equal. Only then is the dialog closed and the request sent; the old password is not
	 * checked locally.
	 */
	private void showChangePasswordDialog() {
		View changePasswordView = LayoutInflater.from(mContext).inflate(
				R.layout.v4_change_password_dialog, null);
		final EditText oldPsd = (EditText) changePasswordView
				.findViewById(R.id.old_pwd);
		final EditText newPsd = (EditText) changePasswordView
				.findViewById(R.id.new_pwd);
		final EditText rePsd = (EditText) changePasswordView
				.findViewById(R.id.re_pwd);

		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(
				mContext);
		builder.setTitle(ralrano.core.R.string.edit_user_modify_password);
		builder.setCustomView(changePasswordView);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						String oldPsdValue = oldPsd.getText().toString()
								.trim();
						String newPsdValue = newPsd.getText().toString()
								.trim();
						String rePsdValue = rePsd.getText().toString()
								.trim();
						if (GeneralTools.isAnyEmpty(oldPsdValue, newPsdValue,
								rePsdValue)) {
							GeneralTools.showToast(mContext,
									ralrano.core.R.string.change_password_empty);
						} else if (!newPsdValue.equals(rePsdValue)) {
							GeneralTools.showToast(mContext,
									ralrano.core.R.string.change_password_not_equal);
						} else {
							dialog.dismiss();
							doChangePasswordRequest(oldPsdValue, newPsdValue);
						}
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void doChangePasswordRequest(final String oldPsd,
			final String newPsd) {
		mDialog.show();

		// Both passwords are encrypted with EncryptUtil.buildECBString, using a key made of the
		// stored account name plus a fixed suffix.
		String keyStr = Preferences.getString("account_name", "")
				+ "ENCRYPTION_KEY_SUFFIX";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("old", EncryptUtil.buildECBString(keyStr, oldPsd));
		params.put("new", EncryptUtil.buildECBString(keyStr, newPsd));

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					String detail = response.optString("detail");
					// Only a detail of exactly Success counts as success; any other reply reports
					// failure, and a null reply shows nothing apart from closing the wait dialog.
					if ("Success".equals(detail)) {
						// The stored password preference becomes asterisks of the same length,
						// because the regex . matches each character. The mask shown at startup is
						// rebuilt from that length.
						Preferences
								.putString("password", newPsd.replaceAll(".", "*"));
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < newPsd.length(); i++) {
							builder.append("*");
						}
						mPasswordTv.setText(builder.toString());
						showAlertDialog(mContext, ralrano.core.R.string.change_password_success);
					} else {
						showAlertDialog(mContext, ralrano.core.R.string.change_password_failed);
					}
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								mContext);
						return;
					}
				}
				showAlertDialog(mContext, ralrano.core.R.string.change_password_failed);
			}
		};

		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost()
				+ "user/new-password/", params, 180000,
				true, success, error);
	}

	/**
	 * The mContext parameter shadows the field of the same name. Every caller in this view passes
	 * the field.
	 */
	private void showAlertDialog(Context mContext, int msgResId) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(msgResId);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Hides or shows the whole title bar, including the back button that reaches
	 * OnUserComponentClickListener.
	 */
	public void showTitle(boolean isShow) {
		mTitleLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Host callback with a single method. onBackClick fires from the title bar's left button, and
	 * only when a listener has been set.
	 */
	public interface OnUserComponentClickListener {
		void onBackClick();
	}
}
