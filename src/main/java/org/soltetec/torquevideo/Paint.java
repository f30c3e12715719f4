/*
 * Holds text size, horizontal text scale, stroke width and colour, and measures text with them.
 * Each getTextBounds works on a copy made with create() and scaled horizontally by scaleX. It
 * derives the current font at textSize and writes the string's width, scaled by scaleX as it is
 * drawn, and height into r, with the origin at 0,0. The first overload measures against the
 * graphics it is given, the second against Encoder.graphics.
 */
package org.soltetec.torquevideo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

public class Paint {


  public float textSize = 8f;
  public float scaleX = 1f;
  public float stroke = 1.0f;
  public Color color;

  /**
   * The copy keeps the scale change from reaching the caller's graphics.
   */
  public void getTextBounds(Graphics2D inGraphics, String text, int start, int end, RectF r) {
    Graphics2D graphics = (Graphics2D) inGraphics.create();

    graphics.scale(scaleX, 1);
    Font font = graphics.getFont();
    font = font.deriveFont(textSize);
    FontRenderContext fontRenderContext = graphics.getFontRenderContext();
    Rectangle2D bounds = font.getStringBounds(text, fontRenderContext);
    r.set(0, 0, (float) bounds.getWidth() * scaleX, (float) bounds.getHeight());
    graphics.dispose();
  }


  public void getTextBounds(String text, int start, int end, RectF r) {
    Graphics2D graphics = (Graphics2D) Encoder.graphics.create();

    graphics.scale(scaleX, 1);
    Font font = graphics.getFont();
    font = font.deriveFont(textSize);
    FontRenderContext fontRenderContext = graphics.getFontRenderContext();
    Rectangle2D bounds = font.getStringBounds(text, fontRenderContext);
    r.set(0, 0, (float) bounds.getWidth() * scaleX, (float) bounds.getHeight());
    graphics.dispose();
  }

  /**
   * Style codes: FILL is 1 and STROKE is 2, set when the class loads.
   */
  public static class Style {
    public static int FILL;
    public static int STROKE;

    static {
      FILL = 1;
      STROKE = 2;
    }

  }

  public void setColor(Color color) {
    this.color = color;
  }

  public float getTextSize() {
    return textSize;
  }

  public void setStyle(int style) {

  }

  public void setAntiAlias(boolean aa) {

  }

  public void setStrokeWidth(float stroke) {
    this.stroke = stroke;
  }

  public void setAlpha(int alpha) {

  }

  public void setTypeface(int typeface) {

  }

  public void setTextScaleX(float scaleX) {
    this.scaleX = scaleX;
  }

  public void setTextSize(float textSize) {
    this.textSize = textSize;
  }
}
