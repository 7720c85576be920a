package gikoomlp.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // The list's first row belongs to the pull header, as in the library the screens count
        // their rows for (a click's position 1 is the first item); here it is empty, the header
        // being shown above the list.
        list.addHeaderView(new View(context), null, false);
        return list;
    }
}
