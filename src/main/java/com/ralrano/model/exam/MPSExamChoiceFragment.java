/*
 * Shows one objective question and records the chosen option ids, in one of four modes set by the
 * type argument: taking an exam, taking a survey, or reviewing exam or survey answers. In review
 * modes onCreate loads the earlier answer into mChecked, the options are disabled, and exam review
 * adds the score and, when allowed, the correct answer. onCreateView builds a CheckBox per option
 * for type 2 questions and a RadioButton per option otherwise, all reporting to onCheckedChanged,
 * which keeps mChecked in step. The host reads getQuestionHasDo and getAnswerObject to learn
 * whether the question is answered and what to submit.
 */
package com.ralrano.model.exam;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrano.adapters.helper.GridMaterialAdapter;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客观题页面：单选（题型1、5）、多选（题型2）、判断（题型4）。题目素材按类别打开，
 * 选中的选项id按选项顺序以逗号连接作为答案。
 */
public class MPSExamChoiceFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
	public static final String TAG = MPSExamChoiceFragment.class.getSimpleName();

	private JSONObject mQuestion;
	private int mType; // 0 考试 1 调研 2 考试答案 3 调研答案
	/**
	 * Whether exam review may show the correct answer; only showAnswer reads it.
	 */
	private boolean mIsShowAnswer;
	// 选中的选项id：页面视图重建时保留
	private final ArrayList<String> mChecked = new ArrayList<String>();

	private ExamOrSurveyActionListener mListener;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;

	@Override
	public void onAttach(Activity activity) {
		// The listener stays null when the host Activity does not implement the interface, which
		// onCheckedChanged checks before calling it.
		if (activity instanceof ExamOrSurveyActionListener) {
			mListener = (ExamOrSurveyActionListener) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		try {
			mQuestion = new JSONObject(bundle.getString("question"));
			mType = bundle.getInt("type");
			mIsShowAnswer = bundle.getBoolean("isShowAnswer");
			String surveyAnswer = bundle.getString("survey_answer");
			// Exam review reads this question's my_answer directly; survey review searches the
			// separate survey_answer reply for the entry whose question_id equals this question's
			// id.
			if (mType == 2) {
				setChecked(mQuestion.optString("my_answer"));
			} else if (mType == 3 && !TextUtils.isEmpty(surveyAnswer)) {
				// 调研答案中本题的那一条
				JSONArray answers = new JSONObject(surveyAnswer).optJSONArray("answers");
				// If several entries match, the last one wins, because setChecked clears the list
				// first.
				for (int i = 0; answers != null && i < answers.length(); i++) {
					JSONObject answer = answers.optJSONObject(i);
					if (mQuestion.optString("id").equals(answer.optString("question_id"))) {
						setChecked(answer.optString("answers"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog calls cancelRequest on this fragment's helper, the same
		// helper handed to the media opener below.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
	}

	/**
	 * Splits a comma-joined answer into ids, e.g. "A,C" gives [A, C]; empty input or the literal
	 * "null" that optString returns for a JSON null leaves nothing checked.
	 */
	private void setChecked(String answer) {
		mChecked.clear();
		if (!TextUtils.isEmpty(answer) && !"null".equals(answer)) {
			mChecked.addAll(Arrays.asList(answer.split(",")));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.v4_exam_choice_fragment, container, false);
		// Type 2 is labelled multiple choice and 4 judgment; every other value, including 1 and 5,
		// is labelled and built as single choice.
		int questionType = mQuestion.optInt("type");

		int typeName = questionType == 2 ? R.string.exam_choice_multiple
				: questionType == 4 ? R.string.exam_choice_judge : R.string.exam_choice_single;
		String title = getString(typeName) + " " + mQuestion.optString("title");
		// 调研不显示分数
		if (mType != 1 && mType != 3) {
			title += getString(ralrano.core.R.string.answer_single, mQuestion.optInt("score"));
		}
		((TextView) root.findViewById(R.id.topic_content)).setText(title);

		JSONArray materials = mQuestion.optJSONArray("materials");
		GridView materialGrid = (GridView) root.findViewById(R.id.topic_imgs);
		// Without materials the grid is hidden; each cell tap opens that material by its category,
		// id and url.
		if (materials != null && materials.length() > 0) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < materials.length(); i++) {
				list.add(materials.optJSONObject(i));
			}
			materialGrid.setAdapter(new GridMaterialAdapter(getActivity(), list));
			materialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					JSONObject material = (JSONObject) parent.getItemAtPosition(position);
					ExamOrSurveyOpenMedia.getInstance(mDialog, mRequestHelper).openMedia(getActivity(),
							material.optInt("category"), material.optString("id"), material.optString("url"));
				}
			});
		} else {
			materialGrid.setVisibility(View.GONE);
		}

		RadioGroup optionGroup = (RadioGroup) root.findViewById(R.id.options_group);
		JSONArray options = mQuestion.optJSONArray("options");
		for (int i = 0; options != null && i < options.length(); i++) {
			JSONObject option = options.optJSONObject(i);
			String optionId = option.optString("id");
			CompoundButton button = questionType == 2 ? new CheckBox(getActivity()) : new RadioButton(getActivity());
			button.setText(optionId + ". " + option.optString("text"));
			button.setTextColor(Color.parseColor("#333333"));
			// The tag carries the option id that onCheckedChanged and the restore check read back.
			button.setTag(optionId);
			// The saved state is applied before the listener is attached, so restoring it does not
			// fire onCheckedChanged or report an answer change.
			button.setChecked(mChecked.contains(optionId));
			// 只有做题时可以选择
			button.setEnabled(mType == 0 || mType == 1);
			button.setOnCheckedChangeListener(this);
			optionGroup.addView(button);
		}

		if (mType == 2) {
			showAnswer(root);
		}
		return root;
	}

	/** 考试答案：得分以及正确答案 */
	private void showAnswer(View root) {
		root.findViewById(R.id.exam_answer_layout).setVisibility(View.VISIBLE);
		ImageView answerIcon = (ImageView) root.findViewById(R.id.exam_answer_img);
		TextView answerTv = (TextView) root.findViewById(R.id.exam_answer_tv);
		TextView rightAnswerTv = (TextView) root.findViewById(R.id.exam_right_answer_tv);
		int myScore = mQuestion.optInt("my_score");
		// Any positive my_score counts as correct; zero or a negative value gets the wrong mark
		// and is displayed as 0 through the max below.
		if (myScore > 0) {
			answerIcon.setImageResource(R.drawable.ic_v4_exam_answer_right);
			answerTv.setTextColor(Color.parseColor("#1ca7c6"));
		} else {
			answerIcon.setImageResource(R.drawable.ic_v4_exam_answer_error);
			answerTv.setTextColor(Color.parseColor("#E70834"));
		}
		answerTv.setText(getString(ralrano.core.R.string.task_exam_socre_new, Math.max(myScore, 0)));
		if (mIsShowAnswer) {
			rightAnswerTv.setVisibility(View.VISIBLE);
			rightAnswerTv.setText(getString(R.string.exam_the_right_answer) + mQuestion.optString("answer"));
		} else {
			rightAnswerTv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Radio buttons clear mChecked before adding, so a single-choice question holds at most
		// one id; CheckBoxes accumulate, and the contains check keeps duplicates out.
		String optionId = (String) buttonView.getTag();
		if (isChecked) {
			// 单选和判断只保留一个选项
			if (!(buttonView instanceof CheckBox)) {
				mChecked.clear();
			}
			if (!mChecked.contains(optionId)) {
				mChecked.add(optionId);
			}
		} else {
			mChecked.remove(optionId);
		}
		// 与开放题一样，只有调研时通知答案变化
		if (mType == 1 && mListener != null) {
			mListener.questionAnswerChanged();
		}
	}

	// 是否回答过
	public boolean getQuestionHasDo() {
		return !mChecked.isEmpty();
	}

	/** {"question": 题目id, "answers": 选中的选项id按选项顺序以逗号连接} */
	public JSONObject getAnswerObject(JSONObject question) {
		// Walks the question's options in order rather than mChecked, so the answer follows option
		// order, not click order: checking C then A gives "A,C". Ids in mChecked that are not
		// among the options are dropped.
		JSONObject object = new JSONObject();
		try {
			StringBuilder answers = new StringBuilder();
			JSONArray options = question.optJSONArray("options");
			for (int i = 0; options != null && i < options.length(); i++) {
				String optionId = options.optJSONObject(i).optString("id");
				if (mChecked.contains(optionId)) {
					answers.append(answers.length() > 0 ? "," : "").append(optionId);
				}
			}
			object.put("question", question.optString("id"));
			object.put("answers", answers.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
