/*
 * Runs the screen where a user gathers photos and videos for a task, gives them a title of at most
 * 20 characters, and opens a preview. The media list lives in mDragDatas, which the drag grid
 * adapter shares and which is edited in place when pickers and editors return their results. Each
 * request code maps to one flow: 0 for the preview, 1 for the image picker, 2 for the single-item
 * editor, and 3 for the video picker. Leaving by the back icon or the system back key saves the
 * title and list as JSON in private preferences. The next launch for the same account and task
 * restores that draft, and a finished preview deletes it.
 */
package com.ralrano.model.mobiletask;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.adapters.MobileTaskDragNewAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.exam.MPSSelectLocalResourcePager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.draggridview.DragGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileTaskNewEditPager extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mPageTitle, mPreviewBtn;
    private Button mAddBtn;
    private TextView mCanel;
    private LinearLayout mDataLayout, mEmptyLayout;
    private LinearLayout mBottomLayout, mAddImage, mAddVideo;

    /**
     * Description, task and user-task ids come from the launching intent and are only forwarded to
     * the preview; mTitleStr is filled by resumeSaveJsonStr with a restored draft title.
     */
    private String mDescription, mTaskId, mRatioTaskId, mUsertask, mUsertaskId, mTitleStr;
    /**
     * Index in mDragDatas of the item sent to an editor under request 2; the result handler uses
     * it to delete or replace that same item.
     */
    private int mCurrentSelect = 0;

    /**
     * Each map holds one SDCardChildBean under the key "item_image"; the adapter holds this same
     * list, so every change here must be followed by notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> mDragDatas;
    private DragGridView mDragGridView;
    private MobileTaskDragNewAdapter mDragAdapter;
    
    private TextView mBgTv;
	private View mAddBg;
    private EditText mEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralrano.phone.dayu.R.layout.plantask_edit_new);
        mRatioTaskId = getIntent().getStringExtra("ratio_task_id");
        mDescription = getIntent().getStringExtra("description");
        mTaskId = getIntent().getStringExtra("taskId");
        mUsertask = getIntent().getStringExtra("usertask");
        mUsertaskId = getIntent().getStringExtra("usertaskId");
        initViews();
        initListeners();

    }

    protected void initViews() {
    	mEditText = (EditText) findViewById(com.ralrano.phone.dayu.R.id.question_input_edit);
    	mEditText.addTextChangedListener(tw);
        mBack = (ImageView) findViewById(com.ralrano.phone.dayu.R.id.plan_back);
        mPageTitle = (TextView) findViewById(com.ralrano.phone.dayu.R.id.plan_title);

        mPreviewBtn = (TextView) findViewById(com.ralrano.phone.dayu.R.id.plan_preview_btn);

        mDragGridView = (DragGridView) findViewById(com.ralrano.phone.dayu.R.id.plan_drag_gridview);

        mDataLayout = (LinearLayout) findViewById(com.ralrano.phone.dayu.R.id.edit_layout);
        mEmptyLayout = (LinearLayout) findViewById(com.ralrano.phone.dayu.R.id.empty_layout);
        mBottomLayout = (LinearLayout) findViewById(com.ralrano.phone.dayu.R.id.add_layout);
        mAddBtn = (Button) findViewById(com.ralrano.phone.dayu.R.id.btn_add);
        mAddBtn.setBackgroundColor(AppColorConfig.MOBILE_TEXT_BG);
        mAddImage = (LinearLayout) findViewById(com.ralrano.phone.dayu.R.id.add_image);
        mAddVideo = (LinearLayout) findViewById(com.ralrano.phone.dayu.R.id.add_video);
        mCanel = (TextView) findViewById(com.ralrano.phone.dayu.R.id.add_canel);
        mBgTv = (TextView) findViewById(com.ralrano.phone.dayu.R.id.tv_bg);

        mAddBg = findViewById(com.ralrano.phone.dayu.R.id.add_bg);

        mAddBtn.setOnClickListener(this);
        mAddImage.setOnClickListener(this);
        mAddVideo.setOnClickListener(this);
        mCanel.setOnClickListener(this);
        mAddBg.setOnClickListener(this);

        // Looks up a saved draft under the account-plus-task key; with no draft, or a draft with
        // an empty list, the screen starts with an empty list and the empty layout stays shown.
        SharedPreferences pref = getSharedPreferences("MediaSave.pref", MODE_PRIVATE);
        String saveJson = pref.getString(buildSaveKey(), null);
        if(!GeneralTools.isEmpty(saveJson)) {
            mDragDatas = this.resumeSaveJsonStr(saveJson);
             if(mDragDatas.size() > 0) {
                 mDataLayout.setVisibility(View.VISIBLE);
                 mEmptyLayout.setVisibility(View.GONE);
                 mPreviewBtn.setEnabled(true);
                 mBgTv.setText(this.getString(R.string.mobile_task_pager, mDragDatas.size()));
             }else mDragDatas = new ArrayList<HashMap<String,Object>>();
        }else mDragDatas = new ArrayList<HashMap<String,Object>>();

        // mTitleStr is only set as a side effect of resumeSaveJsonStr above, so this restore must
        // run after the draft is read.
        if(!TextUtils.isEmpty(mTitleStr)){
        	mEditText.setText(mTitleStr);
        	mEditText.setSelection(mEditText.length());
        }
        // The adapter calls back with a grid position, which matches the list index because the
        // adapter shows this same list; removing the last item switches back to the empty layout
        // and disables preview.
        mDragAdapter = new MobileTaskDragNewAdapter(this, mDragDatas, mDragGridView, new MobileTaskDragNewAdapter.DeleteListener() {
            @Override
            public void deleteItem(int position) {
                mDragDatas.remove(position);
                mDragAdapter.notifyDataSetChanged();
                if(mDragDatas.size() == 0){
                	mDataLayout.setVisibility(View.GONE);
                	mEmptyLayout.setVisibility(View.VISIBLE);
                	mPreviewBtn.setEnabled(false);
                }
                mBgTv.setText(MobileTaskNewEditPager.this.getString(R.string.mobile_task_pager, mDragDatas.size()));
            }
        });
        mDragGridView.setAdapter(mDragAdapter);

    }

    protected void initListeners() {
        mBack.setOnClickListener(this);
        mPreviewBtn.setOnClickListener(this);

        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                mCurrentSelect = position;
                // Items in the grid are the maps stored in mDragDatas, so the bean is taken from
                // the "item_image" key.
                HashMap<String, Object> hashMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
                SDCardChildBean selectItem = (SDCardChildBean) hashMap.get("item_image");
                Intent intent = new Intent(MobileTaskNewEditPager.this, MobileTaskImageEditPager.class);
                // type 1 is a video item
                if(selectItem.getType() == 1)
                	intent = new Intent(MobileTaskNewEditPager.this, MobileTaskVideoEditPager.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("image_data", selectItem);
                intent.putExtra("image_data_bundle", mBundle);
                // Request 2 lets the editor return either a deletion or an edited bean for
                // position mCurrentSelect.
                startActivityForResult(intent, 2);

            }
        });
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if(resultCode == RESULT_OK){
				// A completed preview (request 0) clears the saved draft, passes the returned
				// refUrl back to this screen's caller, and closes with the custom exit animation.
				getSharedPreferences("MediaSave.pref", MODE_PRIVATE).edit().remove(buildSaveKey()).commit();
				String refUrl = data.getStringExtra("refUrl");
				Intent intent = new Intent();
				intent.putExtra("refUrl", refUrl);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(com.ralrano.phone.dayu.R.anim.v4_anim_zoomin_100p_3s, com.ralrano.phone.dayu.R.anim.v4_anim_right_out_3s);
			}
			break;
		case 1:
			if(resultCode == RESULT_OK){
	            try {
					// Request 1 returns the picked images; each one is wrapped in its own map and
					// appended to the end of the list.
					List<SDCardChildBean> result = data.getParcelableArrayListExtra("selected_media");
					if(result != null && result.size() > 0){
						mDataLayout.setVisibility(View.VISIBLE);
						mEmptyLayout.setVisibility(View.GONE);
						for(SDCardChildBean bean : result) {
		                    HashMap<String, Object> addItem = new HashMap<String, Object>();
		                    addItem.put("item_image", bean);
		                    mDragDatas.add(addItem);
						}
						mDragAdapter.notifyDataSetChanged();
						// When exactly one item was picked it opens straight in the image editor;
						// for example, with 3 items already in the list, adding 1 makes the size 4
						// and mCurrentSelect 3.
						if(result.size() == 1){
							mCurrentSelect = mDragDatas.size() - 1;
		                    Intent intent = new Intent(this, MobileTaskImageEditPager.class);
		                    Bundle mBundle = new Bundle();
		                    mBundle.putParcelable("image_data", result.get(0));
		                    intent.putExtra("image_data_bundle", mBundle);
		                    startActivityForResult(intent, 2);
						}
						mPreviewBtn.setEnabled(true);
						mBgTv.setText(this.getString(R.string.mobile_task_pager, mDragDatas.size()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if(resultCode == RESULT_OK){
				// On deletion the handler breaks out early, so it never reads "edit_data".
				boolean isDelete = data.getBooleanExtra("is_delete", false);
				if(isDelete){
					mDragDatas.remove(mCurrentSelect);
					mDragAdapter.notifyDataSetChanged();
					if(mDragDatas.size() == 0){
						mDataLayout.setVisibility(View.GONE);
						mEmptyLayout.setVisibility(View.VISIBLE);
						mPreviewBtn.setEnabled(false);
					}
					mBgTv.setText(this.getString(R.string.mobile_task_pager, mDragDatas.size()));
					break;
				}
				SDCardChildBean result = data.getParcelableExtra("edit_data");
                if(result != null){
                    HashMap<String, Object> addItem = new HashMap<String, Object>();
                    addItem.put("item_image", result);
                    // The edited bean replaces the entry at the same index in a fresh map, so the
                    // item keeps its place in the order.
                    mDragDatas.set(mCurrentSelect, addItem);
                    
                    mDragAdapter.notifyDataSetChanged();
					mPreviewBtn.setEnabled(true);
					mBgTv.setText(this.getString(R.string.mobile_task_pager, mDragDatas.size()));
                }
			}
			break;
		case 3:
			if(resultCode == RESULT_OK){
	            try {
					// Request 3 returns a single video, which is appended to the list and then
					// always opened in the video editor as the new last item.
					SDCardChildBean result = data.getParcelableExtra("video");
					if(result != null){
						mDataLayout.setVisibility(View.VISIBLE);
						mEmptyLayout.setVisibility(View.GONE);

	                    HashMap<String, Object> addItem = new HashMap<String, Object>();
	                    addItem.put("item_image", result);
	                    mDragDatas.add(addItem);
						mDragAdapter.notifyDataSetChanged();
						mPreviewBtn.setEnabled(true);

						mCurrentSelect = mDragDatas.size() - 1;
						mBgTv.setText(this.getString(R.string.mobile_task_pager, mDragDatas.size()));
                        Intent intent = new Intent(this, MobileTaskVideoEditPager.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putParcelable("image_data", result);
                        intent.putExtra("image_data_bundle", mBundle);
                        startActivityForResult(intent, 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(12)
	@Override
    public void onClick(View v) {
        if(!GKUtils.isFastDoubleClick()) {//避免快速点击两次
            // Leaving with the back icon saves the draft first, the same as onBackPressed.
            if(v == this.mBack) {
                saveAsJsonStr();
                finish();
            } else if(v == this.mPreviewBtn) {
                // An empty title blocks the preview: a one-button alert is shown and the method
                // returns.
                if(mEditText.getText().toString().length() == 0){
                	MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(MobileTaskNewEditPager.this);
                	builder.setTitle(R.string.dialog_general_title);
                	builder.setMessage("请先写好你的随手拍标题吧");
                	builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                		@Override
                		public void onPositiveClick(Dialog dlg) {
                			dlg.dismiss();
                		}
                	});

                	builder.create().show();
                	return ;
                }
                // Flattens the maps back into a list of beans in grid order, because the preview
                // takes a parcelable ArrayList.
                List<SDCardChildBean> selectedList = new ArrayList<SDCardChildBean>();
                for (int i = 0; i < mDragDatas.size(); i++) {
                    SDCardChildBean bean = (SDCardChildBean) mDragDatas.get(i).get("item_image");
                    selectedList.add(bean);
                }
                Intent intent = new Intent(this, MobileTaskNewPreviewPager.class);
                intent.putParcelableArrayListExtra("selected_media", (ArrayList<SDCardChildBean>)selectedList);
                intent.putExtra("title", mEditText.getText().toString());
                intent.putExtra("description", mDescription);
                intent.putExtra("taskId", mTaskId);
                intent.putExtra("usertask", mUsertask);
                intent.putExtra("usertaskId", mUsertaskId);
                intent.putExtra("title_res_id", R.string.plantask_preview_title);
                intent.putExtra("super_create", false);
                intent.putExtra("ratio_task_id", mRatioTaskId);
                startActivityForResult(intent, 0);
            } else if(v == mAddBtn) {
            	mBottomLayout.setAnimation(AnimationUtils.loadAnimation(this, com.ralrano.phone.dayu.R.anim.bottom_up));
            	mBottomLayout.setVisibility(View.VISIBLE);
        		// The dimming background starts fully transparent and fades in over 300 ms; the
        		// null listener clears the hide-on-end listener that setAddLayoutGone leaves on
        		// this view's animator, which would otherwise set the background to GONE when the
        		// fade-in ends.
        		mAddBg.setAlpha(0);
        		mAddBg.setVisibility(View.VISIBLE);
        		mAddBg.animate().alpha(1).setDuration(300).setListener(null);
            } else if(v == this.mAddImage) {
            	this.setAddLayoutGone();
                Intent intent = new Intent(this, MPSSelectLocalResourcePager.class);
                // The image picker and the video picker are the same activity; the "isVideo" extra
                // and the request code (1 or 3) tell the two flows apart.
                startActivityForResult(intent, 1);
            } else if(v == this.mAddVideo) {
            	this.setAddLayoutGone();
                Intent intent = new Intent(this, MPSSelectLocalResourcePager.class);
                intent.putExtra("isVideo", true);
                startActivityForResult(intent, 3);
            } else if(v == this.mAddBg) {
            	this.setAddLayoutGone();
            } else if(v == this.mCanel){
            	this.setAddLayoutGone();
            }

        }
    }

	@TargetApi(12)
	private void setAddLayoutGone() {
		// Slides the add sheet down and fades the background out; the background is only set to
		// GONE in onAnimationEnd, so it stays visible while it fades.
		mBottomLayout.setAnimation(AnimationUtils.loadAnimation(this, com.ralrano.phone.dayu.R.anim.bottom_down));
		mBottomLayout.setVisibility(View.GONE);
		mAddBg.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            	mAddBg.setVisibility(View.GONE);
            }
        });
	}
	
    /**
     * Builds {"title": ..., "array": [...]}, with one object per bean holding its paths, type,
     * description and lengths; resumeSaveJsonStr reads back exactly these keys.
     */
    private String buildSaveJsonStr(List<HashMap<String, Object>> dragDatas) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        try {
            for(int i=0;i<dragDatas.size();i++){
                JSONObject jsonObj = new JSONObject();
                SDCardChildBean bean = (SDCardChildBean) mDragDatas.get(i).get("item_image");
                jsonObj.put("folder", bean.getFolder());
                jsonObj.put("type", bean.getType());
                jsonObj.put("realPath", bean.getRealPath());
                jsonObj.put("audioPath", bean.getAudioPath());
                jsonObj.put("description", bean.getDescription());
                jsonObj.put("thumbPath", bean.getThumbPath());
                jsonObj.put("audolenth", bean.getAudoLenth());
                jsonObj.put("videolenth", bean.getVideoLenth());
                jsonArr.put(jsonObj);
            }
            jsonObject.put("title", mEditText.getText().toString());
            jsonObject.put("array", jsonArr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    private List<HashMap<String, Object>> resumeSaveJsonStr(String saveJson) {
        List<HashMap<String, Object>> dragDatas = new ArrayList<HashMap<String, Object>>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(saveJson);
            // Stores the saved title in the field so that initViews can put it back into the edit
            // box.
            mTitleStr = jsonObject.optString("title");
            JSONArray jsonArr = jsonObject.optJSONArray("array");

            // If the draft has no "array", optJSONArray returns null and this loop throws; the
            // catch below then returns whatever was built, which is an empty list.
            for(int i=0;i<jsonArr.length();i++){
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                SDCardChildBean bean = new SDCardChildBean();

                bean.setFolder(jsonObj.optString("folder"));
                bean.setType(jsonObj.optInt("type"));
                bean.setRealPath(jsonObj.optString("realPath"));
                bean.setAudioPath(jsonObj.optString("audioPath"));
                bean.setDescription(jsonObj.optString("description"));
                bean.setThumbPath(jsonObj.optString("thumbPath"));
                bean.setVideoLenth(jsonObj.optInt("videolenth"));
                bean.setAudoLenth(jsonObj.optInt("audolenth"));
                HashMap<String, Object> itemObj = new HashMap<String, Object>();
                itemObj.put("item_image", bean);
                dragDatas.add(itemObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dragDatas;
    }

    private void saveAsJsonStr() {
        String saveJson = this.buildSaveJsonStr(mDragDatas);
        SharedPreferences pref = this.getSharedPreferences("MediaSave.pref", MODE_PRIVATE);
        pref.edit().putString(buildSaveKey(), saveJson).commit();
    }

    /**
     * The key is the stored account name followed by the task id, so each account keeps one draft
     * per task; with no stored account the key is the task id alone.
     */
    private String buildSaveKey() {
        String accountname = Preferences.getString("account_name", "");
        return accountname + mTaskId;
    }

    @Override
    public void onBackPressed() {
        // The system back key saves the draft and closes, the same as the back icon.
        saveAsJsonStr();
        finish();
    }

    /**
     * Holds the title to 20 characters and shows a centred toast each time input goes over the
     * limit.
     */
    TextWatcher tw = new TextWatcher() {
    	private CharSequence temp;//监听前的文本
    	private int startEdit;//光标开始位置
    	private int endEdit;//光标结束位置
    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    	}
    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count,
    			int after) {
    		// Keeps the text as it was before the edit, for the length check in afterTextChanged.
    		temp = s;
    	}

    	@Override
    	public void afterTextChanged(Editable s) {
    		// Cuts everything past character 20; for example, pasting until the text has 23
    		// characters deletes the last 3.
    		if(s.length() > 20){
    			s.delete(20, s.length());
    			Toast limitToast = Toast.makeText(MobileTaskNewEditPager.this, getString(R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
    			limitToast.setGravity(Gravity.CENTER, 0, 0);
    			limitToast.show();
    		}
    		try {  
    			startEdit = mEditText.getSelectionStart();
    			endEdit = mEditText.getSelectionEnd();
    			// When the text before the edit was longer than 20, it removes from one character
    			// before the selection start up to the selection end, sets the text again and puts
    			// the cursor back at the old selection end.
    			if (temp.length() > 20) {
    				Toast toast = Toast.makeText(MobileTaskNewEditPager.this, getString(R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
    				s.delete(startEdit - 1, endEdit);
    				int tempSelection = endEdit;  
    				mEditText.setText(s);
    				mEditText.setSelection(tempSelection);//恢复光标位置
    			}  
    		} catch (Exception e) {  
    			e.printStackTrace();  
    		}  
    	}
    }; 
}
