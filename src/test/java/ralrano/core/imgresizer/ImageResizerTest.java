/*
 * Writes an 800 by 600 PNG and checks the bitmap sizes that ImageResizer.resize returns for
 * fit-to-width, fit-to-height, a default two-sided bound and a bound larger than the image.
 */
package ralrano.core.imgresizer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ralrano.core.imgresizer.opers.ResizeMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageResizerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void shrinksToTheBoundKeepingTheAspectRatio() throws Exception {
        File file = dir.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Only the width counts here: 200/800 is 1/4, which scales the height of 600 to 150 and
        // ignores the 100 given.
        assertSize(200, 150, ImageResizer.resize(file, 200, 100, ResizeMode.FIT_TO_WIDTH));
        // Only the height counts here: 150/600 is 1/4, which gives a width of 200 and ignores the
        // 100 given.
        assertSize(200, 150, ImageResizer.resize(file, 100, 150, ResizeMode.FIT_TO_HEIGHT));
        // Without a mode, the largest scale that fits both bounds is expected. 640/800 is 0.8 and
        // 960/600 is 1.6; the smaller, 0.8, gives 640 by 480.
        assertSize(640, 480, ImageResizer.resize(file, 640, 960));
        // A bound larger than the image leaves it at its own size, so the image is never enlarged.
        assertSize(800, 600, ImageResizer.resize(file, 3000, 3000));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
