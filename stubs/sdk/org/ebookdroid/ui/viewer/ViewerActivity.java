// Stand-in for EBookDroid's PDF viewer screen (org.ebookdroid.ui.viewer.ViewerActivity), from a
// PDF reader library no registry serves; the app's PDF screen builds on it. It shows the PDF file
// of the Intent's data one page at a time in frameLayout (a tap on the right third turns to the
// next page, on the left third to the previous one; past the last or the first page it calls
// jumpToNextSection / jumpToPreviousSection) and reports each page change to currentPageChanged
// with the text "page/total". The subclass hooks: onCreateImpl (frameLayout is ready; the
// document opens after it, at the controller's cache page), onPauseImpl, onDestroyImpl, and
// handleOpenException when the file can't be opened.
package org.ebookdroid.ui.viewer;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.ebookdroid.core.PageIndex;

import java.io.File;

public class ViewerActivity extends Activity {

    protected FrameLayout frameLayout;
    private ImageView pageView;
    private final ViewerActivityController controller = new ViewerActivityController();
    private PageIndex currentIndex = PageIndex.NONE;
    private String bookTitle;

    public ViewerActivityController getController() {
        return controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.LTGRAY);
        pageView = new ImageView(this);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() > v.getWidth() * 2 / 3f) {
                        nextPage();
                    } else if (event.getX() < v.getWidth() / 3f) {
                        previousPage();
                    }
                }
                return true;
            }
        });
        frameLayout.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
        onCreateImpl(savedInstanceState);
        Uri data = getIntent().getData();
        try {
            File file = new File(data.getPath());
            bookTitle = file.getName().replaceFirst("\\.[^.]*$", "");
            controller.open(file);
        } catch (Exception e) {
            handleOpenException();
            return;
        }
        showPage(controller.getCachePage());
    }

    protected void onCreateImpl(Bundle savedInstanceState) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseImpl(isFinishing());
    }

    protected void onPauseImpl(boolean finishing) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.close();
        onDestroyImpl(isFinishing());
    }

    protected void onDestroyImpl(boolean finishing) {
    }

    /** Called with the page shown before and now, "page/total", the document's title and the page number. */
    public void currentPageChanged(PageIndex oldIndex, PageIndex newIndex, String pageText, String bookTitle,
                                   int singlePageNum) {
    }

    /** The file of the Intent could not be opened as a PDF. */
    protected void handleOpenException() {
    }

    /** A document given by an http address could not be fetched; this viewer opens files only. */
    protected void handleOpenHttpException() {
    }

    /** Asked for the page after the last one. */
    protected void jumpToNextSection() {
    }

    /** Asked for the page before the first one. */
    protected void jumpToPreviousSection() {
    }

    /** Turns to the next page, or past the last one asks for the next section. */
    public void nextPage() {
        if (currentIndex.viewIndex + 1 < controller.getPageCount()) {
            showPage(currentIndex.viewIndex + 1);
        } else {
            jumpToNextSection();
        }
    }

    /** Turns to the previous page, or before the first one asks for the previous section. */
    public void previousPage() {
        if (currentIndex.viewIndex > 0) {
            showPage(currentIndex.viewIndex - 1);
        } else {
            jumpToPreviousSection();
        }
    }

    private void showPage(int page) {
        int width = getResources().getDisplayMetrics().widthPixels;
        pageView.setImageBitmap(controller.render(page, width > 0 ? width : 720));
        PageIndex old = currentIndex;
        currentIndex = new PageIndex(page, page);
        currentPageChanged(old, currentIndex, (page + 1) + "/" + controller.getPageCount(), bookTitle, page + 1);
    }
}
