/*
 * A WebView that lays a transparent bitmap over the web page and draws graffiti on it: pen
 * strokes, lines, rectangles, ovals and text. The graffiti is kept per file and page. In DRAW
 * mode, touches build a smoothed path on the bitmap, store its points in content units and hand
 * the stroke to a listener. In the other modes, touches go to the WebView and taps are reported.
 * Strokes from elsewhere arrive through drawGraffiti and drawGraffitiShape. Undo moves entries
 * between the live list and a redo stack, then replays the live list through restoreCanvs. Content
 * units map to view pixels through a scale and offsets that initData computes, so onMeasure must
 * have run before it.
 */
package com.obnelor.graffitiview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.GraffitiInfo;
import com.obnelor.graffitiview.bean.GraffitiShapeBean;
import com.obnelor.graffitiview.util.ColorConverter;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.interfaces.OnDrawTouchListener;
import com.obnelor.graffitiview.interfaces.OnWebClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The buffer bitmap holds every drawn mark in view pixels. The lists hold the same marks in
 * content units, so the bitmap can be wiped and rebuilt from them.
 */
public class DrawableWebView extends WebView {
    private Context mContext;
    /**
     * Stored graffiti keyed by file id, each with a list of pages. changePage writes the page
     * being left into it and reads the page being entered from it.
     */
    private List<GraffitiInfo>                         mGraffitiInfoList;
    /**
     * Entries of the page on screen, in drawing order. Undo takes from the end and restoreCanvs
     * replays all of them. After changePage this can be the very list held by a stored page bean,
     * so adding to it also changes that page.
     */
    private List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean>       mGraffitiDataBeanList;
    /**
     * Content-unit points gathered during one DRAW-mode touch stroke. ACTION_UP empties it once
     * they are recorded.
     */
    private List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> mCoordinatesBeanLists;
    /**
     * Redo stack of revoked entries, newest last. A new touch stroke, a page change or
     * clearGraffiti empties it.
     */
    private List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean>            mRevokeGraffitiDataLists;
    private Paint               mPaint;
    private Path mPath;
    private int                 mDrawSize;// 画笔大小
    /**
     * Shape tags compared with each entry's stored shape string. They are public, non-final
     * instance fields.
     */
    public String SHAPE_PEN   = "pen";//画笔
    public String SHAPE_LINE  = "line";//直线
    public String SHAPE_RECT  = "rect";//矩形
    public String SHAPE_OVAL  = "oval";//椭圆
    public String SHAPE_TEXT  = "text";//文字
    /**
     * Color of every touch stroke, also stored as that stroke's color string.
     */
    public String PENCOLOR ="#FF9000";
    /**
     * Starts in SCALE, so touches reach the web page until setMode(DRAW) is called.
     */
    private Mode mMode = Mode.SCALE;
    private int                 mFileID;
    private int                 mCurrentPage;
    /**
     * Created lazily, at view size, by whichever draw path runs first. Its matrix stays identity,
     * so onDraw places it at the view origin.
     */
    private Bitmap              mBufferBitmap;// 缓冲bitmap
    private Canvas              mBufferCanvas;
    private Matrix              mBufferMatrix;

    private boolean    isWebClicked;
    private boolean    isSingleFinger;
    /**
     * Set when a DRAW-mode touch goes down outside the content rect. The first move inside the
     * rect then starts the path at that point instead.
     */
    private boolean    mIsInvalidDown;
    private float      mClickDownX;
    private float      mClickDownY;
    private double     mScale;
    private float      mLastX;
    private float      mLastY;
    private float      mTouchLastX;
    private float      mTouchLastY;
    private float      mLastDistance;
    /**
     * Factor from content units to view pixels: view = content * scale + offset. It is 0 until
     * initData computes it.
     */
    private float      mContentSacle;// 缩放倍数
    private float      mContentLeft;// 内容区距控件区左边的距离
    private float      mContentTop;// 内容区距控件区顶部的距离
    /**
     * Holds the right edge of the content rect, in view pixels.
     */
    private float      mContentRight;// 内容区距控件区左边的距离
    /**
     * Holds the bottom edge of the content rect, in view pixels. Together with left and top it
     * bounds where DRAW-mode touches count.
     */
    private float      mContentBottom;// 内容区距控件区顶部的距离
    /**
     * Set in onMeasure and read by initData to fit the content.
     */
    private int        mViewWidth;// 控件宽度
    private int        mViewHeight;// 控件高度

    private OnWebClickListener  mOnWebClickListener;
    private OnDrawTouchListener mOnDrawTouchListener;

    public enum Mode {
        DRAW,//画笔模式
        SCALE,//web模式
        MOVE//白板可画时的web模式
    }

    public enum LocationMode {
        TOP,//位于顶部
        CENTER,//居中
        BOTTOM//位于底部
    }

    /**
     * Every constructor runs init after the WebView super constructor, then keeps the context.
     */
    public DrawableWebView(Context context) {
        super(context);
        init();
        mContext=context;
    }
    public DrawableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        mContext=context;
    }
    public DrawableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        mContext=context;
    }
    /**
     * This constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DrawableWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        mContext=context;
    }

    public DrawableWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
        mContext=context;
    }
    /**
     * Sets up a round-capped, round-joined stroke paint, 3 px wide, in the pen color. mPath is not
     * created here; the draw methods and ACTION_DOWN create it lazily.
     */
    private void  init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);// 设置非填充
        mPaint.setFilterBitmap(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);// 笔触转角处是圆弧
        mPaint.setStrokeCap(Paint.Cap.ROUND);// 笔头实心圆
        mDrawSize = 3;
        mPaint.setStrokeWidth(mDrawSize);
        mPaint.setColor(Color.parseColor(PENCOLOR));

        // The null checks let init run again from restoreCanvs without dropping lists that already
        // hold graffiti.
        if (mGraffitiInfoList == null) {
            mGraffitiInfoList = new ArrayList<>();
        }
        if (mGraffitiDataBeanList == null) {
            mGraffitiDataBeanList = new ArrayList<>();
        }
        if (mRevokeGraffitiDataLists == null) {
            mRevokeGraffitiDataLists = new ArrayList<>();
        }
    }

    /**
     * Replays mGraffitiDataBeanList onto the buffer, mapping content units through the scale and
     * offsets. Pen strokes are rebuilt with the same midpoint smoothing as touch drawing. Other
     * shapes are redrawn from two corners. Any exception is caught and printed, so a bad color or
     * size ends the replay at that point. Callers wipe the buffer first with clearCanvs.
     */
    final void restoreCanvs() {
        try {
            if (mPaint == null) {
                init();
            }
            // createBitmap throws when the view has zero width or height, for example before
            // layout. The catch below then ends the replay.
            if (mBufferBitmap == null) {
                mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mBufferCanvas = new Canvas(mBufferBitmap);
                mBufferMatrix = new Matrix();
            }
            mBufferCanvas.drawColor(Color.TRANSPARENT);
            for (GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean : mGraffitiDataBeanList) {
                String shape = graffitiDataBean.getGraffitiShape();
                // Color.parseColor throws on a string it cannot parse, which ends the whole replay
                // through the catch.
                mPaint.setColor(Color.parseColor(ColorConverter.toHexColor(graffitiDataBean.getGraffitiColor())));
                // A null shape returns from the method, so the entries after it are not drawn
                // either.
                if (shape==null){
                    return;
                }
                if (shape.equals(SHAPE_PEN)) {
                    List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> coordinates = graffitiDataBean.getCoordinates();
                    Logger.errorTagged("pointsize", "pointsize:" + coordinates.size());
                    if (coordinates != null) {
                        if (coordinates.size() > 0) {
                            mPath.moveTo(coordinates.get(0).getX(), coordinates.get(0).getY());
                        }
                        if (coordinates.size() > 0) {
                            // Example: scale 2, left 10, top 0, points (0,0) and (5,5). The first
                            // point maps to (10,0) and is drawn as a dot. The second maps to
                            // (20,10) and adds a quad with control (10,0) ending at (15,5).
                            for (int i = 0; i < coordinates.size(); i++) {
                                if (i == 0) {
                                    mLastX = coordinates.get(i).getX() * mContentSacle + mContentLeft;
                                    mLastY = coordinates.get(i).getY() * mContentSacle + mContentTop;
                                    mPath.moveTo(mLastX, mLastY);
                                    mBufferCanvas.drawPoint(mLastX, mLastY, mPaint);
                                    invalidate();
                                } else {
                                    float x = coordinates.get(i).getX() * mContentSacle + mContentLeft;
                                    float y = coordinates.get(i).getY() * mContentSacle + mContentTop;
                                    // Each segment ends at the midpoint toward the new point, so
                                    // the last half-segment to the final point is not drawn. Touch
                                    // drawing behaves the same way.
                                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2f, (y + mLastY) / 2f);
                                    mBufferCanvas.drawPath(mPath, mPaint);
                                    invalidate();
                                    mLastX = x;
                                    mLastY = y;
                                }

                            }
                        }
                    }
                    // Reset so the next entry starts from an empty path rather than extending this
                    // stroke.
                    mPath.reset();
                }else{
                    List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> coordinates = graffitiDataBean.getCoordinates();
                    mPaint.setColor(Color.parseColor(ColorConverter.toHexColor(graffitiDataBean.getGraffitiColor())));
                    String graffitiColor = graffitiDataBean.getGraffitiColor();
                    // Shapes carry exactly two points: left/top first, right/bottom second, as
                    // drawGraffitiShape stores them. Entries with any other count are skipped.
                    if (coordinates.size() == 2) {
                        float left = coordinates.get(0).getX() * mContentSacle + mContentLeft;
                        float top = coordinates.get(0).getY() * mContentSacle + mContentTop;
                        float right = coordinates.get(1).getX() * mContentSacle + mContentLeft;
                        float bottom = coordinates.get(1).getY() * mContentSacle + mContentTop;
                        if (shape.equals(SHAPE_LINE)) {
                            mPath.moveTo(left, top);
                            mPath.lineTo(right, bottom);
                        } else if (shape.equals(SHAPE_RECT)) {
                            mPath.addRect(left, top, right, bottom, Path.Direction.CCW);
                        } else if (shape.equals(SHAPE_OVAL)) {
                            RectF rectf = new RectF(left, top, right, bottom);
                            mPath.addOval(rectf, Path.Direction.CCW);
                        } else if (shape.equals(SHAPE_TEXT)) {
                            // Text is filled at size 40 with its baseline starting at (left, top).
                            // The style goes back to stroke so later outlines are not filled.
                            // mPath is empty for text, so the drawPath below adds nothing.
                            mPaint.setTextSize(40f);
                            mPaint.setTextAlign(Paint.Align.LEFT);
                            mPaint.setStyle(Paint.Style.FILL);
                            mBufferCanvas.drawText(graffitiDataBean.getGraffitiText(), left, top, mPaint);
                            mPaint.setStyle(Paint.Style.STROKE);
                        }
                        mBufferCanvas.drawPath(mPath, mPaint);
                        invalidate();
                        mPath.reset();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current page's entries under (mFileID, mCurrentPage), switches to the given page
     * and loads its stored entries, then replays them.
     */
    public void changePage(int fileID, int currentPage) {
        Logger.errorTagged("changePage0","fileID"+fileID+",mFileID"+mFileID);
        // mFileID is 0 until initData sets it after its first changePage call, so that first call
        // only records ids and keeps nothing.
        if (mFileID==0){
            return;
        }
        if (mFileID == fileID&&mCurrentPage==currentPage) {
            return;
        }
        Logger.errorTagged("changePage1","fileID"+fileID+",mFileID"+mFileID);
        // The buffer is wiped and the redo stack is dropped, so redo never carries across pages.
        clearCanvs();
        mRevokeGraffitiDataLists.clear();
        GraffitiInfo graffitiInfo = null;
        List<GraffitiInfo.GraffitiPageBean> graffitiPageBeanList = null;
        boolean isAdd = false;
        for (GraffitiInfo info : mGraffitiInfoList) {
            if (info.getFileId() == mFileID) {
                graffitiPageBeanList = info.getGraffitiPage();
                for (GraffitiInfo.GraffitiPageBean graffitiPageBean : graffitiPageBeanList) {
                    if (mCurrentPage == graffitiPageBean.getCurrentPage()) {
                        List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean> newGraffitiDataBeanList = new ArrayList<>();
                        // A copy is stored because the live list is cleared on the next lines.
                        // Without the copy, the saved page would be emptied. If the live list is
                        // itself this page's stored list, the copy replaces it before the clear.
                        for (GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean : mGraffitiDataBeanList) {
                            newGraffitiDataBeanList.add(graffitiDataBean);
                        }
                        graffitiPageBean.setGraffitiData(newGraffitiDataBeanList);
                        mGraffitiDataBeanList.clear();
                        isAdd = true;
                    }
                }
                graffitiInfo = info;
            }
        }
        // No stored page matched: a new page bean is appended to the file's page list, or to a new
        // list when the file was not found.
        if (!isAdd) {
            List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean> graffitiDataBeanList = new ArrayList<>();
            for (GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean : mGraffitiDataBeanList) {
                graffitiDataBeanList.add(graffitiDataBean);
            }
            GraffitiInfo.GraffitiPageBean graffitiPageBean = new GraffitiInfo.GraffitiPageBean();
            graffitiPageBean.setCurrentPage(mCurrentPage);
            graffitiPageBean.setGraffitiData(graffitiDataBeanList);
            mGraffitiDataBeanList.clear();
            if (graffitiPageBeanList == null) {
                graffitiPageBeanList = new ArrayList<>();
            }
            graffitiPageBeanList.add(graffitiPageBean);

        }
        // A new file entry is created when none matched, and it receives the page list built
        // above.
        if (graffitiInfo == null) {
            graffitiInfo = new GraffitiInfo();
            graffitiInfo.setFileId(mFileID);
            mGraffitiInfoList.add(graffitiInfo);
        }
        graffitiInfo.setGraffitiPage(graffitiPageBeanList);
        Logger.errorTagged("json", new Gson().toJson(mGraffitiInfoList));

        // After saving, the ids switch and the stored page is looked up. If none is found, the
        // live list stays the one cleared above, so the new page starts empty.
        mFileID = fileID;
        mCurrentPage = currentPage;
        for (GraffitiInfo info : mGraffitiInfoList) {
            if (info.getFileId() == mFileID) {
                List<GraffitiInfo.GraffitiPageBean> getGraffitiPageBeanList = info.getGraffitiPage();
                for (GraffitiInfo.GraffitiPageBean graffitiPageBean : getGraffitiPageBeanList) {
                    if (mCurrentPage == graffitiPageBean.getCurrentPage()) {
                        // The stored list itself is taken, not a copy, so later strokes are added
                        // straight into that page bean.
                        mGraffitiDataBeanList = graffitiPageBean.getGraffitiData();
                    }
                }
            }
        }
        // The replay is posted to run 10 ms later on the UI thread, after this call has returned.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreCanvs();
            }
        },10);

    }

    /**
     * Drawing the paint with CLEAR mode sets every buffer pixel to transparent. The xfermode is
     * reset so later drawing blends normally. No stroke list changes. Nothing happens until the
     * buffer, paint and path all exist.
     */
    public void clearCanvs() {
        if (mBufferCanvas != null && mPaint != null && mPath != null) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mBufferCanvas.drawPaint(mPaint);
            mPaint.setXfermode(null);
            mPath.reset();
            invalidate();
        }
    }
    /**
     * Empties the stored entries of the given file and page, then the live list and the redo
     * stack, and wipes the buffer. The live list is emptied even when the ids name a page other
     * than the one on screen.
     */
    public void clearGraffiti(int fileID, int currentPage) {
        List<GraffitiInfo.GraffitiPageBean> getGraffitiPageBeanList;
        for (GraffitiInfo info : mGraffitiInfoList) {
            if (fileID ==info.getFileId() ) {
                getGraffitiPageBeanList = info.getGraffitiPage();
                for (GraffitiInfo.GraffitiPageBean graffitiPageBean : getGraffitiPageBeanList) {
                    if (currentPage == graffitiPageBean.getCurrentPage()) {
                        graffitiPageBean.getGraffitiData().clear();
                    }
                }
            }
        }
        mGraffitiDataBeanList.clear();
        mRevokeGraffitiDataLists.clear();
        clearCanvs();
    }
    /**
     * Adds a pen stroke received from elsewhere and draws it, forcing its shape to pen whatever it
     * was. A local path leaves mPath, which may hold a touch stroke, untouched.
     */
    public void drawGraffiti(GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean) {
        String shape = SHAPE_PEN;
        graffitiDataBean.setGraffitiShape(shape);
        mGraffitiDataBeanList.add(graffitiDataBean);
        Logger.errorTagged("drawGraffiti", new Gson().toJson(mGraffitiDataBeanList));
       if (mBufferBitmap == null) {
            mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mBufferCanvas = new Canvas(mBufferBitmap);
            mBufferMatrix = new Matrix();
        }
        if (mPath == null) {
            mPath = new Path();
        }
        Path path = new Path();

        List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> coordinates = graffitiDataBean.getCoordinates();
        if (coordinates != null) {
            Logger.errorTagged("pointsize", "pointsize:" + coordinates.size());
            if (coordinates.size() > 0) {
                mPaint.setColor(Color.parseColor(ColorConverter.toHexColor(graffitiDataBean.getGraffitiColor())));
                float x = 0;
                float y = 0;
                for (int i = 0; i < coordinates.size(); i++) {
                    if (i == 0) {
                        x = coordinates.get(i).getX() * mContentSacle + mContentLeft;
                        y = coordinates.get(i).getY() * mContentSacle + mContentTop;
                        // One point has no segment to smooth, so it is drawn as a dot instead of a
                        // path.
                        if (coordinates.size() == 1){
                            mBufferCanvas.drawPoint(x, y, mPaint);
                        }else{
                            path.moveTo(x, y);
                        }
                        invalidate();
                    } else {
                        float x1 = coordinates.get(i).getX() * mContentSacle + mContentLeft;
                        float y1 = coordinates.get(i).getY() * mContentSacle + mContentTop;
                        // Same midpoint smoothing as restoreCanvs and touch drawing: the control
                        // is the previous point and the end is halfway to the new one.
                        path.quadTo(x, y, (x1 + x) / 2f, (y1 + y) / 2f);
                        mBufferCanvas.drawPath(path, mPaint);
                        invalidate();
                        x = x1;
                        y = y1;
                    }

                }
            }
            path.reset();
        }
    }

    /**
     * Draws a line, rectangle, oval or text from content-unit corners and records it as an entry
     * with those two corners. restoreCanvs and restoreGraffiti can then rebuild it. An unknown
     * shape draws nothing but is still recorded. The redo stack is not touched here.
     */
    public void drawGraffitiShape(int graffitiId, GraffitiShapeBean graffitiShapeBean) {
        String shape = graffitiShapeBean.getShape();
        if (mBufferBitmap == null) {
            mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mBufferCanvas = new Canvas(mBufferBitmap);
            mBufferMatrix = new Matrix();
        }
        if (mPath == null) {
            mPath = new Path();
        }
        // A local path keeps this shape apart from mPath, which may hold a stroke being drawn by
        // touch.
        Path path = new Path();
        mBufferCanvas.drawColor(Color.TRANSPARENT);

        mPaint.setColor(Color.parseColor(ColorConverter.toHexColor(graffitiShapeBean.getColor())));
        // Example: scale 0.5 with left offset 40 maps a content left of 100 to 90 view pixels.
        float left = graffitiShapeBean.getLeft() * mContentSacle + mContentLeft;
        float top = graffitiShapeBean.getTop() * mContentSacle + mContentTop;
        float right = graffitiShapeBean.getRight() * mContentSacle + mContentLeft;
        float bottom = graffitiShapeBean.getBottom() * mContentSacle + mContentTop;
        if (shape.equals(SHAPE_LINE)) {
            path.moveTo(left, top);
            path.lineTo(right, bottom);
        } else if (shape.equals(SHAPE_RECT)) {
            path.addRect(left, top, right, bottom, Path.Direction.CCW);
        } else if (shape.equals(SHAPE_OVAL)) {
            RectF rectf = new RectF(left, top, right, bottom);
            path.addOval(rectf, Path.Direction.CCW);
        } else if (shape.equals(SHAPE_TEXT)) {
            mPaint.setTextSize(40f);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setStyle(Paint.Style.FILL);
            mBufferCanvas.drawText(graffitiShapeBean.getText(), left, top, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
        }
        mBufferCanvas.drawPath(path, mPaint);
        invalidate();
        GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean = new GraffitiInfo.GraffitiPageBean.GraffitiDataBean();
        graffitiDataBean.setGraffitiShape(shape);
        graffitiDataBean.setGraffitiId(graffitiId);
        graffitiDataBean.setGraffitiColor(graffitiShapeBean.getColor());
        if (shape.equals(SHAPE_TEXT)) {
            graffitiDataBean.setGraffitiText(graffitiShapeBean.getText());
        }
        List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> coordinatesBeanRectdata = new ArrayList<>();
        // The raw content values are stored rather than view pixels, so the entry stays valid
        // after the scale changes.
        coordinatesBeanRectdata.add(new GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean(graffitiShapeBean.getLeft(), graffitiShapeBean.getTop()));
        coordinatesBeanRectdata.add(new GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean(graffitiShapeBean.getRight(), graffitiShapeBean.getBottom()));
        graffitiDataBean.setCoordinates(coordinatesBeanRectdata);
        mGraffitiDataBeanList.add(graffitiDataBean);
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Uses centered placement by default.
     */
    public void initData(int fileID, int currentPage, int width, int height) {
        initData(fileID, currentPage, width, height, LocationMode.CENTER);
    }

    /**
     * First moves to the given page through changePage, then records the ids. Then fits content of
     * width × height into the measured view and sets the scale and content rect used by all
     * drawing and touch mapping.
     */
    public void initData(int fileID, int currentPage, int width, int height, LocationMode locationMode) {
        changePage(fileID, currentPage);
        mFileID = fileID;
        mCurrentPage = currentPage;
        // A zero content size keeps the previous scale and rect. Returning here also avoids
        // dividing by zero below.
        if (width == 0 || height == 0) {
            return;
        }
        // Example: view 1080×1920, content 800×600. xSale is 1.35 and ySale is 3.2, so the else
        // branch runs with scale 1.35. The content height is 1080*600/800 = 810 px, so top =
        // (1920-810)/2 = 555 and bottom = 1365.
        float xSale = mViewWidth / (width * 1f);//X轴缩放因数
        float ySale = mViewHeight / (height * 1f);//Y轴缩放因数
        if (locationMode == LocationMode.CENTER) {
            // The smaller factor is used so the content fits. When the view is relatively wider,
            // the content is centered horizontally with margins left and right.
            if (xSale > ySale) {
                mContentSacle = ySale;
                float centerImgWidth = (mViewHeight * width) / (height * 1f);
                mContentLeft = (mViewWidth - centerImgWidth) / 2f;
                mContentTop = 0f;
                mContentRight = mViewWidth - mContentLeft;
                mContentBottom = mViewHeight;
            } else if (xSale == ySale) {
                mContentSacle = xSale;
                mContentLeft = 0f;
                mContentTop = 0f;
                mContentRight = mViewWidth;
                mContentBottom = mViewHeight;
            } else {
                mContentSacle = xSale;
                float centerImgHeight = (mViewWidth * height) / (width * 1f);
                mContentLeft = 0f;
                mContentTop = (mViewHeight - centerImgHeight) / 2f;
                mContentRight = mViewWidth;
                mContentBottom = mViewHeight - mContentTop;
            }
        } else if (locationMode == LocationMode.TOP) {
            // TOP fits the width and treats the whole view as the content rect. BOTTOM has no
            // branch and keeps the previous values.
            mContentSacle = xSale;
            mContentLeft = 0f;
            mContentTop = 0f;
            mContentRight = mViewWidth;
            mContentBottom = mViewHeight;
        }
        Logger.errorTagged("move", "mContentSacle:" + mContentSacle + " left:" + mContentLeft + " top:" + mContentTop + " right:" + mContentRight + " bottom:" + mContentBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The web page is drawn first and the buffer on top with the identity matrix, so graffiti
        // stays fixed in view pixels.
        super.onDraw(canvas);
        if (mBufferBitmap != null) {
            canvas.drawBitmap(mBufferBitmap, mBufferMatrix, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
    }

    /**
     * In SCALE and MOVE, touches pass to the WebView after tap detection, except secondary-finger
     * down and up. In DRAW, every touch is consumed: the stroke is drawn on the buffer, and its
     * points are stored in content units and handed out on ACTION_UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int X = (int) event.getX();
        int Y = (int) event.getY();
        boolean isProcess = true;
        if (mMode == Mode.SCALE || mMode == Mode.MOVE) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mClickDownX = X;
                    mClickDownY = Y;
                    isWebClicked = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move that stays within 16 px of the down point on both axes still counts
                    // as a tap. Moving back inside that square makes it a tap again.
                    if (Math.abs(X - mClickDownX) < 16f && Math.abs(Y - mClickDownY) < 16f) {
                        isWebClicked = true;
                    } else {
                        isWebClicked = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isWebClicked && mOnWebClickListener != null) {
                        mOnWebClickListener.onWebClick();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // Secondary-finger events skip the WebView and fall through to return true.
                    isProcess = false;
                    break;
            }
            if (isProcess) {
                return super.onTouchEvent(event);
            }
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (mPath == null) {
                        mPath = new Path();
                    }
                    // A down outside the content rect draws nothing. The stroke begins at the
                    // first move that lands inside.
                    if (Y < mContentTop || Y > mContentBottom || X < mContentLeft || X > mContentRight) {
                        mIsInvalidDown = true;
                    } else {
                        mLastX = X;
                        mLastY = Y;
                        mPaint.setColor(Color.parseColor(PENCOLOR));
                        mPath.moveTo(X, Y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Y >= mContentTop && Y <= mContentBottom && X >= mContentLeft && X <= mContentRight) {
                        Logger.errorTagged("move", "x:" + X + " y:" + Y);
                        if (mIsInvalidDown) {
                            mLastX = X;
                            mLastY = Y;
                            mPaint.setColor(Color.parseColor(PENCOLOR));
                            mPath.moveTo(X, Y);
                            mIsInvalidDown = false;
                        }
                        // Example: last point (100,100), now (110,120). This adds a quad with
                        // control (100,100) ending at (105,110).
                        mPath.quadTo(mLastX, mLastY, (X + mLastX) / 2f, (Y + mLastY) / 2f);

                        if (mBufferBitmap == null) {
                            mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                            mBufferCanvas = new Canvas(mBufferBitmap);
                            mBufferMatrix = new Matrix();
                            mBufferCanvas.drawColor(Color.TRANSPARENT);
                        }
                        mBufferCanvas.drawPath(mPath, mPaint);
                        invalidate();
                        if (mCoordinatesBeanLists == null) {
                            mCoordinatesBeanLists = new ArrayList<>();
                        }
                        // View to content: (X - left) / scale, truncated to int. Example: scale
                        // 1.35, left 0, top 555. A touch at (270, 825) stores (200, 200).
                        mCoordinatesBeanLists.add(new GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean((int) ((X - mContentLeft) / mContentSacle), (int) ((Y - mContentTop) / mContentSacle)));
                        mLastX = X;
                        mLastY = Y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mPath.reset();
                    // The list is null or empty until a move inside the content area, so a tap
                    // without moving records no stroke.
                    if (mCoordinatesBeanLists != null && !mCoordinatesBeanLists.isEmpty()) {
                        GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean = new GraffitiInfo.GraffitiPageBean.GraffitiDataBean();
                        List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> rectdata = new ArrayList<>();
                        // Strokes longer than 200 points are thinned to 200 evenly spaced points.
                        // Example: 500 points give step 2.5 and indices 0, 2, 5, 7 … 497, so the
                        // final point may be left out.
                        if (mCoordinatesBeanLists.size() > 200) {
                            float spaceSize = (mCoordinatesBeanLists.size() / 200f);
                            for (int i = 0; i < 200; i++) {
                                rectdata.add(mCoordinatesBeanLists.get((int) (spaceSize * i)));
                            }
                        } else {
                            for (GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean coordinatesBean : mCoordinatesBeanLists) {
                                rectdata.add(coordinatesBean);
                            }

                        }

                        graffitiDataBean.setCoordinates(rectdata);
                        // The id comes from a random int's absolute value; uniqueness against
                        // existing entries is not checked.
                        graffitiDataBean.setGraffitiId(Math.abs(new Random().nextInt()));
                        graffitiDataBean.setGraffitiShape(SHAPE_PEN);
                        graffitiDataBean.setGraffitiColor(PENCOLOR);
                        if (mGraffitiDataBeanList == null) {
                            mGraffitiDataBeanList = new ArrayList<>();
                        }
                        // The listener is called without a null check, so setOnDrawTouchListener
                        // has to run before a stroke ends in DRAW mode.
                        mOnDrawTouchListener.onDrawData(graffitiDataBean);
                        mGraffitiDataBeanList.add(graffitiDataBean);
                        mCoordinatesBeanLists.clear();
                        // A new stroke drops the redo stack, so earlier undone entries can no
                        // longer be restored.
                        mRevokeGraffitiDataLists.clear();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Redo: takes the newest revoked entry and builds an addgraffiti whiteboard message describing
     * it. It puts the entry back on the live list and redraws. Returns null when there is nothing
     * to redo.
     */
    public AddGraffitiBean restoreGraffiti() {
        AddGraffitiBean addGraffitiFromJsBean = null;
        if (mRevokeGraffitiDataLists.size() > 0) {
            clearCanvs();
            GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean = mRevokeGraffitiDataLists.get(mRevokeGraffitiDataLists.size() - 1);
            int graffitiId = graffitiDataBean.getGraffitiId();
            String graffitiColor = graffitiDataBean.getGraffitiColor();
            String graffitiShape = graffitiDataBean.getGraffitiShape();
            String graffitiText = graffitiDataBean.getGraffitiText();
            List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> coordinatesBeanList = graffitiDataBean.getCoordinates();
            addGraffitiFromJsBean = new AddGraffitiBean();
            AddGraffitiBean.MessageBean msgBean = new AddGraffitiBean.MessageBean();
            AddGraffitiBean.MessageBean.WhiteboardBean whiteboardBean = new AddGraffitiBean.MessageBean.WhiteboardBean();
            AddGraffitiBean.MessageBean.WhiteboardBean.RectBean rectBean = new AddGraffitiBean.MessageBean.WhiteboardBean.RectBean();
            // Pen strokes carry their point list. Other shapes leave it unset and fill the rect
            // from the two stored corners.
            if (graffitiShape.equals(SHAPE_PEN)) {
                whiteboardBean.setObjdata(coordinatesBeanList);
            } else {
                rectBean.setLeft(coordinatesBeanList.get(0).getX());
                rectBean.setTop(coordinatesBeanList.get(0).getY());
                rectBean.setRight(coordinatesBeanList.get(1).getX());
                rectBean.setBottom(coordinatesBeanList.get(1).getY());
            }

            whiteboardBean.setFileid(mFileID);
            whiteboardBean.setCurrentpage(mCurrentPage);
            whiteboardBean.setColour(graffitiColor);
            whiteboardBean.setObjid(graffitiId);
            whiteboardBean.setSubcommand("addgraffiti");
            whiteboardBean.setObjtype(graffitiShape);
            whiteboardBean.setString(graffitiText);
            whiteboardBean.setRect(rectBean);
            msgBean.setType("whiteboard");
            msgBean.setWhiteboard(whiteboardBean);
            addGraffitiFromJsBean.setMessage(msgBean);
            // The entry goes back at the end of the list, so it is drawn on top and is the next to
            // be undone.
            mGraffitiDataBeanList.add(graffitiDataBean);
            mRevokeGraffitiDataLists.remove(mRevokeGraffitiDataLists.size() - 1);
            restoreCanvs();
        }
        return addGraffitiFromJsBean;
    }

    /**
     * Undo: moves the newest live entry onto the redo stack, redraws the rest and returns its id,
     * or 0 when there is nothing to undo.
     */
    public int revokeGraffiti() {
        int graffitiId = 0;
        if (mGraffitiDataBeanList.size() > 0) {
            clearCanvs();
            graffitiId = mGraffitiDataBeanList.get(mGraffitiDataBeanList.size() - 1).getGraffitiId();
            mRevokeGraffitiDataLists.add(mGraffitiDataBeanList.get(mGraffitiDataBeanList.size() - 1));
            mGraffitiDataBeanList.remove(mGraffitiDataBeanList.size() - 1);
            restoreCanvs();
        }
        return graffitiId;
    }

    /**
     * Moves every entry with this id onto the redo stack in list order, so a redo brings back the
     * last of them first. The canvas is redrawn even when nothing matches.
     */
    public void revokeGraffiti(int graffitiId) {
        if (mGraffitiDataBeanList.size() > 0) {
            clearCanvs();
            Iterator<GraffitiInfo.GraffitiPageBean.GraffitiDataBean> iterator = mGraffitiDataBeanList.iterator();
            while (iterator.hasNext()) {
                GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean = iterator.next();
                if (graffitiId == graffitiDataBean.getGraffitiId()) {
                    mRevokeGraffitiDataLists.add(graffitiDataBean);
                    iterator.remove();
                }
            }
            restoreCanvs();
        }
    }

    /**
     * Entering DRAW clears any xfermode and restores the 3 px width on the paint. Leaving DRAW
     * changes nothing on the paint. Touch strokes set their color at each stroke's start.
     */
    public void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            if (mMode == Mode.DRAW) {
                mPaint.setXfermode(null);
                mPaint.setStrokeWidth(mDrawSize);
            }
        }
    }

    public void setOnDrawTouchListener(OnDrawTouchListener onDrawTouchListener) {
        mOnDrawTouchListener = onDrawTouchListener;
    }

    public void setOnWebClickListener(OnWebClickListener onWebClickListener) {
        mOnWebClickListener = onWebClickListener;
    }
}
