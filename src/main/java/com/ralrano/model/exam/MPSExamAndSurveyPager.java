/*
 * Loads an exam or survey from the server and shows it as a paged set of question fragments, with
 * a number grid for jumping between questions and previous/next/submit buttons. Intent extras pick
 * one of four modes: take an exam, take a survey, view exam answers or view survey answers. The
 * mode decides which request runs, which buttons appear and whether a countdown runs.
 * ExamOrSurveyHttp callbacks feed handleHttpDatas, which fills mQuestions, mPagers and, in answer
 * view, mWrongPagers before installing adapters. Question fragments call back through
 * ExamOrSurveyActionListener to control the timer, report answer changes and flag recording, and
 * submission collects each fragment's answer in question order.
 */
package com.ralrano.model.exam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralrano.adapters.QATabFragmentAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.MyViewPager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import gikoomlp.core.pdf.PDFWaterMark;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click, toggle, grid-item and page-change listener for all of its own views, and as
 * the action listener the question fragments call.
 */
public class MPSExamAndSurveyPager extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, ExamOrSurveyActionListener {
	public static final String TAG = MPSExamAndSurveyPager.class.getSimpleName();
	
	/**
	 * Keys for the intent extras read in onCreate, plus the mode and question-type constants.
	 */
	public interface ExamFilter {
		String FIRE_TASK = "fire_task";
		String SINGLE_TASK_ID = "single_task_id";
		String IS_SHOW_ANSWER = "exam_filter_is_show_answer";
		String DATA_ID = "data_id";
		String RESULT = "result";
		String TYPE = "exam_filter_type";
		String LEFT_SPENT_TIME = "left_spent_time";
		String LEFT_ABANDON_TIME = "left_abandon_time";
		String EXPIRED_DATE = "expired_date";
		
		interface Type {
			int EXAM = 0;
			int SURVEY = 1;
			int EXAM_CHECK_ANSWER = 2;
			int SURVEY_CHECK_ANSWER = 3;
		}
		
		interface QuestionType {
			int SINGLE_CHOICE = 5;
			int MULTIPLE_CHOICE = 6;
			int FILL = 7; // 填空题
			int JUDGE = 8; // 判断题
			int SORT = 9;
		}
	}
	
	/**
	 * Filled from the intent extras in onCreate and read by onPause, giveupExam and the requests.
	 */
	private boolean mIsFireTask;
	private String mSingleTaskId;
	private int mLeftSpentTime, mLeftAbandonTime;
	private String mExpiredDate;
	
	/**
	 * Persisted per exam in Preferences under "exam_id" plus mDataId; when true, only wrongly
	 * answered questions are paged.
	 */
	private boolean mIsShowWorngQuestion;
	private boolean mIsShowAnswer;
	private String mDataId;
	private String mResult;
	private int mType;
	
	/**
	 * Set by fragments through isLongClickRecord; while true, button clicks and panel toggles are
	 * refused with a toast.
	 */
	private boolean mIsLongClickRecord;
	
	private TextView mCountDownTv, mAnswerTv, mSoonExpireTv;
	
	private TextView mGiveupBtn, mWorngBtn;
	private ImageView mBackBtn;
	private TextView mSubmitBtn, mPreviousBtn, mNextBtn;
	
	private ToggleButton mPanelBtn;
	private MyViewPager mExamPagers;
	private GridView mQuesPanelView;
	
	/**
	 * mPagers holds one fragment per entry of mQuestions at the same index, which submission
	 * relies on; mWrongPagers is filled only in exam answer view.
	 */
	private ArrayList<Fragment> mPagers = new ArrayList<Fragment>();
	private ArrayList<Fragment> mWrongPagers = new ArrayList<Fragment>();
	/**
	 * mExamAdapter is used when the wrong-question view is unavailable; mPagerAdapter replaces it
	 * whenever that view exists.
	 */
	private ExamPagerAdapter mExamAdapter;
	private FragmentDreamAdapter mPagerAdapter;//考试答案展示和调查的展示用的
	private ExamPanelAdapter mPanelAdapter;

	private ExamOrSurveyHttp mHttpHelper;
	
	private CountDownTimer mCountDownTimer;
	/**
	 * Remaining time from the latest tick; resumeCountDown restarts from it.
	 */
	private long mMillisUntilFinished;

	private VolleyRequestHelper mRequestHelper;
	
	private MPSWaitDialog mDialog;
	
	/**
	 * Set by any type 3 question and passed along on submission.
	 */
	private boolean mContainOpenQues = false; //本次考试或调研，是否有开放题
	private JSONArray mQuestions = null;
	private JSONArray mWorngQuestions = null; 
	
	
	private LinearLayout mSuveryDetail;//调研详情
	
	private String mSuveryDes;//调研说明
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_exam_and_survey_pager);
		// With no extras every field keeps its Java default, so mType is 0 and the screen behaves
		// as an exam.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIsFireTask = bundle.getBoolean(ExamFilter.FIRE_TASK, false);
			mSingleTaskId = bundle.getString(ExamFilter.SINGLE_TASK_ID);
			mDataId = bundle.getString(ExamFilter.DATA_ID);
			mResult = bundle.getString(ExamFilter.RESULT);
			mLeftSpentTime = bundle.getInt(ExamFilter.LEFT_SPENT_TIME, 0);
			mLeftAbandonTime = bundle.getInt(ExamFilter.LEFT_ABANDON_TIME, 0);
			mExpiredDate = bundle.getString(ExamFilter.EXPIRED_DATE);
			// A missing type gives -1, which matches none of the four modes, so no request is made
			// below.
			mType = bundle.getInt(ExamFilter.TYPE, -1);
			mIsShowAnswer = bundle.getBoolean(ExamFilter.IS_SHOW_ANSWER);
		}
		
		// Must run after mDataId is read, because the preference key is built from it.
		mIsShowWorngQuestion= Preferences.getBoolean("exam_id"+mDataId, false);
		
		if (mType == ExamFilter.Type.EXAM || mType == ExamFilter.Type.EXAM_CHECK_ANSWER) {
			// 设置截屏屏蔽
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			
			if (AppConfig.isMIHasWaterMark()) {
				FrameLayout markLayout = (FrameLayout) findViewById(R.id.mark_layout);
				PDFWaterMark waterMark = new PDFWaterMark(this);
				String markText = Preferences.getString("account_name", "")+"-"+Preferences.getString("user_org_name", "");
				// 水印文字过长时截断（中文按两个字符计）
				int count = 0;
				for(int j=0; j<markText.length(); j++){
					char c = markText.charAt(j);
					if (GeneralTools.isChinese(c)){
						count+=2;
					}else {
						count+=1;
					}
					if (count >26) {
						markText = markText.substring(0, j) + "...";
						break;
					}
				}
				waterMark.setMarkText(markText);
				markLayout.addView(waterMark);
			}
		}
		
		// initViews must run first because it creates mDialog and mRequestHelper, which
		// getInstance receives.
		initViews();
		mHttpHelper = ExamOrSurveyHttp.getInstance(this, mDialog, mRequestHelper);
		if (mType == ExamFilter.Type.EXAM) {
			mHttpHelper.obtainExamDatas(new ExamOrSurveyHttp.OnDataResponse() {
				@Override
				public void onResponse(JSONObject jsonObj) {
					handleHttpDatas(jsonObj, null);
				}
			}, true, mDataId, mResult);
		} else if (mType == ExamFilter.Type.SURVEY) {
			mHttpHelper.obtainSurveyDatas(new ExamOrSurveyHttp.OnDataResponse() {
				
				@Override
				public void onResponse(JSONObject jsonObj) {
					handleHttpDatas(jsonObj, null);
				}
			}, true, mDataId);
		} else if (mType == ExamFilter.Type.EXAM_CHECK_ANSWER) {
			mHttpHelper.obtainExamAnswerDatas(new ExamOrSurveyHttp.OnDataResponse() {
				@Override
				public void onResponse(JSONObject jsonObj) {
					handleHttpDatas(jsonObj, null);
				}
			}, true, mDataId, mResult);
		} else if (mType == ExamFilter.Type.SURVEY_CHECK_ANSWER) {
			// Survey answers need two requests: this one with the last flag false fetches the
			// questions, then getSurveyAnswer repeats it with true and hands both results to
			// handleHttpDatas.
			mHttpHelper.obtainSurveyAnswerDatas(new ExamOrSurveyHttp.OnDataResponse() {
				@Override
				public void onResponse(JSONObject jsonObj) {
					getSurveyAnswer(jsonObj);
				}
			}, true, mDataId, mResult, false);
		}
	}
	/**
	 * Second step of the survey-answer load: the question JSON from the first call is held in the
	 * closure until the answer JSON arrives.
	 */
	private void getSurveyAnswer(final JSONObject question){
		mHttpHelper.obtainSurveyAnswerDatas(new ExamOrSurveyHttp.OnDataResponse() {
			
			@Override
			public void onResponse(JSONObject jsonAnswer) {
				handleHttpDatas(question, jsonAnswer);
			}
		}, true, mDataId, mResult, true);
	}

	/**
	 * Creates the request helper and wait dialog, binds views and listeners, and sets button
	 * visibility and labels from mType.
	 */
	protected void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog also cancels the pending request.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
			
		});
		
		mGiveupBtn = (TextView) findViewById(R.id.exam_giveup_btn);
		mBackBtn = (ImageView) findViewById(R.id.exam_back_btn);
		mCountDownTv = (TextView) findViewById(R.id.exam_countdown_tv);
		mAnswerTv = (TextView) findViewById(R.id.exam_answer_tv);
		mSubmitBtn = (TextView) findViewById(R.id.exam_submit_btn);
		mPreviousBtn = (TextView) findViewById(R.id.exam_previous_btn);
		mNextBtn = (TextView) findViewById(R.id.exam_next_btn);
		mSoonExpireTv = (TextView) findViewById(R.id.exam_expire_tips_tv);
		mPanelBtn = (ToggleButton) findViewById(R.id.exam_panel_btn);
		mWorngBtn = (TextView) findViewById(R.id.exam_worng_btn);
		
		mWorngBtn.setTextColor(AppColorConfig.TEXT_COLOR);// 文字颜色
		
		mSuveryDetail = (LinearLayout) findViewById(R.id.suvery_detail);
		// The label reflects the persisted view, so reopening the same exam shows the matching
		// choice.
		if(mIsShowWorngQuestion){
			mWorngBtn.setText("查看全部");
		}else{
			mWorngBtn.setText("只看错题");
		}
		
		mWorngBtn.setOnClickListener(this);
		
		mGiveupBtn.setTextColor(AppColorConfig.TEXT_COLOR);// 文字颜色
		mGiveupBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPreviousBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mSoonExpireTv.setOnClickListener(this);
		mPanelBtn.setOnCheckedChangeListener(this);
		
		mSuveryDetail.setOnClickListener(this);
		
		mExamPagers = (MyViewPager) findViewById(R.id.exam_detail_viewpager);
		// For this one package, swiping between pages is switched off while taking an exam, and
		// the panel below gets no item listener, so moving between pages only happens through the
		// buttons.
		if(AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE)){
			if(mType == ExamFilter.Type.EXAM){//只有在考试是时候禁止掉滑动切换
				mExamPagers.setScrollble(false);
			}
		}
		mExamPagers.addOnPageChangeListener(this);
		mQuesPanelView = (GridView) findViewById(R.id.exam_index_panel_gv);
		if(!AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE) || mType != ExamFilter.Type.EXAM){//只有在考试是时候禁止掉点击题目跳转
			mQuesPanelView.setOnItemClickListener(this);
		}
		// In exam mode the countdown and give-up button replace the back arrow; every other mode
		// uses the survey label on the submit button.
		if (mType == ExamFilter.Type.EXAM) {
			mCountDownTv.setVisibility(View.VISIBLE);
			mGiveupBtn.setVisibility(View.VISIBLE);
			mBackBtn.setVisibility(View.GONE);
			mSubmitBtn.setText(ralrano.core.R.string.test_detail_submit_btn);
		} else {
			mCountDownTv.setVisibility(View.GONE);
			mGiveupBtn.setVisibility(View.GONE);
			mBackBtn.setVisibility(View.VISIBLE);
			mSubmitBtn.setText(ralrano.core.R.string.test_detail_survey_txt);
		}
		// Both answer-view modes are read-only, so there is nothing to submit.
		if (mType == ExamFilter.Type.EXAM_CHECK_ANSWER || mType == ExamFilter.Type.SURVEY_CHECK_ANSWER) {
			mSubmitBtn.setVisibility(View.GONE);
		} else {
			mSubmitBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Drops the second tap of a quick double tap.
		if (GKUtils.isFastDoubleClick()){
			return;}
		if (mIsLongClickRecord) {
			Toast.makeText(this, ralrano.core.R.string.exam_is_recording, Toast.LENGTH_SHORT).show();
		} else if (v == mGiveupBtn) {
			giveupExam();
		} else if (v == mSubmitBtn) {
			// 开放题字数不足时，提示并跳转到该题
			if(AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE) && mType == ExamFilter.Type.EXAM) {
				// Finds the first open question below its minimum length, alerts with its number,
				// and on confirmation jumps to it; the return stops the submission.
				for (int i = 0; i < mPagers.size(); i++) {
					Fragment fragment = mPagers.get(i);
					if (fragment instanceof MPSExamOpenFragment) {
						boolean isFull = ((MPSExamOpenFragment)fragment).getQuestionLessEdit();
						if (!isFull) {
							final int item = i;
							AlertHelper.show1BAlert(this, getString(ralrano.core.R.string.exam_input_not_full2,(i + 1),((MPSExamOpenFragment)fragment).mMinLenth),new MPSAlertInterface.PositiveClickListener() {
								
								@Override
								public void onPositiveClick(Dialog dialog) {
									dialog.dismiss();
									mExamPagers.setCurrentItem(item);
								}
							});
							return;
						}
					}
				}
			}
			submitExamOrSurveyAnswer(false);
		} else if (v == mPreviousBtn) {
			// Each step closes the question panel through the toggle.
			mExamPagers.setCurrentItem(mExamPagers.getCurrentItem() - 1, true);
			mPanelBtn.setChecked(false);
		} else if (v == mNextBtn) {
			if(AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE) && mType == ExamFilter.Type.EXAM) {
				// Only the current page is checked, so an open question can't be left before it
				// reaches its minimum length.
				Fragment fragment = mPagers.get(mExamPagers.getCurrentItem());
				if (fragment instanceof MPSExamOpenFragment) {
					boolean isFull = ((MPSExamOpenFragment)fragment).getQuestionLessEdit();
					if (!isFull) {
						AlertHelper.show1BAlert(this, getString(ralrano.core.R.string.exam_input_not_full,((MPSExamOpenFragment)fragment).mMinLenth));
						return;
					}
				}
			}
			mExamPagers.setCurrentItem(mExamPagers.getCurrentItem() + 1, true);
			mPanelBtn.setChecked(false);
		} else if (v == mBackBtn) {
			handleBackPressedAction();
		} else if (v == mSoonExpireTv) {
			dismissSoonExpireAlert();
		} else if(v == mWorngBtn){
			
			// Switches between all questions and wrong questions only, saving the choice. A fresh
			// adapter is built for the chosen list, which puts the pager back on its first page,
			// so Previous is disabled and the title shows 1.
			if(mIsShowWorngQuestion){
				//显示整套题目
				Preferences.putBoolean("exam_id"+mDataId,false);
				mWorngBtn.setText("只看错题");
				mPagerAdapter = new FragmentDreamAdapter(getSupportFragmentManager(), mPagers);
				mExamPagers.setAdapter(mPagerAdapter);
				mPanelAdapter = new ExamPanelAdapter(this, mPagers);
				mQuesPanelView.setAdapter(mPanelAdapter);
				
				mIsShowWorngQuestion = false;
				mNextBtn.setEnabled(mQuestions.length() > 1);
				
			}else{
				//显示错题
				Preferences.putBoolean("exam_id"+mDataId,true);
				mWorngBtn.setText("查看全部");
				mPagerAdapter = new FragmentDreamAdapter(getSupportFragmentManager(), mWrongPagers);
				mExamPagers.setAdapter(mPagerAdapter);
				mPanelAdapter = new ExamPanelAdapter(this, mWrongPagers);
				mQuesPanelView.setAdapter(mPanelAdapter);
				
				mIsShowWorngQuestion = true;
				mNextBtn.setEnabled(mWorngQuestions.length() > 1);
			}
			mPreviousBtn.setEnabled(false);
			mPanelBtn.setText(getResources().getString(ralrano.core.R.string.exam_title_item, 1));
		} else if (v == mSuveryDetail) {
			showSuveryDes();
		}
	}

    /**
     * 显示调查说明界面
     */
    protected void showSuveryDes() {
        // Builds the survey description dialog from mSuveryDes.
        View contentView = LayoutInflater.from(this).inflate(R.layout.suvery_dec_dialog,null);
        TextView tvContent = (TextView)contentView.findViewById(R.id.content);
        
        SpannableStringBuilder style=new SpannableStringBuilder();
        String tag = "调查说明:\n" + mSuveryDes;
        style.append(tag);
        // The label ends at the first colon, index 4, so end is 5 and only the label and its colon
        // are coloured black.
        int end = tag.indexOf(":")+1;
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),0,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(style);
        
        MPSCustom1BDialog.Builder builder1 = new MPSCustom1BDialog.Builder(this);
        builder1.setCustomView(contentView);
        builder1.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_know, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        builder1.create().show();
    }
	/**
	 * Fire tasks send a config change instead of the task id; any exception is printed and
	 * swallowed.
	 */
	@Override
	/*
	 *进入调研或考试详情界面，只要单任务id不为空就，不管返回到哪一级界面，都刷新单任务状态
	 */
	protected void onPause() {
		super.onPause();
		try {
			if (!GeneralTools.isEmpty(mSingleTaskId)) {
				OnSingleTaskChangedListener taskListener = MPSTaskFragment.listeners.getListener();
				if (taskListener != null) {
					if (mIsFireTask) {
						taskListener.onSingleTaskConfigChanged(true, false, 0, null);
					} else {
						taskListener.onSingleTaskChanged(mSingleTaskId);
					}
				}
				
				OnSingleTaskChangedListener mineListener = MPSMineFragment.listeners.getListener();
				if (mineListener != null) {
					if (mIsFireTask) {
						mineListener.onSingleTaskConfigChanged(true, false, 0, null);
					} else {
						mineListener.onSingleTaskChanged(mSingleTaskId);
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Answer views and surveys close at once. An exam with no questions loaded also closes.
	 * Otherwise an online exam only shows a notice, and an offline exam asks before force-closing.
	 */
	private void handleBackPressedAction() {
		try {
			// 调研与考试结果界面，返回时直接退出页面
			if(mType == ExamFilter.Type.SURVEY_CHECK_ANSWER || mType == ExamFilter.Type.EXAM_CHECK_ANSWER || mType == ExamFilter.Type.SURVEY){
				mHttpHelper.finishContext();
			}else{
				if (mQuestions == null || mQuestions.length() == 0) {
					mHttpHelper.finishContext();
				} else {
					boolean networkStatus = GeneralTools.isNetworkConnected();
					if (networkStatus) {
						MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
						builder.setTitle(ralrano.core.R.string.dialog_general_title);
						builder.setMessage(ralrano.core.R.string.exam_quit_tip);
						// The button has no listener, so confirming the notice leaves the exam
						// open.
						builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
						builder.create().show();
					} else {
						MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
						builder.setTitle(ralrano.core.R.string.dialog_general_title);
						builder.setMessage(ralrano.core.R.string.exam_force_quit);
						builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
								mHttpHelper.finishContext();
							}
						});
						builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
						builder.create().show();
					}
				}
			}
		}catch ( Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open question panel, and handles leaving only when the panel is
		// hidden.
		if (mQuesPanelView.getVisibility() == View.VISIBLE) {
			mQuesPanelView.setVisibility(View.GONE);
		} else {
			handleBackPressedAction();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// While recording, the toggle is set back to unchecked so the panel stays hidden.
		if (mIsLongClickRecord) {
			Toast.makeText(this, ralrano.core.R.string.exam_is_recording, Toast.LENGTH_SHORT).show();
			mPanelBtn.setChecked(false);
		} else {
			if (isChecked) {
				// Refreshes the done/undone colours before the panel is shown.
				if (mPanelAdapter != null) {
					mPanelAdapter.notifyDataSetChanged();
				}
				mQuesPanelView.setVisibility(View.VISIBLE);
			} else {
				mQuesPanelView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes whichever list the current adapter holds.
		mExamPagers.setCurrentItem(position, true);
		mPanelBtn.setChecked(false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Not need
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Not need
	}

	@Override
	public void onPageSelected(int position) {
		// Next is judged against the wrong-question list only when that view is both chosen and
		// available; isShowWrong is set only when wrong questions exist.
		mPreviousBtn.setEnabled(position != 0);
		if (mIsShowWorngQuestion && isShowWrong) {
			mNextBtn.setEnabled(position != mWrongPagers.size() - 1);
		} else {
			mNextBtn.setEnabled(position != mPagers.size() - 1);
		}
		// Reaching the last page enables submit in exam mode; nothing here disables it again.
		if (mType == ExamFilter.Type.EXAM && position == mPagers.size() - 1) {
			mSubmitBtn.setEnabled(true);
		}
		mPanelBtn.setText(getResources().getString(ralrano.core.R.string.exam_title_item, position + 1));
	}
	
	boolean isShowWrong=false;
	
	/**
	 * jsonObj carries "detail" with the questions; surveyAnswerObj is non-null only in survey
	 * answer view and is passed to every fragment.
	 */
	private void handleHttpDatas(JSONObject jsonObj, JSONObject surveyAnswerObj) {
		if (jsonObj != null) {
			try {
					GeneralTools.dazhi("考试数据----》"+jsonObj);
				JSONObject detail = jsonObj.optJSONObject("detail");
				mSuveryDes = detail.optString("description");
				// time_limit is in minutes, so 30 gives 30 * 60 * 1000 = 1,800,000 ms.
				long timeLimitMillis = detail.optInt("time_limit") * 60 * 1000;
				if (mType == ExamFilter.Type.EXAM_CHECK_ANSWER && mIsShowAnswer) {
					mQuestions = detail.optJSONArray("questions");
					mWorngQuestions = new JSONArray();
					for(int i = 0;i < mQuestions.length();i++){
						JSONObject json = mQuestions.optJSONObject(i);
						// A question counts as wrong when my_score differs from score, so partial
						// credit (score 5, my_score 2) counts as wrong too.
						if(json.optInt("score")!=json.optInt("my_score")){
							mWorngQuestions.put(json);
						}
					}
				} else {
					mQuestions = detail.optJSONArray("questions");
				}
				
				// The wrong-question button and isShowWrong appear only in exam answer view with
				// answers shown and at least one wrong question.
				if (mType == ExamFilter.Type.EXAM_CHECK_ANSWER && mIsShowAnswer && mWorngQuestions != null && mWorngQuestions.length() > 0) {
					isShowWrong = true;
					mWorngBtn.setVisibility(View.VISIBLE);
				} else{
					mWorngBtn.setVisibility(View.GONE);
				}
				
				if (mType == ExamFilter.Type.EXAM_CHECK_ANSWER && mIsShowAnswer && mWorngQuestions != null && mWorngQuestions.length() > 0) {
					for(int i = 0 ; i <mWorngQuestions.length() ;i ++){
						JSONObject worngquestion = mWorngQuestions.optJSONObject(i);
							
						int type = worngquestion.optInt("type");
						Fragment frg = null;
						// 类型3为开放题，1、2、4、5为选择类题目
						if (type == 1 || type == 2 || type == 4 || type == 5) {
							frg = new MPSExamChoiceFragment();
						} else if (type == 3) {
							mContainOpenQues = true;
							frg = new MPSExamOpenFragment();
						}
						Bundle bdl = new Bundle();
						bdl.putString("question", worngquestion.toString());
						if (surveyAnswerObj != null) {
							bdl.putString("survey_answer", surveyAnswerObj.toString());
						}
						bdl.putInt("type", mType);
						bdl.putBoolean("isShowAnswer", mIsShowAnswer);
						frg.setArguments(bdl);
						mWrongPagers.add(frg);
					}
				}
				
				// Every question gets a fragment even when wrong ones are paged, since the toggle
				// and submission use mPagers.
				if (mQuestions != null && mQuestions.length() > 0) {
					for (int i = 0; i < mQuestions.length(); i++) {
						JSONObject question = mQuestions.optJSONObject(i);
						int type = question.optInt("type");
						Fragment frg = null;
						// 类型3为开放题，1、2、4、5为选择类题目
						if (type == 1 || type == 2 || type == 4 || type == 5) {
							frg = new MPSExamChoiceFragment();
						} else if (type == 3) {
							mContainOpenQues = true;
							frg = new MPSExamOpenFragment();
						}
						Bundle bundle = new Bundle();
						bundle.putString("question", question.toString());
						if (surveyAnswerObj != null) {
							bundle.putString("survey_answer", surveyAnswerObj.toString());
						}
						bundle.putInt("type", mType);
						bundle.putBoolean("isShowAnswer", mIsShowAnswer);
						frg.setArguments(bundle);
						mPagers.add(frg);
					}
				}
				
				
				if (mType == ExamFilter.Type.EXAM) {
					// An exam with one question can be submitted at once; longer ones wait for
					// onPageSelected to reach the last page or for questionAnswerChanged.
					mSubmitBtn.setEnabled(mQuestions.length() == 1);
				}
				
				// With wrong questions available, the saved preference picks which list the pager
				// and panel show.
				if(isShowWrong){
					if(mIsShowWorngQuestion){
						mPagerAdapter = new FragmentDreamAdapter(getSupportFragmentManager(), mWrongPagers);
						mExamPagers.setAdapter(mPagerAdapter);
						mNextBtn.setEnabled(mWrongPagers.size() > 1);
						
						mPanelAdapter = new ExamPanelAdapter(this, mWrongPagers);
						mQuesPanelView.setAdapter(mPanelAdapter);
					}else{
						mPagerAdapter = new FragmentDreamAdapter(getSupportFragmentManager(), mPagers);
						mExamPagers.setAdapter(mPagerAdapter);
						mNextBtn.setEnabled(mQuestions.length() > 1);
						
						mPanelAdapter = new ExamPanelAdapter(this, mPagers);
						mQuesPanelView.setAdapter(mPanelAdapter);
					}
				}else{
					mExamAdapter = new ExamPagerAdapter(getSupportFragmentManager(), mPagers);
					mExamPagers.setAdapter(mExamAdapter);
					mNextBtn.setEnabled(mQuestions.length() > 1);
					
					mPanelAdapter = new ExamPanelAdapter(this, mPagers);
					mQuesPanelView.setAdapter(mPanelAdapter);
				}
				
				mPanelBtn.setText(getResources().getString(ralrano.core.R.string.exam_title_item, 1));
				
				//若设置了缩短时间且小于总时长，则以缩短时间倒计时，否则以总时长为准
				if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) && mType == ExamFilter.Type.EXAM){
					boolean isLimited = detail.optBoolean("is_limited");
					if(isLimited){//考试是否设置了缩短时间
						long limitMinute = detail.optInt("custom_time_limit") * 60 * 1000;
						if(limitMinute < timeLimitMillis){//设置了缩短时间，且时间小于总时长
							startCountDown(limitMinute);
							showSoonExpireAlert();
							return;
						}
					}
				}
				
				if (mType == ExamFilter.Type.EXAM) {
					startCountDown(timeLimitMillis);
				}
				
				// Runs in any mode with an expiry date. For example, an exam that expires in 20
				// minutes with a 30-minute limit shows the expiry alert.
				if (mExpiredDate != null) {
					long expiredDateMillis = GeneralTools.convertStr2Millis(mExpiredDate);
					long nowDateMillis = System.currentTimeMillis();
					
					if (expiredDateMillis - nowDateMillis <= timeLimitMillis) {
						showSoonExpireAlert();
					}
				}
				//判断是否显示查看调研说明按钮
				if(!TextUtils.isEmpty(mSuveryDes) && !"null".equals(mSuveryDes) && (mType == ExamFilter.Type.SURVEY || mType == ExamFilter.Type.SURVEY_CHECK_ANSWER)){
					mSuveryDetail.setVisibility(View.VISIBLE);
					mAnswerTv.setVisibility(View.GONE);
				}else{
					mSuveryDetail.setVisibility(View.GONE);
					if(mType == ExamFilter.Type.EXAM){
					    mAnswerTv.setVisibility(View.GONE);
					}else{
					    mAnswerTv.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds mPagers from mQuestions under a new FragmentDreamAdapter and resets navigation to
	 * page 1; mPagerAdapter must already exist, because it is notified before the rebuild.
	 */
	private void setQuestionPages() {
		mPagers.clear();
		mPagerAdapter.notifyDataSetChanged();
		GeneralTools.dazhi("mQuestions  size-----"+mQuestions.length());
		
		for (int i = 0; i < mQuestions.length(); i++) {
			JSONObject question = mQuestions.optJSONObject(i);
			int type = question.optInt("type");
			Fragment frg = null;
			if (type == 1) {
				frg = new MPSExamChoiceFragment();
			} else if (type == 2) {
				frg = new MPSExamChoiceFragment();
			} else if (type == 3) {
				mContainOpenQues = true;
				frg = new MPSExamOpenFragment();
			} else if (type == 4) {
				frg = new MPSExamChoiceFragment();
			} else if (type == 5) {
				frg = new MPSExamChoiceFragment();
			}
			Bundle bundle = new Bundle();
			bundle.putString("question", question.toString());
			bundle.putInt("type", mType);
			bundle.putBoolean("isShowAnswer", mIsShowAnswer);
			frg.setArguments(bundle);
			mPagers.add(frg);
		}
		mPagerAdapter = new FragmentDreamAdapter(getSupportFragmentManager(), mPagers);
		mExamPagers.setAdapter(mPagerAdapter);
		mNextBtn.setEnabled(mQuestions.length() > 1);
		mPreviousBtn.setEnabled(false);
		mPanelBtn.setText(getResources().getString(ralrano.core.R.string.exam_title_item, 1));
	}
	
	/**
	 * Collects one answer per fragment by passing the fragment the question at the same index. An
	 * exception ends the loop, and the answers gathered before it are still sent. auto is true
	 * only when the timer runs out.
	 */
	private void submitExamOrSurveyAnswer(final boolean auto) {
		final JSONArray jsonArr = new JSONArray();
		try {
			for (int i = 0; i < mPagers.size(); i++) {
				Fragment fragment = mPagers.get(i);
				if (fragment instanceof MPSExamChoiceFragment) {
					jsonArr.put(((MPSExamChoiceFragment)fragment).getAnswerObject(mQuestions.getJSONObject(i)));
				} else if (fragment instanceof MPSExamOpenFragment) {
					jsonArr.put(((MPSExamOpenFragment)fragment).getAnswerObject(mQuestions.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean networkStatus = GeneralTools.isNetworkConnected();
		if (networkStatus) {
			mHttpHelper.submitExamOrSurvey(jsonArr, mResult, mType, auto, isAllQuestionCompleted(), mContainOpenQues);
		} else {
			// A timer-triggered submission goes ahead offline without asking.
			if (auto) {
				mHttpHelper.submitExamOrSurvey(jsonArr, mResult, mType, auto, isAllQuestionCompleted(), mContainOpenQues);
			} else {
				final JSONArray answer = jsonArr;
				AlertHelper.show2BAlert(this, ralrano.core.R.string.exam_submit_nonetwork_message,
						new MPSAlertInterface.PositiveClickListener() {
							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
								// isAllQuestionCompleted is evaluated again when the user
								// confirms, not when the dialog opened.
								mHttpHelper.submitExamOrSurvey(answer, mResult, mType, auto, isAllQuestionCompleted(), mContainOpenQues);
							}
				}, ralrano.core.R.string.exam_submit_nonetwork_ok, 
					new MPSAlertInterface.NegativeClickListener() {
						@Override
						public void onNegativeClick(Dialog dialog) {
							dialog.dismiss();
							
							// Declining stores the answers through the helper's cache and closes
							// the screen.
							mHttpHelper.addToCache(answer, mResult, mType);
							mHttpHelper.finishContext();
						}
				}, ralrano.core.R.string.exam_submit_nonetwork_cancel, ralrano.core.R.string.exam_submit_nonetwork_title);
			}
		}
	}
	
	@Override
	public void startCountDown(long millisInFuture) {
		mCountDownTimer = new ExamCountDownTimer(millisInFuture, 1000);
		mCountDownTimer.start();
	}
	
	@Override
	public void pauseCountDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}
	
	/**
	 * Restarts from the last tick's remaining time, which pauseCountDown leaves in
	 * mMillisUntilFinished. A timer still running (resumed twice, as after a voice upload) is
	 * stopped first, so only one can hand the answers in.
	 */
	@Override
	public void resumeCountDown() {
		stopCountDown();
		mCountDownTimer = new ExamCountDownTimer(mMillisUntilFinished, 1000);
		mCountDownTimer.start();
	}
	
	@Override
	public void stopCountDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}
	
	@Override
	public void questionAnswerChanged() {
		mSubmitBtn.setEnabled(isAllQuestionCompleted());
	}
	
	/**
	 * Fades the expiry tip in over 300 ms and fades it out after 2 seconds; tapping the tip
	 * dismisses it sooner.
	 */
	private void showSoonExpireAlert() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(mSoonExpireTv, "alpha", 0f, 1f).setDuration(300);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mSoonExpireTv.setVisibility(View.VISIBLE);
			}
		});
		animator.start();
		
		// Only onFinish matters; the 1000 ms interval is just required by the constructor.
		new CountDownTimer(2000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Not need
			}
			
			@Override
			public void onFinish() {
				dismissSoonExpireAlert();
			}
		}.start();
	}
	
	private void dismissSoonExpireAlert() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(mSoonExpireTv, "alpha", 1f, 0f).setDuration(300);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mSoonExpireTv.setVisibility(View.GONE);
			}
		});
		animator.start();
	}
	
	/**
	 * 
	 * @return 所有题目都已完成？
	 */
	private boolean isAllQuestionCompleted() {
		boolean rslt = true;
		for (Fragment fragment : mPagers) {
			boolean done = true;
			if (fragment instanceof MPSExamChoiceFragment) {
				done = ((MPSExamChoiceFragment)fragment).getQuestionHasDo();
			} else if (fragment instanceof MPSExamOpenFragment) {
				done = ((MPSExamOpenFragment)fragment).getQuestionHasDo();
			}
			
			if (!done) {
				rslt = done;
				break;
			}
		}
		return rslt;
	}
	
	/**
	 * Picks the give-up warning: the first description when mLeftSpentTime is 255, the fourth when
	 * mLeftAbandonTime is 0, and otherwise the formatted one showing mLeftAbandonTime.
	 */
	private void giveupExam() {
		String message;
		if (mLeftSpentTime == 255) {
			message = getString(ralrano.core.R.string.task_exam_drop_description1);
		} else {
			if (mLeftAbandonTime == 0) {
				message = getString(ralrano.core.R.string.task_exam_drop_description4);
			} else {
				message = String.format(getString(ralrano.core.R.string.task_exam_drop_description), mLeftAbandonTime);
			}
		}
		AlertHelper.show2BAlert(this, message, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				
				// With the watermark setting on, the give-up goes through the server call;
				// otherwise the screen just closes.
				if(AppConfig.isMIHasWaterMark()){
					mHttpHelper.doGiveUpExam(mSingleTaskId, mDataId);
				}else{
					mHttpHelper.finishContext();
				}
			}
		}, ralrano.core.R.string.task_exam_drop_description2, ralrano.core.R.string.task_exam_drop_description3);
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the timer first keeps it from submitting answers after the activity is gone.
		stopCountDown();
		mHttpHelper.finishContext();
		
		super.onDestroy();
	}
	
	/**
	 * Drives the exam clock and hands the answers in automatically when time runs out.
	 */
	class ExamCountDownTimer extends CountDownTimer {
		private long hours;
		private long minutes;
		private long seconds;

		public ExamCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			mMillisUntilFinished = millisUntilFinished;
			
			// Example: 3,725,000 ms gives 1 hour, then 125,000 ms left gives 2 minutes, then 5
			// seconds, shown as 01:02:05.
			hours = millisUntilFinished / (60 * 60 * 1000);
			minutes = (millisUntilFinished - hours * 60 * 60 * 1000) / (60 * 1000);
			seconds = (millisUntilFinished - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000;
			mCountDownTv.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
		}
		
		@Override
		public void onFinish() {
			mCountDownTv.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
			// Only the exam mode submits on expiry.
			if (mType == ExamFilter.Type.EXAM) {
				submitExamOrSurveyAnswer(true);
			}
		}
	}
	
	/**
	 * Standard pager over the fragment list; a null list counts as empty.
	 */
	class ExamPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentslist;

		public ExamPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			fragmentslist = list;
		}

		@Override
		public Fragment getItem(int index) {
			return fragmentslist == null ? null : fragmentslist.get(index);
		}

		@Override
		public int getCount() {
			return fragmentslist == null ? 0 : fragmentslist.size();
		}

	}
	
	/**
	 * One numbered square per question fragment, coloured by whether that question is answered.
	 */
	class ExamPanelAdapter extends ArrayAdapter<Fragment> {
		public ExamPanelAdapter(Context context, List<Fragment> fragments) {
			super(context, 0, fragments);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				TextView txt;
				if (convertView == null) {
					txt = new TextView(MPSExamAndSurveyPager.this);
					// Cells are fixed 100 by 100 pixel squares with centred white text.
					txt.setLayoutParams(new AbsListView.LayoutParams(100, 100));
					txt.setTextColor(Color.WHITE);
					txt.setTextSize(20);
					txt.setGravity(Gravity.CENTER);
					convertView = txt;
					// The view is its own tag, so a recycled cell is reused as the TextView.
					convertView.setTag(txt);
				} else {
					txt = (TextView) convertView.getTag();
				}
				txt.setText(position + 1 + "");
				boolean hasDone = false;
				Fragment fragment = getItem(position);
				if (fragment != null) {
					if (fragment instanceof MPSExamChoiceFragment) {
						hasDone = ((MPSExamChoiceFragment)fragment).getQuestionHasDo();
					} else if (fragment instanceof MPSExamOpenFragment) {
						hasDone = ((MPSExamOpenFragment)fragment).getQuestionHasDo();
					}
				}
				
				// In survey answer view every cell is marked as answered.
				if (mType == ExamFilter.Type.SURVEY_CHECK_ANSWER) {
					hasDone = true;
				}
				
				txt.setBackgroundResource(hasDone ? R.drawable.v4_exam_panel_item_checked : R.drawable.v4_exam_panel_item_normal);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			
			return convertView;
		}

	}

	
	/**
	 * Pager adapter used whenever the wrong-question view exists and when switching lists.
	 */
	public class FragmentDreamAdapter extends QATabFragmentAdapter {

		public FragmentDreamAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm, fragments);
			
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager drop and recreate its pages on each data change,
			// so a new list shows in full.
			return FragmentDreamAdapter.POSITION_NONE;
		}
	}
	
	@Override
	public void isLongClickRecord(boolean isRecord) {
		mIsLongClickRecord = isRecord;
	}
}
