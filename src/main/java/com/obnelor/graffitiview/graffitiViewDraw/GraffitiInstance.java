/*
 * Drives a shared classroom whiteboard. A background thread decodes the room voucher into the
 * user, the room and the attached files, then loads a page image through ImagePresenter; once the
 * bitmap arrives, uploadHandler rebuilds a GraffitiView over it. Incoming room messages go through
 * whiteBoardProcessData to WhiteBoardPresenter, which calls back the listener methods here to draw
 * strokes, text and shapes and to apply locks, page turns, music and H5 commands. Local actions
 * are encoded with KeyEncoder and passed to OnGraffitiHandleListener.onWhiteBoardData. Drawings
 * are cached per "fileId-page" key in mGraffitiPathPageMap and mGraffitiPaintData so they come
 * back after a page switch. H5 features work only after enableWebMode supplies the
 * DrawableWebView, and isWebViewShow picks the surface that undo, redo and clear act on.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.ColorType;
import com.obnelor.graffitiview.bean.FileInfo;
import com.obnelor.graffitiview.bean.GraffitiInfo;
import com.obnelor.graffitiview.bean.GraffitiOrdermsgBean;
import com.obnelor.graffitiview.bean.GraffitiPaintmsgBean;
import com.obnelor.graffitiview.bean.GraffitiPathPage;
import com.obnelor.graffitiview.bean.GraffitiShapeBean;
import com.obnelor.graffitiview.bean.LockBean;
import com.obnelor.graffitiview.bean.MusicOrderBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.bean.PositionXYBean;
import com.obnelor.graffitiview.bean.TextWhiteBoardBean;
import com.obnelor.graffitiview.bean.UpLoadPhotoResult;
import com.obnelor.graffitiview.bean.WebTurnCommandBean;
import com.obnelor.graffitiview.bean.WhiteBoardBean;
import com.obnelor.graffitiview.bean.WhiteBoardBody;
import com.obnelor.graffitiview.command.GraffitiCommand;
import com.obnelor.graffitiview.command.MusicCommand;
import com.obnelor.graffitiview.command.OpenFileCommand;
import com.obnelor.graffitiview.command.PageTurnCommand;
import com.obnelor.graffitiview.command.UnLockCommand;
import com.obnelor.graffitiview.download.DownloadPresenter;
import com.obnelor.graffitiview.graffitiHandleInterface.OnAttachTextBookListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnCheckFileHashListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetRemarksListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetTextBookStateListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGraffitiHandleListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnUpLoadTextBookListener;
import com.obnelor.graffitiview.image.ImagePresenter;
import com.obnelor.graffitiview.image.ImagePresenterImpl;
import com.obnelor.graffitiview.image.WhiteBoardMessageListener;
import com.obnelor.graffitiview.interfaces.OnWBModeChangedListener;
import com.obnelor.graffitiview.e.WhiteBoardPresenter;
import com.obnelor.graffitiview.e.WhiteBoardView;
import com.obnelor.graffitiview.upload.ImageUploader;
import com.obnelor.graffitiview.upload.ImageWriter;
import com.obnelor.graffitiview.upload.TextBookApi;
import com.obnelor.graffitiview.util.ColorConverter;
import com.obnelor.graffitiview.util.CrashHandler;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.SharedPrefs;
import com.obnelor.graffitiview.util.ThreadManager;
import com.obnelor.graffitiview.roomcommand.KeyEncoder;
import com.obnelor.graffitiview.roomcommand.RoomCommandParser;
import com.obnelor.graffitiview.view.DrawableWebView;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor passes `this` to the image, message and download presenters, so their results
 * come back through the WhiteBoardMessageListener and WhiteBoardView methods of this class rather
 * than through return values.
 */
public class GraffitiInstance implements WhiteBoardMessageListener, WhiteBoardView {

    private static final Class<GraffitiInstance> TAG = GraffitiInstance.class;
    ViewGroup mGraffitiLayout;
    /**
     * Set by turnPage. When true, this client broadcasts its page turns and H5 opens as the host
     * would, and its page drawings are cached even when it is not on the teacher's page.
     */
    boolean mAnchor;
    /**
     * Kept as a string but passed to Integer.parseInt in many places, so it must hold digits. "1"
     * is the fallback for the blank board when no document is attached.
     */
    String mFileID;
    private int mRoomID;
    int mHostID;
    int mUserType;
    /**
     * Static, so every instance shares the last parsed value. It is set from the voucher in
     * parsingRoomInfo and compared with mHostID to decide whether this user sends commands and
     * keeps page drawings.
     */
    public static int mUserID;
    public static String mUserName = "";

    private String mRoomName;
    /**
     * Room type from the voucher's RoomInfo. A value of 1 lets every user's drawings be cached
     * when the page changes, whatever page the teacher is on.
     */
    int mRoomType;
    private String mVoucher;
    OnGraffitiHandleListener mOnGraffitiHandleListener;
    OnWBModeChangedListener mOnWBModeChangedListener;
    Context mContext;

    /**
     * H5 action index within the current page. It is restored from mH5CatlogLists in
     * switchAndShareWeb and reset to 0 when a remote drawing moves this client to another page.
     */
    int mCurrentaction;

    GraffitiView mGraffitiView;
    ImagePresenter mLoadImagePresenter;
    private WhiteBoardPresenter mMsgOrderPresenter;
    private DownloadPresenter mDownLoadMusicPresenter;

    private final int GET_TEACHING_MATERIAL_SUC = 100;
    private final int GET_TEACHING_MATERIAL_FAL = 101;

    // image view
    WhiteBoardBean mWhiteBoardBean;
    /**
     * Latest page image. downLoadImageSuc sets it only when the image's page equals mCurrentPage,
     * and initCreatView hands it to the next GraffitiView.
     */
    private Bitmap mGraffitiBitmap;

    /**
     * Becomes true in GraffitiView's ready callback. setDrawColor, setChooseShapeType and the
     * touch listener wait for it before they touch the view.
     */
    boolean isReady = false;
    String mFileDir;
    /**
     * Only mTeacherCurrentPage gets the initializer 1. mCurrentPage and mPageNums start at 0 until
     * parsingRoomInfo or a page command sets them.
     */
    int mCurrentPage, mPageNums, mTeacherCurrentPage = 1;

    private MediaPlayer mMediaPlayer;
    /**
     * The player started most recently. mRunnable polls this one field for progress, so only the
     * last started track is reported.
     */
    MediaPlayer mediaPlayer;
    private String mRourseUrl, mMusicFileId;
    /**
     * File ids of voucher files whose names contain .mp3, .wav or .wma. doPageturn checks it to
     * treat a turn to such a file as a music switch instead of a page load.
     */
    private List<String> mp3list;
    /**
     * Every file from the voucher, documents and audio as well as HTML entries. doPageturn
     * searches it to resolve a file id to its folder.
     */
    private List<FileInfo> FileInfo_list;
    private List<FileInfo> bookList;
    private GraffitiParams mGraffitiParams;

    // -- 图片移动和缩放 ----
    boolean mIsMovingPic = true; // 是否可以移动 图片
    boolean mIsScaling = false;
    /**
     * Current zoom factor, read from the view when a zoom starts, then changed in steps of 0.05 by
     * the worker loop in scalePic.
     */
    float mScale = 1.0f;
    float mOldDist;
    float mNewDist;
    float mCenterXOnGraffiti, mCenterYOnGraffiti;
    float mToucheCentreXOnGraffiti, mToucheCentreYOnGraffiti;
    float mTouchLastX, mTouchLastY;
    float mTouchCentreX, mTouchCentreY;
    float mOldScale;
    /**
     * Read from ViewConfiguration each time a view is built.
     */
    int mTouchSlop;
    /**
     * Milliseconds between zoom steps. At 0.05 per step, going from 1.0 to the 3.5 cap takes 50
     * steps, which is about two seconds of holding.
     */
    private final int TIME_SPAN = 40;
    private final float mMaxScale = 3.5f;
    private final float mMinScale = 0.25f;
    /**
     * Built once in updateScale and reused, so repeated posts to the UI thread share a single
     * Runnable.
     */
    private Runnable mUpdateScale;
    // 1 放大，0 缩小
    private int zoom = 1;
    // ----------------------

    boolean differentPageText = false;
    /**
     * Set when a remote stroke arrives while there is no view, or while it targets another page.
     * initCreatView's ready callback replays whiteBoardBeanPaint and then clears this flag;
     * differentPageText does the same for text.
     */
    boolean differentPage = false;

    // 是否是主动 翻页
    boolean isTurnPage = false;

    // H5 $ 云盘文档混合的支持逻辑开始~

    // 控制白板是H5白板（true）
    boolean isWebViewShow;

    // Web是否加载完毕
    boolean isWebLoaded;

    // H5作品批注模式是否开启
    boolean isWebModeEnable;

    // H5作品是否重新加载过，用来更新线条重新绘制
    boolean isWebReload;

    // 当前H5作品是否为zip包
    boolean isZipTextBook;

    // 与作品交互的对象
    DrawableWebView mWebView;

    // 当前的高度
    int mWebViewHeight;

    // 当前的宽度
    int mWebViewWidth;

    // H5作品信息列表
    List<CatalogBean> mH5CatlogLists;

    // H5 $ 云盘文档混合的支持逻辑结束~

    int mTouchMode;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * instance must be created on a Looper thread, normally the UI thread. It rebuilds the view
     * after a page image arrives, handles messages 10010 to 10012 about the ImageUploader that
     * uploadPhoto creates with it, and also runs the music progress poller mRunnable.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 教材图片下载完成后重新创建绘图表面
            if (msg.what == GET_TEACHING_MATERIAL_SUC) {
                // 保存上一页的涂鸦
                if (mGraffitiView != null) {
                    // Saves the outgoing page first, because the view is dropped below and a new
                    // one replaces it.
                    GraffitiPathPage page = mGraffitiView.getGraffitiPathPage();
                    // Builds the cache key from the old view's own file id and page. For example,
                    // file 12 on page 3 gives "12-3". doRemoveAll, doSendCurrentFilePage and
                    // initCreatView use the same format.
                    String key = page.getFileid() + "-" + page.getCurrentPage();
                    // Walks backwards so that removing an entry never shifts an index the loop has
                    // not visited yet.
                    for (int i = mGraffitiPaintData.size() - 1; i >= 0; i--) {
                        if (mGraffitiPaintData.get(i).getFileId().equals(key)) {
                            mGraffitiPaintData.remove(i);
                        }
                    }
                    mGraffitiPathPageMap.remove(key);
                    // Nothing is cached when no drawings are shown, so a page whose drawings were
                    // all undone loses its cache entry.
                    if (mGraffitiView.mPathStackBackup.size() > 0) {
                        // Entries past mPathStackBackup.size() are the ones redo would replay (see
                        // reverseRevocationGraffiti). They are cut from the end before saving. For
                        // example, 7 orders with 5 shown removes 2, so only the visible history is
                        // stored.
                        int index = mGraffitiView.mGraffitiOrderData.size() - mGraffitiView.mPathStackBackup.size();
                        for (int j = 0; j < index; j++) {
                            mGraffitiView.mGraffitiOrderData.remove(mGraffitiView.mGraffitiOrderData.size() - 1);
                        }
                        // Drawings are kept only if this is the teacher's current page, the room
                        // type is 1, this client is the anchor, or the user is the host. Otherwise
                        // the page's cache stays removed.
                        if (mTeacherCurrentPage == mCurrentPage || mRoomType == 1 || mAnchor || mUserID == mHostID) {
                            mGraffitiPaintData.add(new GraffitiPaintmsgBean(key, new Gson().toJson(mGraffitiView.mGraffitiOrderData)));
                            mGraffitiPathPageMap.put(key, page);
                        }
                    }
                    // With the reference gone, doPaintLine and doPaintText store incoming drawings
                    // until the new view reports ready.
                    mGraffitiView = null;
                }
                // isTurnPage is set only by previousPage and nextPage, so only local turns write
                // the new page into the shared board bean, and only after the image has arrived.
                if (isTurnPage && mWhiteBoardBean != null) {
                    mWhiteBoardBean.setCurrentpage(mCurrentPage);
                    isTurnPage = false;
                }
                // File id "0" and a null id are not reported. Any other id must be numeric, or
                // parseInt throws inside the handler.
                if (mFileID != null && !mFileID.equals("0")) {
                    mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(mFileID), mCurrentPage, mPageNums);
                }
                // Clears the old view from the layout before initCreatView adds a new one, so only
                // one view is ever attached.
                mGraffitiLayout.removeAllViews();
                initCreatView();
            } else if (msg.what == 10010) {
                // 上传的图片作为新文件打开并共享
                UpLoadPhotoResult result = new Gson().fromJson((String) msg.obj, UpLoadPhotoResult.class);
                // A successful upload is opened as a new one-page document and broadcast to the
                // room.
                if (result.isResult()) {
                    openTeachResourcesImage(result.getFileID(), result.getFileName(), result.getFileDir());
                }
            } else if (msg.what == 10011) {
                // These messages follow the same convention as the rest of the class: false is
                // passed when a load starts and true when it ends. A failed upload also ends the
                // loading state and shows a toast.
                mOnGraffitiHandleListener.onLoadingStatus(false);
            } else if (msg.what == 10012) {
                mOnGraffitiHandleListener.onLoadingStatus(true);
                Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Maps a "fileId-page" key to the path data that GraffitiView needs to restore that page. It
     * is filled when a page is left and read in initCreatView's ready callback.
     */
    Map<String, GraffitiPathPage> mGraffitiPathPageMap = new HashMap<>();

    /**
     * Holds the serialized order history for each page key and is kept in step with
     * mGraffitiPathPageMap. restoreDrawPath receives both.
     */
    public List<GraffitiPaintmsgBean> mGraffitiPaintData = new ArrayList<>();

    boolean isActionMove;

    /**
     * The Handler field is initialised first, so this must run on a Looper thread. The presenters
     * exist before getDocServer starts the background parse, because that parse calls
     * mLoadImagePresenter.loadImage when it finishes.
     */
    public GraffitiInstance(Context context, ViewGroup viewGroup, String voucher, String lastRoomId, OnGraffitiHandleListener listener) {
        mGraffitiLayout = viewGroup;
        this.mContext = context;
        this.mOnGraffitiHandleListener = listener;
        this.mVoucher = voucher;
        // Static field, so the last constructed instance sets the room id that getRemarks later
        // uses for its verification key.
        ServerUrls.lastRoomId = lastRoomId;
        ServerUrls.useHostSettings(context);
        Logger.debug = false;
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Installs the crash handler with this context, then logs the device info it collects.
        crashHandler.install(mContext);
        Logger.verboseTagged("CrashHandlerUtil", crashHandler.buildDeviceInfo());
        mLoadImagePresenter = new ImagePresenterImpl(context, this);
        mMsgOrderPresenter = new WhiteBoardPresenter(context, this);
        mDownLoadMusicPresenter = new DownloadPresenter(context, this);
        mGraffitiParams = GraffitiParams.getInstance();
        getDocServer(voucher);
        initMediaPlayer();
        // Seeds preference entries for file id "1" with the same folder and the 10-page count that
        // parsingRoomInfo falls back to when no document is attached.
        SharedPrefs.put(mContext, "1", "IdHYwoLGnCVXctW");
        SharedPrefs.put(mContext, "1" + "pagenum", 10);
    }

    @Override
    public void downLoadImageSuc(Bitmap bitmap, int page) {
        if (mCurrentPage == page) {
            mGraffitiBitmap = bitmap;
            uploadHandler.sendEmptyMessage(GET_TEACHING_MATERIAL_SUC);
            mOnGraffitiHandleListener.onLoadingStatus(true);
            Logger.info("图片下载完了");
        }
    }

    @Override
    public void downLoadImageFal() {
    }

    @Override
    public void openWeb(final OpenWebCommandBean.MessageBean message) {
        if (!isWebModeEnable) {
            Toast.makeText(mContext, "未开启Web模式", Toast.LENGTH_SHORT).show();
            return;
        }
        mOnWBModeChangedListener.onWhiteBoardModeChange("H5");
        isWebViewShow = true;
        isWebLoaded = false;
        isWebReload = false;
        OpenWebCommandBean.MessageBean.WhiteboardBean whiteboard = message.getWhiteboard();
        String url = ServerUrls.getBackupHost() + whiteboard.getFiledir() + "/" + "1" + ".html";
        Logger.errorTagged("weburl", url);
        mWebView.loadUrl(url);

        // Zip detection is a substring test on the file name, the same test used in
        // sendCurrentWeb, switchAndShareWeb and openAndShareWeb.
        if (message.getWhiteboard().getFilename().contains(".zip")) {
            mFileID = String.valueOf(message.getWhiteboard().getFileid());
            mCurrentPage = message.getWhiteboard().getCurrentpage();
            mTeacherCurrentPage = mCurrentPage;
            mFileDir = message.getWhiteboard().getFiledir();
            isZipTextBook = true;
            showZipHtml();
        } else {
            isZipTextBook = false;
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedIcon(WebView view, Bitmap icon) {
                    super.onReceivedIcon(view, icon);
                    mOnGraffitiHandleListener.onLoadingStatus(true);
                    if (!isWebLoaded) {
                        mOnGraffitiHandleListener.onScaleSize(icon.getWidth(), icon.getHeight());
                        // 作品页面的大小即批注的坐标范围
                        mWebView.initData(Integer.parseInt(mFileID), mCurrentPage, icon.getWidth(), icon.getHeight());
                    }
                    if (!isWebReload && !isWebLoaded) {
                        mWebView.reload();
                        isWebReload = true;
                    }
                    isWebLoaded = true;
                }
            });
        }
    }

    /**
     * Installs the same icon-driven first-load handling as openWeb's non-zip branch. Callers reset
     * isWebLoaded and isWebReload to false beforehand so that initData and the single reload run
     * again for the new page.
     */
    private void showZipHtml() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, android.graphics.Bitmap icon) {
                super.onReceivedIcon(view, icon);
                mOnGraffitiHandleListener.onLoadingStatus(true);
                if (!isWebLoaded) {
                    mOnGraffitiHandleListener.onScaleSize(icon.getWidth(), icon.getHeight());
                    // 作品页面的大小即批注的坐标范围
                    mWebView.initData(Integer.parseInt(mFileID), mCurrentPage, icon.getWidth(), icon.getHeight());
                }
                if (!isWebReload && !isWebLoaded) {
                    mWebView.reload();
                    isWebReload = true;
                    Logger.errorTagged("setWebView", "重新加载~");
                }
                isWebLoaded = true;
            }
        });
    }

    @Override
    public void doPaintTextChange(int objectId, String text) {
        Logger.info("修改文字为 " + text);
        if (mGraffitiView != null) {
            mGraffitiView.undoTextChangeServer(objectId, text);
        }
    }

    @Override
    public void doPointer(PositionXYBean positionXYBean) {
        Logger.info("绘制指示器" + positionXYBean.toString());
        if (mGraffitiView != null) {
            if ("show".equals(positionXYBean.getStatus())) {
                mGraffitiView.setLocation(50, 50);
            } else if ("moving".equals(positionXYBean.getStatus())) {
                mGraffitiView.setLocation(positionXYBean.getPositionx(), positionXYBean.getPositiony());
            } else if ("hide".equals(positionXYBean.getStatus())) {
                mGraffitiView.setLocation(-50, -50);
            }
        }
    }

    @Override
    public void doRemoveAll() {
        Logger.errorTagged("removeall", "" + isWebViewShow);
        if (isWebViewShow) {
            mWebView.clearGraffiti(Integer.parseInt(mFileID), mCurrentPage);
        } else {
            if (mGraffitiView != null) {
                Logger.errorTagged("removeall", mFileID);
                mGraffitiView.clearService();
                String key = mFileID + "-" + mCurrentPage;
                mGraffitiPathPageMap.remove(key);
                for (int i = mGraffitiPaintData.size() - 1; i >= 0; i--) {
                    if (key.equals(mGraffitiPaintData.get(i).getFileId())) {
                        mGraffitiPaintData.remove(i);
                    }
                }
            }
        }
    }

    @Override
    public void removeGraffiti(int fileID, int currentPage, int objId) {
        if (isWebViewShow) {
            mWebView.revokeGraffiti(objId);
        }
    }

    @Override
    public void addGraffiti(final AddGraffitiBean.MessageBean message) {
        if (!isWebModeEnable) {
            Toast.makeText(mContext, "未开启Web模式", Toast.LENGTH_SHORT).show();
            return;
        }
        AddGraffitiBean.MessageBean.WhiteboardBean whiteboard = message.getWhiteboard();
        int newpage = whiteboard.getCurrentpage();
        if (newpage != mCurrentPage && mUserType != 1) {
            mCurrentaction = 0;
            mCurrentPage = newpage;
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.changePage(Integer.parseInt(mFileID), mCurrentPage);
                }
            });

        }
        // A "pen" object carries a coordinate list. Any other objtype is treated as a shape
        // described by its rect, colour and optional text.
        if (whiteboard.getObjtype().equals("pen")) {
            GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean = new GraffitiInfo.GraffitiPageBean.GraffitiDataBean();
            graffitiDataBean.setCoordinates(whiteboard.getObjdata());
            graffitiDataBean.setGraffitiId(message.getWhiteboard().getObjid());
            graffitiDataBean.setGraffitiColor(message.getWhiteboard().getColour());
            mWebView.drawGraffiti(graffitiDataBean);
        } else {
            GraffitiShapeBean graffitiShape = new GraffitiShapeBean();
            AddGraffitiBean.MessageBean.WhiteboardBean.RectBean rect = whiteboard.getRect();
            graffitiShape.setShape(whiteboard.getObjtype());
            graffitiShape.setColor(whiteboard.getColour());
            graffitiShape.setText(whiteboard.getString());
            graffitiShape.setLeft(rect.getLeft());
            graffitiShape.setTop(rect.getTop());
            graffitiShape.setRight(rect.getRight());
            graffitiShape.setBottom(rect.getBottom());
            mWebView.drawGraffitiShape(whiteboard.getFileid(), graffitiShape);
        }
    }

    // 按住时持续缩放，松开时停止
    private class ScaleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    scalePic(v);
                    v.setSelected(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mIsScaling = false;
                    v.setSelected(false);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * True sets the amplifier scale to the configured stroke width. False passes -1.0f.
     */
    private void isAmplifierScale(boolean b) {
        if (b) {
            mGraffitiView.setAmplifierScale(mGraffitiParams.strokeWidth);
        } else {
            mGraffitiView.setAmplifierScale(-1.0f);
        }
    }

    /**
     * 在子线程中解析凭证中的课室信息
     *
     * @param voucher 课室凭证
     */
    private void getDocServer(final String voucher) {
        // Runs on a plain new thread, so parsingRoomInfo and the first loadImage call start off
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                parsingRoomInfo(voucher);
            }
        }).start();
    }

    /**
     * Reads the decoded voucher JSON. UserID, UserName and UserType are required, because getInt
     * and getString throw otherwise, and the catch then ends the parse silently. RoomInfo is
     * optional. The method then splits FileInfo into documents and audio, picks the first document
     * or the 10-page blank board, builds mH5CatlogLists from HtmlFileInfo and loads page 1.
     */
    final void parsingRoomInfo(String voucher) {
        try {
            String roomInfo = RoomCommandParser.parseCommand(voucher);
            Logger.errorTagged("wbvoucher", roomInfo);
            JSONObject object = new JSONObject(roomInfo);
            mUserID = object.getInt("UserID");
            mUserName = object.getString("UserName");
            mUserType = object.getInt("UserType");
            // Without RoomInfo, mHostID stays 0, so isTeacher() is false for everyone.
            if (object.has("RoomInfo")) {
                JSONObject room = object.getJSONObject("RoomInfo");
                mHostID = room.getInt("HostID");
                mRoomType = room.getInt("RoomType");
                mRoomID = room.getInt("RoomID");
                mRoomName = room.getString("RoomName");
            }
            if (mWhiteBoardBean == null) {
                mWhiteBoardBean = new WhiteBoardBean();
            }
            // Both lists are replaced on each parse, so files from an earlier voucher are dropped.
            FileInfo_list = new ArrayList<>();
            bookList = new ArrayList<>();
            if (object.has("FileInfo")) {
                JSONArray jsonArray = object.getJSONArray("FileInfo");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each entry is parsed on its own with Gson, and its folder is stored in
                    // preferences under "filedir" plus the file id, the same key that
                    // openTeachResourcesImage writes.
                    FileInfo fileInfo = new Gson().fromJson(jsonObject.toString(), FileInfo.class);
                    FileInfo_list.add(fileInfo);
                    SharedPrefs.put(mContext, "filedir" + FileInfo_list.get(i).getFileID(),
                            FileInfo_list.get(i).getFileDir());
                    Logger.infoFor(TAG, "存FileInfo信息: " + FileInfo_list.get(i).getFileID() + "---"
                            + FileInfo_list.get(i).getFileDir());
                }
                mp3list = new ArrayList<>();
                for (int i = 0; i < FileInfo_list.size(); i++) {
                    // The check is a substring test on the name, so "song.mp3" and "a.wav.txt"
                    // both count as audio. Every other file is a document.
                    if (!FileInfo_list.get(i).getFileName().contains(".mp3")
                            && !FileInfo_list.get(i).getFileName().contains(".wav")
                            && !FileInfo_list.get(i).getFileName().contains(".wma")) {
                        bookList.add(FileInfo_list.get(i));
                        mOnGraffitiHandleListener.onLoadingStatus(true);
                    } else {
                        // The audio URL always points to 1.mp3 in the file's folder, whatever the
                        // file's own name is. The local copy, however, is saved under the file's
                        // name.
                        String musicUrl = ServerUrls.getMusicBaseUrl() + FileInfo_list.get(i).getFileDir() + "/1.mp3";
                        // The display name is stored under "music" plus the file id, so doMusic
                        // can rebuild the local path from the id alone.
                        mp3list.add(FileInfo_list.get(i).getFileID());
                        SharedPrefs.put(mContext, "music" + FileInfo_list.get(i).getFileID(),
                                FileInfo_list.get(i).getFileName());
                        // Local audio lives in the download folder of external storage. doPageturn
                        // and doMusic build the same path.
                        String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
                        String filePath = downloadDir + FileInfo_list.get(i).getFileName();
                        File file = new File(filePath);
                        Logger.info("filepath " + file.toString());
                        // A name that resolves outside the download folder, for example one
                        // containing "../", is only logged. It is neither downloaded nor reported.
                        if (!isInsideFolder(new File(downloadDir), file)) {
                            Logger.error("filepath不在下载目录内 " + file.toString());
                        } else if (!file.exists()) {
                            Logger.error("filepath不存在 要下载");
                            mDownLoadMusicPresenter.startDownload(mContext, musicUrl, FileInfo_list.get(i).getFileName());
                        } else {
                            Logger.error("filepath存在 无需下载");
                            mOnGraffitiHandleListener.onLoadingStatus(true);
                        }
                    }
                }
                Logger.infoFor(TAG, "mp3 数目" + mp3list.size());
                Logger.info("mp3 数目" + mp3list.size());
                if (bookList != null && bookList.size() != 0) {
                    // Only the first document is opened. PageNums is a string, so a non-numeric
                    // value throws here and stops the rest of the parse, including the H5 list and
                    // the first image load.
                    mPageNums = Integer.parseInt(bookList.get(0).getPageNums());
                    mFileDir = bookList.get(0).getFileDir();
                    mFileID = bookList.get(0).getFileID();
                    mWhiteBoardBean.setFilename(bookList.get(0).getFileName());
                } else {
                    // Fallback blank board with a fixed folder, file id "1" and 10 pages.
                    // doPaintGraffiti and doPaintTextGraffiti use the same folder for file 1.
                    mFileDir = "IdHYwoLGnCVXctW";
                    mFileID = "1";
                    mPageNums = 10;
                    mWhiteBoardBean.setFilename("WhiteBoard");
                }
                mWhiteBoardBean.setFiledir(mFileDir);
                mWhiteBoardBean.setCurrentpage(1);
                mWhiteBoardBean.setPagenum(mPageNums);
                mWhiteBoardBean.setFileid(mFileID);
                // Page 1 of the chosen folder, built as the base port URL plus folder plus
                // "/1.jpg".
                mRourseUrl = ServerUrls.getBasePortUrl() + mFileDir + "/1.jpg";
            } else {
                mRourseUrl = ServerUrls.defaultImageUrl;
                mPageNums = 10;
                mFileDir = "IdHYwoLGnCVXctW";
                mFileID = "1";
                mWhiteBoardBean.setFiledir(mFileDir);
                mWhiteBoardBean.setCurrentpage(1);
                mWhiteBoardBean.setPagenum(mPageNums);
                mWhiteBoardBean.setFileid(mFileID);
                mWhiteBoardBean.setFilename("WhiteBoard");
                mRourseUrl = ServerUrls.getBasePortUrl() + mFileDir + "/1.jpg";
            }
            Logger.info("第一个教材地址fileDir: " + mRourseUrl);
            mCurrentPage = 1;
            Logger.errorTagged("imgurl", mRourseUrl);
            List<FileInfo> htmlFiles = new ArrayList<>();
            mH5CatlogLists = new ArrayList<>();
            // HTML files are added to FileInfo_list too, so doPageturn finds their folders. Each
            // also gets a catalog entry that starts at page 1 with action 0.
            if (object.has("HtmlFileInfo")) {
                JSONArray jsonArray = object.getJSONArray("HtmlFileInfo");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FileInfo fileInfo = new Gson().fromJson(jsonObject.toString(), FileInfo.class);
                    htmlFiles.add(fileInfo);
                    FileInfo_list.add(fileInfo);
                    CatalogBean catalogBean = new CatalogBean();
                    catalogBean.setCurrentaction(0);
                    catalogBean.setFileId(Integer.parseInt(fileInfo.getFileID()));
                    catalogBean.setFileDir(fileInfo.getFileDir());
                    catalogBean.setFileName(fileInfo.getFileName());
                    catalogBean.setPageNums(fileInfo.getPageNums());
                    catalogBean.setCurrentpage(1);
                    mH5CatlogLists.add(catalogBean);
                }
            }
            // When HTML files exist, the load moves to the UI thread through the Activity, and the
            // cast then requires mContext to be an Activity. Otherwise loadImage is called from
            // this background thread.
            if (htmlFiles.size() > 0) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadImagePresenter.loadImage(mRourseUrl, mCurrentPage);
                    }
                });
            } else {
                mLoadImagePresenter.loadImage(mRourseUrl, mCurrentPage);
            }
        } catch (Exception e) {
            // A failure is only printed. Fields already assigned keep their values, and no image
            // is loaded.
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and appends a trailing
     * separator so that a sibling folder does not match. For example, /sdcard/download/a.mp3
     * passes and /sdcard/download2/a.mp3 fails. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a fresh view over mGraffitiBitmap and adds it full size to the layout. The handler
     * empties the layout just before calling this. Drawing defaults, cached paths and deferred
     * remote drawings are applied only in the ready callback.
     */
    final void initCreatView() {
        mGraffitiView = new GraffitiView(mContext, mGraffitiBitmap, mGraffitiParams.enabled, new GraffitiView.IsReady() {
            @Override
            public void ready() {
                // initializeSet runs on every rebuild, so the view returns to the default pen,
                // shape, width and colour after each page change.
                isReady = true;
                initializeSet();
                mWhiteBoardBean.setFiledir(mFileDir);
                mWhiteBoardBean.setFileid(mFileID);
                mGraffitiView.setWhiteBoardBeanInfo(mWhiteBoardBean);
                // 恢复本页保存的涂鸦
                String key = mFileID + "-" + mCurrentPage;
                if (mGraffitiPathPageMap.containsKey(key)) {
                    String paintMsg = "";
                    // If several entries share the key, the message of the last one wins.
                    for (GraffitiPaintmsgBean bean : mGraffitiPaintData) {
                        if (bean.getFileId().equals(key)) {
                            paintMsg = bean.getPaintMsg();
                        }
                    }
                    mGraffitiView.restoreDrawPath(mGraffitiPathPageMap.get(key).getmPathMap(), paintMsg);
                }
                // 绘制别的页面时收到的涂鸦
                if (differentPage) {
                    differentPage = false;
                    mGraffitiView.storeGraffitiLineData(whiteBoardBeanPaint);
                    doPaintGraffiti(whiteBoardBeanPaint);
                }
                if (differentPageText) {
                    differentPageText = false;
                    mGraffitiView.storeGraffitiTextData(whiteBoardBeanTextPaint);
                    doPaintTextGraffiti(whiteBoardBeanTextPaint);
                }
            }

            @Override
            public void onDataReady(String data) {
                // Every local drawing change is encoded and handed to the listener, which sends it
                // to the room.
                mOnGraffitiHandleListener.onWhiteBoardData(KeyEncoder.encode(data));
            }

            @Override
            public void upCanUndo(boolean canUndo) {
                mOnGraffitiHandleListener.onCanUndoStackChanged(canUndo);
            }

            @Override
            public void upCanRedo(boolean canRedo) {
                mOnGraffitiHandleListener.onCanRedoStackChanged(canRedo);
            }

        });
        mGraffitiView.setPaintSize(mGraffitiParams.textSize);
        mGraffitiView.setIsDrawableOutside(mGraffitiParams.autoSave);
        mGraffitiLayout.addView(mGraffitiView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Gives the view the teacher's page so it can compare it with the page it shows.
        mGraffitiView.mTeacherCurrentPage = mTeacherCurrentPage;
        mOnGraffitiHandleListener.onLoadingStatus(true);
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        initDrawViewListener();
    }

    /**
     * Observes touches without consuming them; it returns false, so GraffitiView still receives
     * every event. Any move or lift sets mIsMovingPic to false, which makes the web controller in
     * enableWebMode report MOVE. Each lift after ready also pushes mWhiteBoardBean into the view.
     */
    private void initDrawViewListener() {
        mGraffitiView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.errorTagged("mode", "down");
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.errorTagged("mode", "up");
                        if (isReady) {
                            mGraffitiView.setWhiteBoardBeanInfo(mWhiteBoardBean);
                        }
                        mIsMovingPic = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.errorTagged("mode", "move");
                        mIsMovingPic = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void doRemoveobject(String msg) {
        try {
            JSONObject order = new JSONObject(msg);
            try {
                int objId = (Integer) order.getJSONArray("objid").get(0);
                if (mGraffitiView != null) {
                    mGraffitiView.undoServer(String.valueOf(objId));
                }
            } catch (ClassCastException e) {
                long objId = (Long) order.getJSONArray("objid").get(0);
                if (mGraffitiView != null) {
                    mGraffitiView.undoServer(String.valueOf(objId));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doPaintText(TextWhiteBoardBean.MessageBean messageBean) {
        if (mGraffitiView == null) {
            whiteBoardBeanTextPaint = messageBean;
            differentPageText = true;
            return;
        }
        mGraffitiView.storeGraffitiTextData(messageBean);
        doPaintTextGraffiti(messageBean);
    }

    @Override
    public void doPaintLine(WhiteBoardBean bean) {
        if (mGraffitiView == null) {
            whiteBoardBeanPaint = bean;
            differentPage = true;
            return;
        }
        mGraffitiView.storeGraffitiLineData(bean);
        doPaintGraffiti(bean);
    }

    @Override
    public void doPaintShape(WhiteBoardBean bean) {
        doPaintLine(bean);
    }

    WhiteBoardBean whiteBoardBeanPaint;
    TextWhiteBoardBean.MessageBean whiteBoardBeanTextPaint;


    /**
     * If the stroke belongs to another page, users of type 1 ignore it. Others switch to that
     * page, keep the stroke in whiteBoardBeanPaint and load the page image, and the ready callback
     * draws it later. On the current page, the method fills in a missing bounding rect and then
     * draws by kind.
     */
    final void doPaintGraffiti(WhiteBoardBean bean) {
        if (bean.getCurrentpage() != mCurrentPage) {
            if (mUserType == 1)
                return;
            differentPage = true;
            String url;
            // File "1" is the blank board and always uses its fixed folder. Other files use the
            // bean's folder, so file 7 in folder D on page 4 becomes the base URL plus "D/4.jpg".
            if ("1".equals(bean.getFileid())) {
                url = ServerUrls.getBasePortUrl() + "IdHYwoLGnCVXctW/" + bean.getCurrentpage() + ".jpg";
            } else {
                url = ServerUrls.getBasePortUrl()
                        + bean.getFiledir() + "/"
                        + bean.getCurrentpage() + ".jpg";
            }
            // The page is changed before the load so that downLoadImageSuc accepts the image for
            // it.
            mCurrentPage = bean.getCurrentpage();
            if (whiteBoardBeanPaint != null)
                whiteBoardBeanPaint = null;
            whiteBoardBeanPaint = bean;
            Logger.errorTagged("url", url);
            mLoadImagePresenter.loadImage(url, mCurrentPage);
        } else {
            final int objID = bean.getObjid();
            // Takes the min and max over all points as the bounding rect, cast to int. For
            // example, points (10,20), (5,30) and (12,8) give left 5, top 8, right 12 and bottom
            // 30. At least one point is required.
            if (bean.getRect() == null) {
                WhiteBoardBean.RectBean rectBean = new WhiteBoardBean.RectBean();
                int top = (int) bean.getObjdata().get(0).getY();
                int left = (int) bean.getObjdata().get(0).getX();
                int bottom = (int) bean.getObjdata().get(0).getY();
                int right = (int) bean.getObjdata().get(0).getX();
                for (WhiteBoardBean.ObjdataBean objdata : bean.getObjdata()) {

                    if (objdata.getY() < top) {
                        top = (int) objdata.getY();
                    }
                    if (objdata.getX() < left) {
                        left = (int) objdata.getX();
                    }
                    if (objdata.getY() > bottom) {
                        bottom = (int) objdata.getY();
                    }
                    if (objdata.getX() > right) {
                        right = (int) objdata.getX();
                    }
                }
                rectBean.setTop(top);
                rectBean.setLeft(left);
                rectBean.setBottom(bottom);
                rectBean.setRight(right);
                bean.setRect(rectBean);
            }
            // Only the "addobject" subcommand is drawn. Pens are matched by objtype, the other
            // kinds by shapetype, and anything else is ignored.
            if (bean.getSubcommand().equals("addobject")
                    && bean.getObjtype().equals("pen")) {
                float initX = bean.getObjdata().get(0).getX(); // 起点x
                float initY = bean.getObjdata().get(0).getY(); // 起点y
                // The sent colour is converted to a hex string before Color.parseColor, which
                // throws on a format it cannot read.
                int color = Color.parseColor(ColorConverter.toHexColor(bean.getColour()));
                Logger.infoTagged("画笔颜色", "color = " + color);
                // The sent width is drawn half a unit wider, so a width of 2 draws at 2.5.
                final float linewidth = bean.getLinewidth() + 0.5f;
                mGraffitiView.setPaintSizePost(linewidth);
                final int size = bean.getObjdata().size();
                // Each point becomes a segment from the previous point, passed along with the
                // point count and the index j. The first segment starts and ends at point 0, so a
                // one-point stroke is drawn as a single zero-length segment.
                for (int j = 0; j < size; j++) {
                    float x = bean.getObjdata().get(j).getX(); // 终点x
                    float y = bean.getObjdata().get(j).getY(); // 终点y
                    mGraffitiView.setDrawPaint(initX, initY, x, y, size, j, color, linewidth, objID);
                    initX = x;
                    initY = y;
                }
            } else if (bean.getSubcommand().equals("addobject")
                    && bean.getShapetype().equals("emptyrect")) {
                // Rectangles, ellipses and lines all go through one view call, which differs only
                // by the type name, and each is placed by the bean's rect.
                int color = Color.parseColor(ColorConverter.toHexColor(bean.getColour()));
                float left = bean.getRect().getLeft();
                float top = bean.getRect().getTop();
                float right = bean.getRect().getRight();
                float bottom = bean.getRect().getBottom();
                mGraffitiView.setDrawPaintEmptyRect(left, top, right, bottom, color, "emptyrect", null, objID);
            } else if (bean.getSubcommand().equals("addobject")
                    && bean.getShapetype().equals("emptyellipse")) {
                int color = Color.parseColor(ColorConverter.toHexColor(bean.getColour()));
                float left = bean.getRect().getLeft();
                float top = bean.getRect().getTop();
                float right = bean.getRect().getRight();
                float bottom = bean.getRect().getBottom();
                mGraffitiView.setDrawPaintEmptyRect(left, top, right, bottom, color, "emptyellipse", null, objID);
            } else if (bean.getSubcommand().equals("addobject")
                    && bean.getShapetype().equals("line")) {
                int color = Color.parseColor(ColorConverter.toHexColor(bean.getColour()));
                float left = bean.getRect().getLeft();
                float top = bean.getRect().getTop();
                float right = bean.getRect().getRight();
                float bottom = bean.getRect().getBottom();
                mGraffitiView.setDrawPaintEmptyRect(left, top, right, bottom, color, "line", null, objID);
            }

        }
    }

    /**
     * Same page logic as doPaintGraffiti, except that the file id is compared as the int 1. A text
     * object on the current page needs its rect, because none is computed here.
     */
    final void doPaintTextGraffiti(TextWhiteBoardBean.MessageBean bean) {
        if (bean.getWhiteboard().getCurrentpage() != mCurrentPage) {
            if (mUserType == 1) {
                return;
            }
            differentPageText = true;
            String url;
            if (1 == bean.getWhiteboard().getFileid()) {
                url = ServerUrls.getBasePortUrl() + "IdHYwoLGnCVXctW/" + bean.getWhiteboard().getCurrentpage() + ".jpg";
            } else {
                url = ServerUrls.getBasePortUrl() + bean.getWhiteboard().getFiledir() + "/" + bean.getWhiteboard().getCurrentpage() + ".jpg";
            }
            if (whiteBoardBeanTextPaint != null)
                whiteBoardBeanTextPaint = null;
            whiteBoardBeanTextPaint = bean;
            mCurrentPage = bean.getWhiteboard().getCurrentpage();
            mLoadImagePresenter.loadImage(url, mCurrentPage);
        } else {
            final float top = bean.getWhiteboard().getRect().getTop();
            final float bottom = bean.getWhiteboard().getRect().getBottom();
            final float left = bean.getWhiteboard().getRect().getLeft();
            final float right = bean.getWhiteboard().getRect().getRight();
            final String str = bean.getWhiteboard().getObjdata().getString();
            final int size = bean.getWhiteboard().getObjdata().getFontsize();
            // Size and colour come from the text object's own data, not from the current pen
            // settings.
            final int color = Color.parseColor(ColorConverter.toHexColor(bean.getWhiteboard().getObjdata().getColour()));
            final int objID = bean.getWhiteboard().getObjid();
            mGraffitiView.setDrawPaintText(left, top, right, bottom, str, color, size, objID);
        }
    }

    @Override
    public void doLock(LockBean lockBean) {
        Logger.infoFor(TAG, "解锁白板2");
        int userID = lockBean.getUserid();
        String status = lockBean.getStatus();
        if (isWebViewShow) {
            mWebView.setMode(DrawableWebView.Mode.SCALE);
        }
        if (userID == 0 && mUserType != 3 && mUserType != 4) {
            if (status.equals("true")) {
                mOnGraffitiHandleListener.onWhiteBoardLock(true);
            } else {
                mOnGraffitiHandleListener.onWhiteBoardLock(false);
                mIsMovingPic = true;
            }
        } else if (mUserType == 3) {
            if (status.equals("true")) {
                mOnGraffitiHandleListener.onWhiteBoardLock(true, userID);
            } else {
                mOnGraffitiHandleListener.onWhiteBoardLock(false, userID);
                mIsMovingPic = true;
            }
        } else if (userID == mUserID) {
            if (status.equals("true")) {
                mOnGraffitiHandleListener.onWhiteBoardLock(true);
            } else {
                mOnGraffitiHandleListener.onWhiteBoardLock(false);
                mIsMovingPic = true;
            }
        }
    }

    @Override
    public void doPageturn(int currentPage, int pageNums, String fileDir, WhiteBoardBean bean) {
        Logger.errorTagged("LiveRoomActivity收到翻页指令", fileDir + "||" + bean.getFiledir());
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
            isWebViewShow = false;
        }
        mMediaPlayer = null;
        mCurrentPage = currentPage;
        mTeacherCurrentPage = currentPage; //更新老师当前的页数
        try {
            boolean isOwn = false;
            if (FileInfo_list != null) {
                for (FileInfo info : FileInfo_list) {
                    if (info.getFileID().equals(bean.getFileid())) {
                        mFileDir = info.getFileDir();
                        isOwn = true;
                    }
                }
            }
            if (!isOwn) {
                mFileDir = fileDir;
            }
            mWhiteBoardBean = bean;
            mPageNums = pageNums;
            mFileID = bean.getFileid();
            Logger.infoTagged("MVP", "翻页 指令,currentPage = " + mCurrentPage + ",  mPageNums = " + mPageNums);
            // notifyUpLoad becomes true if any listed file's folder differs from the message's
            // folder. It stays false only when every listed file shares that folder. A null list
            // always notifies.
            if (FileInfo_list != null) {
                boolean notifyUpLoad = false;
                for (FileInfo info : FileInfo_list) {
                    if (!info.getFileDir().equals(fileDir))
                        notifyUpLoad = true;
                }
                if (notifyUpLoad)
                    mOnGraffitiHandleListener.onWhiteBoardUpLoad(bean.getFileid(), bean.getFilename(), fileDir, mCurrentPage, mPageNums);
            } else {
                mOnGraffitiHandleListener.onWhiteBoardUpLoad(bean.getFileid(), bean.getFilename(), fileDir, mCurrentPage, mPageNums);
            }
            // A turn to an audio file loads no image. It only brings the player state up to date
            // with the listener.
            if (mp3list != null && mp3list.contains(bean.getFileid())) {
                mMusicFileId = bean.getFileid();

                boolean isPlay = false;
                // If any player is already playing, nothing more is reported.
                for (Map.Entry<String, MediaPlayer> entry : map.entrySet()) {
                    if (entry.getValue().isPlaying()) {
                        isPlay = true;
                        break;
                    }
                }
                if (!isPlay) {
                    mOnGraffitiHandleListener.onWhiteBoardOperation(10001, mMusicFileId);
                    String filename = "";
                    for (FileInfo info : FileInfo_list) {
                        if (info.getFileID().equals(mMusicFileId)) {
                            filename = info.getFileName();
                        }
                    }
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + filename;

                    // The map is keyed by full local path, built the same way as here. A known
                    // player reports play with its position; otherwise stop is reported.
                    if (map.containsKey(filePath)) {
                        MediaPlayer mediaPlayer = map.get(filePath);
                        mOnGraffitiHandleListener.onMusicOperation("play", mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    } else {
                        mOnGraffitiHandleListener.onMusicOperation("stop", 0, 0);
                    }

                }
            } else {
                // The loading state is cleared before the load. The image comes from the folder
                // resolved above and the page sent in the command.
                mOnGraffitiHandleListener.onLoadingStatus(false);
                mOnGraffitiHandleListener.onWhiteBoardOperation(10001, "whiteboard");
                String imgUrl = ServerUrls.getBasePortUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
                Logger.errorTagged("imgUrl", imgUrl);
                mLoadImagePresenter.loadImage(imgUrl, mCurrentPage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void doMusic(MusicOrderBean bean) {
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
            // 切换音乐后要重新加载方案
            isWebViewShow = false;
        }
        String action = bean.getAction();
        String musicId = "" + bean.getFileid();
        float time = bean.getTime();
        String filename = SharedPrefs.get(mContext, "music" + musicId, "").toString();
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + filename;
        Logger.info("播放音乐 的路径 " + filePath);
        Logger.infoTagged("MVP", "播放音乐 的路径 " + filePath);
        Logger.infoTagged("MVP", "播放音乐 的时间 " + time);
        if ("play".equals(action)) {
            musicPlay(filePath, 1000.0f * time);
        } else if ("pause".equals(action)) {
            musicPause(filePath);
        } else if ("stop".equals(action)) {
            musicStop(filePath);
        }
    }

    /**
     * Local page change that is also broadcast. It saves the current drawings as the handler does,
     * removes the view and sets the folder, page and id with fallbacks: an empty folder uses the
     * blank board's folder, page 0 becomes 1 and id 0 becomes "1". It then loads the image and
     * sends a page-turn command.
     */
    public void doSendCurrentFilePage(String filedir, int fileid, int currentpage, int pagenum) {
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
            isWebViewShow = false;
        }
        // 保存上次的页码涂鸦
        if (mGraffitiView != null) {
            GraffitiPathPage page = mGraffitiView.getGraffitiPathPage();
            String key = page.getFileid() + "-" + page.getCurrentPage();
            for (int i = 0; i < mGraffitiPaintData.size(); i++) {
                if (mGraffitiPaintData.get(i).getFileId().equals(key)) {
                    mGraffitiPaintData.remove(i);
                }
            }
            if (mGraffitiPathPageMap.containsKey(key)) {
                mGraffitiPathPageMap.remove(key);
            }
            if (mGraffitiView.mPathStackBackup.size() > 0) {
                int index = mGraffitiView.mGraffitiOrderData.size() - mGraffitiView.mPathStackBackup.size();
                for (int j = 0; j < index; j++) {
                    mGraffitiView.mGraffitiOrderData.remove(mGraffitiView.mGraffitiOrderData.size() - 1);
                }
                String DataListStr = new Gson().toJson(mGraffitiView.mGraffitiOrderData);
                // Uses the same conditions for keeping drawings as the handler, checked against
                // the page being left.
                if (mTeacherCurrentPage == mCurrentPage || mRoomType == 1 || mAnchor || mUserID == mHostID) {
                    mGraffitiPaintData.add(new GraffitiPaintmsgBean(key, DataListStr));
                    mGraffitiPathPageMap.put(key, page);
                }
            }
            // 清空白板
            mGraffitiView = null;
            mGraffitiLayout.removeAllViews();
        }
        if (filedir != null && !TextUtils.isEmpty(filedir))
            mFileDir = filedir;
        else
            mFileDir = "IdHYwoLGnCVXctW";

        // For example, the arguments (null, 0, 0, 10) open page 1 of the blank board, file "1",
        // with 10 pages.
        mCurrentPage = currentpage == 0 ? 1 : currentpage;
        mPageNums = pagenum;
        mFileID = fileid == 0 ? "1" : "" + fileid;
        // 更新白板的基本信息
        if (mGraffitiView != null && mWhiteBoardBean != null) {
            mWhiteBoardBean.setFileid(mFileID);
            mWhiteBoardBean.setFiledir(mFileDir);
            mWhiteBoardBean.setCurrentpage(mCurrentPage);
            mGraffitiView.setWhiteBoardBeanInfo(mWhiteBoardBean);
        }
        String imgUrl = ServerUrls.getBasePortUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
        Logger.errorTagged("currentPage", "→自己手动翻页地址  " + imgUrl);
        mOnGraffitiHandleListener.onLoadingStatus(false);
        mLoadImagePresenter.loadImage(imgUrl, mCurrentPage);
        upLoadCurrentTextBook(mFileDir, mCurrentPage);
    }

    /**
     * 把当前页的翻页指令交给监听者发送
     */
    private void upLoadCurrentTextBook(String fileDir, int currentpage) {
        String doCurCommand = KeyEncoder
                .encode(PageTurnCommand.pageTurn(fileDir, Integer.parseInt(mFileID), currentpage, mPageNums));
        mOnGraffitiHandleListener.onWhiteBoardData(doCurCommand);
    }

    @Override
    public void downLoadMusicSuc() {

    }

    @Override
    public void downLoadMusicFal() {

    }

    /**
     * Opens a document at page 1 and broadcasts an open-file command. The command is built from
     * the arguments, so it does not depend on the field updates that follow.
     */
    @SuppressWarnings({"ConstantConditions", "SameParameterValue"})
    public void doOpenFileCommand(String fileId, String fileName, String fileDir,
                                  int pageNums) {
        String doCurCommand = KeyEncoder.encode(OpenFileCommand.openFile(mContext, fileId, fileName,
                fileDir, pageNums));
        mCurrentPage = 1;
        mFileDir = fileDir;
        mPageNums = pageNums;
        mFileID = fileId;
        String imgUrl = ServerUrls.getBasePortUrl() + fileDir + "/1.jpg";
        Logger.errorTagged("uploadimg", imgUrl);
        mLoadImagePresenter.loadImage(imgUrl, 1);

        mOnGraffitiHandleListener.onWhiteBoardData(doCurCommand);
        // 已经初始化
        if (mGraffitiView != null && mWhiteBoardBean != null) {
            mWhiteBoardBean.setFileid(mFileID);
            mWhiteBoardBean.setFiledir(fileDir);
            mWhiteBoardBean.setCurrentpage(mCurrentPage);
            mGraffitiView.setWhiteBoardBeanInfo(mWhiteBoardBean);
        }
    }

    /**
     * Opens an uploaded picture as a one-page document. It creates the board bean if none exists,
     * stores the folder in preferences, loads the picture, broadcasts an open-file command and
     * reports the new file to the listener.
     */
    final void openTeachResourcesImage(String fileId, String fileName, String fileDir) {
        mCurrentPage = 1;
        mFileDir = fileDir;
        mPageNums = 1;
        mFileID = fileId;
        if (mWhiteBoardBean == null) {
            mWhiteBoardBean = new WhiteBoardBean();
        }
        mWhiteBoardBean.setFiledir(fileDir);
        mWhiteBoardBean.setFileid(fileId);
        mWhiteBoardBean.setFilename(fileName);
        SharedPrefs.put(mContext, "filedir" + fileId, fileDir);
        String imgUrl = ServerUrls.getBasePortUrl() + fileDir + "/" + mCurrentPage + ".jpg";
        Logger.errorTagged("uploadimg", imgUrl);
        mLoadImagePresenter.loadImage(imgUrl, mCurrentPage);
        String doCurCommand = KeyEncoder.encode(OpenFileCommand.openFile(mContext, fileId, fileName, fileDir, 1));
        mOnGraffitiHandleListener.onWhiteBoardData(doCurCommand);
        mOnGraffitiHandleListener.onWhiteBoardUpLoad(fileId, fileName, fileDir, mCurrentPage, mPageNums);
    }

    @SuppressWarnings("unused")
    public void whiteBoardProcessData(String data) {
        String decoded = KeyEncoder.decode(data);
        mMsgOrderPresenter.dispatchMessage(decoded);
        Logger.infoTagged("MVP", "onIMReceiveMessage处理接收到的数据信息" + decoded);
    }

    /**
     * These builders only return encoded commands for the caller to send; none changes local
     * state.
     */
    public String doSendLockCommand(boolean isLock, int userID) {
        return KeyEncoder.encode(UnLockCommand.lock(isLock, userID));
    }

    public String doSendMusicCommand(int action, int fileID, String fileName) {
        return KeyEncoder.encode(MusicCommand.audio(action, fileID, fileName));
    }

    public String doClearGraffito(String fileDir) {
        // The clear command carries the current page, file id and page count.
        return KeyEncoder.encode(GraffitiCommand.clearAll(mCurrentPage, Integer.parseInt(mFileID), mPageNums));
    }

    /**
     * Unlike the other builders, this returns plain JSON without KeyEncoder.
     */
    final String sendWebTurnCommand(int fileId, int currentPage, int currentAction) {
        WebTurnCommandBean command = new WebTurnCommandBean();
        WebTurnCommandBean.MessageBean message = new WebTurnCommandBean.MessageBean();
        WebTurnCommandBean.MessageBean.WhiteboardBean whiteboard = new WebTurnCommandBean.MessageBean.WhiteboardBean();
        whiteboard.setFileid(fileId);
        whiteboard.setCurrentpage(currentPage);
        whiteboard.setCurrentaction(currentAction);
        whiteboard.setSubcommand("webturn");
        message.setType("whiteboard");
        message.setWhiteboard(whiteboard);
        command.setMessage(message);
        return new Gson().toJson(command);
    }

    /**
     * For zip packages, builds an openweb command from the current fields and broadcasts it only
     * for the host or anchor; the fileDir argument is not used in this branch. For other pages, it
     * posts a switchTo message into the page. For example, folder D with action 2 sends fileUrl
     * set to the backup host plus "D/1.html" and action 2.
     */
    public void sendCurrentWeb(final int action, final String fileName, final String fileDir) {
        if (!isWebModeEnable) {
            Toast.makeText(mContext, "未开启Web模式", Toast.LENGTH_SHORT).show();
            return;
        }
        if (fileName.contains(".zip")) {
            isZipTextBook = true;
            OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
            whiteboardBean.setFileid(Integer.parseInt(mFileID));
            whiteboardBean.setFiledir(mFileDir);
            whiteboardBean.setFilename(fileName);
            whiteboardBean.setPagenum(mPageNums);
            whiteboardBean.setDocserver(ServerUrls.getBackupHost());
            whiteboardBean.setCurrentaction(0);
            whiteboardBean.setCurrentpage(mCurrentPage);
            whiteboardBean.setSubcommand("openweb");
            OpenWebCommandBean.MessageBean message = new OpenWebCommandBean.MessageBean();
            message.setType("whiteboard");
            message.setWhiteboard(whiteboardBean);
            if (isTeacher() || mAnchor) {
                OpenWebCommandBean mWebBean = new OpenWebCommandBean();
                mWebBean.setMessage(message);
                String doCurCommand = KeyEncoder.encode(new Gson().toJson(mWebBean));
                mOnGraffitiHandleListener.onWhiteBoardData(doCurCommand);
            }
            return;
        }

        isZipTextBook = false;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String script = "{\"method\":\"switchTo\",\"fileUrl\":\"" + ServerUrls.getBackupHost() + fileDir
                        + "/1.html\",\"action\":" + action + "}";
                Logger.errorTagged("willsend", script);
                mWebView.loadUrl("javascript:postMessage('" + script + "','*');");
            }
        });
    }

    @Override
    public void webTurn(WebTurnCommandBean.MessageBean message) {
        if (!isWebModeEnable) {
            Toast.makeText(mContext, "未开启Web模式", Toast.LENGTH_SHORT).show();
            return;
        }
        mOnWBModeChangedListener.onWhiteBoardModeChange("H5");
        isWebViewShow = true;
        WebTurnCommandBean.MessageBean.WhiteboardBean whiteboard = message.getWhiteboard();
        mFileID = String.valueOf(whiteboard.getFileid());
        mCurrentPage = whiteboard.getCurrentpage();
        mTeacherCurrentPage = mCurrentPage;
        final int action = whiteboard.getCurrentaction();
        Logger.errorTagged("webturn", "currentaction" + action + "currentpage" + mCurrentPage);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String scrip = "{\"method\":\"onJumpPage\",\"toPage\":" + mCurrentPage + ",\"action\":" + action + "}";
                Logger.errorTagged("DrawableWebView", scrip);
                mWebView.loadUrl("javascript:postMessage('" + scrip + "','*');");
            }
        });
        // Storing the page and action here lets switchAndShareWeb reopen this file where it was
        // left.
        for (CatalogBean bean : mH5CatlogLists) {
            if (mFileID.equals("" + bean.getFileId())) {
                bean.setCurrentaction(action);
                bean.setCurrentpage(mCurrentPage);
            }
        }
        mWebView.changePage(Integer.parseInt(mFileID), mCurrentPage);
        mOnGraffitiHandleListener.onPageNumberChange(whiteboard.getFileid(), mCurrentPage, mPageNums);
    }

    @Override
    public void webConsole(String msg) {
        try {
            JSONObject order = new JSONObject(msg);
            String subcommand = order.getString("subcommand");
            Logger.errorTagged("webConsole", msg);
            if (subcommand.equals("webconsole")) {
                int currentPage = order.getInt("currentpage");
                mTeacherCurrentPage = currentPage;
                String console = order.getString("console");
                // 不在翻页的时候跳转
                if (console.contains("onPageup") || console.contains("onPagedown") || console.contains("onJumpPage")) {
                    mCurrentPage = currentPage;
                    String scrip = "{\"method\":\"onJumpPage\",\"toPage\":" + mCurrentPage + "}";
                    mWebView.loadUrl("javascript:postMessage('" + scrip + "','*');");
                } else {
                    if (currentPage != mCurrentPage) {
                        mCurrentPage = currentPage;
                        String scrip = "{\"method\":\"onJumpPage\",\"toPage\":" + mCurrentPage + "}";
                        mWebView.loadUrl("javascript:postMessage('" + scrip + "','*');");
                    }
                    // 作为JS字符串字面量传入，避免注入
                    mWebView.loadUrl("javascript:postMessage(" + JSONObject.quote(console) + ",'*');");
                }
                mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(mFileID), mCurrentPage, mPageNums);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Jumps the H5 page, the annotation layer and the catalog entry to the given page, resetting
     * the action to 0, and reports the change.
     */
    public void webJump(final int page) {
        if (!isWebModeEnable) {
            Toast.makeText(mContext, "未开启Web模式", Toast.LENGTH_SHORT).show();
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String scrip = "{\"method\":\"onJumpPage\",\"toPage\":" + page + "}";
                mWebView.loadUrl("javascript:postMessage('" + scrip + "','*');");
            }
        });
        mCurrentPage = page;
        mWebView.changePage(Integer.parseInt(mFileID), mCurrentPage);
        for (CatalogBean bean : mH5CatlogLists) {
            if (mFileID.equals("" + bean.getFileId())) {
                bean.setCurrentaction(0);
                bean.setCurrentpage(page);
            }
        }
        mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(mFileID), page, mPageNums);
    }

    /**
     * Sets the audio mode to normal and unmutes the microphone; no player is created here.
     */
    private void initMediaPlayer() {

        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    // 播放音频
    public void musicPlay(final String url, final float seekTo) {
        for (Map.Entry<String, MediaPlayer> entry : map.entrySet()) {
            if (!entry.getKey().equals(url)) {
                MediaPlayer player = entry.getValue();
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        }

        // Reports the music file set by the last doPageturn, if any.
        if (mMusicFileId != null && !TextUtils.isEmpty(mMusicFileId)) {
            mOnGraffitiHandleListener.onWhiteBoardOperation(10001, mMusicFileId);
        }
        if (!map.containsKey(url)) {
            Logger.infoFor(TAG, "map  长度" + map.size());
            mediaPlayer = new MediaPlayer();
            // 用HashMap存储已经播放过的MediaPlayer，避免重复注册
            map.put(url, mediaPlayer);
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(1F, 1F);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mp.start();
                        mp.seekTo((int) seekTo);
                        mOnGraffitiHandleListener.onMusicOperation("play", mp.getCurrentPosition(), mp.getDuration());
                        // 通过定时器和Handler来更新进度条
                        uploadHandler.post(mRunnable);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            mp.stop();
                            map.remove(url);
                            uploadHandler.removeCallbacks(mRunnable);
                            mp.release();
                            mOnGraffitiHandleListener.onMusicOperation("stop", 0, 0);
                        }
                    }
                });


            } catch (IOException e) {
                // On a data source error, the entry is dropped and released so that a later call
                // can try again.
                e.printStackTrace();
                map.remove(url);
                mediaPlayer.release();
            }
        } else {
            Logger.infoFor(TAG, "Url之前播放过，并且存储起来了  " + map.size());
            mediaPlayer = map.get(url);
            mediaPlayer.start();
            mOnGraffitiHandleListener.onMusicOperation("play", mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            uploadHandler.post(mRunnable);
        }
    }

    /**
     * The player stays in map, so the next musicPlay for the same path resumes it.
     */
    public void musicPause(String url) {
        if (map.containsKey(url)) {
            MediaPlayer mediaPlayer = map.get(url);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                uploadHandler.removeCallbacks(mRunnable);
            }
        }
    }

    /**
     * Removes and releases the player, so the next play creates a fresh one.
     */
    public void musicStop(String url) {
        if (map.containsKey(url)) {
            MediaPlayer mediaPlayer = map.get(url);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                map.remove(url);
                uploadHandler.removeCallbacks(mRunnable);
                mediaPlayer.release();
                mOnGraffitiHandleListener.onMusicOperation("stop", 0, 0);
            }
        }
    }

    // SimpleDateFormat 是线程不安全的
    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    SimpleDateFormat secondFormat = new SimpleDateFormat("ss");

    /**
     * Reposts itself every 1000 ms through uploadHandler and stops only when removeCallbacks is
     * called on pause, stop, completion or release. Each run reads the shared mediaPlayer field.
     */
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int currentTime = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            mOnGraffitiHandleListener.onMusicProgressChanged(currentTime, duration);
            uploadHandler.postDelayed(mRunnable, 1000);
        }
    };

    /**
     * 放大，缩小视图
     */
    private void scalePic(View v) {
        if (!mIsScaling) {
            mIsScaling = true;
            mScale = mGraffitiView.getScale();
            mCenterXOnGraffiti = mGraffitiView.toX(mGraffitiView.getWidth() / 2);
            mCenterYOnGraffiti = mGraffitiView.toY(mGraffitiView.getHeight() / 2);

            if (zoom == 1) {
                ThreadManager.getInstance().postOnWorker(new Runnable() {

                    @Override
                    public void run() {
                        while (mIsScaling) {
                            mScale = Math.min(mScale + 0.05f, mMaxScale);
                            updateScale();
                            try {
                                Thread.sleep(TIME_SPAN);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else if (zoom == 0) {
                ThreadManager.getInstance().postOnWorker(new Runnable() {

                    @Override
                    public void run() {
                        while (mIsScaling) {
                            mScale = Math.max(mScale - 0.05f, mMinScale);
                            updateScale();
                            try {
                                Thread.sleep(TIME_SPAN);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 在主线程中应用当前缩放比例
     */
    final void updateScale() {
        if (mUpdateScale == null) {
            mUpdateScale = new Runnable() {
                @Override
                public void run() {
                    mGraffitiView.setScale(mScale);
                    mGraffitiView.setTrans(mGraffitiView.toTransX(mGraffitiView.getWidth() / 2, mCenterXOnGraffiti),
                            mGraffitiView.toTransY(mGraffitiView.getHeight() / 2, mCenterYOnGraffiti));
                }
            };
        }
        ThreadManager.getInstance().postOnUi(mUpdateScale);
    }

    private void justDrawOriginal(boolean isEnabled) {
        mGraffitiView.setJustDrawOriginal(isEnabled);
    }

    /**
     * 清屏
     *
     * @param isShow 是否提示
     */
    private void clearScreen(boolean isShow) {
        if (isShow) {
            new AlertDialog.Builder(mContext)
                    .setTitle("清屏")
                    .setMessage("清屏后不可撤销")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mGraffitiView.clear();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            mGraffitiView.clear();
        }
    }

    private void choosePenType(PenType select) {
        mGraffitiView.setPen(select);
    }

    /**
     * 初始化绘图表面的一些属性
     */
    private void initializeSet() {
        if (mGraffitiView != null) {
            mGraffitiView.setPen(PenType.HAND);
            mGraffitiView.setShape(ShapeType.HAND_WRITE);
            mGraffitiView.setPaintSize(3.0f);
            mGraffitiView.setColor(Color.parseColor("#FF9000"), "0XFF9000");
        }
    }

    /**
     * 居中绘图表面
     */
    private void centrePic() {
        mGraffitiView.centrePic();
    }

    /**
     * Distance between the first two pointers, so the event must carry at least two. For example,
     * (0,0) and (3,4) give 5.
     */
    final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 向上翻页
     */
    private void previousPage() {
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
            isWebViewShow = false;
        }
        if (mCurrentPage > mPageNums || mCurrentPage <= 1) {
            return;
        }
        isTurnPage = true;
        mCurrentPage--;
        if (mUserType == 1)
            mTeacherCurrentPage = mCurrentPage;
        String imgUrl = ServerUrls.getBasePortUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
        Logger.infoFor(TAG, "←自己手动翻页地址  " + imgUrl);
        mLoadImagePresenter.loadImage(imgUrl, mCurrentPage);
        mOnGraffitiHandleListener.onLoadingStatus(false);
        if (isTeacher() || mAnchor) {
            upLoadCurrentTextBook(mFileDir, mCurrentPage);
        }
    }

    /**
     * Zero ids mean the value was never set, so a voucher without RoomInfo never makes anyone
     * host.
     */
    final boolean isTeacher() {
        return mHostID != 0 && mUserID != 0 && mHostID == mUserID;
    }

    /**
     * 向下翻页
     */
    private void nextPage() {
        Logger.errorTagged("page", mCurrentPage + "||" + mPageNums);
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
            isWebViewShow = false;
        }
        if (mCurrentPage < 0 || mCurrentPage >= mPageNums) {
            return;
        }
        isTurnPage = true;
        mCurrentPage++;
        if (mUserType == 1)
            mTeacherCurrentPage = mCurrentPage;
        String imgUrl = ServerUrls.getBasePortUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
        Logger.errorTagged("pagenum", imgUrl);
        Logger.infoFor(TAG, "→自己手动翻页地址  " + imgUrl);
        mLoadImagePresenter.loadImage(imgUrl, mCurrentPage);
        mOnGraffitiHandleListener.onLoadingStatus(false);
        if (isTeacher() || mAnchor) {
            upLoadCurrentTextBook(mFileDir, mCurrentPage);
        }
    }

    /**
     * 更新画笔颜色
     */
    public void setDrawColor(ColorType red) {
        if (null == mGraffitiView || !isReady)
            return;
        if (ColorType.Red == red) {
            mGraffitiParams.defaultColor = "#FF0000";
            mGraffitiView.setColor(Color.parseColor("#FF0000"), "0XFF0000");
        } else if (ColorType.Black == red) {
            mGraffitiParams.defaultColor = "#000000";
            mGraffitiView.setColor(Color.parseColor("#000000"), "0X000000");
        } else if (ColorType.Blue == red) {
            mGraffitiParams.defaultColor = "#0000FF";
            mGraffitiView.setColor(Color.parseColor("#0000FF"), "0X0000FF");
        } else if (ColorType.Orange == red) {
            mGraffitiParams.defaultColor = "#FF9000";
            mGraffitiView.setColor(Color.parseColor("#FF9000"), "0XFF9000");
        }
    }

    /**
     * 跟新当前绘图的类型
     *
     * @param type 1 手绘<br/>2 直线<br/>3 空心矩形 <br/> 4空心椭圆<br/>
     */
    public void setChooseShapeType(int type) {
        if (mGraffitiView != null && isReady) {
            switch (type) {
                case 1:
                    mGraffitiParams.penMode = ShapeType.HAND_WRITE;
                    mGraffitiView.setShape(ShapeType.HAND_WRITE);
                    break;
                case 2:
                    mGraffitiParams.penMode = ShapeType.LINE;
                    mGraffitiView.setShape(ShapeType.LINE);
                    break;
                case 3:
                    mGraffitiParams.penMode = ShapeType.HOLLOW_RECT;
                    mGraffitiView.setShape(ShapeType.HOLLOW_RECT);
                    break;
                case 4:
                    mGraffitiParams.penMode = ShapeType.HOLLOW_OVAL;
                    mGraffitiView.setShape(ShapeType.HOLLOW_OVAL);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 释放audio
     */
    public void musicRelease() {
        for (Map.Entry<String, MediaPlayer> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().stop();
                entry.getValue().release();
            }
        }
        map.clear();
        uploadHandler.removeCallbacks(mRunnable);
    }

    /**
     * Owns the players, keyed by local file path. Entries leave the map on stop, completion, a
     * data source error or release.
     */
    Map<String, MediaPlayer> map = new HashMap<>();

    /**
     * Must be called before any H5 method, because isWebModeEnable gates them all. It configures
     * the WebView for JavaScript and fit-to-width display, and installs a controller that reports
     * the drawing mode and sends locally drawn annotations.
     */
    public void enableWebMode(final DrawableWebView webView, OnWBModeChangedListener listener) {
        try {
            isWebModeEnable = true;
            mWebView = webView;
            mOnWBModeChangedListener = listener;
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);// 让webview能执行javascript
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
            webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            mWebView.setInitialScale(1);// 设置最小缩放等级
            mWebView.setOnDrawTouchListener(new IController() {
                @Override
                public DrawableWebView.Mode GetMode() {
                    // mIsMovingPic true reports SCALE; false, which any touch move or lift on the
                    // image board sets, reports MOVE.
                    return mIsMovingPic ? DrawableWebView.Mode.SCALE : DrawableWebView.Mode.MOVE;
                }

                @Override
                public int GetMinimumWidth() {
                    return 100;
                }

                @Override
                public int GetMinimumHeight() {
                    return 100;
                }

                @Override
                public boolean CheckPermission(boolean isFull, float left, float top, float width, float height) {
                    return true;
                }

                @Override
                public void onDrawData(GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean) {
                    AddGraffitiBean addGraffitiBean = new AddGraffitiBean();
                    AddGraffitiBean.MessageBean messageBean = new AddGraffitiBean.MessageBean();
                    AddGraffitiBean.MessageBean.WhiteboardBean whiteboardBean = new AddGraffitiBean.MessageBean.WhiteboardBean();
                    whiteboardBean.setCurrentpage(mCurrentPage);
                    whiteboardBean.setSubcommand("addgraffiti");
                    whiteboardBean.setFileid(Integer.parseInt(mFileID));
                    whiteboardBean.setObjid(graffitiDataBean.getGraffitiId());
                    whiteboardBean.setObjtype("pen");
                    whiteboardBean.setColour("0XFF9000");
                    whiteboardBean.setObjdata(graffitiDataBean.getCoordinates());
                    messageBean.setType("whiteboard");
                    messageBean.setWhiteboard(whiteboardBean);
                    addGraffitiBean.setMessage(messageBean);
                    // 老师、主讲或与老师同页的用户才发送
                    if (mUserID == mHostID || mAnchor || mTeacherCurrentPage == mCurrentPage) {
                        mOnGraffitiHandleListener.onWhiteBoardData(KeyEncoder.encrypt(new Gson().toJson(addGraffitiBean)));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setWhiteBroadModel(boolean isMovingPic) {
        mIsMovingPic = isMovingPic;
    }

    /**
     * The uploader gets uploadHandler, whose 10010 branch opens a successful upload through
     * openTeachResourcesImage.
     */
    public void uploadPhoto(Context context, Bitmap bitmap) {
        String timeStamp = ImageWriter.createTimeStampName();
        ImageUploader uploader = new ImageUploader(uploadHandler);
        uploader.saveAndUpload(context, bitmap, timeStamp, mUserID);
    }

    /**
     * 切换白板到web模式
     *
     * @param fileId         文档id
     * @param relativeFolder 文档存储的相对地址
     * @param fileName       文档名字
     */
    public void switchAndShareWeb(final String fileId, final String relativeFolder,
                                  final String fileName) {
        if (!isWebModeEnable) {
            Toast.makeText(mContext, "未开启Web模式", Toast.LENGTH_SHORT).show();
            return;
        }
        mOnWBModeChangedListener.onWhiteBoardModeChange("H5");
        isWebViewShow = true;
        mFileID = fileId;
        mFileDir = relativeFolder;
        for (CatalogBean bean : mH5CatlogLists) {
            if (fileId.equals("" + bean.getFileId())) {
                mCurrentPage = bean.getCurrentpage();
                mCurrentaction = bean.getCurrentaction();
                if (bean.getPageNums() != null) {
                    mPageNums = Integer.parseInt(bean.getPageNums());
                }
                Logger.errorTagged("swtich", mCurrentPage + " ," + mCurrentaction + " ," + mPageNums);
            }
        }
        final String url = ServerUrls.getBackupHost() + relativeFolder + "/" + "1" + ".html";
        Logger.errorTagged("webUrl", url);
        mWebView.loadUrl(url);
        isWebLoaded = false;
        isWebReload = false;
        if (fileName.contains(".zip")) {
            isZipTextBook = true;
            showZipHtml();
            OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
            whiteboardBean.setFileid(Integer.parseInt(mFileID));
            whiteboardBean.setFiledir(mFileDir);
            whiteboardBean.setFilename(fileName);
            whiteboardBean.setPagenum(mPageNums);
            whiteboardBean.setDocserver(ServerUrls.getBackupHost());
            whiteboardBean.setCurrentaction(mCurrentaction);
            whiteboardBean.setCurrentpage(mCurrentPage);
            whiteboardBean.setSubcommand("openweb");
            OpenWebCommandBean.MessageBean message = new OpenWebCommandBean.MessageBean();
            message.setType("whiteboard");
            message.setWhiteboard(whiteboardBean);
            if (isTeacher() || mAnchor) {
                OpenWebCommandBean mWebBean = new OpenWebCommandBean();
                mWebBean.setMessage(message);
                String doCurCommand = KeyEncoder.encode(new Gson().toJson(mWebBean));
                mOnGraffitiHandleListener.onWhiteBoardData(doCurCommand);
            }
        } else {
            isZipTextBook = false;
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedIcon(WebView view, android.graphics.Bitmap icon) {
                    super.onReceivedIcon(view, icon);
                    mOnGraffitiHandleListener.onLoadingStatus(true);
                    if (!isWebLoaded) {
                        mOnGraffitiHandleListener.onScaleSize(icon.getWidth(), icon.getHeight());
                        // 作品页面的大小即批注的坐标范围
                        mWebView.initData(Integer.parseInt(mFileID), mCurrentPage, icon.getWidth(), icon.getHeight());
                    }
                    if (!isWebReload && !isWebLoaded) {
                        mWebView.reload();
                        isWebReload = true;
                        Logger.errorTagged("setWebView", "重新加载~");
                    }
                    isWebLoaded = true;
                }
            });
        }
    }

    /**
     * 打开和分享一份H5作品
     *
     * @param fileId         文档id
     * @param relativeFolder 文档存储的相对地址
     */
    public void openAndShareWeb(final String fileId, final String relativeFolder,
                                final int pages, final String fileName) {
        if (!isWebModeEnable) {
            Toast.makeText(mContext, "未开启Web模式", Toast.LENGTH_SHORT).show();
            return;
        }
        mOnWBModeChangedListener.onWhiteBoardModeChange("H5");
        isWebViewShow = true;
        isWebLoaded = false;
        isWebReload = false;
        final String url = ServerUrls.getBackupHost() + relativeFolder + "/" + "1" + ".html";
        mWebView.loadUrl(url);
        if (fileName.contains(".zip")) {
            isZipTextBook = true;
            showZipHtml();
            OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
            mFileID = fileId;
            mFileDir = relativeFolder;
            mCurrentPage = 1;
            mTeacherCurrentPage = mCurrentPage;
            mPageNums = pages;
            whiteboardBean.setFileid(Integer.parseInt(mFileID));
            whiteboardBean.setFiledir(mFileDir);
            whiteboardBean.setFilename(fileName);
            whiteboardBean.setPagenum(mPageNums);
            whiteboardBean.setDocserver(ServerUrls.getBackupHost());
            whiteboardBean.setCurrentaction(0);
            whiteboardBean.setCurrentpage(mCurrentPage);
            whiteboardBean.setSubcommand("openweb");
            OpenWebCommandBean.MessageBean message = new OpenWebCommandBean.MessageBean();
            message.setType("whiteboard");
            message.setWhiteboard(whiteboardBean);
            mOnGraffitiHandleListener.onWhiteBoardUpLoad(mFileID, fileName, mFileDir, mCurrentPage, mPageNums);
            if (isTeacher() || mAnchor) {
                OpenWebCommandBean mWebBean = new OpenWebCommandBean();
                mWebBean.setMessage(message);
                String doCurCommand = KeyEncoder.encode(new Gson().toJson(mWebBean));
                mOnGraffitiHandleListener.onWhiteBoardData(doCurCommand);
            }
            CatalogBean catalogBean = new CatalogBean();
            catalogBean.setCurrentaction(0);
            catalogBean.setFileId(Integer.parseInt(mFileID));
            catalogBean.setPageNums(String.valueOf(mPageNums));
            catalogBean.setCurrentpage(mCurrentPage);
            mH5CatlogLists.add(catalogBean);

        } else {
            isZipTextBook = false;
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String loadedUrl) {
                    super.onPageFinished(view, loadedUrl);
                    mFileID = fileId;
                    mFileDir = relativeFolder;
                    mCurrentPage = 1;
                    mTeacherCurrentPage = mCurrentPage;
                    mPageNums = pages;
                    mOnGraffitiHandleListener.onWhiteBoardUpLoad(fileId, fileName, relativeFolder, mCurrentPage, mPageNums);
                }
            });

        }
    }

    /**
     * 获取备注
     *
     * @param listener 回调接口
     */
    public void getRemarks(final OnGetRemarksListener listener) {
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        params.addBodyParameter("Version", "2.2");
        params.addBodyParameter("RoomID", String.valueOf(mRoomID));
        params.addBodyParameter("VerificationKey", KeyEncoder.buildVerificationKey(ServerUrls.lastRoomId));
        Logger.errorTagged("getRemarks", "Version=2.2&" +
                "RoomID=" + mRoomID + "&" +
                "VerificationKey=***");
        Logger.errorTagged("getRemarks", "url:" + ServerUrls.getRoomRemarksUrl());
        http.send(HttpRequest.HttpMethod.POST, ServerUrls.getRoomRemarksUrl(), params, new AjaxCallBack() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                listener.onSuccess(data.toString());
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                listener.onFailure(strMsg);
            }
        });
    }

    /**
     * 获取sdk版本号
     *
     * @return SDK版本号
     */
    public String getSDKVersion() {
        return "1.3.8";
    }

    /**
     * 恢复到离开界面之前的板书
     */
    public void recoverGraffiti() {
        String imgUrl = ServerUrls.getBasePortUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
        Logger.errorTagged("recoverGraffiti", imgUrl);
        mLoadImagePresenter.loadImage(imgUrl, mCurrentPage);
    }

    /**
     * 恢复或者涂鸦，弹出对话框
     *
     * @param alertString 对话框的提示内容
     */
    public void refreshGraffitiView(String alertString) {
        final String imgUrl = ServerUrls.getBasePortUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
        Logger.errorTagged("refresh_url", imgUrl);

        if (mGraffitiView.mPathStackBackup != null && mGraffitiView.mPathStackBackup.size() > 0) {
            Logger.errorTagged("refresh_url", "yes");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Tips");
            builder.setMessage(alertString);
            builder.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mGraffitiView.clearService();
                    mLoadImagePresenter.loadImage(imgUrl, mCurrentPage);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            AlertDialog alertDialog = builder.show();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
        } else {
            Logger.errorTagged("refresh_url", "no");
            mGraffitiView.clearService();
            mLoadImagePresenter.loadImage(imgUrl, mCurrentPage);
        }

    }

    /**
     * 刷新当前H5页面
     */
    public void refreshWeb(final int action) {
        if (!isWebModeEnable) {
            Toast.makeText(mContext, "未开启Web模式", Toast.LENGTH_SHORT).show();
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String scrip = "{\"method\":\"onJumpPage\",\"toPage\":" + mCurrentPage + "}";
                mWebView.loadUrl("javascript:postMessage('" + scrip + "','*');");
                if (action != 0) {
                    String script = "{\"method\":\"onAction\",\"action\":" + action + ",\"toPage\":" + mCurrentPage + "}";
                    mWebView.loadUrl("javascript:postMessage('" + script + "','*');");
                }
            }
        });
    }

    /**
     * 翻页
     *
     * @param type   翻页的类型（up、down、webprev或webnext）
     * @param anchor 是否为主动翻页<br/>true是<br/>false不是<br/>
     */
    public void turnPage(String type, boolean anchor) {
        mAnchor = anchor;
        if (TextUtils.isEmpty(type))
            Toast.makeText(mContext, "请选择翻页类型（上一页或下一页）", Toast.LENGTH_SHORT).show();
        else if ("up".equals(type)) {
            previousPage();
        } else if ("down".equals(type)) {
            nextPage();
        } else if ("webprev".equals(type)) {
            webTurnOperate("webprev");
        } else if ("webnext".equals(type)) {
            webTurnOperate("webnext");
        }
    }

    /**
     * Asks the page to go up or down one page from mCurrentPage but does not change mCurrentPage
     * itself. Non-zip pages also get a jump to mCurrentPage 300 ms later, which targets the
     * unchanged page unless webTurn or webConsole updated it in the meantime.
     */
    private void webTurnOperate(final String action) {
        try {
            if (!isWebModeEnable) {
                Toast.makeText(mContext, "未开启Web模式", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isZipTextBook) {
                if ("webprev".equals(action)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            String script = "{\"method\":\"onAction\",\"action\":\"onPageup\",\"toPage\":" + (mCurrentPage - 1) + "}";
                            Logger.errorTagged("redo", script);
                            mWebView.loadUrl("javascript:postMessage('" + script + "','*');");
                        }
                    });
                } else if ("webnext".equals(action)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            String script = "{\"method\":\"onAction\",\"action\":\"onPagedown\",\"toPage\":" + (mCurrentPage + 1) + "}";
                            Logger.errorTagged("redo", script);
                            mWebView.loadUrl("javascript:postMessage('" + script + "','*');");
                        }
                    });
                }
            } else {
                if ("webprev".equals(action)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            String script = "{\"method\": \"onAction\",\"action\": \"onPageup\",\"toPage\" : " + (mCurrentPage - 1) + "}";
                            Logger.errorTagged("redo", script);
                            mWebView.loadUrl("javascript:postMessage('" + script + "','*');");
                        }
                    });
                } else if ("webnext".equals(action)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            String script = "{\"method\": \"onAction\",\"action\": \"onPagedown\",\"toPage\" : " + (mCurrentPage + 1) + "}";
                            Logger.errorTagged("redo", script);
                            mWebView.loadUrl("javascript:postMessage('" + script + "','*');");
                        }
                    });
                }
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String scrip = "{\"method\":\"onJumpPage\",\"toPage\":" + (mCurrentPage) + "}";
                        Logger.errorTagged("redo", scrip);
                        mWebView.loadUrl("javascript:postMessage('" + scrip + "','*');");
                    }
                }, 300);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 提供撤销绘图的功能
     *
     * @return the revoke image action command
     */
    public String revokeGraffiti() {
        String nextStepCommand = "";
        if (isWebViewShow) {
            int objId = mWebView.revokeGraffiti();
            if (objId != 0) {
                String order = GraffitiCommand.revokeH5Graffiti(mCurrentPage, Integer.parseInt(mFileID), objId);
                Logger.errorTagged("revoke", order);
                nextStepCommand = KeyEncoder.encode(order);
            }
        } else if (mGraffitiView.mPathStackBackup.size() > 0) {
            String realRevokeObjid = mGraffitiView.mGraffitiOrderData.get(mGraffitiView.mPathStackBackup.size() - 1).getObjId();
            Logger.errorTagged("revoke", "objectid:" + realRevokeObjid);
            String order = GraffitiCommand.revokeObject(mCurrentPage, Integer.parseInt(mFileID), mPageNums, Integer.parseInt(realRevokeObjid));
            Logger.errorTagged("revoke", order);
            nextStepCommand = KeyEncoder.encode(order);
            mGraffitiView.undoServer(realRevokeObjid);
        }
        return nextStepCommand;
    }

    /**
     * 提供恢复已撤销绘图的功能
     *
     * @return the restore image action command
     */
    public String reverseRevocationGraffiti() {
        String nextStepCommand = "";
        if (isWebViewShow) {
            AddGraffitiBean message = mWebView.restoreGraffiti();
            if (message != null) {
                String order = new Gson().toJson(message);
                Logger.errorTagged("reverse", order);
                nextStepCommand = KeyEncoder.encode(order);
            }
        } else {
            if (mGraffitiView.mGraffitiOrderData.size() > 0 && mGraffitiView.mGraffitiOrderData.size() > mGraffitiView.mPathStackBackup.size()) {
                GraffitiOrdermsgBean orderBean = mGraffitiView.mGraffitiOrderData.get(mGraffitiView.mPathStackBackup.size());
                String order = orderBean.getOrderMsg();
                Logger.errorTagged("revoke", order);
                nextStepCommand = KeyEncoder.encode(order);
                String type = orderBean.getType();
                if (type.equals("L")) {
                    WhiteBoardBody message = new Gson().fromJson(order, WhiteBoardBody.class);
                    doPaintGraffiti(mGraffitiView.getGraffitiLineData(message));
                } else if (type.equals("T")) {
                    TextWhiteBoardBean textWhiteBoardBean = new Gson().fromJson(order, TextWhiteBoardBean.class);
                    doPaintTextGraffiti(textWhiteBoardBean.getMessage());
                }
            }
        }
        return nextStepCommand;
    }

    /**
     * Releases only the audio players; views and web state stay as they are.
     */
    public void destroy() {
        // 关闭音频
        musicRelease();
    }

    /**
     * 上传文档并挂载到当前课室
     *
     * @param filepath 文件路径
     * @param callback 上传成功与否的回调
     */
    public void uploadAndAttachTextBook(String filepath, String filename, final OnUpLoadTextBookListener callback) {
        TextBookApi.uploadTextBook(filepath, filename, "" + mUserID, "" + mRoomID, "JPG", callback);
    }

    /**
     * 上传文档并挂载到当前课室
     *
     * @param filepath 文件路径
     * @param callback 上传成功与否的回调
     */
    public void uploadAndAttachTextBook(String filepath, String filename, String fileType, final OnUpLoadTextBookListener callback) {
        TextBookApi.uploadTextBook(filepath, filename, "" + mUserID, "" + mRoomID, fileType, callback);
    }

    /**
     * 根据文档hash标识查询文档是否上传，避免二次上传
     *
     * @param hash 文档的hash值
     */
    public void checkFileExist(String hash, final OnCheckFileHashListener callback) {
        TextBookApi.checkFileHash(hash, callback);
    }

    /**
     * 让文档挂载在课室下
     *
     * @param fileId   文档id
     * @param fileName 文档名字
     * @param fileDir  文档存储地址
     */
    public void doOutAttachTextBook(int fileId, String fileName, String fileDir,
                                    final OnAttachTextBookListener callback) {
        TextBookApi.attachTextBook(fileId, mRoomID, fileName, fileDir, callback);
    }

    /**
     * 上传原图（JPG）
     *
     * @param filepath 文件路径
     * @param callback 上传成功与否的回调
     */
    public void uploadTextBook(String filepath, String filename, final OnUpLoadTextBookListener callback) {
        TextBookApi.uploadTextBook(filepath, filename, "" + mUserID, "0", "JPG", callback);
    }

    /**
     * 上传原图
     *
     * @param filepath 文件路径
     * @param callback 上传成功与否的回调
     */
    public void uploadTextBook(String filepath, String filename, String fileType, final OnUpLoadTextBookListener callback) {
        TextBookApi.uploadTextBook(filepath, filename, "" + mUserID, "0", fileType, callback);
    }

    /**
     * 获取文档上传是否可用
     *
     * @param id       文档id
     * @param callback 获取状态是否成功的回调
     */
    public void getTextBookState(int id, final OnGetTextBookStateListener callback) {
        TextBookApi.getTextBookState(id, "JPG", callback);
    }

    /**
     * 建议使用这个方法
     *
     * @param id       文档id
     * @param type     文档type
     * @param callback 获取状态是否成功的回调
     */
    public void getTextBookState(int id, String type, final OnGetTextBookStateListener callback) {
        TextBookApi.getTextBookState(id, type, callback);
    }
}
