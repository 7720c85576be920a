/*
 * Shows a three-step guide overlay that advances on each tap of click_view. The step counter goes
 * from 0 to 1 to 2, and each tap swaps which icon and arrow-line views are visible. The tap at
 * step 2 stores false under "is_first_start_main" in Preferences and hides the whole view. Taps
 * that GKUtils reports as fast double clicks are ignored.
 */
package com.ralrano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.Preferences;

public class TaskGuideView extends RelativeLayout implements View.OnClickListener{

	public static final String TAG = TaskGuideView.class.getSimpleName();
	private ImageView mImage1,mImage2,mStepGo;//图标
	private View mLine1,mLine2,mLine3;//箭头线
	private View mClickView;//可以点击的视图
	/**
	 * Current guide stage, 0 to 2; it is not reset after the view hides.
	 */
	int step = 0;
	private Context mContext;
	
	public TaskGuideView(Context context) {
		this(context, null);
	}

	public TaskGuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor chains here, so the layout is inflated and the tap listener wired however
	 * the view is created.
	 */
	public TaskGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents(context);
	}

	private void initComponents(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as root and attached, so the findViewById calls below can find
		// the children.
		inflater.inflate(R.layout.v5_guide_view, this, true);
		mContext = context;
		mImage1 = (ImageView) findViewById(R.id.guide_step_icon);
		mImage2 = (ImageView) findViewById(R.id.guide_step_icon2);
		mStepGo = (ImageView) findViewById(R.id.guide_step_go);
		
		mLine1 = findViewById(R.id.guide_line1);
		mLine2 = findViewById(R.id.guide_line2);
		mLine3 = findViewById(R.id.guide_line3);
		mClickView = findViewById(R.id.click_view);
		mClickView.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if(GKUtils.isFastDoubleClick()){
			return;
		}
		if(v == mClickView) {
			// Step 0 to 1: line1 is swapped for line2 and the first icon changes image.
			if(step==0){
				mLine1.setVisibility(View.GONE);
				mLine2.setVisibility(View.VISIBLE);
				mImage1.setImageResource(R.drawable.ic_v5_guide_step2);
				step++;
			}else if(step==1){
				mLine1.setVisibility(View.GONE);
				mLine2.setVisibility(View.GONE);
				mImage1.setVisibility(View.GONE);
				mLine3.setVisibility(View.VISIBLE);
				mImage2.setVisibility(View.VISIBLE);
				mStepGo.setVisibility(View.VISIBLE);
				step++;
			}else if(step==2){
				Preferences.putBoolean("is_first_start_main", false);
				setVisibility(View.GONE);
			}
		}
	}
	
}
