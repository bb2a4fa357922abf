/*
 * Keeps an ordered list of entities, draws them first to last, and turns touch input into
 * selection, moves and scaling. Every touch event goes to a scale detector and then a gesture
 * detector. A tap selects the topmost entity whose mapped rectangle holds the point. A scroll
 * moves the selected entity's layer unless a pinch is running, and a pinch multiplies its layer
 * scale about its centre. At most one entity is selected at a time, and only that one draws a
 * border.
 */
package com.calnodor.image.uptechteam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.calnodor.image.uptechteam.viewmodel.Layer;
import com.calnodor.image.uptechteam.widget.entity.MotionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The watermark overlay: draws its entities in order; a tap selects the topmost entity under the
 * finger, a drag moves the selected one and a pinch scales it.
 */
public class MotionView extends View {

  /**
   * List order is draw order: index 0 is drawn first, and the last entity is on top and wins hit
   * tests.
   */
  private final List<MotionEntity> entities = new ArrayList<>();
  @Nullable
  private MotionEntity selectedEntity;

  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleGestureDetector;

  public MotionView(Context context) {
    super(context);
    init(context);
  }

  public MotionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    gestureDetector = new GestureDetector(context, new TapsListener());
    scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (MotionEntity entity : entities) {
      entity.draw(canvas, null);
    }
  }

  public void addEntityAndPosition(@NonNull MotionEntity entity) {
    // Centres on the view's current size, so before layout, when width and height are 0, the
    // entity is centred on 0,0.
    entity.moveCenterTo(new PointF(getWidth() / 2f, getHeight() / 2f));
    entities.add(entity);
    selectEntity(entity);
  }

  public void deletedSelectedEntity() {
    // remove returns false for an entity not in the list, so such an entity is neither released
    // nor cleared.
    if (selectedEntity != null && entities.remove(selectedEntity)) {
      selectedEntity.release();
      selectedEntity = null;
      invalidate();
    }
  }

  public void unselectEntity() {
    selectEntity(null);
  }

  /**
   * The old flag is cleared before the new one is set, so passing the entity that is already
   * selected keeps it selected.
   */
  private void selectEntity(@Nullable MotionEntity entity) {
    if (selectedEntity != null) {
      selectedEntity.setIsSelected(false);
    }
    if (entity != null) {
      entity.setIsSelected(true);
    }
    selectedEntity = entity;
    invalidate();
  }

  @Nullable
  private MotionEntity findEntityAtPoint(float x, float y) {
    PointF point = new PointF(x, y);
    // Searching from the end finds the entity drawn last, the one the user sees on top.
    for (int i = entities.size() - 1; i >= 0; i--) {
      if (entities.get(i).pointInLayerRect(point)) {
        return entities.get(i);
      }
    }
    return null;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    scaleGestureDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    // Returning true for every event keeps the whole gesture coming to this view after
    // ACTION_DOWN.
    return true;
  }

  private class TapsListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // A tap on empty space finds null and so clears the selection.
      selectEntity(findEntityAtPoint(e.getX(), e.getY()));
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (selectedEntity != null && !scaleGestureDetector.isInProgress()) {
        // The detector reports the last position minus the new one, hence the negation: a finger
        // moving 10 px right gives distanceX -10, and the layer moves 10 px right.
        selectedEntity.getLayer().postTranslate(-distanceX, -distanceY);
        invalidate();
      }
      return true;
    }
  }

  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      if (selectedEntity != null) {
        PointF center = selectedEntity.absoluteCenter();
        Layer layer = selectedEntity.getLayer();
        // Scaling grows the entity about its top-left corner. For example, a 100 px drawn width
        // with factor 1.2 moves the centre offset from 50 to 60.
        layer.setScale(layer.getScale() * detector.getScaleFactor());
        // Moving the saved centre back shifts the layer 10 px left in that example, so the pinch
        // scales in place.
        selectedEntity.moveCenterTo(center);
        invalidate();
      }
      return true;
    }
  }
}
