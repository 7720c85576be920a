/*
 * Lets the user view a video page and edit its description, then reports the outcome to the caller
 * through setResult. The bean comes from the "image_data" parcelable inside the
 * "image_data_bundle" extra. Saving trims the text into it and returns it as "edit_data", while
 * deleting returns "is_delete" set to true, both with RESULT_OK. Leaving by the back arrow or
 * system back asks whether to save first, and the TextWatcher caps the description at 500
 * characters, while playback is released in onPause.
 */
package com.ralrano.model.mobiletask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.utils.ThumbnailTools;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

public class MobileTaskVideoEditPager extends AppCompatActivity implements View.OnClickListener {
    private TextView mSave;
    private ImageView mBack;
    private EditText mTextEdit;
    private SDCardChildBean mBean;
    private TextView mDeleteTV;
    private JZVideoPlayerStandard jzVideoPlayerStandard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralrano.phone.dayu.R.layout.plantask_video_edit_pager);
        initDatas();
    }

    private void initDatas() {
        Intent intent = getIntent();
        // The extra and its parcelable must be present, since a missing bundle makes this call
        // fail before any view is set up.
        mBean = intent.getBundleExtra("image_data_bundle").getParcelable("image_data");
        mSave = (TextView) findViewById(com.ralrano.phone.dayu.R.id.btn_save);
        mSave.setOnClickListener(this);
        mSave.setBackgroundColor(AppColorConfig.MOBILE_TEXT_BG);
        mBack = (ImageView) findViewById(com.ralrano.phone.dayu.R.id.plan_back);
        mTextEdit = (EditText) findViewById(com.ralrano.phone.dayu.R.id.question_input_edit);
        // The watcher is attached before setText, so an existing description longer than 500
        // characters is cut on load.
        mTextEdit.addTextChangedListener(tw);
        mTextEdit.setText(mBean.getDescription());
        // Puts the cursor at the end of the loaded text.
        mTextEdit.setSelection(mTextEdit.length());
        mBack.setOnClickListener(this);

        jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(com.ralrano.phone.dayu.R.id.videoplayer);
        jzVideoPlayerStandard.setUp(mBean.getRealPath()
                , 0, "");
        // A thumbnail available at once is applied below, and one loaded later is applied in
        // onLoad; both ignore null.
        Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Video, mBean.getRealPath(), 750, 400, new ThumbnailTools.LoadThumbnailCallBack() {
            @Override
            public void onLoad(Bitmap bitmap, String path) {
                if (bitmap != null) {
                    jzVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            jzVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
        }
        mDeleteTV = (TextView) findViewById(com.ralrano.phone.dayu.R.id.delete_page);
        mDeleteTV.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void backToHome() {
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage("您还未保存本页内容，要保存后再返回吗?");
        // The positive choice saves exactly as the save button does; the negative one finishes
        // without setResult, so the caller receives RESULT_CANCELED.
        builder.setOnPositiveClickListener("保存", new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                mBean.setDescription(mTextEdit.getText().toString().trim());
                Intent data = new Intent();
                data.putExtra("edit_data", mBean);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            backToHome();
        } else if (v == mSave) {
            // Trims before storing, so leading and trailing whitespace is not saved.
            mBean.setDescription(mTextEdit.getText().toString().trim());
            Intent data = new Intent();
            data.putExtra("edit_data", mBean);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (v == mDeleteTV) {
            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
            builder.setTitle(R.string.dialog_general_title);
            builder.setMessage("您要删除本页所有内容吗?");
            builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    Intent data = new Intent();
                    data.putExtra("is_delete", true);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
            builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);
            builder.create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // When the video player consumes the back press itself, the save prompt is not shown.
        if (JZVideoPlayer.backPress()) {
            return;
        } else {
            backToHome();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every JZ player when the activity leaves the foreground, so a video
        // does not keep playing behind another screen.
        JZVideoPlayer.releaseAllVideos();
    }

    TextWatcher tw = new TextWatcher() {
        private CharSequence temp;  // 监听前的文本
        private int startEdit;  // 光标开始位置
        private int endEdit;    // 光标结束位置
        private final int charMaxNum = 500; // 最大文本长度（这里指字数）

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: pasting up to 520 characters deletes positions 500 to 520 and shows the
            // limit toast; the deletion re-enters the watcher, which then sees 500 characters.
            int editTextNum = s.length();
            if (editTextNum > charMaxNum) {
                s.delete(charMaxNum, editTextNum);
                Toast limitToast = Toast.makeText(MobileTaskVideoEditPager.this,
                        getString(R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
                limitToast.setGravity(Gravity.CENTER, 0, 0);
                limitToast.show();
            }

            // A second guard, based on the text captured in beforeTextChanged, removes from one
            // before the selection start to the selection end, resets the text and restores the
            // cursor; exceptions from these index-based calls are caught and printed.
            try {
                startEdit = mTextEdit.getSelectionStart();// 获取光标开始位置
                endEdit = mTextEdit.getSelectionEnd();// 获取光标结束位置
                if (temp.length() > charMaxNum) {
                    Toast toast = Toast.makeText(MobileTaskVideoEditPager.this,
                            getString(R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
                    //可以控制toast显示的位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    s.delete(startEdit - 1, endEdit);// 删除多出来的文本
                    int tempSelection = endEdit;
                    mTextEdit.setText(s);
                    mTextEdit.setSelection(tempSelection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
