/*
 * Shows chat history rows and, on a long press of a message body, offers a one-entry popup menu
 * that sends the pressed text out for translation. getView fills each row and records the list's
 * root view in mView, and onLongClick later anchors the popup there. The popup's click checks the
 * text with isEnglishWords and calls translate, which sends an HTTP GET. The response is passed
 * through mHandler to processJsonData, which shows the result in a dialog backed by
 * NetParaphraseAdapter. The text to translate travels from onLongClick to the popup click through
 * mTranslationWords.
 */
package com.quasaro.qclasssdk.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnelor.talklive.easylive.config.HostSetting;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.ChatMsgBodybean;
import com.quasaro.qclasssdk.bean.TranslationBean;
import com.quasaro.qclasssdk.utils.DensityUtil;
import com.quasaro.qclasssdk.utils.ExpressionUtil;
import com.quasaro.qclasssdk.view.MyListView;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row adapter for the history list; the same instance also listens for long presses on every row's
 * message text.
 */
public class ChatHistoryAdapter extends BaseAdapter implements View.OnLongClickListener {
	Context context;
	private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局
	private List<ChatMsgBodybean> mVideoBody;
	private String userName;
	private static final int SUCCESS = 0;
	/**
	 * Overwritten by every getView call, so it holds the text of the most recently bound row, not
	 * of any particular message.
	 */
	public String text;
	public Drawable drawable;

	/**
	 * Created lazily on the first long press and then reused for every later press.
	 */
	PopupWindow mPopupWindow;

	/**
	 * Label of the popup's only entry, set on each long press and compared against in the popup's
	 * click handler.
	 */
	String TRANSLATION;
	/**
	 * Trimmed text of the last long-pressed message; the popup click reads it, so it must be set
	 * by onLongClick before any click.
	 */
	String mTranslationWords;

	/**
	 * Root view of the list's parent, refreshed on every getView call; onLongClick uses it as the
	 * popup anchor.
	 */
	private View mView;

	public ChatHistoryAdapter(Context context, List<ChatMsgBodybean> videoBody) {
		super();
		this.context = context;
		// 我们自定义的适配器继承BaseAdapter，就免不了要实现其中的方法
		// 我们这里采用LayoutInflater装载器，装载我们自定义的布局
		this.inflater = LayoutInflater.from(context);
		mVideoBody = videoBody;
	}

	/**
	 * 返回显示的列表项总数
	 */
	@Override
	public int getCount() {
		return mVideoBody != null ? mVideoBody.size() : 0;
	}

	/**
	 * 这个方法返回指定pisition处的对象，我们从填充到它的集合中取list对象就好
	 */
	@Override
	public Object getItem(int position) {
		return mVideoBody != null ? mVideoBody.get(position) : null;
	}

	/**
	 * 该方法返回列表项的id
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 设置不可用。防止所有的都被点击。
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Reuses the row view and its ViewHolder when convertView is given, otherwise inflates
	 * chathistory_item once and attaches a new holder as its tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 首先判断是否复用convertView
		if (convertView == null) {
			// 获取容器
			convertView = inflater.inflate(R.layout.chathistory_item, null);
			// 创建viewHolder
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv_sendtime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			viewHolder.tv_chatcontent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			// 将viewHolder和convertView绑定
			convertView.setTag(viewHolder);
		}
		// 获取viewHolder
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// 设置文字和图片
		text = mVideoBody.get(position).getText();
		// ExpressionUtil builds the spannable from the raw text and the tag pattern "</0" plus two
		// digits plus "/>"; other text is passed along with it.
		SpannableString spannableString = ExpressionUtil.getExpressionString(
				context, text, "</0[0-9]{2}/>");
		// Rows whose user type is 4 draw all three texts in one color; all other rows use black
		// content with a second color for time and name. Both branches set every color because
		// recycled views keep the last row's colors.
		if (mVideoBody.get(position).getUsertype() == 4) {
			viewHolder.tv_chatcontent.setTextColor(Color.parseColor("#FF4081"));
			viewHolder.tv_sendtime.setTextColor(Color.parseColor("#FF4081"));
			viewHolder.tv_username.setTextColor(Color.parseColor("#FF4081"));
		} else {
			viewHolder.tv_chatcontent.setTextColor(Color.parseColor("#000000"));
			viewHolder.tv_sendtime.setTextColor(Color.parseColor("#4cc5fc"));
			viewHolder.tv_username.setTextColor(Color.parseColor("#4cc5fc"));
		}
		viewHolder.tv_chatcontent.setText(spannableString);
		viewHolder.tv_sendtime.setText(mVideoBody.get(position).getTime());
		viewHolder.tv_username.setText(mVideoBody.get(position).getUser());
		// The listener goes on the content TextView rather than the row, so long presses still
		// work although isEnabled returns false for every row.
		viewHolder.tv_chatcontent.setOnLongClickListener(this);
		mView = parent.getRootView();
		return convertView;
	}

	/**
	 * Consumes every long press by returning true, and opens the popup only when the pressed view
	 * is the message text.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.tv_chatcontent) {
			mTranslationWords = ((TextView) v).getText().toString().trim();

			String[] strs = { "翻译" };
			TRANSLATION = strs[0];

			if (mPopupWindow == null) {
				int width = DensityUtil.dip2px(context, 50);
				// The popup is 50dp wide with wrapped height; a ColorDrawable background together
				// with outside-touchable lets a tap outside dismiss it.
				mPopupWindow = new PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT);
				ListView listView = new ListView(context);
				listView.setDividerHeight(0);
				listView.setBackgroundColor(context.getResources().getColor(R.color.app_background));
				listView.setAdapter(new ChatAdapter(strs));
				mPopupWindow.setContentView(listView);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable());
			}
			// The popup sits at the right, vertically centred, shifted an eighth of the screen
			// width, for example 1080 / 8 = 135 pixels on a 1080-pixel-wide display.
			int windowWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			// 显示PopupWindow
			mPopupWindow.showAtLocation(mView,  Gravity.RIGHT | Gravity.CENTER_VERTICAL,windowWidth / 8 , 0);
		}
		return true;
	}

	class ViewHolder {
		public TextView tv_chatcontent;
		public TextView tv_sendtime;
		public TextView tv_username;
	}

	/**
	 * Menu adapter for the popup; it builds a fresh TextView for each entry and does not reuse
	 * convertView.
	 */
	public class ChatAdapter extends BaseAdapter {
		String[] strs;

		public ChatAdapter(String[] strs) {
			this.strs = strs;
		}

		@Override
		public int getCount() {
			return strs != null ?strs.length:0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(context);
			view.setTextSize(13);
			view.setTextColor(Color.GRAY);
			view.setPadding(DensityUtil.dip2px(context,3), 0, 0, 0);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setHeight(DensityUtil.dip2px(context, 30));
			view.setText(strs[position]);
			// Each entry's click compares its label with TRANSLATION and dismisses the popup
			// before translating or showing a toast that only English-to-Chinese translation is
			// offered.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//弹出泡泡 mPopupWindow 的对象唯一 可以不用position做判断，如果再次添加pop则要另行设置
					if (strs[position].equals(TRANSLATION)) {
						mPopupWindow.dismiss();
						if (isEnglishWords(mTranslationWords)) {
							translate(mTranslationWords);
						} else {
							Toast.makeText(context, "暂时只开通英文翻译成中文", Toast.LENGTH_SHORT).show();
						}
					}

				}
			});
			return view;
		}
	}

	/**
	 * 更新列表数据并刷新
	 * @param videobody
	 */
	public void updateData(List<ChatMsgBodybean> videobody) {
		// Replaces the list reference instead of copying it; notifyDataSetChanged then makes the
		// list call getCount and getView again.
		mVideoBody = videobody;
		notifyDataSetChanged();
	}

	/**
	 * Sends the text as query parameter q together with fixed key, format and version parameters.
	 * The address is taken from HostSetting.url.
	 */
	final void translate(String content) {
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addQueryStringParameter("keyfrom", "YOUR_KEYFROM");
		mRequestParams.addQueryStringParameter("key", "YOUR_API_KEY");
		mRequestParams.addQueryStringParameter("type", "data");
		mRequestParams.addQueryStringParameter("doctype", "json");
		mRequestParams.addQueryStringParameter("version", "1.1");
		mRequestParams.addQueryStringParameter("q", content);
		HttpUtils mA_2 = new HttpUtils();
		// The timeout is 50 * 1000 = 50000 milliseconds.
		mA_2.configTimeout(50 * 1000);
		mA_2.send(HttpRequest.HttpMethod.GET, HostSetting.url(context, "http://fanyi.youdao.com/openapi.do"),
				mRequestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// A successful body is handed to mHandler with what set to SUCCESS instead
						// of being parsed here, so processJsonData runs from the handler's message
						// loop.
						String json = response.result;
						Log.e("--json--", json);
						Message msg = Message.obtain();
						msg.obj = json;
						msg.what = SUCCESS;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error,
							String strMsg) {
						Toast.makeText(context, "翻译失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Acts only on SUCCESS messages and passes their string payload to processJsonData; other what
	 * values are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				String json = (String) msg.obj;
				processJsonData(json);
				break;
			}

		}

	};

	/**
	 * 根据参数的map，获取格式化后的URL参数aaa=aaa&bbb=bbb&ccc=ccc
	 */
	private String getUrlParamsByMap(Map<String, Object> map) {
		// Joins the entries as key=value pairs separated by "&" and drops the last "&", so {a=1,
		// b=2} gives "a=1&b=2" in the map's iteration order; null gives "" and an empty map also
		// gives "".
		if (map == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue());
			sb.append("&");
		}
		String s = sb.toString();
		if (s.endsWith("&")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * Parses the translation response twice: org.json for the two phonetic strings, then Gson into
	 * a TranslationBean for everything else shown in the dialog.
	 */
	final void processJsonData(String json) {
		// 保存展示结果
		String uk_phonetic = "";
		String us_phonetic = "";
		// If "basic" or a phonetic key is missing, the exception ends this block early, and any
		// phonetic not read yet stays "". A missing uk-phonetic therefore also leaves us-phonetic
		// empty.
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject basicObj = jsonObj.getJSONObject("basic");
			uk_phonetic = basicObj.getString("uk-phonetic");// 英式
			us_phonetic = basicObj.getString("us-phonetic");// 美式
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A null bean ends processing with a failure toast and no dialog.
		TranslationBean translationBean = new Gson().fromJson(json, TranslationBean.class);
		if (translationBean == null) {
			Toast.makeText(context, "翻译失败", Toast.LENGTH_SHORT).show();
			return;
		}

		// dialog展示效果
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.dialog_translation, null);
		TextView tv_query = (TextView) view.findViewById(R.id.tv_query);
		TextView tv_translation = (TextView) view
				.findViewById(R.id.tv_translation);
		LinearLayout ll_uk_phonetic = (LinearLayout) view
				.findViewById(R.id.ll_uk_phonetic);
		LinearLayout ll_us_phonetic = (LinearLayout) view
				.findViewById(R.id.ll_us_phonetic);
		TextView tv_uk_phonetic = (TextView) view
				.findViewById(R.id.tv_uk_phonetic);
		TextView tv_us_phonetic = (TextView) view
				.findViewById(R.id.tv_us_phonetic);
		MyListView lv_paraphrase = (MyListView) view
				.findViewById(R.id.lv_paraphrase);
		LinearLayout ll_web_paraphrase = (LinearLayout) view
				.findViewById(R.id.ll_web_paraphrase);
		MyListView lv_net_paraphrase = (MyListView) view
				.findViewById(R.id.lv_net_paraphrase);
		TextView tv_no_translation = (TextView) view
				.findViewById(R.id.tv_no_translation);

		// 为查询内容赋值
		tv_query.setText(translationBean.getQuery());

		// 翻译结果
		List<String> translations = translationBean.getTranslation();
		StringBuffer stringBuffer = new StringBuffer();
		// Joins the translations with commas and no trailing comma, so ["a", "b"] becomes "a,b"; a
		// null list leaves the text empty.
		for (int i = 0; translations != null && i < translations.size(); i++) {
			if (i == translations.size() - 1) {
				stringBuffer.append(translations.get(i));
			} else {
				stringBuffer.append(translations.get(i) + ",");
			}
		}
		tv_translation.setText(stringBuffer.toString());

		// 音标判断
		if (TextUtils.isEmpty(uk_phonetic) && TextUtils.isEmpty(us_phonetic)) {
			// Both phonetic rows are hidden only when both strings are empty; if just one is
			// empty, its row still shows "[]".
			ll_uk_phonetic.setVisibility(View.GONE);
			ll_us_phonetic.setVisibility(View.GONE);
		}

		// 音标发音
		tv_uk_phonetic.setText("[" + uk_phonetic + "]");
		tv_us_phonetic.setText("[" + us_phonetic + "]");

		// 网络翻译节点
		if (translationBean.getWeb() == null
				|| translationBean.getWeb().size() == 0) {
			ll_web_paraphrase.setVisibility(View.GONE);
		}

		// 释义
		if (translationBean != null && translationBean.getBasic() != null) {
			// Both lists get adapters only when a basic section exists, because the "basic"
			// adapter reads getBasic() without a null check. Otherwise the no-translation text is
			// shown.
			lv_paraphrase.setAdapter(new NetParaphraseAdapter(context,
					translationBean, "basic"));
			lv_net_paraphrase.setAdapter(new NetParaphraseAdapter(context,
					translationBean, "web"));
		} else {
			tv_no_translation.setVisibility(View.VISIBLE);
		}

		ad.setView(view);
		final AlertDialog tDialog = ad.create();
		tDialog.show(); // 显示dialog
		android.view.WindowManager.LayoutParams p = tDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// The 320dp width is set after show(), so it replaces the size the dialog window took when
		// shown.
		p.width = DensityUtil.dip2px(context, 320);
		tDialog.getWindow().setAttributes(p); // 设置生效
		tDialog.setCancelable(true);
		tDialog.setCanceledOnTouchOutside(true);

	}

	public static boolean isEnglishWords(String str) {
		boolean temp = false;
		Pattern p = Pattern.compile("[a-zA-Z]*");
		String[] keys = str
				.split(",|[.]|;|，|？|。|[?]|[\"]|[“”]|!|\\s+");
		for (int i = 0; i < keys.length; i++) {
			String str1 = keys[i];
			// Example: "hello world" splits into two all-letter tokens and returns true. "hi3"
			// fails the letters-only match at its first character, and "你好" fails at its first CJK
			// character.
			for (int j = 0; j < str1.length(); j++) {
				String subStr = String.valueOf(str1.charAt(j));
				// 是否为非中文字符
				if (subStr.matches("[^\\u4e00-\\u9fa5]")) {
					Matcher m = p.matcher(str1);
					// 是否为英文
					if (!m.matches()) {
						// 不是英文
						return temp;
					}
				} else {
					// 是中文
					return temp;
				}
			}
		}
		// Empty tokens skip the inner loop, so an empty string or text made only of separators
		// returns true.
		return true;
	}
}
