/*
 * Opens a PDF in the MPSPDFPager screen, using a locally kept encrypted copy when it exists and
 * otherwise downloading the file to external storage first. A fresh download is encrypted by
 * EncryptListener, which then hands the encrypted file to DecryptListener, the same step the
 * cached path uses. DecryptListener starts the pager with the clear file and the PDFParams, can
 * finish the calling activity with a slide animation, and notifies an optional OpenedListener.
 * Each PDF's JSON table of contents is kept in shared preferences under the package name plus the
 * PDF id, and a failed download removes that entry.
 */
package com.ralrano.model.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.ralrano.download.DownloadManager;
import com.ralrano.download.DownloadService;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GKSDCardUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.conceal.GKEncyptUtils;

import java.io.File;

import org.ebookdroid.ui.viewer.PDFConfig;

public class PDFOpenHelper {
    /**
     * Preferences file shared by the save, get and remove methods for per-PDF table-of-contents
     * JSON.
     */
    private static final String SP_MANLIST_NAME = "pdf_manlist.pref";
    /**
     * Fetched again from DownloadService on each call that has to download.
     */
    private static DownloadManager mDownloadManager;
    public static final String SUFFIX_INDEX = "_suffix_index";//pdf文档当前已经打开的页索引
    public static final String SUFFIX_PAGE = "_suffix_page"; //pdf当前已经打开的页
    /**
     * Relative to the external storage directory; both the downloaded plain file and its encrypted
     * copy are placed here.
     */
    public static final String PDF_SAVE_PATH = "Android/data/"+AppConfig.getPackage()+"/files/pdf/";//pdf文件保存目录

    /**
     * Called after the pager activity has been started.
     */
    public static interface OpenedListener {
        public void opened();
    }

    /**
     * Same as the full overload with no OpenedListener.
     */
    public synchronized static void openDocument(Context context, PDFParams params, boolean closeBaseContext,
                                                 Activity shouldCloseActicity, PDFConfig.Direct direct) {
        openDocument(context,params,closeBaseContext,shouldCloseActicity,direct,null);
    }

    public synchronized static void openDocument(Context context, PDFParams params, boolean closeBaseContext,
                                                 Activity shouldCloseActicity, PDFConfig.Direct direct, OpenedListener listener) {
        // For pdfId 42 the plain file is "42.pdf" and the encrypted copy is the fixed prefix plus
        // "42.pdf", both under PDF_SAVE_PATH.
        String name = params.getPdfId()+".pdf";
        File hasEncryptedFile = new File(Environment.getExternalStorageDirectory(), PDF_SAVE_PATH+"gikooer-encrypt-"+name);
        // Only the encrypted copy counts as cached; a plain file left at the target path is
        // ignored and later deleted.
        if (hasEncryptedFile.exists()) {
            DecryptListener decryptListener = new DecryptListener(context, params, closeBaseContext, shouldCloseActicity, direct,listener);
            GKEncyptUtils.decrypt(hasEncryptedFile, decryptListener);
        } else {//还没缓存到本地,进行下载
            // Downloading needs external storage, so without it only an error dialog is shown.
            if (!GKSDCardUtils.isSDCardAvailable()) {
                showDialog(context,R.string.pdf_sdcard_disable);
            } else {
                mDownloadManager = DownloadService.getDownloadManager(context);

                // The wait dialog stays up until the download reports success or failure, or
                // adding the download throws.
                final MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.pdf_dialog_loading, false, null);
                dialog.show();
                try {
                    File target = new File(Environment.getExternalStorageDirectory(), PDF_SAVE_PATH+name);
                    // Removes an old plain file so the download writes a fresh one.
                    if (target.exists()) target.delete();

                    mDownloadManager.addNewDownload(params.getBaseUrl(), name, target.getAbsolutePath(), true, false,
                            new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    try {
                                        dialog.dismiss();
                                        EncryptListener encryptListener = new EncryptListener(context, params, closeBaseContext, shouldCloseActicity, direct, listener);
                                        // The downloaded file is encrypted before display;
                                        // EncryptListener then decrypts the result and opens it.
                                        GKEncyptUtils.encypt(target, encryptListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    try {
                                        dialog.dismiss();
                                        // Drops the saved table of contents for this id when its
                                        // download fails.
                                        removeSavedManlistContent(context, params.getPdfId());
                                        showDialog(context,R.string.pdf_download_failed);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                }
                            });
                } catch (DbException e1) {
                    e1.printStackTrace();
                    dialog.dismiss();
                    showDialog(context,R.string.pdf_download_failed);
                }
            }

        }
    }

    /**
     * ToPrevious slides the new screen in from the left, and ToNext slides it in from the right;
     * any other value finishes without a custom animation, and exceptions are printed and
     * swallowed.
     */
    private synchronized static void closeBaseActivity(PDFConfig.Direct direct, Activity activity) {
        try {
            if (direct == PDFConfig.Direct.ToPrevious) {
                activity.overridePendingTransition(com.ralrano.phone.dayu.R.anim.pdf_slide_left_in,
                        com.ralrano.phone.dayu.R.anim.pdf_slide_right_out);
            } else if (direct == PDFConfig.Direct.ToNext) {
                activity.overridePendingTransition(com.ralrano.phone.dayu.R.anim.pdf_slide_right_in,
                        com.ralrano.phone.dayu.R.anim.pdf_slide_left_out);
            }
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存json格式的目录
     */
    public static void saveManlistContent(Context context, String pdfId, String manlistContent) {
        SharedPreferences preference = context.getSharedPreferences(SP_MANLIST_NAME, Context.MODE_PRIVATE);
        // With package "a.b" and pdfId "42" the key is "a.b.42", which the get and remove methods
        // rebuild the same way.
        String key = AppConfig.getPackage() + "." + pdfId;
        preference.edit().putString(key, manlistContent).commit();
    }

    /**
     * 获取pdf的目录
     */
    public static String getManlistContent(Context context, String pdfId) {
        SharedPreferences preference = context.getSharedPreferences(SP_MANLIST_NAME, Context.MODE_PRIVATE);
        String key = AppConfig.getPackage() + "." + pdfId;
        // Returns null when nothing was saved for this id.
        return preference.getString(key, null);
    }

    /**
     * 移除缓存的目录
     */
    public static void removeSavedManlistContent(Context context, String pdfId) {
        SharedPreferences preference = context.getSharedPreferences(SP_MANLIST_NAME, Context.MODE_PRIVATE);
        String key = AppConfig.getPackage() + "." + pdfId;
        preference.edit().remove(key).commit();
    }

    /**
     * One-button alert whose confirm button only dismisses it.
     */
    public static void showDialog(Context context, int msgId) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(msgId);
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm,
                new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Same alert as the resource-id version, but with a literal message.
     */
    public static void showDialog(Context context, String message) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(message);
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm,
                new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Carries the openDocument arguments until the decrypted file is ready, then opens it.
     */
    static class DecryptListener implements GKEncyptUtils.GKEncryptListener {

        private Context context;
        private PDFParams params;
        private boolean closeBaseContext;
        private Activity shouldCloseActicity;
        private PDFConfig.Direct direct;
        private OpenedListener listener;

        public DecryptListener(Context context, PDFParams params, boolean closeBaseContext,
                               Activity shouldCloseActicity, PDFConfig.Direct direct, OpenedListener listener) {
            this.context = context;
            this.params = params;
            this.closeBaseContext = closeBaseContext;
            this.shouldCloseActicity = shouldCloseActicity;
            this.direct = direct;
            this.listener = listener;
        }

        @Override
        public void onCompleted(File clearFile) {
            // The clear file goes in as the intent's data URI and the params as the "pdf_params"
            // extra, so PDFParams must be Parcelable or Serializable for putExtra.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(clearFile));
            intent.setClass(context, MPSPDFPager.class);
            intent.putExtra("pdf_params", params);
            context.startActivity(intent);
            // The calling activity is finished only after the pager has been started, and only
            // when closing was requested and an activity was given.
            if (closeBaseContext && shouldCloseActicity != null) {
                PDFOpenHelper.closeBaseActivity(direct, shouldCloseActicity);
            }
            if (null != listener) {
                listener.opened();
            }
        }

        @Override
        public void onStart(File file) {
        }

        @Override
        public void onError(String error) {
        }
    }

    /**
     * Second stage after a download: once encryption finishes, it decrypts the cipher file through
     * a DecryptListener carrying the same arguments.
     */
    static class EncryptListener implements GKEncyptUtils.GKEncryptListener {

        private Context context;
        private PDFParams params;
        private boolean closeBaseContext;
        private Activity shouldCloseActicity;
        private PDFConfig.Direct direct;
        private OpenedListener listener;

        public EncryptListener(Context context, PDFParams params, boolean closeBaseContext,
                               Activity shouldCloseActicity, PDFConfig.Direct direct, OpenedListener listener) {
            this.context = context;
            this.params = params;
            this.closeBaseContext = closeBaseContext;
            this.shouldCloseActicity = shouldCloseActicity;
            this.direct = direct;
            this.listener = listener;
        }

        @Override
        public void onCompleted(File cipherFile) {
            DecryptListener decryptListener = new DecryptListener(context, params, closeBaseContext, shouldCloseActicity, direct, listener);
            GKEncyptUtils.decrypt(cipherFile, decryptListener);
        }

        @Override
        public void onStart(File file) {
        }

        @Override
        public void onError(String error) {
        }
    }
}
