// Stand-in for the PDF viewer's configuration (org.ebookdroid.ui.viewer.PDFConfig) of the
// EBookDroid fork: the direction in which a segmented document was last switched, which
// PDFOpenHelper passes on and MPSPDFPager reads.
package org.ebookdroid.ui.viewer;

public class PDFConfig {

    /** Direction of a switch between the segments of a document. */
    public enum Direct {
        None, ToPrevious, ToNext
    }

    /** The direction of the last segment switch. */
    public static Direct currentSlideMode = Direct.None;
}
