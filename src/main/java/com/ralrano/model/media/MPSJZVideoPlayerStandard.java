/*
 * Extends the JZ standard video player to forward playback, share and fullscreen events to one
 * MPSVideoPlayListener, and to toggle between video and audio through a switch button. The switch
 * appears only once setSwitchVisibily has recorded that audio exists, and setUp and
 * startWindowFullscreen show it again each time they run. isMP3 tracks which source the next
 * switch click asks for, and every callback is skipped while no listener is set.
 */
package com.ralrano.model.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.MPSVideoPlayListener;

import com.ralrano.phone.dayu.R;

public class MPSJZVideoPlayerStandard extends JZVideoPlayerStandard{
	private MPSVideoPlayListener mListener;
	/**
	 * When true, the next switch click asks the listener for audio and relabels the button for
	 * going back to video.
	 */
	private boolean isMP3;
	private boolean isHasMp3;
   public MPSJZVideoPlayerStandard(Context context, AttributeSet attrs) {
       super(context, attrs);
      
   }
   public MPSJZVideoPlayerStandard(Context context) {
       super(context);
       
   }
 
   
   @Override
   public void setListener(MPSVideoPlayListener listener){
	   mListener = listener;
   }

   @Override
   public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
       super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);
   }

 
   @Override
   public void onClick(View v) {
       super.onClick(v);
       // Share and switch clicks are handled after the base player has processed the click.
       if(v==shareBtn){
    	   if(mListener!=null){
    		   mListener.clickShareBtn();
    	   }
       }else if(v==mSwitch){		//是否切换视频
    	  
    	   if(mListener!=null){
    		   // Each click calls the listener and then flips isMP3, so clicks alternate between
    		   // switchMP3 and switchVideo; with no listener the click does nothing and the label
    		   // stays.
    		   if(isMP3){
    			   mListener.switchMP3();
    			   mSwitch.setBackgroundResource(R.drawable.ic_swich_video);
    			   mSwitch.setText("视频");
    			   isMP3=false;
    		   }else{
    			   mListener.switchVideo();
    			   mSwitch.setBackgroundResource(R.drawable.ic_swich_voice);
    			   mSwitch.setText("音频");
        		   isMP3=true;
    		   }
    	   }
    		  
       }
   }
   
   @Override
   public void onStatePause() {
	   super.onStatePause();
	   if(mListener!=null){
		   mListener.pauseVideo();
	   }
   }
 
   
   @Override
   public void onStatePlaying() {
	   super.onStatePlaying();
	   if(mListener!=null){
		   mListener.playingVideo();
	   }
   }
   @Override
   public boolean onTouchEvent(MotionEvent event) {
  	 return super.onTouchEvent(event);
   }
   /**
    * 有音频时显示切换按钮
    */
   @Override
	public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
	
		// Base setup runs first, then the switch is shown again if audio was declared earlier.
		super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);
		if(isHasMp3){
    		   mSwitch.setVisibility(VISIBLE);
    	   }
		
	}
   @Override
	public void onStateAutoComplete() {
		super.onStateAutoComplete();
		if(mListener!=null){
			   mListener.videoAutoComlete();
		   }
	}
   //全屏
    @Override
	public void startWindowFullscreen() {
		super.startWindowFullscreen();
		 if(mListener!=null){
			   mListener.addUserMark();
		   }
		 // The fullscreen player also gets the switch when audio exists; addUserMark is reported
		 // before that.
		 if(isHasMp3){
    		   mSwitch.setVisibility(VISIBLE);
    	   }
	}
     
    @Override
    public void setShareBtnVisible(){
    	shareBtn.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void setSwitchVisibily(boolean isMp3){
    	// isHasMp3 is never reset, so later setUp and fullscreen calls keep the switch visible;
    	// isMp3 decides which source the first click asks for.
    	isHasMp3=true;
    	isMP3=isMp3;
    	mSwitch.setVisibility(VISIBLE);
    }
}
