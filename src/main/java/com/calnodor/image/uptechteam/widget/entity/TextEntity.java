/*
 * Renders a TextLayer's text into a bitmap sized to the measured text and draws that bitmap
 * through the entity matrix. The font size, a fraction of the canvas width, becomes pixels, and
 * the corners in srcPoints are set to the bitmap size so hit tests and the border match it. The
 * entity owns the bitmap and recycles it on update and on release.
 */
package com.calnodor.image.uptechteam.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calnodor.image.uptechteam.utils.FontProvider;
import com.calnodor.image.uptechteam.viewmodel.Font;
import com.calnodor.image.uptechteam.viewmodel.TextLayer;

/**
 * Draws the layer's text into a bitmap once, and again on updateEntity().
 */
public class TextEntity extends MotionEntity {

  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final FontProvider fontProvider;
  private Bitmap bitmap;

  public TextEntity(@NonNull TextLayer textLayer, int canvasWidth, int canvasHeight,
      @NonNull FontProvider fontProvider) {
    super(textLayer, canvasWidth, canvasHeight);
    this.fontProvider = fontProvider;
    createBitmap();
  }

  private void createBitmap() {
    TextLayer textLayer = getLayer();
    Font font = textLayer.getFont();
    String text = textLayer.getText() == null ? "" : textLayer.getText();
    textPaint.setTypeface(fontProvider.getTypeface(font.getTypeface()));
    textPaint.setColor(font.getColor());
    // For example, size 0.1 on a 320 px wide canvas gives 32 px text.
    textPaint.setTextSize(font.getSize() * canvasWidth);
    Paint.FontMetrics metrics = textPaint.getFontMetrics();
    // An empty text still gets a one pixel wide bitmap, so the entity stays valid.
    int width = Math.max(1, (int) Math.ceil(textPaint.measureText(text)));
    // Ascent is negative, so descent minus ascent is the full line height.
    int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // Putting the baseline at -ascent places the top of the tallest glyph on row 0.
    new Canvas(bitmap).drawText(text, 0, -metrics.ascent, textPaint);

    // Only the non-zero coordinates are written. Corner 0, the x of corner 3, the y of corner 1,
    // and the repeated first corner at indexes 8 and 9 stay 0 from the array's creation.
    srcPoints[2] = width;
    srcPoints[4] = width;
    srcPoints[5] = height;
    srcPoints[7] = height;
  }

  /**
   * Draws the text again after its text or font changed, keeping the entity's centre.
   */
  public void updateEntity() {
    // The centre must be read before createBitmap, because absoluteCenter uses the current bitmap
    // size.
    PointF center = absoluteCenter();
    Bitmap old = bitmap;
    createBitmap();
    // The old bitmap is recycled only after the new one exists, so getWidth and getHeight never
    // hit a recycled bitmap.
    old.recycle();
    moveCenterTo(center);
  }

  @NonNull
  @Override
  public TextLayer getLayer() {
    return (TextLayer) layer;
  }

  @Override
  protected void drawContent(@NonNull Canvas canvas, @Nullable Paint drawingPaint) {
    canvas.drawBitmap(bitmap, matrix, drawingPaint);
  }

  @Override
  public int getWidth() {
    return bitmap.getWidth();
  }

  @Override
  public int getHeight() {
    return bitmap.getHeight();
  }

  @Override
  public void release() {
    // Skips a bitmap that is already recycled, so release can run more than once.
    if (!bitmap.isRecycled()) {
      bitmap.recycle();
    }
  }
}
