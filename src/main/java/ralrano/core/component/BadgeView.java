/*
 * A small TextView badge. setRadius draws it as a rounded shape with a dp radius and sets its
 * minimum size. setBadgeCount and setBadgeDot switch between a count and an empty dot.
 * setTargetView places it over a view by adding it to a FrameLayout, at the top-right gravity set
 * in the constructor. The badge starts hidden.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red badge at the top right corner of a target view: a count, or a plain dot. A count of 0
 * hides it.
 */
public class BadgeView extends TextView {

    /**
     * Only one dot type exists, and setBadgeDot does not read it.
     */
    public enum DotType {
        LARGE
    }

    private final float mDensity;
    /**
     * The current radius in px, recomputed from dp by each setRadius call.
     */
    private int mRadius;

    public BadgeView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // Right|top gravity puts the badge in the corner of whichever FrameLayout it joins.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setRadius(8);
        setVisibility(View.GONE);
    }

    public void setBadgeCount(int count) {
        setRadius(8);
        setText(String.valueOf(count));
        // Only 0 hides the badge. Any other count is shown as its digits.
        setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    public void setBadgeDot(DotType type) {
        // A 5dp radius with empty text gives a 10dp circle.
        setRadius(5);
        setText("");
        setVisibility(View.VISIBLE);
    }

    /** The badge's radius in px. */
    public int getBadgeRadius() {
        return mRadius;
    }

    public void setBadgePxMargin(int left, int top, int right, int bottom) {
        // The cast relies on the FrameLayout params from the constructor still being set.
        // setLayoutParams applies the new margins.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        setLayoutParams(lp);
    }

    /**
     * Puts the badge over the target: into the target's FrameLayout parent, or else into a
     * FrameLayout that takes the target's place and holds the target.
     */
    public void setTargetView(View target) {
        // Detaches from any earlier target first, so the badge sits over one view at a time.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A null target just leaves the badge detached.
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        // A FrameLayout parent can hold the badge directly, and its gravity places the badge over
        // the target.
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // The wrapper takes the target's index and layout params, so it keeps the target's
            // position, size and weight in the parent.
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            group.removeView(target);
            FrameLayout wrapper = new FrameLayout(getContext());
            // The target fills the wrapper, so the wrapper's size is the target's.
            wrapper.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            wrapper.addView(this);
            group.addView(wrapper, index, lp);
        }
    }

    private void setRadius(int dp) {
        // Converts dp to px, rounding to nearest. 5dp at density 1.5 is 7.5, which becomes 8px.
        mRadius = (int) (dp * mDensity + 0.5f);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(mRadius);
        // A new drawable is made on each call, so the new corner radius takes effect.
        setBackground(background);
        // A minimum size of twice the radius keeps short text round. A single digit gets at least
        // a 16dp circle.
        setMinWidth(mRadius * 2);
        setMinHeight(mRadius * 2);
        // Side padding of half the radius lets longer counts widen the badge into a pill.
        setPadding(mRadius / 2, 0, mRadius / 2, 0);
    }
}
