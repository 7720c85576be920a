/*
 * Takes a mobile-task work through the editor from its own screens to the Intent it sends to the
 * preview, in Robolectric against the test REST server. Each child screen is built from the Intent
 * the parent started, and its result is fed back to the parent with receiveResult, which stands in
 * for the system's result delivery. The main test adds two photos and a video, edits the first
 * photo on the crop chain, drags the video to the front and titles the work; the extras of the
 * preview Intent then show the final order and edits. The second test deletes a page from its own
 * screen and checks the page count label.
 */
package com.ralrano.model.mobiletask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrano.model.crop.CropImagePager;
import com.ralrano.model.exam.MPSSelectLocalResourcePager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

/** Job 2: a work composed in the editor the task's detail opens, up to its Intent to the preview. */
@RunWith(RobolectricTestRunner.class)
public class MobileTaskNewEditPagerTest extends WithRestServer {

    @Test
    public void aWorkIsComposedOfPhotosAVideoAndAVoiceNoteReorderedCroppedAndTitled() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        // The detail screen comes from the Work helper and is where the editor is launched.
        MPSMobileTaskDetailPager detail = Work.detail(server);
        detail.findViewById(R.id.mobile_submit_btn).performClick();
        MobileTaskNewEditPager editor = Robolectric.buildActivity(MobileTaskNewEditPager.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();

        // two photos from the picker
        Work.tap(editor.findViewById(R.id.btn_add));
        // The add button opens a choice first; the image option then starts the local resource
        // picker.
        Work.tap(editor.findViewById(R.id.add_image));
        Intent toPicker = shadowOf(editor).getNextStartedActivity();
        assertEquals(MPSSelectLocalResourcePager.class.getName(), toPicker.getComponent().getClassName());
        ArrayList<SDCardChildBean> photos = new ArrayList<SDCardChildBean>();
        photos.add(Work.image(null));
        photos.add(Work.image(null));
        // Both photos are returned at once under "selected_media", as the picker hands them back.
        shadowOf(editor).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_media", photos));

        // a video: its page opens at once for its description
        Work.tap(editor.findViewById(R.id.btn_add));
        Work.tap(editor.findViewById(R.id.add_video));
        toPicker = shadowOf(editor).getNextStartedActivity();
        // The same picker is reused for video, told apart by the isVideo extra.
        assertTrue(toPicker.getBooleanExtra("isVideo", false));
        shadowOf(editor).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("video", Work.video(null)));
        Intent toVideoPage = shadowOf(editor).getNextStartedActivity();
        MobileTaskVideoEditPager videoPage = Robolectric.buildActivity(MobileTaskVideoEditPager.class, toVideoPage).setup().get();
        ((EditText) videoPage.findViewById(R.id.question_input_edit)).setText("收银台讲解");
        videoPage.findViewById(R.id.btn_save).performClick();
        // The video page's result carries its description back to the editor.
        shadowOf(editor).receiveResult(toVideoPage, Activity.RESULT_OK, shadowOf(videoPage).getResultIntent());
        // Draining the main looper lets the editor refresh its grid before children are read from
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        // the first photo's page: a description, a voice note, a crop
        GridView grid = editor.findViewById(R.id.plan_drag_gridview);
        // The grid now holds photo, photo, video, so child 0 is the first photo.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent toImagePage = shadowOf(editor).getNextStartedActivity();
        MobileTaskImageEditPager imagePage = Robolectric.buildActivity(MobileTaskImageEditPager.class, toImagePage).setup().get();
        ((EditText) imagePage.findViewById(R.id.question_input_edit)).setText("入口处的新品陈列");
        // Storage is mounted before the voice note is recorded; the note's audio path is asserted
        // non-empty below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Work.tap(imagePage.findViewById(R.id.show_record_btn));
        // The record button is tapped twice: once to start recording and once to stop.
        Work.tap(imagePage.findViewById(R.id.plan_record_btn));
        Work.tap(imagePage.findViewById(R.id.plan_record_btn));
        // Tapping the image opens the photo viewer, which leads on to cropping.
        Work.tap(imagePage.findViewById(R.id.mobile_image_click));
        Intent toPhoto = shadowOf(imagePage).getNextStartedActivity();
        PhotoImagePager photo = Robolectric.buildActivity(PhotoImagePager.class, toPhoto).setup().get();
        photo.findViewById(R.id.tv_crop).performClick();
        Intent toCrop = shadowOf(photo).getNextStartedActivity();
        CropImagePager crop = Robolectric.buildActivity(CropImagePager.class, toCrop).setup().get();
        // Idling lets the crop screen load its image before save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.crop_save).performClick();
        // The crop result goes back to the photo viewer, which then returns the cropped path as
        // "img_path".
        shadowOf(photo).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        photo.findViewById(R.id.tv_save).performClick();
        // The path is kept so the page's final path can be compared with it.
        String cropped = shadowOf(photo).getResultIntent().getStringExtra("img_path");
        shadowOf(imagePage).receiveResult(toPhoto, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        Work.tap(imagePage.findViewById(R.id.btn_save));
        shadowOf(editor).receiveResult(toImagePage, Activity.RESULT_OK, shadowOf(imagePage).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the video dragged to the front
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        View front = grid.getChildAt(0);
        // Moving to the centre of child 0 and lifting there drops the video in the first slot.
        touch(grid, MotionEvent.ACTION_MOVE, front.getLeft() + front.getWidth() / 2, front.getTop() + front.getHeight() / 2);
        touch(grid, MotionEvent.ACTION_UP, front.getLeft() + front.getWidth() / 2, front.getTop() + front.getHeight() / 2);

        // without a title the preview is refused with the code's message
        Work.tap(editor.findViewById(R.id.plan_preview_btn));
        // The message comes from a dialog, which is dismissed before a title is entered.
        assertEquals("请先写好你的随手拍标题吧", Work.dialogMessage());
        Work.dialogConfirm();
        ((EditText) editor.findViewById(R.id.question_input_edit)).setText("本周橱窗");
        Work.tap(editor.findViewById(R.id.plan_preview_btn));

        Intent toPreview = shadowOf(editor).getNextStartedActivity();
        assertEquals(MobileTaskNewPreviewPager.class.getName(), toPreview.getComponent().getClassName());
        assertEquals("本周橱窗", toPreview.getStringExtra("title"));
        // The three ids come from the task in the server's data that the detail screen loaded.
        assertEquals("3101", toPreview.getStringExtra("taskId"));
        assertEquals("9031", toPreview.getStringExtra("usertask"));
        assertEquals("311", toPreview.getStringExtra("usertaskId"));
        ArrayList<SDCardChildBean> pages = toPreview.getParcelableArrayListExtra("selected_media");
        // After the drag the order is video, cropped first photo, second photo: 3 pages.
        assertEquals(3, pages.size());
        // Type 1 marks the video page, now at the front.
        assertEquals(1, pages.get(0).getType());
        assertEquals("收银台讲解", pages.get(0).getDescription());
        assertEquals("入口处的新品陈列", pages.get(1).getDescription());
        // The second page's path is the cropped file, not the picked photo's path.
        assertEquals(cropped, pages.get(1).getRealPath());
        assertFalse(pages.get(1).getAudioPath().isEmpty());
        // The untouched second photo keeps the path the picker gave it.
        assertEquals(photos.get(1).getRealPath(), pages.get(2).getRealPath());
    }

    @Test
    public void aPageDeletedOnItsOwnScreenLeavesTheCountRight() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        MPSMobileTaskDetailPager detail = Work.detail(server);
        detail.findViewById(R.id.mobile_submit_btn).performClick();
        MobileTaskNewEditPager editor = Robolectric.buildActivity(MobileTaskNewEditPager.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        Work.tap(editor.findViewById(R.id.btn_add));
        Work.tap(editor.findViewById(R.id.add_image));
        Intent toPicker = shadowOf(editor).getNextStartedActivity();
        ArrayList<SDCardChildBean> photos = new ArrayList<SDCardChildBean>();
        photos.add(Work.image(null));
        photos.add(Work.image(null));
        shadowOf(editor).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_media", photos));
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = editor.findViewById(R.id.plan_drag_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent toImagePage = shadowOf(editor).getNextStartedActivity();
        // A result with is_delete true stands for the page screen deleting its page, without
        // building that screen.
        shadowOf(editor).receiveResult(toImagePage, Activity.RESULT_OK, new Intent().putExtra("is_delete", true));
        // Two photos minus the deleted one leaves 1, which the label's format string shows.
        assertEquals(editor.getString(R.string.mobile_task_pager, 1), ((TextView) editor.findViewById(R.id.tv_bg)).getText().toString());
    }

    /**
     * Calls onTouchEvent directly so the drag grid handles the move and the drop itself, with a
     * single pointer event whose down time equals its event time.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        // The event is recycled after use, which returns it to MotionEvent's pool.
        event.recycle();
    }
}
