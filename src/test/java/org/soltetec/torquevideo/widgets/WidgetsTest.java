/*
 * Draws widgets into 720x480 images and compares them pixel for pixel. Relabelling, a new value or
 * a new scale must change the picture, and setting the scale back to 1 must restore it. Readout
 * text derived from values must match a readout that is given that text directly. Tests load the
 * sample dashboard first for the statics loading sets, such as Encoder.graphics.
 */
package org.soltetec.torquevideo.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;
import org.soltetec.torquevideo.Encoder;
import org.soltetec.torquevideo.Paint;
import org.soltetec.torquevideo.RectF;
import org.soltetec.torquevideo.SampleTrip;

public class WidgetsTest {

  @Test
  public void eachWidgetClassDrawsItsLabelAndValue() {
    Display[] displays = SampleTrip.loadDashboard().getDisplays();
    // The sample dashboard holds one widget of each class, in this order.
    assertArrayEquals(new Object[] {Meter.class, MeterB.class, HalfMeter.class, Readout.class},
        Arrays.stream(displays).map(Object::getClass).toArray());
    for (Display display : displays) {
      BufferedImage before = draw(display);
      display.setLabel("Another label");
      BufferedImage relabelled = draw(display);
      assertFalse(display.getClass().getName(), same(before, relabelled));
      show(display, 42f);
      // 42 must change the drawn value, so the picture differs.
      assertFalse(display.getClass().getName(), same(relabelled, draw(display)));
    }
  }

  @Test
  public void meterScaleSetBackToOneDropsItsMultiplier() {
    for (Display display : SampleTrip.loadDashboard().getDisplays()) {
      // Readouts are skipped, and only the meter classes are checked for scale.
      if (display instanceof Readout) {
        continue;
      }
      BufferedImage plain = draw(display);
      display.setScale(2);
      assertFalse(display.getClass().getName(), same(plain, draw(display)));
      display.setScale(1);
      // The picture is identical again at scale 1, so nothing of the factor 2 remains.
      assertTrue(display.getClass().getName(), same(plain, draw(display)));
    }
  }

  @Test
  public void readoutShowsVacuumMaxAndBest() {
    SampleTrip.loadDashboard();
    // Negative boost in psi shows as vacuum in inches of mercury
    Readout boost = readout(0xff1202, "Boost", "psi");
    BufferedImage empty = draw(boost);
    // -4.91098 psi is expected to read as 10 in/Hg, drawn exactly like a readout given that label,
    // unit and value.
    show(boost, -4.91098f);
    BufferedImage shown = draw(boost);
    assertFalse(same(empty, shown));
    Readout vacuum = readout(0, "Vacuum", "in/Hg");
    show(vacuum, 10f);
    assertTrue(same(shown, draw(vacuum)));
    // and negative boost in bar too
    Readout bar = readout(0xff1202, "Boost", "bar");
    show(bar, -0.338639f);
    // -0.338639 bar must draw the same picture as -4.91098 psi.
    assertTrue(same(shown, draw(bar)));

    // The unit becomes the running maximum
    Readout peak = readout(0xff1226, "Peak", "psi");
    // After 12.34 then 5, the maximum stays 12.34 and is shown in the unit with one decimal, while
    // 5 is the value drawn.
    show(peak, 12.34f, 5f);
    Readout max = readout(0, "Peak", "Max: 12.3");
    show(max, 5f);
    assertTrue(same(draw(peak), draw(max)));

    // The unit becomes the best time; values of 1 or less never count
    Readout time = readout(0xff122d, "0-100", "s");
    // After 8.5 then 0.5, the best stays 8.5, because 0.5 is not counted.
    show(time, 8.5f, 0.5f);
    Readout best = readout(0, "0-100", "Best: 8.5s");
    show(best, 0.5f);
    assertTrue(same(draw(time), draw(best)));
  }

  @Test
  public void halfMeterRoundsANegativeMinimumLikeItsMaximum() {
    SampleTrip.loadDashboard();
    // -57 rounds to the nearest ten below zero, so it draws the scale of -60
    assertTrue(same(draw(halfMeter(-57)), draw(halfMeter(-60))));
    // -50 must draw differently, which shows the scale does follow the minimum.
    assertFalse(same(draw(halfMeter(-50)), draw(halfMeter(-60))));
  }

  @Test
  public void textWidthFollowsTheHorizontalTextScale() {
    SampleTrip.loadDashboard();
    Paint paint = new Paint();
    paint.setTextSize(20f);
    RectF wide = new RectF(), narrow = new RectF();
    paint.getTextBounds("Engine RPM", 0, 10, wide);
    paint.setTextScaleX(0.5f);
    paint.getTextBounds("Engine RPM", 0, 10, narrow);
    // Half the horizontal text scale must give half the bounds' width, within 1 pixel.
    assertEquals(wide.width() / 2, narrow.width(), 1f);
  }

  /** A half meter from 0 to 100 set up as Dashboard.load sets one up, with the given minimum. */
  private static HalfMeter halfMeter(float min) {
    HalfMeter meter = new HalfMeter();
    // Without a background the widget is not ready to show values.
    meter.setBackground(Encoder.square);
    meter.setMaxValue(100);
    meter.setMinValue(min);
    meter.setScale(1);
    meter.setLabel("Vacuum");
    meter.setUnit("kPa");
    // A forced maximum of 0 and a forced minimum of Float.MAX_VALUE are the values Display keeps
    // for no forced limit.
    meter.setForcedMaximum(0f, false);
    meter.setType("7");
    meter.setForcedMinimum(Float.MAX_VALUE, true);
    return meter;
  }

  private static Readout readout(int pid, String label, String unit) {
    Readout readout = new Readout();
    readout.setBackground(Encoder.square);
    // The test relies on pid 0 drawing the label and unit as given, for the reference pictures.
    readout.setPid(pid);
    readout.setType("7");
    readout.setLabel(label);
    readout.setUnit(unit);
    return readout;
  }

  /** Feeds each value and ticks until the widget has animated to it. */
  private static void show(Display display, float... values) {
    for (float value : values) {
      display.setValue(value, System.currentTimeMillis());
      // Each value gets 300 ticks, which the test takes as enough for the widget to settle on it.
      for (int i = 0; i < 300; i++) {
        display.tick();
      }
    }
  }

  private static BufferedImage draw(Display display) {
    // A fresh transparent image each time, so only this draw is on it.
    BufferedImage image = new BufferedImage(720, 480, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    display.doDraw(g);
    g.dispose();
    return image;
  }

  private static boolean same(BufferedImage a, BufferedImage b) {
    // Compares every pixel of the two 720x480 images.
    return Arrays.equals(a.getRGB(0, 0, 720, 480, null, 0, 720), b.getRGB(0, 0, 720, 480, null, 0, 720));
  }
}
