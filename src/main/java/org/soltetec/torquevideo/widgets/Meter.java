/*
 * Renders a circular gauge: incoming readings are scaled and tracked against a self-extending
 * range, and that range is turned into a painted dial background with tick marks and labels.
 * setValue divides each reading by meterScale, widens exceedMaxValue or exceedMinValue when a
 * reading falls outside them, and rebuilds the dial through updateImage and createImageForMeter.
 * updateImage picks a tidy step count (noSteps), and createImageForMeter derives step,
 * maxConversion, plusCount and negCount from it. doDraw uses those values to turn values into
 * needle angles. tick eases the displayed needle, peak and orientation toward their targets each
 * frame and sets hasChanged while they move. setType must run before any image build, because
 * createImageForMeter calls type.equals.
 */
package org.soltetec.torquevideo.widgets;

import java.awt.Graphics2D;
import java.awt.Image;
import java.text.NumberFormat;

import org.soltetec.torquevideo.Encoder;
import org.soltetec.torquevideo.Paint;
import org.soltetec.torquevideo.Paints;
import org.soltetec.torquevideo.RectF;

/**
 * Gauge widget whose drawing state lives in shared fields that are written by setValue, tick and
 * the image builders, and read by doDraw.
 */
public final class Meter extends Display {

    // Instance variables in order of appearance
    private String lcUnitText = "";
    private Image meterBackground;
    private int size = 0;
    private Paint needlePaint;
    private Paint needlePaintB;
    private Paint needlePaintMax;
    private float scaleFactor = 1f;
    /**
     * Latest reading already divided by meterScale. Float.MIN_VALUE is the smallest positive
     * float, so the first zero reading compares as different.
     */
    private float value = Float.MIN_VALUE;
    /**
     * Float.MAX_VALUE marks that there is no second needle; tick and doDraw skip valueB while it
     * holds that value.
     */
    private float valueB = Float.MAX_VALUE;
    private float rotationAdjust = 0f;
    private String unitText = "";
    private final RectF unitTextRect = new RectF();
    private final RectF unitTextRectMed = new RectF();
    private final RectF unitTextRectSmall = new RectF();
    private String labelText = "";
    private final RectF labelTextRect = new RectF();
    private final RectF labelTextRectMed = new RectF();
    private final RectF labelTextRectSmall = new RectF();
    private String scaleText;
    private final RectF scaleTextRect = new RectF();
    private final RectF scaleTextRectMed = new RectF();
    private final RectF scaleTextRectSmall = new RectF();
    private String valueText = "-";
    private final RectF valueTextRect = new RectF();
    private final RectF valueTextRectMed = new RectF();
    private final RectF valueTextRectSmall = new RectF();
    private NumberFormat nf = NumberFormat.getInstance();
    /**
     * Divisor applied to every incoming reading; the value text multiplies it back so the digits
     * show the original units.
     */
    private float meterScale = 1f;
    private double adjustedMax;
    private double adjustedMin;
    private int activityVal = 0;
    private long updateTime = 0;
    private int meterCenter;
    private int smallest;
    private int smallestB;
    private int smallestC;
    private int circleSize;
    private long lastTick = 0;
    /**
     * Size-class codes chosen by updateSize from the background width; doDraw uses them to pick
     * text offsets and paints.
     */
    private int SMALL = 2;
    private int MEDIUM = 1;
    private int LARGE = 0;
    private int mSize = SMALL;
    /**
     * Number of major steps on the dial, chosen by updateImage; the full circle is split into
     * noSteps + 1 slots.
     */
    private int noSteps = 10;
    private float meterValue = 0;
    private float meterValueB = 0;
    private float oldValue = Float.MIN_VALUE;
    private float speed = 0f;
    private String type;
    private float maxMeterValueAnimate = 0;
    private float scale = 1f;
    private boolean selected = false;
    private static final float acceleration = 0.1f;
    float conversionFactor = 1;
    float conversionAdjust = 0;
    private long lastTimeUnitCheck = 0;
    private long nowTime = 0;
    private long flashUpdate = 0;
    private boolean dontConvert = false;
    /**
     * Ranges 0..24 and sets the easing divisor 25 - rate in tick; a higher rate moves the needle
     * faster.
     */
    private float rate = 24f;
    private float lastValue;
    private long lastUpdateTime;
    private String pidUnit = "";
    private String lastUnit = "";
    private final RectF rect = new RectF();
    /**
     * Computed while scale is still 1f, because scale is initialised on an earlier line.
     */
    private final RectF activityRectSmall = new RectF(16 * scale, -3 * scale, 22 * scale, 3 * scale);
    private final RectF activityRectMedium = new RectF(20 * scale, -4 * scale, 28 * scale, 4 * scale);
    private final RectF activityRect = new RectF(25 * scale, -5 * scale, 35 * scale, 5 * scale);
    float scaleFactorPlus;
    private String showValue;
    private String myUnit;
    private String myLabel;
    private Number tempVal;
    private float myVal;
    private float lastRotate;

    /**
     * Filled in by createImageForMeter: negCount counts negative labels drawn, and plusCount is
     * the index of the last positive label.
     */
    int negCount = 0;
    int plusCount = 0;

    /**
     * Measures the "no data" placeholder in all three paints, so doDraw can centre it before the
     * first reading arrives.
     */
    public Meter() {

        valueText = "no data";
        Paints.METER_TEXT.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
        Paints.METER_TEXT_SMALL.getTextBounds(valueText, 0, valueText.length(), valueTextRectSmall);
        Paints.METER_TEXT_MED.getTextBounds(valueText, 0, valueText.length(), valueTextRectMed);

        // Default scale factor
        scaleFactor = 4.5f;

        // Fixes the value text at exactly one decimal, so a reading of 12 shows as "12.0".
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);


    }

    public float getValue() {
        return value;
    }

    public final void clearup() {

    }

    public final void reload() {
        updateSize();
    }

    public final int getSize() {
        return size;
    }

    /**
     * Type picks the dial size in createImageForMeter. The range is recomputed first so the image
     * and size classes are built from current limits.
     */
    public final void setType(String type) {
        hasChanged = true;
        this.type = type;

        // Default scale factor
        scaleFactor = 4.5f;
        updateImage(false);
        // Starts both needles part-way up the range, so tick animates them down to the first real
        // value.
        meterValue = (float) adjustedMax / 1.5f;
        meterValueB = (float) adjustedMax / 1.7f;
        reload();
    }

    /**
     * Recomputes the range at once; the dial image and size classes are only rebuilt when
     * updateNow is true.
     */
    public void setForcedMaximum(float maximum, boolean updateNow) {

        super.setForcedMaximum(maximum, updateNow);
        updateImage(false);
        if (updateNow) {
            updateSize();
        }
    }

    public void setForcedMinimum(float minimum, boolean updateNow) {

        super.setForcedMinimum(minimum, updateNow);
        updateImage(false);
        if (updateNow)
            updateSize();
    }

    /**
     * Derives adjustedMax and adjustedMin, the limits the dial is labelled with, and chooses
     * noSteps; the local clip only drives that choice.
     */
    public final void updateImage(boolean converted) {

        if (pid == 12) {
            // RPM
            exceedMaxValue = maxValue;
        }

        // A nonzero forcedMaximum and a forcedMinimum other than Float.MAX_VALUE count as set. The
        // exceed limits hold them divided by meterScale, while the adjusted limits take them raw.
        if (forcedMaximum != 0) {
            exceedMaxValue = forcedMaximum / meterScale;
        }

        if (forcedMinimum != Float.MAX_VALUE) {
            exceedMinValue = forcedMinimum / meterScale;
        }

        adjustedMax = exceedMaxValue;
        adjustedMin = exceedMinValue;

        if (pid == 0xFF1202) {
            adjustedMin = exceedMinValue;
        }

        if (forcedMaximum != 0) {
            adjustedMax = forcedMaximum;
        }

        if (forcedMinimum != Float.MAX_VALUE) {
            adjustedMin = forcedMinimum;
        }

        // When setValue skipped unit conversion, the lower label limit falls back to the observed
        // exceedMinValue.
        if (converted) {
            adjustedMin = exceedMinValue;
        }


        // With a positive forced minimum the span being divided is max minus min rather than max
        // alone.
        double clip = adjustedMax;

        if (forcedMinimum > 0 && forcedMinimum != Float.MAX_VALUE) {
            clip = adjustedMax - forcedMinimum;
            clip = (float) Math.abs(adjustedMax - adjustedMin);
        }

        // Round up or down so we get a big value that divides evenly by the number of steps in an eye-pleasing way


        boolean set = false;
        // count is incremented before each test, so divisors 6 through 17 are tried and the first
        // match wins; if none fits, noSteps keeps its previous value.
        int count = 5;

        while (!set && count < 17) {
            count++;

            // Rounds the span to the nearest 10, 100 or 1000 depending on magnitude, e.g. 237
            // becomes 240. Spans of exactly 50, 500 or 5000, and spans of 50000 or more, are not
            // rounded.
            if (clip > 50 && clip < 500) {
                if (clip % 10 < 5) {
                    // Round down
                    clip = clip - (clip % 10);
                } else {
                    // Round up
                    clip = clip + (10 - (clip % 10));
                }
            } else if (clip > 500 && clip < 5000) {
                if (clip % 100 < 50) {
                    // Round down
                    clip = clip - (clip % 100);
                } else {
                    // Round up
                    clip = clip + (100 - (clip % 100));
                }
            } else if (clip > 5000 && clip < 50000) {
                if (clip % 1000 < 500) {
                    // Round down
                    clip = clip - (clip % 1000);
                } else {
                    // Round up
                    clip = clip + (1000 - (clip % 1000));
                }
            }


            // Accepts count only when it divides the span exactly; e.g. 240 / 6 = 40 is whole and
            // a multiple of 10, so noSteps becomes 6.
            int steps = (int) (clip / count);
            double actual = clip / count;
            if (actual == steps) {

                // Spans over 50 also need a step that is a multiple of 10. Spans up to 50 only
                // need an exact split, e.g. 45 first divides evenly at count 9, giving steps of 5.
                if (clip > 50 && (steps % 10 == 0)) {
                    set = true;
                    noSteps = count;
                }

                if (clip <= 50) {
                    set = true;
                    noSteps = count;
                }
            }

        }

    }

    public final String getType() {
        return type;
    }


    public final void setPosition(int x, int y) {
        hasChanged = true;
        this.x = x;
        this.y = y;
    }


    public final float getScale() {
        return meterScale;
    }

    /**
     * Records the reading and widens the range if needed. It sets hasChanged on change, or shows a
     * placeholder text when time is zero. The needle itself is animated later by tick.
     */
    public final void setValue(float value, long time) {

        if (lastValue != value) {
            // The long time gap is integer-divided by 40 before storing. A 400 ms gap gives 10, so
            // rate becomes 14; gaps of 960 ms or more give rate 0.
            rate = Math.abs(time - lastUpdateTime) / 40;
            lastUpdateTime = time;

            if (rate > 24) {
                rate = 24;
            }

            rate = 24 - rate;

        }
        lastValue = value;

        nowTime = System.currentTimeMillis();
        dontConvert = false;
        flashUpdate = time;
        updateTime = time;

        boolean needUpdate = false;

        if (lastTimeUnitCheck < (nowTime - 1000)) {
            lastTimeUnitCheck = nowTime;
        }

        // Rescale negative psi/bar readings and skip the unit conversion for them
        if (pid == 0xFF1202 && value < 0 && (lcUnitText.contains("psi") || lcUnitText.contains("bar"))) {
            // The magnitude is divided by a unit-specific factor and the sign kept negative.
            // dontConvert then makes updateImage take adjustedMin from exceedMinValue.
            tempVal = (Number) (-value / (lcUnitText.contains("bar") ? 0.0338639f : 0.491098f));
            if (tempVal != null) {
                value = -tempVal.floatValue();
                dontConvert = true;
            }
        }

        // Without a forced limit the range grows to fit readings: an upper overflow adds 10%
        // headroom, while a lower one is taken exactly.
        if (getPid() != 12) {
            if ((value / meterScale) > exceedMaxValue && forcedMaximum == 0) {
                // e.g. a reading of 200 with meterScale 1 sets exceedMaxValue to 220.
                float overshoot = value / 10f;
                exceedMaxValue = (value + overshoot) / meterScale;
                needUpdate = true;
            }

            if ((value / meterScale) < exceedMinValue && forcedMinimum == Float.MAX_VALUE) {
                exceedMinValue = value / meterScale;
                needUpdate = true;
            }

            // Any growth repaints the dial labels. This does not rerun updateSize, so the size
            // class and needle lengths stay as they were.
            if (needUpdate) {
                updateImage(dontConvert);
                createImageForMeter();
            }
        }

        // A nonzero time means a real sample. Time zero only sets the placeholder text, and only
        // when the value is 0 and differs from the last one.
        if (time != 0) {
            if (value != oldValue) {
                oldValue = value;
                hasChanged = true;
            }

            // For pid 12 the range never grows. Readings above it are clamped so the needle stops
            // at the top unless a forced maximum is set.
            if (getPid() == 12) {
                if (forcedMaximum == 0 && (value / meterScale) > exceedMaxValue) {
                    value = exceedMaxValue * meterScale;
                }
            }

            // The stored value is in dial units. maxMeterValue keeps the highest one seen, which
            // is the peak marker's target.
            this.value = value / meterScale;

            if (this.value > maxMeterValue) {
                maxMeterValue = this.value;
            }
        } else {
            // No data yet
            if (updateTime == 0 && value == 0f && oldValue != value) {
                // oldValue is updated here so the placeholder text is measured once, not on every
                // zero-time call.
                oldValue = value;
                this.value = value;

                if (isNotReady()) {
                    valueText = "not ready";
                } else {
                    valueText = "no data";
                }
                Paints.METER_TEXT.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
                Paints.METER_TEXT_SMALL.getTextBounds(valueText, 0, valueText.length(), valueTextRectSmall);
                Paints.METER_TEXT_MED.getTextBounds(valueText, 0, valueText.length(), valueTextRectMed);
                hasChanged = true;

            }
        }
    }


    /**
     * Call once per frame. Each animated quantity moves a fraction of its remaining gap and snaps
     * once the gap is under its threshold, and hasChanged is set while anything moves.
     */
    public final void tick() {

        // Adjust the animations
        if (maxMeterValueAnimate != maxMeterValue) {
            // Animation hasn't finished yet, therefore the display needs to be re-rendered
            float diff = Math.abs(maxMeterValueAnimate - maxMeterValue);
            if (diff >= 0.02f) {
                // Difference too much to just set coordinates, therefore move a
                // fraction of the way towards the final result.
                if (maxMeterValueAnimate < maxMeterValue) {
                    // The peak moves 1/20 of the gap per tick, e.g. a gap of 1.0 closes by 0.05,
                    // until under 0.02.
                    maxMeterValueAnimate += (diff / 20);
                } else {
                    maxMeterValueAnimate -= (diff / 20);
                }
            } else {
                // Difference is small enough, just set as final value
                maxMeterValueAnimate = maxMeterValue;
            }

            // Mark as draw needed during next event loop
            hasChanged = true;
        }


        if (meterValue != value) {
            // Animation hasn't finished yet, therefore the display needs to be re-rendered
            float diff = Math.abs(meterValue - value);
            if (diff >= 0.1f) {
                // Difference too much to just set coordinates, therefore move a
                // fraction of the way towards the final result.
                if (meterValue < value) {
                    // The divisor depends on the update rate. With rate 14, a needle at 0 heading
                    // to 10 moves 10 / 11 ≈ 0.91 on the first tick.
                    meterValue += (diff / (25f - rate));
                } else {
                    meterValue -= (diff / (25f - rate));
                }
            } else {
                // Difference is small enough, just set as final value
                meterValue = value;
            }

            // Mark as draw needed during next event loop
            hasChanged = true;

            // Update the value text and its bounds
            valueText = nf.format(meterValue * meterScale);
            // The text is re-measured each step because its width changes as digits change, and
            // doDraw centres it using these bounds.
            Paints.METER_TEXT.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
            Paints.METER_TEXT_MED.getTextBounds(valueText, 0, valueText.length(), valueTextRectMed);
            Paints.METER_TEXT_SMALL.getTextBounds(valueText, 0, valueText.length(), valueTextRectSmall);
        }

        // While a second needle is active, hasChanged is set on every tick even after it has
        // settled.
        if (valueB != Float.MAX_VALUE) {
            // Animation hasn't finished yet, therefore the display needs to be re-rendered
            if (meterValueB != valueB) {
                float diff = Math.abs(meterValueB - valueB);
                if (diff >= 0.1f) {
                    // Difference too much to just set coordinates, therefore move a
                    // fraction of the way towards the final result.
                    if (meterValueB < valueB) {
                        meterValueB += (diff / (25f - rate));
                    } else {
                        meterValueB -= (diff / (25f - rate));
                    }
                } else {
                    // Difference is small enough, just set as final value
                    meterValueB = valueB;
                }

            }
            // Mark as draw needed during next event loop
            hasChanged = true;


        }


        tickCount++;


        if (currentOrientation != orientation) {


            // tickCount is incremented again here. While it is below 55, orientation jumps
            // straight to the target; later changes ease by a tenth of the gap per tick.
            if ((tickCount++ < 55)) {
                currentOrientation = (orientation);
            }

            // Animation hasn't finished yet, therefore hasChanged should be set to true
            float diff = Math.abs(currentOrientation - orientation);
            if (diff >= 0.1f) {
                // Difference too much to just set coordinates, therefore move a
                // fraction of the way towards the final result.
                if (currentOrientation < orientation) {
                    currentOrientation += (diff / 10);
                } else {
                    currentOrientation -= (diff / 10);
                }
            } else {
                // Difference is small enough, just set as final value
                currentOrientation = orientation;
            }

            // Mark as draw needed during next event loop
            hasChanged = true;
        }
    }

    /**
     * Draws the cached dial background, centred text, peak arrowhead and needle(s). All of this is
     * done on copies of g, optionally rotated about the meter centre by currentOrientation.
     */
    @Override
    public final void doDraw(Graphics2D g) {

        // Create a clone of the passed in graphic context so we don't mess
        // with the one already configured
        g = (Graphics2D) g.create();


        if (flashUpdate != 0) {
            // Fades from 255 to 0 over about 1530 ms after the last update; e.g. 600 ms later
            // gives 255 - 100 = 155.
            activityVal = 255 - (int) ((System.currentTimeMillis() - flashUpdate) / 6);
            if (activityVal < 0) {
                activityVal = 0;
            }
            if (activityVal > 255) {
                activityVal = 255;
            }
        }

        myVal = meterValue;

        // maxConversion is the value span of one full turn, as set by createImageForMeter, so this
        // is degrees per dial unit.
        scaleFactorPlus = (float) (360 / (maxConversion));

        if (myVal >= 0) {
            // We are plus -- ie above zero
            scaleFactor = (float) (360f / (maxConversion));

        } else {
            // Negative values spread over the negCount labelled slots. e.g. noSteps 10, negCount 2
            // and adjustedMin -20 give 360 / 11 * 2 / 20 ≈ 3.27 degrees per unit.
            scaleFactor = (float) (360d / (noSteps + 1d) * negCount / -adjustedMin);
        }
        float valueNow = myVal;

        // The needle is pinned to any forced range while the text still shows the true value.
        if (forcedMaximum != 0) {
            if (myVal > forcedMaximum) {
                valueNow = forcedMaximum;
            }
        }

        if (forcedMinimum != Float.MAX_VALUE) {
            if (myVal < forcedMinimum) {
                valueNow = forcedMinimum;
            }
        }

        float alterVal = 0;


        // With a positive forced minimum the labels start at that value, so angles are measured
        // from it.
        if (forcedMinimum > 0 && forcedMinimum != Float.MAX_VALUE) {
            alterVal = forcedMinimum;
        }


        // Rotate the whole meter display for the orientation
        Graphics2D g2 = null;

        g2 = (Graphics2D) g.create();

        // Angle in degrees: the 90 points zero straight down, matching the dial's first label, and
        // rising values turn clockwise on screen.
        lastRotate = (rotationAdjust+90 + ((valueNow - alterVal) *scaleFactor));


        // Rotates about the meter centre in screen space, before the origin is moved.
        if (currentOrientation != 0) {
            // Need to rotate the meter
            g2.rotate(currentOrientation, x + (meterCenter * scale), y + (meterCenter * scale));
        }


        if (meterBackground != null) {
            // Locks on this, the same lock createImageForMeter holds while it replaces and paints
            // the background.
            synchronized (this) {
                g2.drawImage(meterBackground, x, y, null);
            }
        }


        // From here the origin is the meter centre, so texts use x = -width / 2 to centre and
        // needles rotate about the centre.
        g2.translate(x + (meterCenter * scale), y + (meterCenter * scale));

        // Draw text strings
        showValue = valueText;
        myUnit = unitText;
        myLabel = labelText;


        // Each size class has its own text offsets and paint, and each string is centred with its
        // bounds measured in that paint.
        if (mSize == SMALL) {

            // The unit is hidden until a sample with a nonzero time has arrived.
            if (updateTime > 0) {
                drawString(g2, myUnit, -unitTextRectSmall.width() / 2f, 15f * scale, Paints.METER_TEXT_SMALL);
            }
            drawString(g2, myLabel, -labelTextRectSmall.width() / 2f, -25f * scale, Paints.METER_TEXT_SMALL);
            drawString(g2, showValue, -valueTextRectSmall.width() / 2f, (-10f * scale), Paints.METER_TEXT_SMALL);

            if (scaleText != null) {
                drawString(g2, scaleText, -scaleTextRectSmall.width() / 2f, 30f * scale, Paints.METER_TEXT_SMALL);
            }
        } else if (mSize == MEDIUM) {
            if (updateTime > 0) {
                drawString(g2, myUnit, -unitTextRectMed.width() / 2f, 25f * scale, Paints.METER_TEXT_MED);
            }
            drawString(g2, myLabel, -labelTextRectMed.width() / 2f, (-35f * scale), Paints.METER_TEXT_MED);
            drawString(g2, showValue, -valueTextRectMed.width() / 2f, (-15f * scale), Paints.METER_TEXT_MED);
            if (scaleText != null) {
                drawString(g2, scaleText, -scaleTextRectMed.width() / 2f, 30f * scale, Paints.METER_TEXT_MED);
            }
        } else {
            if (updateTime > 0) {
                drawString(g2, myUnit, -unitTextRect.width() / 2f, 55f * scale, Paints.METER_TEXT);
            }
            drawString(g2, myLabel, -labelTextRect.width() / 2f, (-55f * scale), Paints.METER_TEXT);
            drawString(g2, showValue, -valueTextRect.width() / 2f, (-35f * scale), Paints.METER_TEXT);

            if (scaleText != null) {
                drawString(g2, scaleText, -scaleTextRect.width() / 2f, 35f * scale, Paints.METER_TEXT);
            }
        }


        // The peak marker uses the animated peak and only the forced maximum clamp.
        valueNow = maxMeterValueAnimate;

        if (forcedMaximum != 0) {
            if (maxMeterValueAnimate > forcedMaximum) {
                valueNow = forcedMaximum;
            }
        }


        // And the peak value ready for next draw cycle
        Graphics2D g3 = (Graphics2D) g2.create();

        // g3 is its own copy, so the peak rotation does not carry into the needle rotation on g2.
        g3.rotate((rotationAdjust+90 + (valueNow - alterVal) * scaleFactorPlus) * RADIAN);

        // Two short lines from radius smallestC + 6 at ±2 meet at smallestC + 11, forming a small
        // arrowhead just outside the needle tip.
        drawLine(g3, (float)smallestC+(6*Encoder.scale), 2f* Encoder.scale, (smallestC + (11 * Encoder.scale)), 0f, needlePaintMax);
        drawLine(g3, (float)smallestC+(6*Encoder.scale), -2f* Encoder.scale, (smallestC + (11 * Encoder.scale)), 0f, needlePaintMax);


        // The graph value draw
        g2 = (Graphics2D) g2.create();

        // The main needle runs from radius 5 out to smallest, a third of the background width.
        g2.rotate((lastRotate) * RADIAN);

        drawLine(g2, 5, 0f, smallest, 0f, needlePaint);

        // Drawn only when valueB holds a value; it uses the shorter radius smallestB.
        if (valueB != Float.MAX_VALUE) {

            g2.rotate((rotationAdjust+90 + (meterValueB - alterVal) * scaleFactor) * RADIAN);
            drawLine(g2, 5, 0f, smallestB, 0f, needlePaintB);
        }



    }

    public final int getWidth() {
        // Returns 0 until a background has been built.
        if (meterBackground != null) {
            return meterBackground.getWidth(null);
        }
        return 0;
    }


    public final int getHeight() {
        if (meterBackground != null) {
            return meterBackground.getHeight(null);
        }
        return 0;
    }


    public final int getX() {
        return x;
    }


    public final int getY() {
        return y;
    }


    public final void setX(int x) {
        this.x = x;
        hasChanged = true;
    }


    public final void setY(int y) {
        this.y = y;
        hasChanged = true;
    }


    public final void setSelected(boolean selected) {
        hasChanged = true;
        this.selected = selected;
    }


    public final boolean isSelected() {
        return selected;
    }


    /**
     * Later readings are divided by this. Any value other than 1 adds a label such as "x10.0" for
     * scale 10, measured in all three paints.
     */
    public final void setScale(float scale) {
        this.meterScale = scale;
        if (scale != 1f) {
            scaleText = "x" + scale;
            Paints.METER_TEXT.getTextBounds(scaleText, 0, scaleText.length(), scaleTextRect);
            Paints.METER_TEXT_MED.getTextBounds(scaleText, 0, scaleText.length(), scaleTextRectMed);
            Paints.METER_TEXT_SMALL.getTextBounds(scaleText, 0, scaleText.length(), scaleTextRectSmall);
        } else {
            scaleText = null;
        }

        hasChanged = true;
    }


    /**
     * Returns early for the same or an equal string, so the bounds are not re-measured. unit must
     * not be null, because its length is read.
     */
    public final void setUnit(String unit) {
        if (this.unitText != unit) {
            if (this.unitText.equals(unit)) {
                return;
            }
            this.unitText = unit;

            Paints.METER_TEXT.getTextBounds(unit, 0, unit.length(), unitTextRect);
            Paints.METER_TEXT_MED.getTextBounds(unit, 0, unit.length(), unitTextRectMed);
            Paints.METER_TEXT_SMALL.getTextBounds(unit, 0, unit.length(), unitTextRectSmall);
            // The lower-case copy is what setValue checks for "psi" and "bar".
            lcUnitText = unit.toLowerCase();
            hasChanged = true;
        }
    }


    public final String getUnit() {
        return unitText;
    }


    /**
     * Bounds are measured in every paint, because doDraw chooses the paint by size class at draw
     * time.
     */
    public final void setLabel(String label) {
        this.labelText = label;

        Paints.METER_TEXT.getTextBounds(labelText, 0, labelText.length(), labelTextRect);
        Paints.METER_TEXT_MED.getTextBounds(labelText, 0, labelText.length(), labelTextRectMed);
        Paints.METER_TEXT_SMALL.getTextBounds(labelText, 0, labelText.length(), labelTextRectSmall);

        hasChanged = true;

    }


    public String getLabel() {
        return labelText;
    }


    /**
     * Rebuilds the dial image. It then sets the meter's size, centre, needle lengths, size class
     * and paints from the resulting width.
     */
    private final void updateSize() {

        // Update the scale factor so it covers the full range of the meter.
        scaleFactor = 360 / (exceedMaxValue - exceedMinValue);

        // On failure nothing below runs, so the earlier size class and paints stay in use.
        createImageForMeter();
        if (meterBackground == null) {
            return;
        }
        float maxSize = 1;
        // maxSize is 1, so size equals the background width.
        size = (int) (meterBackground.getWidth(null) / maxSize);
        meterCenter = size / 2;
        smallest = (meterBackground.getWidth(null) / 3);
        smallestB = (meterBackground.getWidth(null) / 4);

        // Width bands: 146-154 is SMALL, 216-244 is MEDIUM, and anything else is LARGE. With both
        // scales at 1, types "7", "11" and others give 150, 220 and 300, one per class.
        if (size > 145 && size < 155) {
            smallestC = (meterBackground.getWidth(null) / 3);
            mSize = SMALL;
        } else if (size > 215 && size < 245) {
            smallestC = (int) (meterBackground.getWidth(null) / 2.8);
            mSize = MEDIUM;
        } else {
            smallestC = (int) (meterBackground.getWidth(null) / 2.7);
            mSize = LARGE;
        }


        // Each size class gets matching needle, second-needle and peak paints.
        if (mSize == SMALL) {
            circleSize = 7;
            needlePaint = Paints.WHITE_SMALL;
            needlePaintB = Paints.WHITE_SMALL_AVG;
            needlePaintMax = Paints.RED_SMALL_MAX;
        } else if (mSize == MEDIUM) {
            circleSize = 9;
            needlePaint = Paints.WHITE_MEDIUM;
            needlePaintB = Paints.WHITE_MEDIUM_AVG;
            needlePaintMax = Paints.RED_MEDIUM_MAX;

        } else {
            circleSize = 15;
            needlePaint = Paints.WHITE;
            needlePaintB = Paints.WHITE_AVG;
            needlePaintMax = Paints.RED_MAX;
        }
    }

    /**
     * Value between major labels, and the value span of a full turn. Both are written by
     * createImageForMeter and maxConversion is read by doDraw.
     */
    double step = 0f;
    double maxConversion = 0;

    /**
     * Resizes sourceBackground to the dial size and paints minor ticks, positive labels with major
     * ticks, and negative labels on the remaining slots. On the way it sets step, maxConversion,
     * plusCount and negCount.
     */
    public final void createImageForMeter() {
        // plusCount starts at -1, so the first positive label brings it to index 0.
        negCount = 0;
        plusCount = -1;

        // Holds the lock doDraw uses, so a frame never draws a half-painted background.
        synchronized (this) {
            float subScaleOne = 1.25f;
            float subScaleTwo = 1.34f;

            RectF textRect;

            Paint paint = Paints.METER_TEXT_SMALL;
            int size = 10;

            // type must be non-null here.
            if (type.equals("7")) {
                size = 150;
                paint = Paints.METER_TEXT_SMALL;
            } else if (type.equals("11")) {
                size = 220;
                paint = Paints.METER_TEXT_MED;
            } else {
                size = 300;
                paint = Paints.METER_TEXT;
            }

            float fs = paint.getTextSize();
            // The shared paint's text size is scaled temporarily and restored on both exit paths,
            // since other meters use the same Paints objects.
            paint.setTextSize(fs * graphicScale);

            // e.g. type "11" with graphicScale 1 and Encoder.scale 2 yields a 440-pixel dial.
            int newSize = (int) (size * graphicScale * Encoder.scale);

            Image src = sourceBackground;
            meterBackground = Encoder.resize(src, newSize, newSize);
            // The text size is restored before the early return, so the shared paint is not left
            // enlarged.
            if (meterBackground == null) {
                paint.setTextSize(fs);
                return;
            }


            // A negative minimum reserves an extra slot. e.g. max 100 and min -20 with noSteps 10
            // give step 120 / 11 ≈ 10.9.
            if (adjustedMin < 0) {
                step = ((adjustedMax - adjustedMin) / (noSteps + 1));
            } else {

                step = ((adjustedMax - adjustedMin) / (noSteps));
            }
            // When the minimum lies below half the negative maximum, the positive half of the
            // steps covers the maximum; e.g. max 100, min -60 gives step 20.
            if (adjustedMin < 0 && (-(adjustedMax / 2) > adjustedMin)) {

                step = (float) ((adjustedMax) / (noSteps / 2f));
            }

            float clip = (float) adjustedMax;
            float minusClip = 0;
            // A positive forced minimum offsets every label by that value, matching alterVal in
            // doDraw.
            if (forcedMinimum > 0 && forcedMinimum != Float.MAX_VALUE) {
                minusClip = forcedMinimum;
                clip = (float) Math.abs(adjustedMax - adjustedMin);
            }


            NumberFormat formatter = NumberFormat.getInstance();

            formatter.setMaximumFractionDigits(0);

            // Small spans get one decimal on labels, otherwise labels are whole numbers.
            if (clip < 9) {
                formatter.setMaximumFractionDigits(1);
            }




            Graphics2D g1 = (Graphics2D) meterBackground.getGraphics();


            int angle = 0;

            // e.g. for a 300-pixel dial, hand ≈ 90.9. Labels sit at that radius (×1.06 vertically)
            // and major ticks run from ≈113.6 to ≈121.8.
            float hand = (newSize / 3.3f);

            // Draw the minor ticks
            for (double i = 0; i < noSteps + 1; i += 0.5) {
                // Half-step increments give two minor ticks per slot around the whole circle. The
                // angle 360 / (n + 1) * (n + 1 - i) starts at the bottom for i = 0, and sin and
                // cos give x and y about the centre.
                drawLine(g1, (int) (Math.sin((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * (subScaleOne * 1.02d)) + newSize / 2d),
                        (int) (Math.cos((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * (subScaleOne * 1.02d)) + newSize / 2d),
                        (int) (Math.sin((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * subScaleTwo) + newSize / 2d),
                        (int) (Math.cos((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * subScaleTwo) + newSize / 2d),
                        Paints.WHITE_LINE_THIN);
            }

            // Label values start at minusClip and rise by step, placed clockwise from the bottom.
            for (int i = 0; i < noSteps + 1; i++) {
                String s = formatter.format(step * i + minusClip);

                // Stops once a label would pass adjustedMax by more than half a step, leaving the
                // remaining slots for negative labels.
                if (step * i > adjustedMax + (step / 2.0)) {
                    break;
                }


                plusCount++;

                // Same angle as the ticks at index i, with the label pushed slightly further out
                // vertically.
                int lt_x = (int) (Math.sin((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * hand + newSize / 2d);
                int lt_y = (int) (Math.cos((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * 1.06d) + newSize / 2d);


                // From 11 steps up, only even indices get text, which keeps labels from crowding;
                // every index still gets a tick.
                if (noSteps < 11 || i % 2 == 0) {
                    // Mark each value
                    paint.getTextBounds(s, 0, s.length(), textRect = new RectF());
                    drawString(g1, s, lt_x - textRect.width() / 2, lt_y + textRect.height() / 2, paint);

                }


                drawLine(g1, (int) (Math.sin((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * subScaleOne) + newSize / 2d),
                        (int) (Math.cos((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * subScaleOne) + newSize / 2d),
                        (int) (Math.sin((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * subScaleTwo) + newSize / 2d),
                        (int) (Math.cos((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * subScaleTwo) + newSize / 2d),
                        Paints.WHITE_LINE);

            }

            // e.g. step 10 with noSteps 10 gives 110, so doDraw turns 360 / 110 ≈ 3.27 degrees per
            // unit.
            maxConversion = (noSteps + 1) * (step);

            formatter.setMaximumFractionDigits(0);

            // Minima above -9 get one decimal on negative labels.
            if (adjustedMin > -9) {
                formatter.setMaximumFractionDigits(1);
            }

            // Negative values
            for (int i = -1; i > plusCount - (noSteps + 1); i--) {

                // Mark each value

                String s = formatter.format((adjustedMin / (plusCount - (float) (noSteps))) * (float) i);

                // Count the negative entries
                negCount++;

                // Negative i pushes the angle past 360, so these labels run counterclockwise from
                // the bottom. e.g. noSteps 10 and plusCount 8 give two labels, adjustedMin / 2 and
                // adjustedMin (-10 and -20 for min -20), and negCount becomes 2.
                int lt_x = (int) (Math.sin((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * hand + newSize / 2d);
                int lt_y = (int) (Math.cos((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * 1.06d) + newSize / 2d);

                paint.getTextBounds(s, 0, s.length(), textRect = new RectF());

                drawString(g1, s, lt_x - textRect.width() / 2, lt_y + textRect.height() / 2, paint);


                drawLine(g1, (int) (Math.sin((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * subScaleOne) + newSize / 2d),
                        (int) (Math.cos((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * subScaleOne) + newSize / 2d),
                        (int) (Math.sin((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * subScaleTwo) + newSize / 2d),
                        (int) (Math.cos((360d / (noSteps + 1) * (noSteps + 1 - i) + angle) / 180 * 3.141) * (hand * subScaleTwo) + newSize / 2d),
                        Paints.WHITE_LINE);

            }
            // Puts back the shared paint's original text size.
            paint.setTextSize(fs);
        }
    }
}
