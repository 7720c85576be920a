/*
 * Parses a gkp JSON document with Gson, then joins its pre prefix to each detail entry's fn with a
 * slash and expects the page URLs in array order.
 */
package gikoomlp.core.pdf;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PDFGkpTest {

    @Test
    public void gkpParsesIntoItsPageUrlsInOrder() {
        String json = "{\"gkp\":{\"pre\":\"http://127.0.0.1/doc/7\",\"detail\":"
                + "[{\"fn\":\"p1.jpg\"},{\"fn\":\"p2.jpg\"},{\"fn\":\"p10.jpg\"}]}}";
        PDFGkp gkp = new Gson().fromJson(json, PDFGkp.class);
        // as MPSPDFImgPager's page adapter builds each page's URL
        List<String> urls = new ArrayList<String>();
        for (PDFGkp.PdfUrl page : gkp.getGkp().getDetail()) {
            urls.add(gkp.getGkp().getPre() + "/" + page.getFn());
        }
        // p10 stays last because the order follows the JSON array, not a sort of the names. As
        // strings, "p10.jpg" would sort before "p2.jpg".
        assertEquals("[http://127.0.0.1/doc/7/p1.jpg, http://127.0.0.1/doc/7/p2.jpg, http://127.0.0.1/doc/7/p10.jpg]",
                urls.toString());
    }
}
