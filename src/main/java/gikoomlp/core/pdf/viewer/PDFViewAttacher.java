package gikoomlp.core.pdf.viewer;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/** The zoom and tap handling of a PDFView: PhotoViewAttacher (its OnViewTapListener included). */
public class PDFViewAttacher extends PhotoViewAttacher {

    public PDFViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
