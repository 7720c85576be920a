package gikoomlp.core.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The viewer's watermark: the mark text (the reader's name) repeated in faint slanted rows over
 * the whole view. Added on top of the pages; it takes no touches.
 */
public class PDFWaterMark extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mMarkText = "";

    public PDFWaterMark(Context context) {
        super(context);
        mPaint.setColor(0x40808080);
        mPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
    }

    public void setMarkText(String text) {
        mMarkText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMarkText.length() == 0) {
            return;
        }
        float stepX = mPaint.measureText(mMarkText) + 4 * mPaint.getTextSize();
        float stepY = 5 * mPaint.getTextSize();
        // the rows are slanted about the centre, so they are laid over a square of the diagonal
        float reach = (float) Math.hypot(getWidth(), getHeight());
        canvas.save();
        canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
        for (float y = -reach / 2; y < getHeight() + reach / 2; y += stepY) {
            for (float x = -reach / 2; x < getWidth() + reach / 2; x += stepX) {
                canvas.drawText(mMarkText, x, y, mPaint);
            }
        }
        canvas.restore();
    }
}
