package gikoomlp.core.pdf.viewer;

import android.content.Context;

import uk.co.senab.photoview.PhotoView;

/** A zoomable page image: PhotoView, with taps reported through PDFViewAttacher.OnViewTapListener. */
public class PDFView extends PhotoView {

    public PDFView(Context context) {
        super(context);
    }
}
