package gikoomlp.core.pdf;

import java.io.Serializable;
import java.util.List;

/**
 * A document served as page images: the ".gkp" descriptor next to it on the resource server,
 * {"gkp": {"pre": "<folder URL>", "detail": [{"fn": "<page file>"}, ...]}}, pages in reading order.
 * Page n is fetched from pre + "/" + detail[n].fn.
 */
public class PDFGkp implements Serializable {
    private Gkp gkp;

    public Gkp getGkp() {
        return gkp;
    }

    public static class Gkp implements Serializable {
        private String pre;
        private List<PdfUrl> detail;

        public String getPre() {
            return pre;
        }

        public List<PdfUrl> getDetail() {
            return detail;
        }
    }

    public static class PdfUrl implements Serializable {
        private String fn;

        public String getFn() {
            return fn;
        }
    }
}
