/*
 * Describes how a Paint is filled, either with a solid colour or with a bitmap drawn through a
 * shader with its own tiling. applyTo puts the fill on a Paint, and each setter switches the type
 * to match the value it sets.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class PaintFill {
    public int color;
    public Bitmap bitmap;
    private FillType fillType;
    /**
     * Tiling on each axis, MIRROR unless a bitmap is set with explicit modes.
     */
    private Shader.TileMode tileModeX;
    private Shader.TileMode tileModeY;

    public PaintFill(int color) {
        this.tileModeX = Shader.TileMode.MIRROR;
        this.tileModeY = Shader.TileMode.MIRROR;
        this.fillType = PaintFill.FillType.COLOR;
        this.color = color;
    }

    public PaintFill(Bitmap bitmap) {
        this.tileModeX = Shader.TileMode.MIRROR;
        this.tileModeY = Shader.TileMode.MIRROR;
        this.fillType = PaintFill.FillType.BITMAP;
        this.bitmap = bitmap;
    }

    public PaintFill(Bitmap bitmap, Shader.TileMode tileModeX, Shader.TileMode tileModeY) {
        this.tileModeX = Shader.TileMode.MIRROR;
        this.tileModeY = Shader.TileMode.MIRROR;
        this.fillType = PaintFill.FillType.BITMAP;
        this.bitmap = bitmap;
        // The given modes replace the MIRROR defaults set just above.
        this.tileModeX = tileModeX;
        this.tileModeY = tileModeY;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Switching to a colour leaves the bitmap reference and tile modes in place.
     */
    public void setColor(int color) {
        this.fillType = PaintFill.FillType.COLOR;
        this.color = color;
    }

    public void setBitmap(Bitmap bitmap) {
        this.fillType = PaintFill.FillType.BITMAP;
        this.bitmap = bitmap;
    }

    public void setBitmapWithTiling(Bitmap bitmap, Shader.TileMode tileModeX, Shader.TileMode tileModeY) {
        this.fillType = PaintFill.FillType.BITMAP;
        this.bitmap = bitmap;
        this.tileModeX = tileModeX;
        this.tileModeY = tileModeY;
    }

    /**
     * A colour fill only sets the paint's colour and leaves any shader already on it. A bitmap
     * fill builds a new BitmapShader on each call and uses matrix as its local matrix, so the
     * bitmap follows the caller's transform.
     */
    void applyTo(Paint paint, Matrix matrix) {
        if(this.fillType == PaintFill.FillType.COLOR) {
            paint.setColor(this.color);
        } else if(this.fillType == PaintFill.FillType.BITMAP) {

            BitmapShader shader = new BitmapShader(this.bitmap, this.tileModeX, this.tileModeY);

            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }

    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public PaintFill.FillType getFillType() {
        return this.fillType;
    }

    /**
     * The copy shares the same Bitmap object rather than duplicating its pixels. It keeps the tile
     * modes, which the one-argument constructors would reset to MIRROR.
     */
    public PaintFill copy() {

        PaintFill fill;

        if (this.fillType == PaintFill.FillType.COLOR) {
            fill = new PaintFill(this.color);
        } else {
            fill = new PaintFill(this.bitmap);
        }

        fill.tileModeX = this.tileModeX;
        fill.tileModeY = this.tileModeY;
        return fill;
    }

    public static enum FillType {
        COLOR,
        BITMAP;

        private FillType() {
        }
    }
}
