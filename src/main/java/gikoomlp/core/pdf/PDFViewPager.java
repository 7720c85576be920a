package gikoomlp.core.pdf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of a document's page views (viewer.PDFView), one page per item. */
public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
