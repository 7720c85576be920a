/*
 * Downloads a file from the test server through the app's DownloadManager and blocks on a Reply
 * until the callback fires. It then compares the saved bytes with the stub file, removes the
 * entry, and checks that the index lookup no longer finds it. Both callbacks hand their result to
 * the same Reply, so a failure comes out of await() instead of leaving the test hanging.
 */
package com.ralrano.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralrano.app.MPSApplication;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A task's media file saved through the app's download manager, then forgotten. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends WithRestServer {

    @Test
    public void aDownloadIsSavedThenRemoved() throws Exception {
        MPSApplication app = MPSApplication.instance();
        DownloadManager manager = DownloadService.getDownloadManager(app);
        String url = server.baseUrl() + "files/cover.png";
        File target = new File(app.getCacheDir(), "cover.png");
        Reply done = new Reply();
        manager.addNewDownload(url, "cover", target.getAbsolutePath(), true, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                done.set(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                done.set(error);
            }
        });
        assertEquals(target, done.await());
        // The stub path is relative, so it is resolved against the test's working directory; the
        // served file must match it byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/cover.png")), Files.readAllBytes(target.toPath()));

        int index = manager.getDownloadInfoIndex("cover", url);
        // -1 means not found, so any other index shows that the download was recorded under its
        // name and URL.
        assertNotEquals(-1, index);
        manager.removeDownload(index);
        assertEquals(-1, manager.getDownloadInfoIndex("cover", url));
    }
}
