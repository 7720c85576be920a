/*
 * A long press records the pressed position and asks the adapter to hide that cell. From then on,
 * touch events bypass the grid's own handling. Each move over a different cell reorders the
 * adapter and hides the new cell, so the tracked position follows the item. Lifting or cancelling
 * the touch ends the drag.
 */
package ralrano.core.component.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose items are reordered by dragging: a long press picks an item up, moving the finger
 * over another cell moves it there, lifting the finger drops it. Nothing sets a mode that keeps
 * items in place, so getDisableItems() gives None and every item moves.
 */
public class DragGridView extends GridView {

    public enum DisableItems {
        None, Last, LastTwo
    }

    private DragGridBaseAdapter mDragAdapter;
    private int mDragPosition = INVALID_POSITION;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so no drag starts.
                if (mDragAdapter == null) {
                    return false;
                }
                mDragPosition = position;
                mDragAdapter.setHideItem(position);
                return true;
            }
        });
    }

    public DisableItems getDisableItems() {
        return DisableItems.None;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter clears the drag adapter, so long presses then start no drag.
        mDragAdapter = adapter instanceof DragGridBaseAdapter ? (DragGridBaseAdapter) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Moving over a gap between cells, or over the dragged cell itself, changes
                // nothing.
                if (position != INVALID_POSITION && position != mDragPosition) {
                    // Reordering first and then hiding the new position keeps the empty cell under
                    // the finger. For example, a drag from 2 to 5 moves the item to 5 and hides 5.
                    mDragAdapter.reorderItems(mDragPosition, position);
                    mDragAdapter.setHideItem(position);
                    mDragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPosition = INVALID_POSITION;
                mDragAdapter.setHideItem(-1);
                // The grid is given a cancel, copied from this event and recycled afterwards, so
                // its own pressed and scroll state is reset.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                break;
        }
        return true;
    }
}
