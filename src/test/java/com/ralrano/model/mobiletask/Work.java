package com.ralrano.model.mobiletask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrano.model.admin.AdminLogin;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.modules.SDCardChildBean;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowDialog;

import stubserver.rest.RestServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** A work's media as the picker hands them over, and the taps a person makes on the mobile-task screens. */
class Work {

    /** The mobile task's detail as the task centre opens it (MPSTaskFragment.openGroupTask). */
    static MPSMobileTaskDetailPager detail(RestServer server) {
        Intent intent = new Intent();
        intent.putExtra("mCanEdit", true);
        intent.putExtra("ratio_task_id", "31");
        intent.putExtra("results", new Gson().fromJson(server.store.byId("plans", 31).toString(), LearnRecordEntity.Results.class));
        return Robolectric.buildActivity(MPSMobileTaskDetailPager.class, intent).setup().get();
    }

    static SDCardChildBean image(String description) throws Exception {
        File file = File.createTempFile("shot", ".png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", file);
        SDCardChildBean bean = new SDCardChildBean();
        bean.setType(0);
        bean.setRealPath(file.getPath());
        bean.setDescription(description);
        return bean;
    }

    static SDCardChildBean video(String description) throws Exception {
        SDCardChildBean bean = new SDCardChildBean();
        bean.setType(1);
        bean.setRealPath(copy("clip.mp4"));
        bean.setThumbPath(image(null).getRealPath());
        bean.setVideoLenth(1);
        bean.setDescription(description);
        return bean;
    }

    /** A file the replacement server serves, copied where picked media lie. */
    static String copy(String name) throws Exception {
        File file = File.createTempFile("media", name.substring(name.lastIndexOf('.')));
        Files.copy(Paths.get("stubs/data/files", name), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file.getPath();
    }

    /** The editor's Intent to the preview: an image page with a voice note, then a video page. */
    static Intent toPreview(Intent fromDetail, String title) throws Exception {
        SDCardChildBean photo = image("入口处的新品陈列");
        photo.setAudioPath(copy("clip.mp3"));
        photo.setAudoLenth(1);
        ArrayList<SDCardChildBean> media = new ArrayList<SDCardChildBean>();
        media.add(photo);
        media.add(video("收银台讲解"));
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selected_media", media);
        intent.putExtra("title", title);
        for (String key : new String[]{"description", "taskId", "usertask", "usertaskId", "ratio_task_id"}) {
            intent.putExtra(key, fromDetail.getStringExtra(key));
        }
        intent.putExtra("super_create", false);
        return intent;
    }

    /** A tap as a person makes it: the screens ignore a second tap within half a second (GKUtils.isFastDoubleClick). */
    static void tap(View view) {
        AdminLogin.click(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert on top, or null while none shows. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(ralrano.core.R.id.core_dialog_message);
        return dialog.isShowing() && message != null ? message.getText().toString() : null;
    }

    static void dialogConfirm() {
        ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.core_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
