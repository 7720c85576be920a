/*
 * Puts a list made by the subclass below a header whose height follows the finger.
 * onInterceptTouchEvent takes over a downward drag once the list is at its top. onTouchEvent then
 * sizes the header to half the drag distance. On release it either opens the header to the refresh
 * height and calls the refresh listener, or closes it. mRefreshing blocks both touch hooks until
 * onRefreshComplete. The class is also the list's scroll listener: it tracks whether the last item
 * is visible and passes scroll events on to the caller's listener.
 */
package gikoomlp.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list the user pulls down to refresh. A pull past the header's full height calls the
 * OnRefreshListener and keeps the header open until onRefreshComplete(). When a scroll stops
 * with the last item shown, the OnLastItemVisibleListener is called (for loading the next page).
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout implements AbsListView.OnScrollListener {

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    /**
     * Holds the list and any empty view, so the empty view takes the list's place below the
     * header.
     */
    private final FrameLayout mWrapper;
    private final LoadingLayout mHeader;
    private final int mTouchSlop;
    /**
     * The header height, 60dp in px, that a pull has to reach to start a refresh. The header also
     * holds this height while the refresh runs.
     */
    private final int mRefreshHeight;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    private boolean mRefreshing;
    /**
     * True once the current gesture is taken as a pull. It is reset on each down and on release.
     */
    private boolean mPulling;
    /**
     * The last result of onScroll, read when scrolling stops.
     */
    private boolean mLastItemVisible;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new LoadingLayout(context);
        // The header is the first child, at height 0, so it stays hidden until a pull resizes it.
        addView(mHeader, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // createRefreshableView runs inside this constructor, before the subclass constructor
        // body, so it can't rely on the subclass's fields.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        // The base registers itself as the scroll listener. A caller's listener goes through
        // setOnScrollListener and is forwarded, because replacing this one would stop the
        // last-item check.
        mRefreshableView.setOnScrollListener(this);
        mWrapper = new FrameLayout(context);
        mWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A weight of 1 with height 0 lets the list take all the space the header leaves.
        addView(mWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the wrapped list; attrs are the layout's, so list attributes (columns, divider) apply. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final LoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /** Shows view in the list's place while the list has no items. */
    public final void setEmptyView(View view) {
        // Only a view without a parent is added to the wrapper; a view already in a layout stays
        // where it is. AbsListView then shows either the empty view or the list.
        if (view.getParent() == null) {
            mWrapper.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mRefreshableView.setEmptyView(view);
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Closes the header after a refresh (or a load) has finished. */
    public final void onRefreshComplete() {
        // The flag is cleared first so touches are accepted again; then the label is reset and the
        // header collapses.
        mRefreshing = false;
        mHeader.setState(LoadingLayout.PULL);
        setHeaderHeight(0);
    }

    private boolean isReadyForPull() {
        // An empty list counts as being at its top.
        if (mRefreshableView.getChildCount() == 0) {
            return true;
        }
        // The list is at its top when the first item is visible and its top has not scrolled above
        // the list's top padding.
        return mRefreshableView.getFirstVisiblePosition() == 0
                && mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
    }

    private void setHeaderHeight(int height) {
        // Setting the params back with a new height triggers a relayout, which pushes the list
        // down.
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        params.height = height;
        mHeader.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No pull starts during a refresh, and touches go to the list.
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward drag past the touch slop, with the list at its top, turns the gesture
                // into a pull. From then on this returns true, and later events go to
                // onTouchEvent. Upward drags, and drags while the list is scrolled, stay with the
                // list.
                if (ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
                    mPulling = true;
                }
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // reached only when no child takes the touch, e.g. over the empty view
                mInitialY = ev.getY();
                // Consumes the gesture only when a pull could start, so that later moves arrive
                // here.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && ev.getY() - mInitialY > mTouchSlop) {
                    mPulling = true;
                }
                if (mPulling) {
                    // The header grows at half the finger's travel. A 200px drag gives a 100px
                    // header, which passes a 60dp refresh height at density 1 (60px) and shows the
                    // release text.
                    int height = (int) Math.max(0, (ev.getY() - mInitialY) / 2);
                    setHeaderHeight(height);
                    mHeader.setState(height >= mRefreshHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A refresh needs a real release, not a cancel, of a pull whose header reached the
                // refresh height. A 59px header against a 60px refresh height just closes.
                boolean refresh = mPulling && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && mHeader.getLayoutParams().height >= mRefreshHeight;
                mPulling = false;
                if (refresh) {
                    mRefreshing = true;
                    // The header snaps to exactly the refresh height and stays open until
                    // onRefreshComplete.
                    setHeaderHeight(mRefreshHeight);
                    mHeader.setState(LoadingLayout.REFRESHING);
                    if (mOnRefreshListener != null) {
                        // Called during the touch event. Until the listener's side calls
                        // onRefreshComplete, both touch hooks refuse pulls.
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the visible items reach the last item, e.g. first 15 + 5 visible >= 20 total.
        // An empty list never counts as at its end.
        mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The listener fires only when scrolling comes to rest with the last item shown, so a
        // fling gives one call at its stop rather than one per onScroll.
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
