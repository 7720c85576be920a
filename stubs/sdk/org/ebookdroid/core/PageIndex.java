// Stand-in for EBookDroid's page index (org.ebookdroid.core.PageIndex): the position of a page in
// the document and in the view, as the PDF viewer reports it to currentPageChanged(...).
// MPSPDFPager compares its text form, e.g. "[-1:-1]" before the first page is shown.
package org.ebookdroid.core;

public class PageIndex {

    /** No page shown yet. */
    public static final PageIndex NONE = new PageIndex(-1, -1);

    public final int docIndex;
    public final int viewIndex;

    public PageIndex(int docIndex, int viewIndex) {
        this.docIndex = docIndex;
        this.viewIndex = viewIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PageIndex && ((PageIndex) o).docIndex == docIndex
                && ((PageIndex) o).viewIndex == viewIndex;
    }

    @Override
    public int hashCode() {
        return docIndex * 31 + viewIndex;
    }

    @Override
    public String toString() {
        return "[" + docIndex + ":" + viewIndex + "]";
    }
}
