/*
 * The pull-to-refresh header: a vertical, centred pair of texts. setState picks the state line
 * from three constants. The last-update line is shown only when it is given non-empty text.
 */
package gikoomlp.core.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The header of a PullToRefreshBase: the pull state and the time of the last update. */
public class LoadingLayout extends LinearLayout {
    /**
     * The state constants index STATE_TEXT, so they have to stay 0..2 and in the order of its
     * entries. A state outside that range would throw.
     */
    static final int PULL = 0;
    static final int RELEASE = 1;
    static final int REFRESHING = 2;
    private static final String[] STATE_TEXT = {"下拉刷新", "松开刷新", "正在刷新…"};

    private final TextView mStateText;
    private final TextView mUpdatedText;

    LoadingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mStateText = new TextView(context);
        mStateText.setText(STATE_TEXT[PULL]);
        addView(mStateText);
        mUpdatedText = new TextView(context);
        // Hidden until a label is set, so an absent label takes no space.
        mUpdatedText.setVisibility(View.GONE);
        addView(mUpdatedText);
    }

    void setState(int state) {
        mStateText.setText(STATE_TEXT[state]);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mUpdatedText.setText(label);
        mUpdatedText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }
}
