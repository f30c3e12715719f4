/*
 * A rectangle with float edges, as the widgets and Paint.getTextBounds use it: left, top, right
 * and bottom, with width and height derived from them.
 */
package org.soltetec.torquevideo;

public class RectF {

  public float left;
  public float top;
  public float right;
  public float bottom;

  public RectF() {
  }

  public RectF(float left, float top, float right, float bottom) {
    set(left, top, right, bottom);
  }

  public void set(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public float width() {
    return right - left;
  }

  public float height() {
    return bottom - top;
  }
}
