/*
 * Shows the first step of posting a question: one title box whose length is capped and whose
 * remaining count is shown live. The host activity must implement SendQuestionCallback, cast in
 * onAttach and used for edit mode, the existing title, cancelling and moving on. The text starts
 * from the question JSON's "title" when editing, or else from the "keywords" argument. A text
 * watcher trims input past MAX_TITLE_COUNT width units, where ASCII counts half. The right title
 * button, enabled only for non-blank text, asks the host to move to step 1, and the left one
 * cancels.
 */
package com.ralrano.model.zhiliao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.utils.GKUtils;

import ralrano.core.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 发帖页面，输入框片段
 */
public class MPSSendQuestionFragment1 extends Fragment implements View.OnClickListener{

	public final static String TAG = MPSSendQuestionFragment1.class.getSimpleName();

	/**
	 * Measured in calculateLength's units, so the cap is 100 ASCII characters or 50 other
	 * characters, or any mix adding to 50.
	 */
	private final int MAX_TITLE_COUNT = 50;

	private String mKeyWords;
	private SendQuestionCallback mSendCallback;
	boolean mIsEditQuestion;

	private ImageView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private TextView mInputCountTips;
	private EditText mInputEdit;
	private InputMethodManager mInputManager;  

	/**
	 * 标题输入框变化监听
	 */
	private TextWatcher TitleTextWatcher = new TextWatcher() {
		// Selection bounds after the change, moved back together as the loop below deletes
		// characters.
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mInputEdit.getSelectionStart();
			editEnd = mInputEdit.getSelectionEnd();

			// 如果字符大于最大长度则删除已输入的字符
			mInputEdit.removeTextChangedListener(TitleTextWatcher);
			// The watcher was detached just above, so these deletions do not call it again; each
			// pass removes the character before the cursor until the width fits. Example: 51
			// Chinese characters with the cursor at the end lose the last one, leaving width 50.
			while(editStart > 0 && calculateLength(s.toString()) > MAX_TITLE_COUNT) { 
				s.delete(editStart - 1, editEnd); 
				editStart--; 
				editEnd--; 
			}  
			mInputEdit.setSelection(editStart); 
			// Re-attached after the cursor is placed so later typing is checked again.
			mInputEdit.addTextChangedListener(TitleTextWatcher);

			// 实时检查剩余输入字符
			calculateLeftCount();
		}
	};

	/* 返回中英文字符数（向下取整）,英文算半个字符： 比如，输入 中国love1你好  返回 6个字符；同时根据输入框内容更新右侧按钮是否可用 */
	private long calculateLength(CharSequence c) {
		// Sums half a unit for codes 1 to 126 and a whole unit for every other char, including 0
		// and 127, then floors the total: "ab中" gives 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5,
		// floored to 1.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}

		// Uses the box's current text, not the argument, so every length check also enables the
		// right button exactly when the trimmed text is non-empty.
		String input = mInputEdit.getText().toString().trim();
		if(input != null && input.trim().length() > 0) {
			mTitleRightBtn.setEnabled(true);
		} else {
			mTitleRightBtn.setEnabled(false);
		}

		return (long) Math.floor(len);
	}  

	/**
	 * 实时计算剩余可以输入的字符
	 */
	private void calculateLeftCount() {
		// The remaining count is MAX_TITLE_COUNT minus the floored width: 10 Chinese characters
		// leave 40, and 3 ASCII letters leave 49.
		mInputCountTips.setText(String.format(getString(R.string.mps_qa_send_input), (MAX_TITLE_COUNT - calculateInputCount())));
	}

	/**
	 * 统计输入的字符
	 */
	private long calculateInputCount() {
		return calculateLength(mInputEdit.getText().toString());
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// Runs before onCreate, so mSendCallback is already set when onCreate reads
			// isEditQuestion from it.
			mSendCallback = (SendQuestionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SendQuestionCallback");
		}
		
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = getArguments();
        if(bundle != null) {
            mKeyWords = bundle.getString("keywords");
        }
        // Read once here; initViews uses it to choose where the starting text comes from.
        mIsEditQuestion = mSendCallback.isEditQuestion();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's layout parameters are not applied from
		// the container.
		return inflater.inflate(com.ralrano.phone.dayu.R.layout.v4_send_question_frg1, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the keyboard opens again whenever this step comes back into
		// view.
		showKeyboard();
	}
	
	/**
	 * 获取问题标题
	 */
	public String getQuestionTitle() {
	    String title = mInputEdit.getText().toString();
	    // The returned title is trimmed, so leading and trailing spaces never reach the caller.
	    return (title == null) ? null : title.trim();
	}

	/**
	 * 打开键盘
	 */
	private void showKeyboard() {
		if(mInputEdit != null && mInputManager != null) {
			mInputEdit.requestFocus();
			mInputManager.showSoftInput(mInputEdit, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * 关闭键盘
	 */
	private void hiddleKeyboard() {
		if(mInputEdit != null && mInputManager != null) {
			mInputManager.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
		}
	}

	/**
	 * 初始化视图
	 */
	protected void initViews() {
		mTitleLeftBtn = (ImageView)getView().findViewById(com.ralrano.phone.dayu.R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView)getView().findViewById(com.ralrano.phone.dayu.R.id.titlebar_right_btn);
		mInputCountTips = (TextView)getView().findViewById(com.ralrano.phone.dayu.R.id.input_edit_count_tip);
		mInputEdit = (EditText)getView().findViewById(com.ralrano.phone.dayu.R.id.question_input_edit);
		
		if(mIsEditQuestion) {
		    // The watcher is attached only below, so this starting text is not trimmed to the cap;
		    // calculateLeftCount at the end still reports its remaining count.
		    mInputEdit.setText(mSendCallback.getQuestionJson().optString("title"));
		} else {
	        mInputEdit.setText(mKeyWords);
		}
		
		mInputEdit.setLongClickable(false);

		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);

		mInputEdit.addTextChangedListener(TitleTextWatcher);
		// Places the cursor after the starting text, where the watcher's deletions start if later
		// typing goes over the cap.
		mInputEdit.setSelection(mInputEdit.length());
		calculateLeftCount();
	}

	@Override
	public void onClick(View v) {
		// Clicks that GKUtils.isFastDoubleClick reports as too quick are ignored, so a double tap
		// cannot cancel or advance twice.
		if(GKUtils.isFastDoubleClick()) {
			return;
		}

		if(v == mTitleLeftBtn) {	// 取消发帖
			if(getActivity() != null) {
				hiddleKeyboard();
				if(mSendCallback != null) {
				    mSendCallback.onSendCanceled();
				}
			}
		} else if(v == mTitleRightBtn) {	// 进入下一步
		    if(mSendCallback != null) {
                // Step number 1 is the step after this title step; switching fragments is left to
                // the host.
                mSendCallback.onFragmentSwitch(1);
            }
		}
	}
	
	/**
	 * 发帖控件回调
	 */
	public interface SendQuestionCallback {
	    /**
	     * Read by this fragment only once, in onCreate.
	     */
	    boolean isEditQuestion();
	    JSONObject getQuestionJson();
	    String getQuestionTitle();
	    boolean isMavenExisted();
        List<JSONObject> getSelectedMavens();
        List<JSONObject> getSelectedGroups();
	    void submitQuestionOrReply();
	    void onSendCompleted();
	    void onSendCanceled();
	    /**
	     * Called by this fragment with 1 when its right button is tapped.
	     */
	    void onFragmentSwitch(int fragmentNum);
	}
}
