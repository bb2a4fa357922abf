package com.calnodor.image.uptechteam.widget.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calnodor.image.uptechteam.utils.MathUtils;
import com.calnodor.image.uptechteam.viewmodel.Layer;

/**
 * Something drawn on the overlay through a matrix made from its layer's position and scale.
 * Subclasses give the content, its size and its corners (srcPoints) in content pixels.
 */
public abstract class MotionEntity {

  @NonNull
  protected final Layer layer;

  protected final Matrix matrix = new Matrix();

  /**
   * The scale that fits the content to the canvas; the layer's scale applies on top of it.
   */
  protected float holyScale = 1.0f;

  /**
   * The four corners as x,y pairs and the first corner again, so a border is two calls of
   * drawLines.
   */
  protected final float[] srcPoints = new float[10];

  /**
   * Scratch space for the mapped corners, reused by hit tests and border drawing.
   */
  private final float[] destPoints = new float[10];

  protected int canvasWidth;
  protected int canvasHeight;

  private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private boolean isSelected;

  public MotionEntity(@NonNull Layer layer, int canvasWidth, int canvasHeight) {
    this.layer = layer;
    this.canvasWidth = canvasWidth;
    this.canvasHeight = canvasHeight;
    borderPaint.setColor(Color.rgb(255, 152, 0));
    borderPaint.setStrokeWidth(4);
  }

  @NonNull
  public Layer getLayer() {
    return layer;
  }

  public void setIsSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

  /**
   * A fitting scale of 0.5 and a layer scale of 2 give 1, the content's own size.
   */
  private float totalScale() {
    return holyScale * layer.getScale();
  }

  /**
   * Scale first, then translate, so the layer's x,y is where the content's top-left corner lands
   * whatever the scale.
   */
  protected void updateMatrix() {
    matrix.setScale(totalScale(), totalScale());
    matrix.postTranslate(layer.getX(), layer.getY());
  }

  /**
   * Position plus half the scaled size; x 10, width 100 and total scale 0.5 give a centre x of 35.
   */
  @NonNull
  public PointF absoluteCenter() {
    return new PointF(layer.getX() + getWidth() * totalScale() / 2,
        layer.getY() + getHeight() * totalScale() / 2);
  }

  public void moveCenterTo(@NonNull PointF center) {
    PointF current = absoluteCenter();
    layer.postTranslate(center.x - current.x, center.y - current.y);
  }

  /**
   * Hit test in overlay pixels: the mapped rectangle is split into two triangles.
   */
  public boolean pointInLayerRect(@NonNull PointF point) {
    // Rebuilt here because the layer may have moved or scaled since the last draw.
    updateMatrix();
    matrix.mapPoints(destPoints, srcPoints);
    PointF topLeft = new PointF(destPoints[0], destPoints[1]);
    PointF topRight = new PointF(destPoints[2], destPoints[3]);
    PointF bottomRight = new PointF(destPoints[4], destPoints[5]);
    PointF bottomLeft = new PointF(destPoints[6], destPoints[7]);
    return MathUtils.pointInTriangle(point, topLeft, topRight, bottomRight)
        || MathUtils.pointInTriangle(point, topLeft, bottomRight, bottomLeft);
  }

  public void draw(@NonNull Canvas canvas, @Nullable Paint drawingPaint) {
    updateMatrix();
    drawContent(canvas, drawingPaint);
    if (isSelected) {
      matrix.mapPoints(destPoints, srcPoints);
      // drawLines reads x,y,x,y per line: offset 0 draws the top and bottom edges, offset 2 the
      // right and left, ending on the repeated first corner.
      canvas.drawLines(destPoints, 0, 8, borderPaint);
      canvas.drawLines(destPoints, 2, 8, borderPaint);
    }
  }

  protected abstract void drawContent(@NonNull Canvas canvas, @Nullable Paint drawingPaint);

  public abstract int getWidth();

  public abstract int getHeight();

  public abstract void release();
}
