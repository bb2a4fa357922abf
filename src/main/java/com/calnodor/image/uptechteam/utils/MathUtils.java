/*
 * Tests whether a point lies inside a triangle by taking, for each edge, the sign of a 2D cross
 * product of that edge and the point; the point-based overload unpacks coordinates for the float
 * one.
 */
package com.calnodor.image.uptechteam.utils;

import android.graphics.PointF;
import android.support.annotation.NonNull;

public class MathUtils {
  public static boolean pointInTriangle(@NonNull PointF point,
      @NonNull PointF triPoint1, @NonNull PointF triPoint2, @NonNull PointF triPoint3) {
    final boolean b1 = crossProduct(point, triPoint1, triPoint2) < 0.0f;
    final boolean b2 = crossProduct(point, triPoint2, triPoint3) < 0.0f;
    final boolean b3 = crossProduct(point, triPoint3, triPoint1) < 0.0f;
    // Equal signs on all three edges mean inside, whichever winding the corners use; a product of
    // exactly zero counts as not negative.
    return ((b1 == b2) && (b2 == b3));
  }

  private static float crossProduct(@NonNull PointF p1, @NonNull PointF p2, @NonNull PointF p3) {
    return crossProduct(
        p1.x, p1.y,
        p2.x, p2.y,
        p3.x, p3.y
    );
  }

  private static float crossProduct(float x1, float y1, float x2, float y2, float x3, float y3) {
    return (x1 - x3) * (y2 - y3) - (x2 - x3) * (y1 - y3);
  }
}
