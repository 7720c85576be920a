// Stand-in for EBookDroid's viewer controller (org.ebookdroid.ui.viewer.ViewerActivityController),
// from a PDF reader library no registry serves: the open document of a ViewerActivity. Pages are
// drawn with android.graphics.pdf.PdfRenderer. Where the platform has no PDF renderer (Robolectric,
// this project's host), the pages are counted from the file's page tree and drawn as plain
// numbered white pages.
package org.ebookdroid.ui.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewerActivityController {

    private PdfRenderer renderer;
    private int pageCount;
    private int cachePage;

    /** The zero-based page to show first when the document opens. */
    public void setCachePage(int page) {
        cachePage = page;
    }

    int getCachePage() {
        return cachePage < 0 || cachePage >= pageCount ? 0 : cachePage;
    }

    int getPageCount() {
        return pageCount;
    }

    /** Opens the PDF file; throws IOException when it is no readable PDF with pages. */
    void open(File file) throws IOException {
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            pageCount = renderer.getPageCount();
        } catch (IOException e) {
            throw e;
        } catch (Exception | LinkageError e) {
            renderer = null;
            pageCount = countPages(file);
        }
        if (pageCount <= 0) {
            throw new IOException("no pages in " + file);
        }
    }

    private static int countPages(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF: " + file);
        }
        int count = 0;
        Matcher m = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b").matcher(text);
        while (m.find()) {
            count = Math.max(count, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)));
        }
        if (count == 0) {
            Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
            while (page.find()) {
                count++;
            }
        }
        return count;
    }

    /** Draws page (zero-based) width pixels wide on white. */
    Bitmap render(int page, int width) {
        if (renderer != null) {
            PdfRenderer.Page p = renderer.openPage(page);
            int height = Math.max(1, width * p.getHeight() / Math.max(1, p.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            p.close();
            return bitmap;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, width * 7 / 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(width / 12f);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(bitmap).drawText((page + 1) + " / " + pageCount, width / 2f, width * 7 / 10f, paint);
        return bitmap;
    }

    void close() {
        if (renderer != null) {
            try {
                renderer.close();
            } catch (RuntimeException e) {
                // already closed
            }
            renderer = null;
        }
    }
}
