/*
 * Places a four-column DragGridView of 100-pixel cells in an activity and starts a drag through
 * the grid's own long-click listener. It then moves over the third cell, releases, and checks the
 * adapter's page order and hidden slot. Pages is the adapter the grid calls back: reorderItems
 * moves a page, and setHideItem marks the cell being dragged.
 */
package ralrano.core.component.draggridview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page order of a mobile task is changed by dragging a page over another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragGridViewTest {

    /**
     * The grid talks to this class through DragGridBaseAdapter; the test reads pages and hidden
     * directly to see what the grid asked for.
     */
    static class Pages extends BaseAdapter implements DragGridBaseAdapter {
        final List<String> pages = new ArrayList<String>(Arrays.asList("A", "B", "C", "D"));
        /**
         * Position of the cell hidden during a drag; -1 means none.
         */
        int hidden = -1;

        public int getCount() { return pages.size(); }
        public Object getItem(int position) { return pages.get(position); }
        public long getItemId(int position) { return position; }
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(100, 100));
            view.setText(pages.get(position));
            return view;
        }
        public void reorderItems(int oldPosition, int newPosition) {
            // Removing first and then inserting at newPosition moves a single page. For example,
            // from [A, B, C, D], reorderItems(0, 2) takes A out, leaving [B, C, D], then inserts
            // it at index 2, giving [B, C, A, D].
            pages.add(newPosition, pages.remove(oldPosition));
        }
        public void setHideItem(int hidePosition) { hidden = hidePosition; notifyDataSetChanged(); }
        public void removeItem(int removePosition) { pages.remove(removePosition); }
        public int getItemsCount() { return pages.size(); }
    }

    @Test
    public void longPressThenMoveOverAnotherCellMovesThePageThere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragGridView grid = new DragGridView(activity, null);
        grid.setNumColumns(4);
        grid.setColumnWidth(100);
        Pages pages = new Pages();
        grid.setAdapter(pages);
        // A width of 400 holds the four 100-pixel columns in one row, and a height of 100 fits
        // that single row.
        activity.setContentView(grid, new ViewGroup.LayoutParams(400, 100));
        // Runs the layout so that getChildAt returns positioned cells.
        shadowOf(Looper.getMainLooper()).idle();

        // Calling the listener directly starts the drag without a real long-press timeout. It must
        // come after layout because it is given child 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // The dragged cell, at position 0, is hidden as soon as the drag starts.
        assertEquals(0, pages.hidden);
        View target = grid.getChildAt(2);
        // x is the middle of cell 2 and y the middle of the row, so the move lands over the third
        // cell.
        touch(grid, MotionEvent.ACTION_MOVE, target.getLeft() + 50, 50);
        touch(grid, MotionEvent.ACTION_UP, target.getLeft() + 50, 50);

        assertEquals("[B, C, A, D]", pages.pages.toString());
        // Releasing clears the hidden position back to none.
        assertEquals(-1, pages.hidden);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // onTouchEvent is called directly, skipping dispatch and any interception, so the grid's
        // own handler sees every event.
        view.onTouchEvent(event);
        // The event came from obtain, so it is returned to the pool once handled.
        event.recycle();
    }
}
