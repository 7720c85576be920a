/*
 * Checks that an image thumbnail fits inside the asked bounds with its aspect ratio kept, and that
 * asking again returns the cached bitmap. A plain Application is configured, so the app's own
 * Application class is not used. The load helper accepts a result returned at once or one
 * delivered later through the callback.
 */
package com.ralrano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThumbnailToolsTest {
    /**
     * Set by the load callback and read by the polling loop.
     */
    private Bitmap loaded;

    /**
     * Returns the bitmap given back at once if there is one, or else idles the main looper for up
     * to 5 s until the callback supplies it.
     */
    private Bitmap load(String path, int width, int height) throws InterruptedException {
        Bitmap now = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Image, path, width, height,
                new ThumbnailTools.LoadThumbnailCallBack() {
                    public void onLoad(Bitmap bitmap, String p) {
                        loaded = bitmap;
                    }
                });
        if (now != null) {
            return now;
        }
        long end = System.currentTimeMillis() + 5000;
        while (loaded == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return loaded;
    }

    @Test
    public void thumbnailFitsTheBoundKeepingItsShape() throws Exception {
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", file);

        // 1600×1200 into 480×320: height gives the smaller scale, 320/1200, so width is
        // 1600×320/1200 = 426.67, expected as 427.
        Bitmap thumb = load(file.getPath(), 480, 320);
        assertEquals(427, thumb.getWidth());
        assertEquals(320, thumb.getHeight());
        // asked again, the cached one comes back at once
        loaded = null;
        assertSame(thumb, ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Image,
                file.getPath(), 480, 320, null));
        file.delete();
    }
}
