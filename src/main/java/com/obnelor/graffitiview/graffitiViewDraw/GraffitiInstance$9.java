/*
 * Lets the user pan and pinch-zoom the graffiti view while picture moving is on, and turns a touch
 * that does not move into operation 10000. mTouchMode counts the fingers on the view. With one
 * finger the view pans by the finger's change in position; with two or more it scales around the
 * pinch centre. isActionMove records whether the gesture moved far enough not to count as a tap.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.view.MotionEvent;
import android.view.View;

class GraffitiInstance$9 implements View.OnTouchListener {
    /**
     * Set when a further finger lands, so the first one-finger move afterwards only re-reads the
     * position and does not pan by a stale offset.
     */
    boolean ignoreMove = false;

    final GraffitiInstance this$0;

    GraffitiInstance$9(GraffitiInstance instance) {
        this.this$0 = instance;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.this$0.mGraffitiView == null) {
            // With no view, events are consumed; with moving off, returning false lets them reach
            // other handlers.
            return true;
        } else if (!this.this$0.mIsMovingPic) {
            return false;
        } else {
            this.this$0.mScale = this.this$0.mGraffitiView.getScale();
            // Masking with 255 keeps the action code: 0 down, 1 up, 2 move, 3 cancel, and 5 and 6
            // a further finger going down or up.
            switch(event.getAction() & 255) {
                case 0:
                    this.this$0.isActionMove = false;
                    this.this$0.mTouchMode = 1;
                    this.this$0.mTouchLastX = event.getX();
                    this.this$0.mTouchLastY = event.getY();
                    return true;
                case 1:
                    if (!this.this$0.isActionMove) {
                        // An up without a marked move counts as a tap, then falls through to the
                        // cancel case to end the gesture.
                        this.this$0.mOnGraffitiHandleListener.onWhiteBoardOperation(10000, "");
                    }
                case 3:
                    this.this$0.mTouchMode = 0;
                    return true;
                case 2:
                    float change;
                    if (this.this$0.mTouchMode < 2) {
                        if (this.ignoreMove) {
                            this.ignoreMove = false;
                            this.this$0.mTouchLastX = event.getX();
                            this.this$0.mTouchLastY = event.getY();
                            return true;
                        }

                        change = event.getX() - this.this$0.mTouchLastX;
                        float dy = event.getY() - this.this$0.mTouchLastY;
                        this.this$0.mGraffitiView.setTrans(this.this$0.mGraffitiView.getTransX() + change, this.this$0.mGraffitiView.getTransY() + dy);
                        this.this$0.mTouchLastX = event.getX();
                        this.this$0.mTouchLastY = event.getY();
                        // A step over 16 pixels on either axis marks the gesture as a move, so the
                        // later up sends no tap.
                        if (Math.abs((int)change) > 16 || Math.abs((int)dy) > 16) {
                            this.this$0.isActionMove = true;
                        }

                        return true;
                    } else {
                        this.this$0.mNewDist = this.this$0.spacing(event);
                        // Scaling starts only once the spacing has changed by at least mTouchSlop.
                        // With old scale 1 and old spacing 200, a new spacing of 300 gives 1.5,
                        // and 800 would give 4, clamped to 3.5; the allowed range is 0.25 to 3.5.
                        if (Math.abs(this.this$0.mNewDist - this.this$0.mOldDist) >= this.this$0.mTouchSlop) {
                            change = this.this$0.mNewDist / this.this$0.mOldDist;
                            this.this$0.mScale = this.this$0.mOldScale * change;
                            if (this.this$0.mScale > 3.5F) {
                                this.this$0.mScale = 3.5F;
                            }

                            if (this.this$0.mScale < 0.25F) {
                                this.this$0.mScale = 0.25F;
                            }

                            this.this$0.mGraffitiView.setScale(this.this$0.mScale);
                            // Translation is recomputed from the pinch centre on screen and the
                            // graffiti coordinates taken for it when the further finger landed.
                            float transX = this.this$0.mGraffitiView.toTransX(this.this$0.mTouchCentreX, this.this$0.mToucheCentreXOnGraffiti);
                            float transY = this.this$0.mGraffitiView.toTransY(this.this$0.mTouchCentreY, this.this$0.mToucheCentreYOnGraffiti);
                            this.this$0.mGraffitiView.setTrans(transX, transY);
                            byte moveThreshold = 16;
                            if (Math.abs(this.this$0.mNewDist) > (float)moveThreshold) {
                                this.this$0.isActionMove = true;
                            }
                        }

                        return true;
                    }
                case 5:
                    this.this$0.mTouchMode++;
                    this.this$0.mOldScale = this.this$0.mGraffitiView.getScale();
                    this.this$0.mOldDist = this.this$0.spacing(event);
                    this.this$0.mTouchCentreX = (event.getX(0) + event.getX(1)) / 2.0F;
                    this.this$0.mTouchCentreY = (event.getY(0) + event.getY(1)) / 2.0F;
                    this.this$0.mToucheCentreXOnGraffiti = this.this$0.mGraffitiView.toX(this.this$0.mTouchCentreX);
                    this.this$0.mToucheCentreYOnGraffiti = this.this$0.mGraffitiView.toY(this.this$0.mTouchCentreY);
                    this.ignoreMove = true;
                    return true;
                case 6:
                    // Each lifted extra finger lowers the count; the final up resets it to 0.
                    this.this$0.mTouchMode--;
                default:
                    return true;
            }
        }
    }
}
