/*
 * A custom Android View that fits a background bitmap into its bounds and lets the user draw
 * freehand strokes and shapes on a mutable copy of it. It also replays strokes, shapes and text
 * that arrive as commands, drawn with a separate "teacher" paint. During a touch, a Path is built
 * in image coordinates through toX/toY. On release, a PathItem is stored in mPathStack and in
 * mPathStackBackup under a random object id, drawn onto mGraffitiBitmap, serialised to JSON with
 * Gson and passed to the listener. onDraw scales and pans the canvas and can add a circular
 * magnifier. Undo, server undo, text edits and restore all rebuild the bitmap from the background
 * and replay mPathStackBackup, while mGraffitiOrderData keeps JSON messages trimmed to the number
 * of stored paths.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.obnelor.graffitiview.bean.Coordinates;
import com.obnelor.graffitiview.bean.GraffitiOrdermsgBean;
import com.obnelor.graffitiview.bean.GraffitiPathPage;
import com.obnelor.graffitiview.bean.TextWhiteBoardBean;
import com.obnelor.graffitiview.bean.WhiteBoardBean;
import com.obnelor.graffitiview.bean.WhiteBoardBody;
import com.obnelor.graffitiview.util.DensityUtil;
import com.obnelor.graffitiview.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two paint sets live side by side: mPaint and mColor for the local user, and mPaintTeacher and
 * mColorTeacher for commands received through the setDrawPaint* methods.
 */
public class GraffitiView extends View {

    //初始化失败
    public static final  int ERROR_INIT = -1;
    //保存失败
    public static final  int ERROR_SAVE = -2;

    /**
     * Multiplying the int sizes by this in setBG forces float division.
     */
    private static final float VALUE = 1;
    private GraffitiListener mGraffitiListener;
    private PaintFill mColor;
    private GraffitiParams mGraffitiParams;
    /**
     * User zoom applied on top of mPrivateScale; every coordinate conversion divides by the
     * product mPrivateScale * mScale.
     */
    private float mScale;
    /**
     * Pan offset in view pixels, added after the centring offset; judgePosition clamps it.
     */
    private float mTransX = 0;
    private float mTransY = 0;
    /**
     * Offset in view pixels that centres the fitted bitmap, computed in setBG.
     */
    private float mCentreTranX;
    private float mCentreTranY;
    /**
     * Size in view pixels of the bitmap at mScale 1 after fitting to the view.
     */
    private int mPrivateWidth;
    private int mPrivateHeight;
    /**
     * Fit factor from bitmap pixels to view pixels, chosen in setBG so the whole bitmap is
     * visible.
     */
    private float mPrivateScale;

    /**
     * mPaint draws local and replayed items; mPaintTeacher draws items received through the
     * setDrawPaint* methods.
     */
    private Paint mPaint, mPaintTeacher;
    private Path mCurrPath;
    /**
     * True from a local ACTION_DOWN until ACTION_UP commits the stroke, and also set by received
     * shape and text commands; doDraw draws a live preview only while it is set.
     */
    private boolean mIsPainting;
    private Bitmap mBitmap;
    private PaintFill mColorTeacher;
    private Path mCurrPathTeacher;

    CursorLocation mCursorLocation;
    /**
     * Source marker for the COPY pen; its anchor and location set the shader offset in
     * resetMatrix.
     */
    CopyLocation mCopyLocation;

    /**
     * When null, init makes the eraser share the background shader, so erasing paints the
     * background back.
     */
    private Bitmap mBitmapEraser;
    private Canvas mBitmapCanvas;
    private Matrix mShaderMatrix, mMatrixTemp;
    /**
     * When false, doDraw clips everything to the bitmap bounds.
     */
    private boolean mIsDrawableOutside;
    /**
     * Ensures onReady fires only once, after the first onSizeChanged.
     */
    private boolean mReady;
    private BitmapShader mBitmapShader, mBitmapShaderEraser;
    private ShapeType mShapeTeacher;

    /**
     * Number of pointers down; ACTION_MOVE draws only while this is below 2.
     */
    private int mTouchMode;
    /**
     * Touch positions are kept in view pixels and converted with toX/toY only when drawn or
     * stored.
     */
    private float mLastTouchX, mLastTouchY;
    private float mTouchX, mTouchY;
    private float mTouchDownX, mTouchDownY;
    private PenType mPen;
    private ShapeType mShape;
    private boolean mEraserImageIsResizeable;
    /**
     * Set by each ACTION_MOVE and cleared by the next doDraw, so the local preview is drawn once
     * per move.
     */
    private boolean isOnTouchEventDraw = false;

    /**
     * Scratch path that doDraw uses to turn a tap without movement into a visible dot.
     */
    private Path mTempPath;

    private int objid;
    /**
     * Bounds and text of the shape or text command being received; the teacher branch of doDraw
     * uses them as the preview.
     */
    private float shapeLeft;
    private float shapeTop;
    private float shapeRight;
    private float shapeBottom;
    private String drawText = "";
    /**
     * Mutable RGB_565 copy of mBitmap that every committed item is drawn on; initCanvas replaces
     * it with a clean copy.
     */
    private Bitmap mGraffitiBitmap;
    private float mPaintSize;
    private Context mContext;
    //恢复绘画或恢复轨迹正在绘制
    private boolean isReceiveOrders = false;

    /**
     * postDrawLineData sends and records a stroke only when this equals mCurrentpage.
     */
    public int mTeacherCurrentPage;
    /**
     * A value above 0 turns on the magnifier in onDraw.
     */
    private float mAmplifierScale;
    /**
     * When true, doDraw shows only the untouched background bitmap.
     */
    private boolean isJustDrawOriginal;

    /**
     * Position handed to drawPosition on every frame; setLocation changes it.
     */
    private int positionX = 50, positionY = 50;
    /**
     * 已经绘制到GraffitiBitmap上的路径.
     */
    private CopyOnWriteArrayList<PathItem> mPathStack = new CopyOnWriteArrayList<>();
    /**
     * Keyed by object id as a string; holds both local and received items, and every rebuild
     * replays this map rather than mPathStack.
     */
    public Map<String, PathItem> mPathStackBackup = new HashMap<>();
    /**
     * JSON command messages paired with an object id and a kind, "L" for lines or "T" for text.
     */
    public List<GraffitiOrdermsgBean> mGraffitiOrderData = new ArrayList<>();
    private float mAmplifierRadius;//放大镜半径
    private Path mAmplifierPath; //放大镜圆形路径
    private Paint mAmplifierPaint;
    private int mAmplifierHorizonX; //放大镜位置
    private Coordinates mCoordinates;
    /**
     * Points of the current local stroke in image coordinates; cleared on ACTION_DOWN and read by
     * postDrawLineData for the point list and bounding box.
     */
    private List<Coordinates> XYPath = new ArrayList<>();
    /**
     * Page and file metadata copied into each outgoing message; setWhiteBoardBeanInfo updates
     * them.
     */
    private int mPagenum = 1;
    private GraffitiPathPage mGraffitiPathPage;
    private String mFileid = "1";
    private String mFilename = "";
    private int mCurrentpage = 1;
    private String mFileDir;
    private final int TIME_SPAN = 80;

    public GraffitiView(Context context, Bitmap bitmap, GraffitiListener listener) {
        // Delegates with eraserImageIsResizeable set to true.
        this(context, bitmap, true, listener);
    }

    public GraffitiView(Context context, Bitmap bitmap, boolean eraserImageIsResizeable, GraffitiListener listener) {
        super(context);
        this.mContext = context;
        // On API 11 and above the view is forced onto a software layer, which also covers the
        // clipPath used by the magnifier.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mBitmap = bitmap;

        mGraffitiListener = listener;
        // A null listener fails here, before any drawing state exists.
        if (mGraffitiListener == null) {
            throw new RuntimeException("GraffitiListener is null!!!");
        }

        // With a null bitmap, init is skipped, so no paints, shaders, matrices or copy marker are
        // created.
        if (mBitmap != null) {
            mEraserImageIsResizeable = eraserImageIsResizeable;
            mGraffitiParams = GraffitiParams.getInstance();
            init();
            mCursorLocation = new CursorLocation(50, 50);
        }
    }

    /**
     * The board's listener of a view: ready() after the first layout, and the undo and redo states.
     */
    public abstract static class IsReady implements GraffitiListener {
        public abstract void ready();

        public abstract void upCanUndo(boolean canUndo);

        public abstract void upCanRedo(boolean canRedo);

        /**
         * Forwards the ready event to ready(), so subclasses implement ready and the undo and redo
         * callbacks.
         */
        @Override
        public void onReady() {
            ready();
        }
    }

    /**
     * The canvas is scaled first, so the translation is divided by the total scale to keep it in
     * view pixels. Example: mPrivateScale 0.5, mScale 1 and mCentreTranX 40 give tranX 80 image
     * pixels, which the 0.5 scale turns back into 40 view pixels.
     */
    private void doDraw(Canvas canvas) {
        float tranX = (mCentreTranX + mTransX) / (mPrivateScale * mScale);
        float tranY = (mCentreTranY + mTransY) / (mPrivateScale * mScale);


        canvas.scale(mPrivateScale * mScale, mPrivateScale * mScale);//先缩放

        canvas.translate(tranX, tranY);//再平移

        if (!mIsDrawableOutside)
            canvas.clipRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

        // Shows the background alone, with no strokes, previews, copy marker or position hook.
        if (isJustDrawOriginal) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        } else {
            canvas.drawBitmap(mGraffitiBitmap, 0, 0, null);

            if (mIsPainting) {
                Path path;
                float offset;
                // A tap with no movement has all four touch values equal, so a quad is added to a
                // point half a view pixel further and shapes get offset 1. Example: a down at
                // (100,100) ends the dot at toX(100.5), toY(100.5).
                if (mTouchDownX == mTouchX && mTouchDownY == mTouchY && mTouchDownX == mLastTouchX && mTouchDownY == mLastTouchY) {
                    mTempPath.reset();
                    mTempPath.addPath(mCurrPath);
                    mTempPath.quadTo(toX(mLastTouchX), toY(mLastTouchY), toX((mTouchX + mLastTouchX + 1) / 2), toY((mTouchY + mLastTouchY + 1) / 2));
                    path = mTempPath;
                    offset = 1;
                } else {
                    path = mCurrPath;
                    offset = 0;
                }
                // The preview uses the current pen size; committed items carry their own width.
                mPaint.setStrokeWidth(mPaintSize);
                // A received command is previewed once with the teacher paint, and then the flag
                // is cleared.
                if (isReceiveOrders) {
                    if (mShapeTeacher == ShapeType.HAND_WRITE) {
                        draw(canvas, PenType.HAND, mPaintTeacher, mCurrPathTeacher, mShaderMatrix, mColorTeacher);
                    } else if (mShapeTeacher == ShapeType.TEXT_BOX) {
                        draw(canvas, PenType.HAND, mShapeTeacher, mPaintTeacher, shapeLeft, shapeTop, shapeRight, shapeBottom, mShaderMatrix, mColorTeacher, drawText);
                    } else {
                        draw(canvas, PenType.HAND, mShapeTeacher, mPaintTeacher, shapeLeft, shapeTop, shapeRight, shapeBottom, mShaderMatrix, mColorTeacher, null);
                    }
                    isReceiveOrders = false;
                } else if (isOnTouchEventDraw) {
                    if (mShape == ShapeType.HAND_WRITE) {
                        draw(canvas, mPen, mPaint, path, mShaderMatrix, mColor);
                    } else if (mShape == ShapeType.TEXT_BOX) {
                        draw(canvas, mPen, mShape, mPaint, shapeLeft, shapeTop, shapeRight, shapeBottom, mShaderMatrix, mColor, drawText);
                    } else {
                        // A shape preview runs from the down point to the current touch, both
                        // converted to image coordinates.
                        draw(canvas, mPen, mShape, mPaint, toX(mTouchDownX), toY(mTouchDownY), toX(mTouchX + offset), toY(mTouchY + offset), mShaderMatrix, mColor, null);
                    }
                    isOnTouchEventDraw = false;
                }
            }
            // The copy marker is drawn in image coordinates, inside the scaled and translated
            // canvas.
            if (mPen == PenType.COPY) {
                mCopyLocation.draw(canvas);
            }
            drawPosition(canvas, positionX, positionY);
        }
    }

    /**
     * Does nothing here; as a public method it is called on every non-original frame with the
     * values set by setLocation.
     */
    public void drawPosition(Canvas canvas, int positionX, int positionY) {
    }

    //绘制完整轨迹
    private void draw(Canvas canvas, Map<String, PathItem> map) {
        for (Map.Entry<String, PathItem> stringPathItemEntry : map.entrySet()) {
            PathItem pathItem = stringPathItemEntry.getValue();
            draw(canvas, pathItem);
        }
    }

    /**
     * Stroke width and text size come from the item, not from the current pen, so a replay looks
     * like the original; text size is set only for TEXT_BOX items.
     */
    private void draw(Canvas canvas, PathItem pathItem) {
        mPaint.setStrokeWidth(pathItem.strokeWidth);
        if (pathItem.shapeType == ShapeType.HAND_WRITE) {
            draw(canvas, pathItem.penType, mPaint, pathItem.path, pathItem.matrix, pathItem.fill);
        } else if (pathItem.shapeType == ShapeType.TEXT_BOX) {
            mPaint.setTextSize(pathItem.textSize);
            draw(canvas, pathItem.penType, pathItem.shapeType, mPaint, pathItem.startX, pathItem.startY, pathItem.endX, pathItem.endY, pathItem.matrix, pathItem.fill, pathItem.text);
        } else {
            draw(canvas, pathItem.penType, pathItem.shapeType, mPaint, pathItem.startX, pathItem.startY, pathItem.endX, pathItem.endY, pathItem.matrix, pathItem.fill, null);
        }
    }

    private void draw(Canvas canvas, CopyOnWriteArrayList<PathItem> pathStack) {
        for (PathItem pathItem : pathStack) {
            draw(canvas, pathItem);
        }
    }

    /**
     * Freehand items are always stroked, never filled.
     */
    private void draw(Canvas canvas, PenType pen, Paint paint, Path path, Matrix matrix, PaintFill fill) {
        resetPaint(pen, paint, matrix, fill);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    /**
     * HAND clears any shader and applies the item's fill. COPY paints background pixels shifted by
     * the item's matrix. ERASER paints with the eraser shader, which is the background shader with
     * an identity matrix when no separate eraser bitmap exists, so strokes are painted over with
     * the background. A pen type not listed leaves the paint's shader unchanged.
     */
    private void resetPaint(PenType pen, Paint paint, Matrix matrix, PaintFill fill) {
        switch (pen) {
            case HAND:
                paint.setShader(null);
                fill.applyTo(paint, null);
                break;
            case COPY:
                mBitmapShader.setLocalMatrix(matrix);
                paint.setShader(mBitmapShader);
                break;
            case ERASER:
                if (mBitmapShader == mBitmapShaderEraser)
                    mBitmapShaderEraser.setLocalMatrix(null);
                paint.setShader(mBitmapShaderEraser);
                break;
        }
    }

    /**
     * Starts from STROKE and switches to FILL only for arrows and the filled cases. FILL_CIRCLE
     * and FILL_RECT fall through to their hollow cases after setting FILL. Any shape not listed
     * throws.
     */
    private void draw(Canvas canvas, PenType pen, ShapeType shape, Paint paint, float startX, float startY, float endX, float endY, Matrix matrix, PaintFill fill, String text) {
        resetPaint(pen, paint, matrix, fill);
        paint.setStyle(Paint.Style.STROKE);

        switch (shape) {
            case ARROW:
                paint.setStyle(Paint.Style.FILL);
                ShapeDrawer.drawArrow(canvas, startX, startY, endX, endY, paint);
                break;
            case LINE:
                ShapeDrawer.drawLine(canvas, startX, startY, endX, endY, paint);
                break;
            case FILL_CIRCLE:
                paint.setStyle(Paint.Style.FILL);
            case HOLLOW_CIRCLE:
                // The radius is the distance from start to end: start (0,0) and end (3,4) give r =
                // 5, centred on the start point.
                float r = (float) Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY));
                ShapeDrawer.drawCircle(canvas, startX, startY, r, paint);
                break;
            case FILL_RECT:
                paint.setStyle(Paint.Style.FILL);
            case HOLLOW_RECT:
                ShapeDrawer.drawRect(canvas, startX, startY, endX, endY, paint);
                break;
            case HOLLOW_OVAL:
                ShapeDrawer.drawOval(canvas, startX, startY, endX, endY, paint);
                break;
            case TEXT_BOX:
                ShapeDrawer.drawText(canvas, startX, startY, text, paint);
                break;
            default:
                throw new RuntimeException("unknown shape:" + shape);
        }
    }

    /**
     * Colour strings from GraffitiParams go through Color.parseColor, which throws
     * IllegalArgumentException for an unrecognised string. The local pen starts as HAND with the
     * shape from penMode, and received commands start with textMode.
     */
    public void init() {
        //默认缩放比例
        mScale = VALUE;
        //默认画笔大小
        mPaintSize = 3;
        //画笔颜色
        mColor = new PaintFill(Color.parseColor(mGraffitiParams.defaultColor));
        mPaint = new Paint();

        mPaint.setStrokeWidth(mPaintSize);
        mPaint.setColor(Color.parseColor(mGraffitiParams.defaultColor));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        //教师
        //画笔颜色(教师)
        mColorTeacher = new PaintFill(Color.parseColor(mGraffitiParams.secondaryColor));
        mPaintTeacher = new Paint();
        mPaintTeacher.setStrokeWidth(mPaintSize);
        mPaintTeacher.setColor(Color.parseColor(mGraffitiParams.secondaryColor));
        mPaintTeacher.setStyle(Paint.Style.STROKE);
        mPaintTeacher.setAntiAlias(true);
        mPaintTeacher.setStrokeJoin(Paint.Join.ROUND);
        mPaintTeacher.setStrokeCap(Paint.Cap.ROUND);

        mPen = PenType.HAND;
        mShape = mGraffitiParams.penMode;
        mShapeTeacher = mGraffitiParams.textMode;

        // A REPEAT-tiled shader over the background, shared by the COPY pen and, when no eraser
        // bitmap exists, the eraser.
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        if (mBitmapEraser != null) {
            mBitmapShaderEraser = new BitmapShader(mBitmapEraser, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            mBitmapShaderEraser = mBitmapShader;
        }

        mShaderMatrix = new Matrix();
        mMatrixTemp = new Matrix();

        mTempPath = new Path();
        // Starts the copy marker at image point (150,150); onSizeChanged moves it to the view
        // centre.
        mCopyLocation = new CopyLocation(150, 150, mPaintSize);

        mAmplifierPaint = new Paint();
        mAmplifierPaint.setColor(0xaaffffff);
        mAmplifierPaint.setStyle(Paint.Style.STROKE);
        mAmplifierPaint.setAntiAlias(true);
        mAmplifierPaint.setStrokeJoin(Paint.Join.ROUND);
        mAmplifierPaint.setStrokeCap(Paint.Cap.ROUND);
        // Magnifier border width is 10 dp converted to pixels.
        mAmplifierPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 10));
    }

    /**
     * The larger of the two bitmap-to-view ratios is the limiting side. Example: bitmap 2000x1000
     * in a 1000x800 view gives zoomW 2 and zoomH 1.25, so mPrivateScale is 0.5, the fitted size is
     * 1000x500, mCentreTranX is 0 and mCentreTranY is 150.
     */
    private void setBG() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        float zoomW = width * VALUE / getWidth();
        float zoomH = height * VALUE / getHeight();
        if (zoomW > zoomH) {
            mPrivateScale = VALUE / zoomW;
            mPrivateWidth = getWidth();
            mPrivateHeight = (int) (height * mPrivateScale);
        } else {
            mPrivateScale = VALUE / zoomH;
            mPrivateWidth = (int) (width * mPrivateScale);
            mPrivateHeight = getHeight();
        }
        mCentreTranX = (getWidth() - mPrivateWidth) / 2f;
        mCentreTranY = (getHeight() - mPrivateHeight) / 2f;

        // Recreates the drawing bitmap, dropping everything drawn so far; onSizeChanged replays
        // the backup map right after this.
        initCanvas();
        resetMatrix();
        // Math.min yields an int, so dividing by 4 is integer division. A 1000x800 view gives
        // radius 200, a circle centred at (200,200) and mAmplifierHorizonX = 400 - 200 = 200.
        mAmplifierRadius = Math.min(getWidth(), getHeight()) / 4;
        mAmplifierPath = new Path();
        mAmplifierPath.addCircle(mAmplifierRadius, mAmplifierRadius, mAmplifierRadius, Path.Direction.CCW);
        mAmplifierHorizonX = (int) (Math.min(getWidth(), getHeight()) / 2 - mAmplifierRadius);
        invalidate();
    }

    /**
     * Each call wipes all drawings by replacing the bitmap with a fresh RGB_565 copy of the
     * background, so callers must redraw what they want kept; the RGB_565 copy carries no alpha.
     */
    private void initCanvas() {
        if (mGraffitiBitmap != null) {
            mGraffitiBitmap.recycle();
            mGraffitiBitmap = null;
            System.gc();
        }
        // After the block above the field is always null, so a new copy and canvas are always
        // made.
        if (mGraffitiBitmap == null) {
            mGraffitiBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true);
            mBitmapCanvas = new Canvas(mGraffitiBitmap);
        }
    }


    /**
     * Resets zoom and pan, then lets judgePosition clamp the result.
     */
    public void centrePic() {
        mScale = 1;
        mTransX = 0;
        mTransY = 0;
        judgePosition();
        invalidate();
    }


    /**
     * Only mPathStack is cleared; mPathStackBackup and the order list remain, so a later rebuild
     * from the backup brings the strokes back.
     */
    public void clear() {
        mPathStack.clear();
        initCanvas();
        invalidate();
    }

    /**
     * The last local stroke is dropped from mPathStack, mPathStackBackup and the order list, and
     * the whole backup is replayed after the rebuild.
     */
    public void undo() {
        if (mPathStack.size() > 0) {
            PathItem removed = mPathStack.remove(mPathStack.size() - 1);
            // Walks backwards so removals do not shift the indices still to be visited. It matches
            // order entries whose id maps to the removed item, so it must run before that item
            // leaves the backup.
            for (int i = mGraffitiOrderData.size() - 1; i >= 0; i--) {
                if (mPathStackBackup.get(mGraffitiOrderData.get(i).getObjId()) == removed) {
                    mGraffitiOrderData.remove(i);
                }
            }
            // values().remove drops one map entry whose value equals the removed item.
            mPathStackBackup.values().remove(removed);
            // Rebuilds from the background and replays the whole backup, received items included.
            initCanvas();
            draw(mBitmapCanvas, mPathStackBackup);
            invalidate();
        }
    }

    public final float toTransX(float x, float addX) {
        // Inverse of toX for the pan: returns the mTransX that puts image x addX at view x.
        // Example: total scale 1, mCentreTranX 0, x 500 and addX 200 give 300.
        return -addX * (mPrivateScale * mScale) + x - mCentreTranX;
    }

    public final float toTransY(float y, float addY) {
        return -addY * (mPrivateScale * mScale) + y - mCentreTranY;
    }

    public final float toX(float tranX) {
        // Converts a view x to an image x. Example: mCentreTranX 0, mTransX -100 and total scale
        // 0.5 turn view x 200 into (200 + 100) / 0.5 = 600.
        return (tranX - mCentreTranX - mTransX) / (mPrivateScale * mScale);
    }

    public final float toY(float tranY) {
        return (tranY - mCentreTranY - mTransY) / (mPrivateScale * mScale);
    }

    /**
     * Affects only the live preview and future strokes; committed items keep their stored width.
     */
    public void setPaintSize(float paintSize) {
        mPaintSize = paintSize;
        invalidate();
    }

    /**
     * Same as setPaintSize, but uses postInvalidate, which Android allows from a non-UI thread.
     */
    public void setPaintSizePost(float paintSize) {
        mPaintSize = paintSize;
        postInvalidate();
    }

    public void setColor(int color) {
        // Changes mColor in place; committed items hold mColor.copy(), so they keep their colour.
        mColor.setColor(color);
        postInvalidate();
    }

    public void setColor(int color, String c) {
        mColor.setColor(color);
        this.color = c;
        postInvalidate();
    }

    public void setColor(Bitmap bitmap) {
        // Guarded because mColor is created only by init, which runs only when the background
        // bitmap is non-null.
        if (mBitmap != null) {
            mColor.setBitmap(bitmap);
            invalidate();
        }
    }

    public void setColor(Bitmap bitmap, Shader.TileMode tileX, Shader.TileMode tileY) {
        if (mBitmap != null) {
            mColor.setBitmapWithTiling(bitmap, tileX, tileY);
            invalidate();
        }
    }

    public void setColorTeacher(int color) {
        mColorTeacher.setColor(color);
        postInvalidate();
    }

    /**
     * The shader matrix depends on the pen, so it is rebuilt right away.
     */
    public void setPen(PenType pen) {
        if (pen == null)
            throw new RuntimeException("Pen can't be null");
        mPen = pen;
        resetMatrix();
        invalidate();
    }

    public void setShape(ShapeType shape) {
        if (shape == null)
            throw new RuntimeException("DrawShape can't be null");
        mShape = shape;
        invalidate();
    }

    public void setIsDrawableOutside(boolean isDrawableOutside) {
        // Takes effect on the next frame; no invalidate is posted here.
        mIsDrawableOutside = isDrawableOutside;
    }

    public boolean getIsDrawableOutside() {
        return mIsDrawableOutside;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        // A new zoom can leave the image out of range, so the pan is clamped before the shader
        // matrix is rebuilt.
        mScale = scale;
        judgePosition();
        resetMatrix();
        invalidate();
    }

    public float getTransX() {
        return mTransX;
    }

    public void setTransX(float transX) {
        // The shader matrix is rebuilt only if judgePosition had to clamp.
        mTransX = transX;
        judgePosition();
        invalidate();
    }

    public float getTransY() {
        return mTransY;
    }

    public void setTransY(float transY) {
        mTransY = transY;
        judgePosition();
        invalidate();
    }

    public void setTrans(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
        judgePosition();
        resetMatrix();
        invalidate();
    }

    /**
     * Clamps each axis on its own. If the scaled image is narrower than the view, it stays fully
     * inside; if wider, no gap may show. Example: view 1000, mPrivateWidth 1000, mCentreTranX 0
     * and mScale 2 keep mTransX between -1000 and 0, so 50 becomes 0 and -1200 becomes -1000.
     */
    private void judgePosition() {
        boolean needCenter = false;
        if (mPrivateWidth * mScale < getWidth()) {
            if (mTransX + mCentreTranX < 0) {
                mTransX = -mCentreTranX;
                needCenter = true;
            } else if (mTransX + mCentreTranX + mPrivateWidth * mScale > getWidth()) {
                mTransX = (float) getWidth() - mCentreTranX - (float) mPrivateWidth * mScale;
                needCenter = true;
            }
        } else {
            if (mTransX + mCentreTranX > 0) {
                mTransX = -mCentreTranX;
                needCenter = true;
            } else if (mTransX + mCentreTranX + mPrivateWidth * mScale < getWidth()) {
                mTransX = (float) getWidth() - mCentreTranX - (float) mPrivateWidth * mScale;
                needCenter = true;
            }
        }
        if (mPrivateHeight * mScale < getHeight()) {
            if (mTransY + mCentreTranY < 0) {
                mTransY = -mCentreTranY;
                needCenter = true;
            } else if (mTransY + mCentreTranY + mPrivateHeight * mScale > getHeight()) {
                mTransY = (float) getHeight() - mCentreTranY - (float) mPrivateHeight * mScale;
                needCenter = true;
            }
        } else {
            if (mTransY + mCentreTranY > 0) {
                mTransY = -mCentreTranY;
                needCenter = true;
            } else if (mTransY + mCentreTranY + mPrivateHeight * mScale < getHeight()) {
                mTransY = (float) getHeight() - mCentreTranY - (float) mPrivateHeight * mScale;
                needCenter = true;
            }
        }
        // The shader matrix is rebuilt only when a pan value was changed.
        if (needCenter) {
            resetMatrix();
        }
    }

    /**
     * For COPY, the shader is shifted by anchor minus location, so painting at the anchor samples
     * the background at the marker's location. Every other pen resets the background shader to
     * identity.
     */
    private void resetMatrix() {
        if (mPen == PenType.COPY) {
            mShaderMatrix.set(null);
            mShaderMatrix
                    .postTranslate(mCopyLocation.anchorX - mCopyLocation.locX, mCopyLocation.anchorY - mCopyLocation.locY);
            mBitmapShader.setLocalMatrix(mShaderMatrix);
        } else {
            mShaderMatrix.set(null);
            mBitmapShader.setLocalMatrix(mShaderMatrix);
        }
        // A separate eraser bitmap ends up with the background shader's local matrix and, if
        // resizeable, is stretched to the background size. Example: background 1000 wide and
        // eraser 500 wide give an x scale of 2.
        if (mPen == PenType.ERASER && mBitmapShader != mBitmapShaderEraser) {
            mMatrixTemp.reset();
            mBitmapShaderEraser.getLocalMatrix(mMatrixTemp);
            mBitmapShader.getLocalMatrix(mMatrixTemp);
            if (mEraserImageIsResizeable) {
                mMatrixTemp.preScale(mBitmap.getWidth() * 1f / mBitmapEraser.getWidth(), mBitmap.getHeight() * 1f
                        / mBitmapEraser.getHeight());
            }
            mBitmapShaderEraser.setLocalMatrix(mMatrixTemp);
        }
    }

    /**
     * Both path collections are emptied and the bitmap becomes a 10x10 ARGB_4444 placeholder; the
     * order list is kept, and the next initCanvas brings back a full-size copy.
     */
    public void clearDraw() {
        mPathStack.clear();
        mPathStackBackup.clear();
        if (mGraffitiBitmap != null)
            mGraffitiBitmap.recycle();
        mGraffitiBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
        mBitmapCanvas = new Canvas(mGraffitiBitmap);
        postInvalidate();
    }

    /**
     * Empties the backup and order data and wipes the bitmap, but leaves mPathStack, so isModified
     * can still report true.
     */
    public void clearService() {
        mPathStackBackup.clear();
        mGraffitiOrderData.clear();
        initCanvas();
        postInvalidate();
        Logger.infoTagged("undoServer", "服务器白板命令画笔清屏");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A frame is skipped when either bitmap is missing or recycled, and any exception during
        // drawing is printed and swallowed.
        try {
            if (mBitmap != null && mGraffitiBitmap != null && !mBitmap.isRecycled() && !mGraffitiBitmap.isRecycled()) {
                canvas.save();
                doDraw(canvas);
                canvas.restore();

                float radius = mAmplifierRadius;
                // The magnifier moves away from the finger: a touch within 2r of the top puts it
                // at the bottom, otherwise it sits at the top. Example: r 200 and a touch at y 300
                // give tranY = height - 400.
                if (mAmplifierScale > 0) {
                    canvas.save();
                    float tranX = 0;
                    float tranY = 0;
                    if (mTouchY <= radius * 2) {
                        tranX = (int) (mAmplifierHorizonX);
                        tranY = getHeight() - radius * 2;
                    } else {
                        tranX = (int) (mAmplifierHorizonX);
                    }
                    canvas.translate(tranX, tranY);
                    canvas.clipPath(mAmplifierPath);
                    canvas.drawColor(0xffebebeb);
                    canvas.save();
                    // Scales by mAmplifierScale / mScale on top of doDraw's own scale, then
                    // translates so the touch point lands at the circle centre; after scaling, x
                    // becomes (-mTouchX + r/s + mTouchX) * s = r.
                    float scaleBefore = mAmplifierScale / mScale;
                    float currentScale = scaleBefore;
                    canvas.scale(currentScale, currentScale);
                    float translateX = -mTouchX + radius / currentScale;
                    float translateY = -mTouchY;
                    canvas.translate(translateX, translateY + radius / currentScale);
                    doDraw(canvas);
                    canvas.restore();
                    ShapeDrawer.drawCircle(canvas, radius, radius, radius, mAmplifierPaint);
                    canvas.restore();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setBG();
        draw(mBitmapCanvas, mPathStackBackup);
        mCopyLocation.setLocation(toX(w / 2), toY(h / 2));
        if (!mReady) {
            mGraffitiListener.onReady();
            mReady = true;
        }
    }

    public boolean isModified() {
        // Counts only local strokes in mPathStack; received items do not count.
        return mPathStack.size() != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = 1;
                // All three position pairs start equal; the tap test in doDraw and ACTION_UP
                // relies on this.
                mLastTouchX = mTouchX = mTouchDownX = event.getX();
                mLastTouchY = mTouchY = mTouchDownY = event.getY();

                mCoordinates = new Coordinates();
                mCoordinates.setX(toX(event.getX()));
                mCoordinates.setY(toY(event.getY()));
                XYPath.clear();
                XYPath.add(mCoordinates);

                // With the COPY pen, a touch inside the marker drags it. Otherwise the first
                // stroke fixes the anchor, and later strokes keep it until the marker is dragged
                // again.
                if (mPen == PenType.COPY && mCopyLocation.contains(toX(mTouchX), toY(mTouchY))) {
                    mCopyLocation.dragging = true;
                    mCopyLocation.anchored = false;
                } else {
                    if (mPen == PenType.COPY) {
                        if (!mCopyLocation.anchored) {
                            mCopyLocation.setAnchor(toX(mTouchX), toY(mTouchY));
                            resetMatrix();
                        }
                        mCopyLocation.anchored = true;
                    }
                    mCopyLocation.dragging = false;

                    mCurrPath = new Path();
                    mCurrPath.moveTo(toX(mTouchDownX), toY(mTouchDownY));
                    if (mShape == ShapeType.HAND_WRITE) {
                    }
                    mIsPainting = true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Tracks extra pointers so ACTION_MOVE stops drawing while two or more are down.
                mTouchMode++;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode--;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = 0;
                mLastTouchX = mTouchX;
                mLastTouchY = mTouchY;
                mTouchX = event.getX();
                mTouchY = event.getY();
                // A tap that never moved is nudged by one view pixel, so a line or shape from it
                // has non-zero size.
                if (mTouchDownX == mTouchX && mTouchDownY == mTouchY & mTouchDownX == mLastTouchX && mTouchDownY == mLastTouchY) {
                    mTouchX += 1;
                    mTouchY += 1;
                }
                if (mCopyLocation.dragging) {
                    mCopyLocation.setLocation(toX(mTouchX), toY(mTouchY));
                    mCopyLocation.dragging = false;
                } else if (mIsPainting) {

                    if (mPen == PenType.COPY) {
                        mCopyLocation.setLocation(mCopyLocation.locX + toX(mTouchX) - mCopyLocation.anchorX, mCopyLocation.locY + toY(mTouchY)
                                - mCopyLocation.anchorY);
                    }
                    PathItem pathItem;
                    // Freehand gets a final smoothing quad. Shapes keep only the down and up
                    // points. The fill is copied so later colour changes do not alter it, and COPY
                    // strokes keep a snapshot of the shader matrix.
                    if (mShape == ShapeType.HAND_WRITE) {
                        mCurrPath.quadTo(toX(mLastTouchX), toY(mLastTouchY), toX((mTouchX + mLastTouchX) / 2), toY((mTouchY + mLastTouchY) / 2));
                        pathItem = PathItem.create(mPen, mShape, mPaintSize, mColor.copy(), mCurrPath, mPen == PenType.COPY ? new Matrix(mShaderMatrix) : null);
                    } else {
                        pathItem = PathItem.create(mPen, mShape, mPaintSize, mColor.copy(), toX(mTouchDownX), toY(mTouchDownY), toX(mTouchX), toY(
                                mTouchY), mPen == PenType.COPY ? new Matrix(mShaderMatrix) : null, null);
                    }
                    mCoordinates = new Coordinates();
                    // The final recorded point uses the raw event position, not the nudged
                    // mTouchX.
                    mCoordinates.setX(toX(event.getX()));
                    mCoordinates.setY(toY(event.getY()));
                    XYPath.add(mCoordinates);
                    int orderid;
                    orderid = new Random().nextInt();
                    // Posting comes before the backup put. The trim in postDrawLineData sees N
                    // stored paths, cuts the order list to N and adds one, and the put then brings
                    // the backup to N + 1 as well.
                    postDrawLineData(Math.abs(orderid));
                    mPathStackBackup.put("" + Math.abs(orderid), pathItem);

                    mPathStack.add(pathItem);
                    // Draws straight onto the bitmap with no full rebuild.
                    draw(mBitmapCanvas, pathItem);
                    mIsPainting = false;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                // With two or more pointers down, moves neither extend the path nor record points.
                if (mTouchMode < 2) {
                    isOnTouchEventDraw = true;
                    mLastTouchX = mTouchX;
                    mLastTouchY = mTouchY;
                    mTouchX = event.getX();
                    mTouchY = event.getY();
                    if (mCopyLocation.dragging) {
                        mCopyLocation.setLocation(toX(mTouchX), toY(mTouchY));
                    } else {
                        if (mPen == PenType.COPY) {
                            mCopyLocation.setLocation(mCopyLocation.locX + toX(mTouchX) - mCopyLocation.anchorX, mCopyLocation.locY + toY(
                                    mTouchY) - mCopyLocation.anchorY);
                        }

                        if (mShape == ShapeType.HAND_WRITE) {
                            // Each move adds a quad whose control is the previous point and whose
                            // end is the midpoint to the current one. Example: last (10,10) and
                            // current (20,30) end the segment at (15,20). Shapes record no points
                            // during moves.
                            mCurrPath.quadTo(toX(mLastTouchX), toY(mLastTouchY), toX((mTouchX + mLastTouchX) / 2), toY((mTouchY + mLastTouchY) / 2));
                            mCoordinates = new Coordinates();
                            mCoordinates.setX(toX(event.getX()));
                            mCoordinates.setY(toY(event.getY()));
                            XYPath.add(mCoordinates);
                        }
                    }
                }
                invalidate();
                break;
            default:
                res = super.onTouchEvent(event);
                break;
        }
        return res;
    }

    private void postDrawLineData(int orderid) {
        WhiteBoardBody whiteBoardBody = new WhiteBoardBody();
        WhiteBoardBody.MessageBean messageBean = new WhiteBoardBody.MessageBean();
        messageBean.setType("whiteboard");
        WhiteBoardBody.MessageBean.WhiteboardBean whiteboardBean = new WhiteBoardBody.MessageBean.WhiteboardBean();
        // The colour is taken from the current pen fill, written as hex digits prefixed with "0X".
        mColor.applyTo(mPaint, null);
        // Example: a fill colour of 0x80123456 is masked to 0x123456 and written as "0X123456".
        whiteboardBean.setColour(String.format("0X%06X", 0xFFFFFF & mPaint.getColor()));
        whiteboardBean.setDocserver(ServerUrls.getBasePortUrl());
        whiteboardBean.setFiledir(mFileDir);
        whiteboardBean.setCurrentpage(mCurrentpage);
        // Integer.valueOf throws NumberFormatException if mFileid is not numeric; it starts as
        // "1".
        whiteboardBean.setFileid(Integer.valueOf(mFileid));
        whiteboardBean.setFilename(mFilename);
        whiteboardBean.setPagenum(mPagenum);
        whiteboardBean.setImageurl(ServerUrls.getBasePortUrl() + mFileDir + "/" + mCurrentpage + ".jpg");
        whiteboardBean.setLinewidth((int) mPaintSize);
        whiteboardBean.setObjid(orderid);
        // Only freehand, line, hollow oval and hollow rectangle get an object type; any other
        // shape leaves these fields unset.
        if (mShape == ShapeType.HAND_WRITE) {
            whiteboardBean.setObjtype("pen");
        } else if (mShape == ShapeType.LINE) {
            whiteboardBean.setObjtype("shape");
            whiteboardBean.setShapetype("line");
        } else if (mShape == ShapeType.HOLLOW_OVAL) {
            whiteboardBean.setObjtype("shape");
            whiteboardBean.setShapetype("emptyellipse");
        } else if (mShape == ShapeType.HOLLOW_RECT) {
            whiteboardBean.setObjtype("shape");
            whiteboardBean.setShapetype("emptyrect");
        }
        whiteboardBean.setPointcount(XYPath.size());
        whiteboardBean.setSqlid("");
        whiteboardBean.setSubcommand("addobject");
        WhiteBoardBody.MessageBean.WhiteboardBean.RectBean rectBean = new WhiteBoardBody.MessageBean.WhiteboardBean.RectBean();
        // The bounding box is filled only with two or more points, and each coordinate is
        // truncated to int. A shape has exactly its down and up points, so its box spans start to
        // end.
        if (XYPath.size() >= 2) {
            int top = (int) XYPath.get(0).getY();
            int left = (int) XYPath.get(0).getX();
            int bottom = (int) XYPath.get(0).getY();
            int right = (int) XYPath.get(0).getX();
            for (Coordinates coordinate : XYPath) {
                if (coordinate.getY() < top) top = (int) coordinate.getY();
                if (coordinate.getX() < left) left = (int) coordinate.getX();
                if (coordinate.getY() > bottom) bottom = (int) coordinate.getY();
                if (coordinate.getX() > right) right = (int) coordinate.getX();
            }
            rectBean.setTop(top);
            rectBean.setLeft(left);
            rectBean.setBottom(bottom);
            rectBean.setRight(right);
        }

        List<WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean> objdataBeanList = new ArrayList<>();
        // Only freehand strokes carry the point list; shapes send the box alone.
        if (mShape == ShapeType.HAND_WRITE) {
            for (int i = 0; i < XYPath.size(); i++) {
                WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean objdataBean = new WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean();
                objdataBean.setX((int) XYPath.get(i).getX());
                objdataBean.setY((int) XYPath.get(i).getY());
                objdataBeanList.add(objdataBean);
            }
        }

        whiteboardBean.setRect(rectBean);
        whiteboardBean.setObjdata(objdataBeanList);
        messageBean.setWhiteboard(whiteboardBean);
        whiteBoardBody.setMessage(messageBean);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String body = gson.toJson(whiteBoardBody);
        Logger.infoTagged("白板数据", body);
        //判断是否为当前页
        if (mTeacherCurrentPage == mCurrentpage) {
            //发送白板数据
            mGraffitiListener.onDataReady(body);

            //使指令列表与轨迹数量保持一致
            if (mPathStackBackup.size() == 0) {
                mGraffitiOrderData.clear();
            } else {
                // Drops entries from the end until the list is no longer than the backup. Example:
                // 5 orders and 3 paths remove 2; if orders are not more than paths, nothing is
                // removed.
                int i = mGraffitiOrderData.size() - mPathStackBackup.size();
                for (int j = 0; j < i; j++) {
                    mGraffitiOrderData.remove(mGraffitiOrderData.size() - 1);
                }
            }
            mGraffitiOrderData.add(new GraffitiOrdermsgBean(String.valueOf(orderid), "L", body));//"L" 矢量图形
        }
    }

    /**
     * Copies a received message into a WhiteBoardBean: the file id becomes a string and the
     * docserver is replaced by the local base URL. The rect is read without a null check, and
     * points are copied only for "pen" objects.
     */
    public WhiteBoardBean getGraffitiLineData(WhiteBoardBody messageBean) {
        WhiteBoardBean whiteBoardBean = new WhiteBoardBean();
        //颜色
        whiteBoardBean.setColour(messageBean.getMessage().getWhiteboard().getColour());
        whiteBoardBean.setDocserver(ServerUrls.getBasePortUrl());
        //地址
        whiteBoardBean.setFiledir(messageBean.getMessage().getWhiteboard().getFiledir());
        whiteBoardBean.setCurrentpage(messageBean.getMessage().getWhiteboard().getCurrentpage());
        whiteBoardBean.setFileid(messageBean.getMessage().getWhiteboard().getFileid() + "");
        whiteBoardBean.setFilename(messageBean.getMessage().getWhiteboard().getFilename());
        whiteBoardBean.setPagenum(messageBean.getMessage().getWhiteboard().getPagenum());
        whiteBoardBean.setImageurl(messageBean.getMessage().getWhiteboard().getImageurl());
        whiteBoardBean.setLinewidth(messageBean.getMessage().getWhiteboard().getLinewidth());
        whiteBoardBean.setObjid(messageBean.getMessage().getWhiteboard().getObjid());
        whiteBoardBean.setObjtype(messageBean.getMessage().getWhiteboard().getObjtype());
        whiteBoardBean.setShapetype(messageBean.getMessage().getWhiteboard().getShapetype());
        whiteBoardBean.setPointcount(messageBean.getMessage().getWhiteboard().getPointcount());
        whiteBoardBean.setSqlid(messageBean.getMessage().getWhiteboard().getSqlid());
        whiteBoardBean.setSubcommand(messageBean.getMessage().getWhiteboard().getSubcommand());

        WhiteBoardBean.RectBean rectBean = new WhiteBoardBean.RectBean();
        rectBean.setTop(messageBean.getMessage().getWhiteboard().getRect().getTop());
        rectBean.setLeft(messageBean.getMessage().getWhiteboard().getRect().getLeft());
        rectBean.setBottom(messageBean.getMessage().getWhiteboard().getRect().getBottom());
        rectBean.setRight(messageBean.getMessage().getWhiteboard().getRect().getRight());
        whiteBoardBean.setRect(rectBean);

        if (messageBean.getMessage().getWhiteboard().getObjtype().equals("pen")) {
            List<WhiteBoardBean.ObjdataBean> objdataBeanList = new ArrayList<>();
            for (int i = 0; i < messageBean.getMessage().getWhiteboard().getObjdata().size(); i++) {
                WhiteBoardBean.ObjdataBean objdataBean = new WhiteBoardBean.ObjdataBean();
                objdataBean.setX(messageBean.getMessage().getWhiteboard().getObjdata().get(i).getX());
                objdataBean.setY(messageBean.getMessage().getWhiteboard().getObjdata().get(i).getY());
                objdataBeanList.add(objdataBean);
            }
            whiteBoardBean.setObjdata(objdataBeanList);
        }

        return whiteBoardBean;
    }

    /**
     * Rebuilds the JSON message from a WhiteBoardBean and records it as an "L" order, using the
     * same trim as postDrawLineData; nothing is drawn. The file id must parse as an int, a missing
     * rect leaves the RectBean empty, and points are copied only for "pen".
     */
    public void storeGraffitiLineData(WhiteBoardBean whiteBoardBean) {
        WhiteBoardBody whiteBoardBody = new WhiteBoardBody();
        WhiteBoardBody.MessageBean messageBean = new WhiteBoardBody.MessageBean();
        messageBean.setType("whiteboard");
        WhiteBoardBody.MessageBean.WhiteboardBean whiteboardBean = new WhiteBoardBody.MessageBean.WhiteboardBean();
        whiteboardBean.setColour(whiteBoardBean.getColour());
        whiteboardBean.setDocserver(ServerUrls.getBasePortUrl());
        whiteboardBean.setFiledir(whiteBoardBean.getFiledir());
        whiteboardBean.setCurrentpage(whiteBoardBean.getCurrentpage());
        whiteboardBean.setFileid(Integer.parseInt(whiteBoardBean.getFileid()));
        whiteboardBean.setFilename(whiteBoardBean.getFilename());
        whiteboardBean.setPagenum(whiteBoardBean.getPagenum());
        whiteboardBean.setImageurl(whiteBoardBean.getImageurl());
        whiteboardBean.setLinewidth(whiteBoardBean.getLinewidth());
        whiteboardBean.setObjid(whiteBoardBean.getObjid());
        whiteboardBean.setObjtype(whiteBoardBean.getObjtype());
        whiteboardBean.setShapetype(whiteBoardBean.getShapetype());
        whiteboardBean.setPointcount(whiteBoardBean.getPointcount());
        whiteboardBean.setSqlid(whiteBoardBean.getSqlid());
        whiteboardBean.setSubcommand(whiteBoardBean.getSubcommand());
        WhiteBoardBody.MessageBean.WhiteboardBean.RectBean rectBean = new WhiteBoardBody.MessageBean.WhiteboardBean.RectBean();
        if (whiteBoardBean.getRect() != null) {
            rectBean.setTop(whiteBoardBean.getRect().getTop());
            rectBean.setLeft(whiteBoardBean.getRect().getLeft());
            rectBean.setBottom(whiteBoardBean.getRect().getBottom());
            rectBean.setRight(whiteBoardBean.getRect().getRight());
        }
        whiteboardBean.setRect(rectBean);
        if (whiteBoardBean.getObjtype().equals("pen")) {
            List<WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean> objdataBeanList = new ArrayList<>();
            for (int i = 0; i < whiteBoardBean.getObjdata().size(); i++) {
                WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean objdataBean = new WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean();
                objdataBean.setX(whiteBoardBean.getObjdata().get(i).getX());
                objdataBean.setY(whiteBoardBean.getObjdata().get(i).getY());
                objdataBeanList.add(objdataBean);
            }
            whiteboardBean.setObjdata(objdataBeanList);
        }
        messageBean.setWhiteboard(whiteboardBean);
        whiteBoardBody.setMessage(messageBean);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        String body = gson.toJson(whiteBoardBody);
        //使指令列表与轨迹数量保持一致
        if (mPathStackBackup.size() == 0) {
            mGraffitiOrderData.clear();
        } else {
            int i = mGraffitiOrderData.size() - mPathStackBackup.size();
            for (int j = 0; j < i; j++) {
                mGraffitiOrderData.remove(mGraffitiOrderData.size() - 1);
            }
        }
        mGraffitiOrderData.add(new GraffitiOrdermsgBean(String.valueOf(whiteboardBean.getObjid()), "L", body));//"L" 矢量图形
    }

    /**
     * Records a received text message as a "T" order after the same trim against the backup size.
     */
    public void storeGraffitiTextData(TextWhiteBoardBean.MessageBean messageBean) {
        TextWhiteBoardBean textWhiteBoardBean = new TextWhiteBoardBean();
        textWhiteBoardBean.setMessage(messageBean);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String body = gson.toJson(textWhiteBoardBean);
        //使指令列表与轨迹数量保持一致
        if (mPathStackBackup.size() == 0) {
            mGraffitiOrderData.clear();
        } else {
            int i = mGraffitiOrderData.size() - mPathStackBackup.size();
            for (int j = 0; j < i; j++) {
                mGraffitiOrderData.remove(mGraffitiOrderData.size() - 1);
            }
        }
        mGraffitiOrderData.add(new GraffitiOrdermsgBean(String.valueOf(messageBean.getWhiteboard().getObjid()), "T", body));
    }

    public PaintFill getGraffitiColor() {
        return mColor;
    }

    public ShapeType getShape() {
        return mShape;
    }

    public PenType getPen() {
        return mPen;
    }

    public void setWhiteBoardBeanInfo(WhiteBoardBean whiteBoardBean) {
        // Only non-zero pages and non-empty strings overwrite the current values; any exception
        // while reading them is logged and the remaining fields keep their values.
        if (whiteBoardBean != null) {
            Logger.debugTagged("whiteBoardBean", whiteBoardBean.toString());
            try {
                if (whiteBoardBean.getPagenum() != 0) mPagenum = whiteBoardBean.getPagenum();
                if (whiteBoardBean.getCurrentpage() != 0) mCurrentpage = whiteBoardBean.getCurrentpage();
                if (!TextUtils.isEmpty(whiteBoardBean.getFileid())) mFileid = whiteBoardBean.getFileid();
                if (!TextUtils.isEmpty(whiteBoardBean.getFilename())) mFilename = whiteBoardBean.getFilename();
                if (!TextUtils.isEmpty(whiteBoardBean.getFiledir())) mFileDir = whiteBoardBean.getFiledir();
            } catch (Exception e) {
                Logger.errorTagged("GraffitiView", "教材信息解析错误");
                e.printStackTrace();
            }
            Logger.debugTagged("WhiteBoardBean", "mPagenum = " + mPagenum + ",  mCurrentpage = " + mCurrentpage + ",  mFileid = " + mFileid + ",  mFilename = " + mFilename);
        }
    }

    public void restoreDrawPath(Map<String, PathItem> map, String orderMsg) {
        // A null or empty map leaves everything untouched, including the order list. Otherwise the
        // backup and order data are replaced and the map is replayed onto a fresh bitmap.
        if (map != null && map.size() != 0) {
            mPathStackBackup.clear();
            mPathStackBackup.putAll(map);
            mGraffitiOrderData.clear();
            if (orderMsg != null && !orderMsg.equals("")) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                mGraffitiOrderData = gson.fromJson(orderMsg, new com.google.gson.reflect.TypeToken<List<GraffitiOrdermsgBean>>() {
                }.getType());
            }
            initCanvas();
            draw(mBitmapCanvas, map);
            postInvalidate();
            Logger.infoTagged("restoreDrawPath", "恢复轨迹 mPathStackBackup.size() = " + mPathStackBackup.size());
        }
    }

    public void setJustDrawOriginal(boolean justDrawOriginal) {
        isJustDrawOriginal = justDrawOriginal;
        invalidate();
    }

    private String color = "0XFF9000";

    public void setDrawShapeType() {
        // Resets only the local shape; the teacher shape is unchanged.
        mShape = ShapeType.HAND_WRITE;
    }

    public void setDrawPaint(float moveX, float moveY, float nextX, float nextY, int count, int index, int paintColor, float linewidth, int objid) {
        // Receives one point per call. Index 0 starts a new path and must come first, and the call
        // where index + 1 equals count stores the item under objid and draws it. The
        // isReceiveOrders flag set at index 0 is cleared by the next doDraw.
        if (index == 0) {
            setColorTeacher(paintColor);
            mShapeTeacher = ShapeType.HAND_WRITE;
            mCurrPathTeacher = new Path();
            mCurrPathTeacher.moveTo(moveX, moveY);
            isReceiveOrders = true;
        }
        // Same smoothing as local strokes: control at the point and end at the midpoint with the
        // next point.
        mCurrPathTeacher.quadTo(moveX, moveY, (moveX + nextX) / 2, (moveY + nextY) / 2);
        if (count == (index + 1)) {
            PathItem pathItem = PathItem.create(PenType.HAND, mShapeTeacher, linewidth, mColorTeacher.copy(), mCurrPathTeacher, null);
            mPathStackBackup.put("" + objid, pathItem);
            // Before the first layout there is no drawing canvas, so a 10x10 placeholder takes the
            // draw. The item is already in the backup, so onSizeChanged replays it onto the real
            // bitmap.
            if (mBitmapCanvas == null) {
                mGraffitiBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
                mBitmapCanvas = new Canvas(mGraffitiBitmap);
            }
            drawTeacher(mBitmapCanvas, pathItem);
            postInvalidate();
        }
    }

    /**
     * Like draw(Canvas, PathItem) but with mPaintTeacher; text uses the teacher paint's current
     * text size, not the item's.
     */
    private void drawTeacher(Canvas canvas, PathItem pathItem) {
        mPaintTeacher.setStrokeWidth(pathItem.strokeWidth);
        if (pathItem.shapeType == ShapeType.HAND_WRITE) {
            draw(canvas, pathItem.penType, mPaintTeacher, pathItem.path, pathItem.matrix, pathItem.fill);
        } else if (pathItem.shapeType == ShapeType.TEXT_BOX) {
            draw(canvas, pathItem.penType, pathItem.shapeType, mPaintTeacher, pathItem.startX, pathItem.startY, pathItem.endX, pathItem.endY, pathItem.matrix, pathItem.fill, pathItem.text);
        } else {
            draw(canvas, pathItem.penType, pathItem.shapeType, mPaintTeacher, pathItem.startX, pathItem.startY, pathItem.endX, pathItem.endY, pathItem.matrix, pathItem.fill, null);
        }
    }

    public void setDrawPaintText(float siginXD, float left, float bottom, float right, String text, int sigincolor, int textSize, int objid) {
        mShapeTeacher = ShapeType.TEXT_BOX;
        // A down x of -1 makes the tap test in doDraw false, so that branch does not touch
        // mCurrPath.
        mTouchDownX = -1;
        mIsPainting = true;
        isReceiveOrders = true;

        // The parameters map as given: siginXD to left, left minus 5 to top, bottom to right, and
        // right to bottom.
        shapeLeft = siginXD;
        shapeTop = left - 5;
        shapeRight = bottom;
        shapeBottom = right;
        drawText = text;
        mPaintTeacher.setTextSize(textSize);

        setColorTeacher(sigincolor);

        // Width comes from the local mPaintSize, and the text size is copied into the item so a
        // replay through draw(Canvas, PathItem) uses it.
        PathItem pathItem = PathItem.create(PenType.HAND, mShapeTeacher, mPaintSize, mColorTeacher.copy(), shapeLeft, shapeTop, shapeRight, shapeBottom, null, drawText);
        pathItem.textSize = mPaintTeacher.getTextSize();
        mPathStackBackup.put("" + objid, pathItem);
        if (mBitmapCanvas == null) {
            mGraffitiBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
            mBitmapCanvas = new Canvas(mGraffitiBitmap);
        }
        drawTeacher(mBitmapCanvas, pathItem);
        postInvalidate();
    }

    public void setDrawPaintEmptyRect(float siginXD, float left, float bottom, float right, int sigincolor, String type, String mark, int objid) {
        mIsPainting = true;
        isReceiveOrders = true;

        shapeLeft = siginXD;
        shapeTop = left;
        shapeRight = bottom;
        shapeBottom = right;

        setColorTeacher(sigincolor);

        mTouchDownX = -1;

        // An unknown type keeps the previous teacher shape. For non-text types drawText keeps its
        // previous value and is stored with the item.
        if ("emptyrect".equals(type)) {
            mShapeTeacher = ShapeType.HOLLOW_RECT;
        } else if ("emptyellipse".equals(type)) {
            mShapeTeacher = ShapeType.HOLLOW_OVAL;
        } else if ("line".equals(type)) {
            mShapeTeacher = ShapeType.LINE;
        } else if ("text".equals(type)) {
            mShapeTeacher = ShapeType.TEXT_BOX;
            drawText = mark;
            // Font metrics top is negative, so subtracting it moves the text down. Example: top
            // -20 makes shapeTop 20 larger.
            shapeTop -= mPaintTeacher.getFontMetrics().top;
        }

        PathItem pathItem = PathItem.create(PenType.HAND, mShapeTeacher, mPaintSize, mColorTeacher.copy(), shapeLeft, shapeTop, shapeRight, shapeBottom, null, drawText);
        pathItem.textSize = mPaintTeacher.getTextSize();
        mPathStackBackup.put("" + objid, pathItem);
        if (mBitmapCanvas == null) {
            mGraffitiBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
            mBitmapCanvas = new Canvas(mGraffitiBitmap);
        }

        drawTeacher(mBitmapCanvas, pathItem);
        postInvalidate();
    }

    public void setAmplifierScale(float amplifierScale) {
        // 0 or below hides the magnifier.
        mAmplifierScale = amplifierScale;
        invalidate();
    }

    public float getAmplifierScale() {
        return mAmplifierScale;
    }

    public float getPaintSize() {
        return mPaintSize;
    }

    public boolean isJustDrawOriginal() {
        return isJustDrawOriginal;
    }


    public GraffitiPathPage getGraffitiPathPage() {
        // Builds a fresh page object each call; when mFileid is empty, a random number followed by
        // "-" stands in as the id.
        mGraffitiPathPage = new GraffitiPathPage();
        mGraffitiPathPage.setCurrentPage(mCurrentpage);
        if (TextUtils.isEmpty(mFileid)) {
            mGraffitiPathPage.setFileid(new Random().nextInt() + "-");
        } else {
            mGraffitiPathPage.setFileid(mFileid);
        }

        mGraffitiPathPage.setmPathMap(mPathStackBackup);
        Logger.infoTagged("getGraffitiPathPage", "获取当前页轨迹路径");
        return mGraffitiPathPage;
    }

    public void setLocation(int x, int y) {
        // Stores the position passed to drawPosition and redraws through postInvalidate.
        positionX = x;
        positionY = y;
        postInvalidate();
    }

    public void undoServer(String objidStr) {
        // Removes the entry for the id and rebuilds from the remaining backup; an unknown id still
        // triggers a rebuild, and the order list is not touched.
        if (mPathStackBackup.size() > 0) {
            mPathStackBackup.remove("" + objidStr);
            initCanvas();
            draw(mBitmapCanvas, mPathStackBackup);
            postInvalidate();
            Logger.infoTagged("undoServer", "服务器白板命令画笔撤销");
        }
    }

    public void undoTextChangeServer(int objidStr, String newtext) {
        // Updates the stored item's text and rebuilds the bitmap only when the id is in the
        // backup.
        if (mPathStackBackup.size() > 0 && mPathStackBackup.containsKey("" + objidStr)) {
            PathItem pathItem = mPathStackBackup.get("" + objidStr);
            pathItem.text = newtext;
            mPathStackBackup.put("" + objidStr, pathItem);
            initCanvas();
            draw(mBitmapCanvas, mPathStackBackup);
            postInvalidate();
            Logger.infoTagged("undoTextChangeServer", "服务器白板命令画笔轨迹文字的修改");
        }
        // Each order with a matching id is parsed as a text message, its string replaced, and
        // stored back as a "T" order, whether or not the path was found above.
        for (int i = 0; i < mGraffitiOrderData.size(); i++) {
            GraffitiOrdermsgBean ordermsgBean = mGraffitiOrderData.get(i);
            if (ordermsgBean.getObjId().equals("" + objidStr)) {
                String message = ordermsgBean.getOrderMsg();
                com.google.gson.Gson gson = new com.google.gson.Gson();
                TextWhiteBoardBean textWhiteBoardBean = gson.fromJson(message, TextWhiteBoardBean.class);
                TextWhiteBoardBean.MessageBean.WhiteboardBean.ObjdataBean objdataBean = textWhiteBoardBean.getMessage().getWhiteboard().getObjdata();
                objdataBean.setString(newtext);
                mGraffitiOrderData.set(i, new GraffitiOrdermsgBean(ordermsgBean.getObjId(), "T", gson.toJson(textWhiteBoardBean)));
            }
        }
    }
}
