/*
 * Wraps a bitmap as a movable entity: the constructor and setBitmap both store the bitmap, set
 * holyScale to the largest uniform factor that fits it within the canvas, and fill srcPoints with
 * its four corners clockwise from the top-left in bitmap pixels. Drawing uses the inherited
 * matrix, and width and height are read from the bitmap, so they change when setBitmap swaps it.
 */
package com.calnodor.image.uptechteam.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calnodor.image.uptechteam.viewmodel.Layer;

public class ImageEntity extends MotionEntity {

  @NonNull
  private Bitmap bitmap;

  /**
   * Instantiates a new Image entity.
   *
   * @param layer the layer
   * @param bitmap the bitmap
   * @param canvasWidth the canvas width
   * @param canvasHeight the canvas height
   */
  public ImageEntity(@NonNull final Layer layer, @NonNull final Bitmap bitmap,
      @IntRange(from = 1) final int canvasWidth,
      @IntRange(from = 1) final int canvasHeight) {
    super(layer, canvasWidth, canvasHeight);
    this.bitmap = bitmap;
    float w = bitmap.getWidth();
    float h = bitmap.getHeight();

    // Example: a 2000x1000 bitmap on a 1080x1920 canvas gives min(0.54, 1.92) = 0.54.
    holyScale = Math.min(canvasWidth / w, canvasHeight / h);

    srcPoints[0] = 0.0f;
    srcPoints[1] = 0.0f;

    srcPoints[2] = w;
    srcPoints[3] = 0.0f;

    srcPoints[4] = w;
    srcPoints[5] = h;

    srcPoints[6] = 0.0f;
    srcPoints[7] = h;

    srcPoints[8] = 0.0f;
    srcPoints[8] = 0.0f;
  }

  /**
   * Scales to fit within maxWidth by maxHeight, keeping the aspect ratio; if either limit is zero
   * or negative, the input is returned unchanged.
   */
  private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
    if (maxHeight > 0 && maxWidth > 0) {
      int width = image.getWidth();
      int height = image.getHeight();
      float ratioBitmap = (float) width / height;
      float ratioMax = (float) maxWidth / maxHeight;

      int finalWidth = maxWidth;
      int finalHeight = maxHeight;
      // Example: 400x200 into 100x100 gives ratioMax 1.0, which is not above 2.0, so height
      // becomes (int)(100/2.0)=50, giving 100x50.
      if (ratioMax > ratioBitmap) {
        finalWidth = (int) (maxHeight * ratioBitmap);
      } else {
        finalHeight = (int) (maxWidth / ratioBitmap);
      }
      image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
      return image;
    } else {
      return image;
    }
  }

  @NonNull
  public Bitmap getBitmap() {
    return bitmap;
  }

  /**
   * Must stay in step with the constructor, since srcPoints and holyScale describe the current
   * bitmap.
   */
  public void setBitmap(@NonNull final Bitmap bitmap) {
    this.bitmap = bitmap;
    float w = bitmap.getWidth();
    float h = bitmap.getHeight();

    holyScale = Math.min(canvasWidth / w, canvasHeight / h);

    srcPoints[0] = 0.0f;
    srcPoints[1] = 0.0f;

    srcPoints[2] = w;
    srcPoints[3] = 0.0f;

    srcPoints[4] = w;
    srcPoints[5] = h;

    srcPoints[6] = 0.0f;
    srcPoints[7] = h;

    srcPoints[8] = 0.0f;
    srcPoints[8] = 0.0f;
  }

  /**
   * Draw entity
   *
   * @param canvas the canvas
   * @param drawingPaint the paint, may be null
   */
  @Override public void drawContent(@NonNull final Canvas canvas,
      @Nullable final Paint drawingPaint) {
    // The bitmap is drawn at its own pixel size, so any placement, rotation or scaling comes from
    // matrix.
    canvas.drawBitmap(bitmap, matrix, drawingPaint);
  }

  @Override public int getWidth() {
    return bitmap.getWidth();
  }

  @Override public int getHeight() {
    return bitmap.getHeight();
  }

  @Override public void release() {
    // The isRecycled guard lets release run more than once; after it, the bitmap must not be
    // drawn.
    if (!bitmap.isRecycled()) {
      bitmap.recycle();
    }
  }
}
