/*
 * Lays a PDFWaterMark out at 480 by 800, draws it onto a bitmap canvas and reads Robolectric's
 * record of that canvas. The test expects the mark text to be drawn more than once, the first time
 * exactly as set.
 */
package gikoomlp.core.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDFWaterMarkTest {

    @Test
    public void markTextIsDrawnOverThePage() {
        PDFWaterMark mark = new PDFWaterMark(RuntimeEnvironment.getApplication());
        mark.setMarkText("zhangsan-门店");
        // measure and layout must come before draw so the view has its 480 by 800 size; without
        // them its width and height are zero when it draws.
        mark.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mark.layout(0, 0, 480, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        mark.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // More than one recorded drawText call means the text is repeated over the page, not drawn
        // once.
        assertTrue(shadow.getTextHistoryCount() > 1);
        assertEquals("zhangsan-门店", shadow.getDrawnTextEvent(0).text);
    }
}
