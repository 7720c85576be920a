/*
 * Builds a floating action menu inside a FrameLayout: one main button toggles a row of action
 * buttons that slide out from under it and back. After setup stores the context, reads the spacing
 * and builds the two rotation animations, addMainItem creates the toggle and each add method
 * appends one action button to promotedActions and the layout. Opening shows the buttons and
 * slides them out while the main button turns 45 degrees. Closing slides them back and hides them
 * when the slide ends. Slides run along X in landscape and along negative Y otherwise, and buttons
 * that travel farther also move for longer. isMenuOpened and the shared objectAnimator array carry
 * state between calls.
 */
package com.quasaro.qclasssdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * A library to create action button menus.
 */
public class PromotedActionsLibrary {

    /**
     * Milliseconds per step: each slide lasts this times its button's distance in steps, and each
     * rotation lasts one step.
     */
    private static final int ANIMATION_TIME = 80;
    public Context context;
    public FrameLayout frameLayout;
    /**
     * Action buttons in the order they were added; the index sets how far and how long each one
     * slides.
     */
    public ArrayList<ImageButton> promotedActions;

    /*
        A main button which rotates and creates space for action buttons, is used
        for the animation on showing the buttons.
     */

    public ImageButton mainImageButton;

    // A boolean to know if the menu is opened or not.
    public boolean isMenuOpened;

    // The offset in pixels between the buttons, read from the dim42dp dimension.
    private int pixelOffset;

    // Rotation animations for the open and close animation of the buttons.
    public RotateAnimation rotateOpenAnimation;
    public RotateAnimation rotateCloseAnimation;
    /**
     * One animator per action button, allocated on the first open or close and then reused; each
     * later call overwrites its slots by index.
     */
    public ObjectAnimator[] objectAnimator;

    /**
     * Each of these fields keeps the last button added by its matching add method; a second call
     * replaces the field while the earlier button stays in promotedActions and the layout.
     */
    public ImageButton meunEditButton;
    public ImageButton menuCameraButton;
    public ImageButton menuLockButton;
    public ImageButton menuLimitAllButton;
    public ImageButton menuFileButton;
    public ImageButton menuClearButton;
    public ImageButton menuRevokeButton;
    public ImageButton menuReveserRevocationButton;

    // Set up
    public void setup(Context context, FrameLayout frameLayout) {
        // Must run before any add method, since those inflate from context into frameLayout;
        // getDimension turns the dp value into pixels and the cast truncates it.
        this.context = context;
        promotedActions = new ArrayList<ImageButton>();
        this.frameLayout = frameLayout;
        pixelOffset = (int) this.context.getResources().getDimension(R.dimen.dim42dp);
        openRotation();
        closeRotation();
    }

    public ImageButton addMainItem(Drawable drawable) {
        ImageButton mainActionBtn = (ImageButton) LayoutInflater.from(context).inflate(R.layout.main_promoted_action_button, frameLayout, false);
        mainActionBtn.setImageDrawable(drawable);
        mainActionBtn.setSelected(false);

        mainActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While open, the close set is started; closePromotedActions already clears the
                // flag, so the assignment after it repeats that. When closed, the flag is set
                // before starting, so isSelectTag reports open for the whole slide.
                if (isMenuOpened) {
                    closePromotedActions().start();
                    isMenuOpened = false;
                } else {
                    isMenuOpened = true;
                    openPromotedActions().start();
                }
            }
        });

        frameLayout.addView(mainActionBtn);
        // Kept for the open and close listeners, which rotate it and toggle its clickability, so
        // this must run before the menu is opened or closed.
        mainImageButton = mainActionBtn;
        return mainActionBtn;
    }


    /**
     * Inflates the same layout as the main button; frameLayout is passed only for layout
     * parameters, and the view is attached by addView below.
     */
    public void addItemEdit(Drawable drawable, View.OnClickListener onClickListener, String tag) {
        ImageButton addBtn = (ImageButton) LayoutInflater.from(context).inflate(R.layout.main_promoted_action_button, frameLayout, false);
        addBtn.setImageDrawable(drawable);
        addBtn.setOnClickListener(onClickListener);
        addBtn.setTag(tag);
        addBtn.setSelected(false);
        meunEditButton = addBtn;
        // The list position taken here fixes this button's slide slot: buttons added later get
        // smaller offsets and shorter durations.
        promotedActions.add(addBtn);
        frameLayout.addView(addBtn);
    }

    /**
     * Same steps as addItemEdit, but the button is kept in menuCameraButton.
     */
    public void addItem(Drawable drawable, View.OnClickListener onClickListener, String tag) {
        ImageButton addBtn = (ImageButton) LayoutInflater.from(context).inflate(R.layout.main_promoted_action_button, frameLayout, false);
        addBtn.setImageDrawable(drawable);
        addBtn.setOnClickListener(onClickListener);
        addBtn.setTag(tag);
        addBtn.setSelected(false);
        menuCameraButton = addBtn;
        promotedActions.add(addBtn);
        frameLayout.addView(addBtn);
    }

    public void addItemLock(Drawable drawable, View.OnClickListener onClickListener, String tag) {
        ImageButton addBtn = (ImageButton) LayoutInflater.from(context).inflate(R.layout.main_promoted_action_button, frameLayout, false);
        addBtn.setImageDrawable(drawable);
        addBtn.setOnClickListener(onClickListener);
        addBtn.setTag(tag);
        addBtn.setSelected(false);
        menuLockButton = addBtn;
        promotedActions.add(addBtn);
        frameLayout.addView(addBtn);
    }


    public void addItemLimitAll(Drawable drawable, View.OnClickListener onClickListener, String tag) {
        ImageButton addBtn = (ImageButton) LayoutInflater.from(context).inflate(R.layout.main_promoted_action_button, frameLayout, false);
        addBtn.setImageDrawable(drawable);
        addBtn.setOnClickListener(onClickListener);
        addBtn.setTag(tag);
        addBtn.setSelected(false);
        menuLimitAllButton = addBtn;
        promotedActions.add(addBtn);
        frameLayout.addView(addBtn);
    }

    public void addItemFile(Drawable drawable, View.OnClickListener onClickListener, String tag) {
        ImageButton addBtn = (ImageButton) LayoutInflater.from(context).inflate(R.layout.main_promoted_action_button, frameLayout, false);
        addBtn.setImageDrawable(drawable);
        addBtn.setOnClickListener(onClickListener);
        addBtn.setTag(tag);
        addBtn.setSelected(false);
        menuFileButton = addBtn;
        promotedActions.add(addBtn);
        frameLayout.addView(addBtn);
    }


    public void addItemClear(Drawable drawable, View.OnClickListener onClickListener, String tag) {
        ImageButton addBtn = (ImageButton) LayoutInflater.from(context).inflate(R.layout.main_promoted_action_button, frameLayout, false);
        addBtn.setImageDrawable(drawable);
        addBtn.setOnClickListener(onClickListener);
        addBtn.setTag(tag);
        addBtn.setSelected(false);
        menuClearButton = addBtn;
        promotedActions.add(addBtn);
        frameLayout.addView(addBtn);
    }

    public void addItemRevoke(Drawable drawable, View.OnClickListener onClickListener, String tag) {
        ImageButton addBtn = (ImageButton) LayoutInflater.from(context).inflate(R.layout.main_promoted_action_button, frameLayout, false);
        addBtn.setImageDrawable(drawable);
        addBtn.setOnClickListener(onClickListener);
        addBtn.setTag(tag);
        addBtn.setSelected(false);
        menuRevokeButton = addBtn;
        promotedActions.add(addBtn);
        frameLayout.addView(addBtn);
    }

    public void addItemReveserRevocation(Drawable drawable, View.OnClickListener onClickListener, String tag) {
        ImageButton addBtn = (ImageButton) LayoutInflater.from(context).inflate(R.layout.main_promoted_action_button, frameLayout, false);
        addBtn.setImageDrawable(drawable);
        addBtn.setOnClickListener(onClickListener);
        addBtn.setTag(tag);
        addBtn.setSelected(false);
        menuReveserRevocationButton = addBtn;
        promotedActions.add(addBtn);
        frameLayout.addView(addBtn);
    }


    /**
     * Reports the menu state, which flips when an open or close starts, not when its animation
     * ends.
     */
    public boolean isSelectTag() {
        return isMenuOpened;
    }


    // close actions when open.
    public AnimatorSet closePromotedActions() {
        // Cleared up front, so the state reads closed for the whole slide.
        isMenuOpened = false;

        if (objectAnimator == null) {
            objectAnimatorSetup();
        }

        AnimatorSet animSetXY = new AnimatorSet();
        // Example with three buttons and a 100 px offset in portrait: slots 0, 1 and 2 slide on Y
        // from -300, -200 and -100 px back to 0 over 240, 160 and 80 ms.
        for (int i = 0; i < promotedActions.size(); i++) {
            objectAnimator[i] = setCloseAnimation(promotedActions.get(i), i);

        }
        // An empty animator array is dropped so it gets rebuilt on the next call.
        if (objectAnimator.length == 0) {
            objectAnimator = null;
        }
        animSetXY.playTogether(objectAnimator);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Turns the main button back to 0 degrees and blocks taps on it until the slide
                // ends or is cancelled, so the toggle cannot start another set mid-slide.
                mainImageButton.startAnimation(rotateCloseAnimation);
                mainImageButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mainImageButton.setClickable(true);
                // Buttons are hidden only after they reach their resting position; a cancelled
                // close leaves them visible.
                hidePromotedActions();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mainImageButton.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return animSetXY;
    }

    // open Actions.
    public AnimatorSet openPromotedActions() {
        // The array is sized from the list at this point and never resized, so every action button
        // has to be added before the first open or close.
        if (objectAnimator == null) {
            objectAnimatorSetup();
        }
        AnimatorSet animSetXY = new AnimatorSet();
        for (int i = 0; i < promotedActions.size(); i++) {

            objectAnimator[i] = setOpenAnimation(promotedActions.get(i), i);
        }
        // An empty animator array is dropped so it gets rebuilt on the next call.
        if (objectAnimator.length == 0) {
            objectAnimator = null;
        }
        animSetXY.playTogether(objectAnimator);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mainImageButton.startAnimation(rotateOpenAnimation);
                mainImageButton.setClickable(false);
                // Buttons become visible as the slide begins so they are seen moving out.
                showPromotedActions();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mainImageButton.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mainImageButton.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return animSetXY;
    }

    private void objectAnimatorSetup() {
        objectAnimator = new ObjectAnimator[promotedActions.size()];
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private ObjectAnimator setCloseAnimation(ImageButton view, int buttonPosition) {
        ObjectAnimator objectAnimator;
        // Landscape uses positive TRANSLATION_X, moving buttons right; any other orientation uses
        // negative TRANSLATION_Y, moving them up. Distance and duration both scale with size minus
        // position, so slot 0 travels farthest.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, pixelOffset * (promotedActions.size() - buttonPosition), 0);
            objectAnimator.setRepeatCount(0);
            objectAnimator.setDuration((promotedActions.size() - buttonPosition) * ANIMATION_TIME);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -pixelOffset * (promotedActions.size() - buttonPosition), 0);
            objectAnimator.setRepeatCount(0);
            objectAnimator.setDuration((promotedActions.size() - buttonPosition) * ANIMATION_TIME);
        }
        return objectAnimator;
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private ObjectAnimator setOpenAnimation(ImageButton view, int buttonPosition) {

        ObjectAnimator objectAnimator;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Mirror of the close animation, from 0 out to the slot offset; with four buttons,
            // slot 1 goes to three offsets over 240 ms.
            objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, pixelOffset * (promotedActions.size() - buttonPosition));
            objectAnimator.setRepeatCount(0);
            objectAnimator.setDuration((promotedActions.size() - buttonPosition) * ANIMATION_TIME);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -pixelOffset * (promotedActions.size() - buttonPosition));
            objectAnimator.setRepeatCount(0);
            objectAnimator.setDuration((promotedActions.size() - buttonPosition) * ANIMATION_TIME);
        }
        return objectAnimator;
    }


    final void hidePromotedActions() {
        for (int i = 0; i < promotedActions.size(); i++) {
            // GONE also takes the buttons out of layout, unlike INVISIBLE.
            promotedActions.get(i).setVisibility(View.GONE);
        }
    }

    final void showPromotedActions() {
        for (int i = 0; i < promotedActions.size(); i++) {
            promotedActions.get(i).setVisibility(View.VISIBLE);
        }
    }

    private void openRotation() {
        // Turns 0 to 45 degrees about the view's centre; fill-after keeps the turned pose after
        // the animation ends until the close rotation replaces it.
        rotateOpenAnimation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateOpenAnimation.setFillAfter(true);
        rotateOpenAnimation.setFillEnabled(true);
        rotateOpenAnimation.setDuration(ANIMATION_TIME);
    }


    public void closeRotation() {

        // Reverses the open turn from 45 back to 0 degrees with the same pivot, fill and duration.
        rotateCloseAnimation = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateCloseAnimation.setFillAfter(true);
        rotateCloseAnimation.setFillEnabled(true);
        rotateCloseAnimation.setDuration(ANIMATION_TIME);
    }


}
