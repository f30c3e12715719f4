/*
 * Draws a round gauge whose scale runs clockwise from the bottom of a square face image.
 * createBitmapForMeter paints range labels and ticks onto a resized copy of sourceBackground.
 * doDraw paints that image, then the reading, unit, label and scale caption, a fan of one-degree
 * ticks sweeping from the zero position to the current value, and a wedge at the peak. setValue
 * stores each reading divided by meterScale, widens an unforced range when a reading falls outside
 * it, and derives an easing rate from the time between changes; tick then moves the displayed
 * values part of the remaining gap on each call. setType has to run before the face is built,
 * since createBitmapForMeter reads type, and updateImage sets noSteps and the adjusted range that
 * the face's step and maxConversion depend on.
 */
package org.soltetec.torquevideo.widgets;

import java.awt.Graphics2D;
import java.awt.Image;
import java.text.NumberFormat;

import org.soltetec.torquevideo.Encoder;
import org.soltetec.torquevideo.Paint;
import org.soltetec.torquevideo.Paints;
import org.soltetec.torquevideo.RectF;

public final class MeterB extends Display {


    /**
     * Lower-cased copy of unitText kept by setUnit, so doDraw can test for psi or bar on every
     * frame without converting again.
     */
    private String lcUnitText = "";

    /**
     * Face image with the scale painted on; while it is null, getWidth and getHeight return 0 and
     * doDraw paints no face.
     */
    private Image meterBackground;

    /**
     * Face width in unscaled units, worked out by updateSize; text sizes and text offsets are
     * proportional to it.
     */
    private int size = 0;
    private Paint needlePaint, needlePaintB, needlePaintMax;

    private float scaleFactor = 1.0f;
    /**
     * Current reading after division by meterScale; tick eases meterValue toward it.
     */
    private float value = Float.MIN_VALUE;

    /**
     * Float.MAX_VALUE marks the second reading as unset, and tick leaves meterValueB alone while
     * it holds that value.
     */
    private float valueB = Float.MAX_VALUE;
    private float rotationAdjust = 0.0f;

    private String unitText = "";
    private final RectF unitTextRect = new RectF(), unitTextRectMed = new RectF(), unitTextRectSmall = new RectF();

    private String labelText = "";
    private final RectF labelTextRect = new RectF(), labelTextRectMed = new RectF(), labelTextRectSmall = new RectF();

    private String scaleText;
    private final RectF scaleTextRect = new RectF(), scaleTextRectMed = new RectF(), scaleTextRectSmall = new RectF();

    private String valueText = "-";
    private final RectF valueTextRect = new RectF(), valueTextRectMed = new RectF(), valueTextRectSmall = new RectF();

    /**
     * Formats the reading with exactly one decimal and no grouping; nfb drops the decimal once the
     * reading passes ±9999.
     */
    private NumberFormat nf = NumberFormat.getInstance();
    private NumberFormat nfb = NumberFormat.getInstance();

    /**
     * Divisor applied to incoming readings; the needle works in divided units while the text
     * multiplies back, so the text still shows the raw reading.
     */
    private float meterScale = 1.0f;
    /**
     * Range the face is labelled over, set by updateImage from the forced limits or from the
     * limits grown by readings.
     */
    private double adjustedMax, adjustedMin;
    private int activityVal = 0;


    private long updateTime = 0;
    private int meterCenter, smallest, smallestB, smallestC, circleSize;


    private long lastTick = 0;
    private int SMALL = 2, MEDIUM = 1, LARGE = 0;
    private int mSize = SMALL;
    private int noSteps = 10;  // Number of divisions on the scale
    /**
     * Displayed reading that tick moves toward value; both the needle angle and the value text are
     * drawn from it rather than from value.
     */
    private float meterValue = 0;
    private float meterValueB = 0;
    /**
     * Last raw reading seen by setValue, so hasChanged is raised only when the reading actually
     * changes.
     */
    private float oldValue = Float.MIN_VALUE;
    private float speed = 0;
    private String type;
    private float maxMeterValueAnimate = 0;

    private float scale = 1f;

    /**
     * Whether the view is currently selected.
     */
    private boolean selected = false;
    /**
     * Gap below which tick snaps an animated value straight to its target instead of easing
     * further.
     */
    private static final float acceleration = 0.1f;
    float conversionFactor = 1.0f;
    float conversionAdjust = 0.0f;
    private long lastTimeUnitCheck = 0;
    private long nowTime = 0;
    private long flashUpdate = 0;
    private boolean dontConvert = false;
    /**
     * Easing strength from 0 to 24 set by setValue; tick divides each gap by 25 minus this, so the
     * starting 20 closes a fifth of the gap per tick.
     */
    private float rate = 20;
    private float lastValue;
    private long lastUpdateTime;
    private String pidUnit;
    private String lastUnit = "";
    private final RectF rect = new RectF();
    /**
     * Field initializers run before the constructor body, so these three rectangles are built with
     * scale still 1, not Encoder.scale.
     */
    private final RectF activityRectSmall = new RectF(16 * scale, -3 * scale, 22 * scale, 3 * scale);
    private final RectF activityRectMedium = new RectF(20 * scale, -4 * scale, 28 * scale, 4 * scale);
    private final RectF activityRectF = new RectF(25 * scale, -5 * scale, 35 * scale, 5 * scale);
    float scaleFactorPlus;
    private String showValue;
    private String myUnit;
    private String myLabel;
    private Number tempVal;
    private float myVal;
    /**
     * Needle angle in degrees from the last doDraw; 90 is the zero position at the bottom of the
     * face.
     */
    private float lastRotate;


    public MeterB() {
        scale = Encoder.scale;

        // Measuring the placeholder in all three text sizes keeps the value rectangles valid
        // before the first reading arrives.
        this.valueText = "-";
        Paints.METER_TEXT.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
        Paints.METER_TEXT_SMALL.getTextBounds(valueText, 0, valueText.length(), valueTextRectSmall);
        Paints.METER_TEXT_MED.getTextBounds(valueText, 0, valueText.length(), valueTextRectMed);


        this.scaleFactor = 4.5f;
        this.nf.setMaximumFractionDigits(1);
        this.nf.setMinimumFractionDigits(1);
        this.nf.setGroupingUsed(false);

        this.nfb.setMaximumFractionDigits(0);
        this.nfb.setMinimumFractionDigits(0);
        this.nfb.setGroupingUsed(false);
    }

    @Override
    public float getValue() {
        return value;
    }

    /**
     * Drops the face image; doDraw paints no face and the size getters report 0 until updateSize
     * or createBitmapForMeter builds it again.
     */
    public final void clearup() {
        this.meterBackground = null;
    }

    /**
     * Rebuilds the face and recomputes size, centre, tick radius and paints through updateSize.
     */
    public final void reload() {
        updateSize();
    }

    public final int getSize() {
        return this.size;
    }

    /**
     * Stores the face type, recomputes the range and then builds the face; because
     * createBitmapForMeter reads type, this call has to precede anything that rebuilds the face.
     */
    public final void setType(String type) {
        hasChanged = true;
        this.type = type;
        this.scaleFactor = 4.5f;
        updateImage(false);
        // Starting the displayed values at fractions of the maximum makes the first ticks sweep
        // the needle from there to the first reading; with adjustedMax 150 the needle starts at
        // 100.
        this.meterValue = (float) adjustedMax / 1.5f;
        this.meterValueB = (float) adjustedMax / 1.7f;
        reload();
    }

    /**
     * A forced limit always updates the range, but the face and size are rebuilt only when resize
     * is true; otherwise the face keeps its old labels until something else rebuilds it.
     */
    @Override
    public void setForcedMaximum(float maximum, boolean resize) {
        super.setForcedMaximum(maximum, resize);
        updateImage(false);
        if (resize) {
            updateSize();
        }
    }

    @Override
    public void setForcedMinimum(float minimum, boolean resize) {
        super.setForcedMinimum(minimum, resize);
        updateImage(false);
        if (resize) {
            updateSize();
        }
    }

    /**
     * Recalculate the range of the meter scale and the number of steps shown on it.
     *
     * @param resetMin use the exceeded minimum rather than the forced minimum
     */
    public final void updateImage(boolean resetMin) {
        // setValue does not widen the range for pid 12, so its maximum comes from maxValue.
        if (pid == 12) {
            exceedMaxValue = maxValue;
        }

        // forcedMaximum 0 and forcedMinimum Float.MAX_VALUE mean no limit is forced; a forced
        // limit replaces the grown one, divided by meterScale to match stored readings.
        if (forcedMaximum != 0) {
            exceedMaxValue = forcedMaximum / meterScale;
        }

        if (forcedMinimum != Float.MAX_VALUE) {
            exceedMinValue = forcedMinimum / meterScale;
        }

        // The adjusted limits take forced values as given, without the meterScale division applied
        // to the exceed limits.
        adjustedMax = exceedMaxValue;
        adjustedMin = exceedMinValue;

        if (forcedMaximum != 0) {
            adjustedMax = forcedMaximum;
        }
        if (forcedMinimum != Float.MAX_VALUE) {
            adjustedMin = forcedMinimum;
        }
        // With resetMin the lowest seen reading takes precedence over a forced minimum.
        if (resetMin) {
            adjustedMin = exceedMinValue;
        }

        // Only a positive forced minimum makes the labels start above zero, so only then is the
        // span maximum minus minimum; otherwise the maximum alone has to fit.
        double needsToFit = adjustedMax;

        if (forcedMinimum > 0f && forcedMinimum != Float.MAX_VALUE) {
            needsToFit = Math.abs(adjustedMax - adjustedMin);
            needsToFit = (float) needsToFit;
        }

        // Round the range and look for a step count that divides it evenly
        boolean fin = false;
        // Tries step counts 6 to 17; a span of 180 stays 180, and count 6 gives steps of 30, a
        // multiple of 10, so noSteps becomes 6. If no count is accepted, noSteps keeps its
        // previous value.
        int count = 5;

        while (!fin && count < 17) {
            count++;
            // Rounds the span to the nearest 10, 100 or 1000 according to its size, so 8350
            // becomes 8000; spans of exactly 50, 500 or 5000 fall through unrounded.
            if (needsToFit > 50.0f && needsToFit < 500.0f) {

                double remainder = needsToFit % 10.0f;

                if (remainder < 5.0f) {
                    needsToFit = needsToFit - needsToFit % 10.0f;
                } else {
                    needsToFit = (needsToFit - needsToFit % 10.0f) + 10.0f;
                }

            } else {
                if (needsToFit > 500.0f && needsToFit < 5000.0f) {

                    double remainder = needsToFit % 100.0f;
                    if (remainder < 50.0f) {
                        needsToFit = needsToFit - needsToFit % 100.0f;
                    } else {
                        needsToFit = (needsToFit - needsToFit % 100.0f) + 100.0f;
                    }

                } else {
                    if (needsToFit > 5000.0f && needsToFit < 50000.0f) {

                        double remainder = needsToFit % 1000.0f;
                        if (remainder < 500.0f) {
                            needsToFit = needsToFit - needsToFit % 1000.0f;
                        } else {
                            needsToFit = (needsToFit - needsToFit % 1000.0f) + 1000.0f;
                        }

                    }
                }
            }

            // A count is accepted only if it divides the span exactly, and above 50 the step must
            // also be a multiple of 10: 8000 fails at 6 and 7 and passes at 8 with steps of 1000.
            // Spans of 50 or less take the first exact divisor, so 40 gets 8 steps of 5.
            int steps = (int) (needsToFit / count);
            if (needsToFit / count == steps) {
                if (needsToFit > 50.0f) {
                    // Try for mod 10
                    if (steps % 10 == 0) {
                        fin = true;
                        noSteps = count;
                    }
                }
                if (needsToFit <= 50.0f) {
                    fin = true;
                    noSteps = count;
                }
            }
        }
    }

    /**
     * Return the type of this widget
     *
     * @return the widget type
     */
    public final String getType() {
        return type;
    }

    /**
     * Set the x,y co-ordinates for this widget.
     *
     * @param x
     * @param y
     */
    public final void setPosition(int x, int y) {
        // Moving the widget only marks it changed, because the face image does not depend on
        // position.
        hasChanged = true;
        this.x = x;
        this.y = y;
    }

    @Override
    public final float getScale() {
        return meterScale;
    }


    public final void setValue(float value, long updateTime) {
        // The rate is set only when the reading changes: the gap since the last change is divided
        // by 40 ms, capped at 24 and inverted. Changes 400 ms apart give 14, so tick moves 1/11 of
        // the gap per call; a second or more apart gives 0 and 1/25 steps; under 40 ms gives 24
        // and the gap closes at once.
        if (lastValue != value) {
            rate = (Math.abs(updateTime - lastUpdateTime) / 40);
            lastUpdateTime = updateTime;
            if (rate > 24.0f) {
                rate = 24.0f;
            }
            rate = 24.0f - rate;
        }
        lastValue = value;

        nowTime = System.currentTimeMillis();
        dontConvert = false;

        // flashUpdate is the time doDraw fades the activity level from.
        flashUpdate = updateTime;

        this.updateTime = updateTime;
        if (lastTimeUnitCheck < nowTime - 1000) {
            lastTimeUnitCheck = nowTime;
        }

        boolean resetValues = false;

        // Except for pid 12, a reading outside an unforced limit widens the range and rebuilds the
        // face: 110 over a maximum of 100, with meterScale 1, sets the maximum to 121 for ten
        // percent headroom, while a low reading becomes the new minimum with no margin.
        if (getPid() != 12) {
            if (value / meterScale > exceedMaxValue && forcedMaximum == 0) {
                exceedMaxValue = (value + (value / 10.0f)) / meterScale;
                resetValues = true;
            }

            if (value / meterScale < exceedMinValue && forcedMinimum == Float.MAX_VALUE) {
                exceedMinValue = value / meterScale;
                resetValues = true;
            }

            if (resetValues) {
                updateImage(dontConvert);
                createBitmapForMeter();
            }
        }
        // An updateTime of 0 means no data has arrived; only a 0 reading then switches the text to
        // a status message, measured in all three sizes, and only once while the reading stays 0.
        if (updateTime != 0) {

            if (value != this.oldValue) {
                this.oldValue = value;
                hasChanged = true;
            }
            // For pid 12 without a forced maximum, readings are clipped to the current maximum
            // instead of widening it.
            if (getPid() == 12 && forcedMaximum == 0) {
                if ((value) / meterScale > exceedMaxValue) {
                    value = exceedMaxValue * meterScale;
                }
            }
            // Stored readings are divided by meterScale, and maxMeterValue keeps the highest of
            // them for the peak marker.
            this.value = (value) / this.meterScale;
            if (this.value > this.maxMeterValue) {
                this.maxMeterValue = this.value;
            }
        } else if (this.updateTime == 0 && value == 0) {
            if (this.oldValue != value) {
                this.oldValue = value;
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

    @Override
    public final void tick() {

        // The peak marker closes 1/20 of its gap per tick, so 10 units away it moves 0.5, and it
        // snaps once the gap is under 0.1.
        if (maxMeterValueAnimate != maxMeterValue) {
            hasChanged = true;

            float delta = Math.abs(maxMeterValueAnimate - maxMeterValue);
            if (delta >= acceleration) {

                if (maxMeterValueAnimate < maxMeterValue) {
                    maxMeterValueAnimate += delta / 20f;
                } else {
                    maxMeterValueAnimate -= delta / 20f;
                }
            } else {
                maxMeterValueAnimate = maxMeterValue;
            }
        }

        // The reading eases by the gap over (25 − rate) per tick, and its text is reformatted from
        // the eased value times meterScale, so the text counts up or down with the needle.
        if (meterValue != value) {
            hasChanged = true;

            float delta = Math.abs(meterValue - value);
            if (delta >= acceleration) {

                if (meterValue < value) {
                    meterValue += delta / (25f - rate);
                } else {
                    meterValue -= delta / (25f - rate);
                }
            } else {
                meterValue = value;
            }

            valueText = nf.format((meterValue * this.meterScale));
            if (((meterValue * this.meterScale)) > 9999 || (meterValue * this.meterScale) < -9999) {
                valueText = nfb.format((meterValue * this.meterScale));
            }
            Paints.METER_TEXT.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
            Paints.METER_TEXT_MED.getTextBounds(valueText, 0, valueText.length(), valueTextRectMed);
            Paints.METER_TEXT_SMALL.getTextBounds(valueText, 0, valueText.length(), valueTextRectSmall);
        }

        if (valueB != Float.MAX_VALUE && meterValueB != valueB) {
            hasChanged = true;

            float delta = Math.abs(meterValueB - valueB);
            if (delta >= acceleration) {

                if (meterValueB < valueB) {
                    meterValueB += delta / (25f - rate);
                } else {
                    meterValueB -= delta / (25f - rate);
                }
            } else {
                meterValueB = valueB;
            }
        }

        // While the orientation differs, tickCount rises twice per tick, and for counts below 55
        // the orientation is taken at once instead of eased; after that rotation closes a tenth of
        // the gap per tick.
        tickCount++;
        if (currentOrientation != orientation) {
            hasChanged = true;

            if (tickCount++ < 55) {
                // Initial rotation that we don't animate
                currentOrientation = orientation;
            }

            float delta = Math.abs(currentOrientation - orientation);
            if (delta >= acceleration) {

                if (currentOrientation < orientation) {
                    currentOrientation += delta / 10f;
                } else {
                    currentOrientation -= delta / 10f;
                }
            } else {
                currentOrientation = orientation;
            }
        }
    }

    /**
     * Written by createBitmapForMeter and read by doDraw: negCount and plusCount count the
     * negative and positive labels, step is the label spacing, and maxConversion is the span of
     * values one full turn covers.
     */
    float sizeFactor = 0;
    int negCount = 0;
    int plusCount = 0;
    double step = 0;
    double maxConversion = 0;

    public final void doDraw(Graphics2D g2d2) {

        // Drawing goes to copies of the caller's context, so translations and rotations here do
        // not affect it; every copy is disposed at the end.
        Graphics2D ourGraphics = (Graphics2D) g2d2.create();

        if (flashUpdate != 0) {
            // The activity level drops from 255 by one per 6 ms since the last update, so 600 ms
            // later it is 155 and it reaches 0 after about 1.5 s.
            activityVal = 255 - (int) ((System.currentTimeMillis() - flashUpdate) / 6);
            if (activityVal < 0) {
                activityVal = 0;
            }
            if (activityVal > 255) {
                activityVal = 255;
            }
        }

        myVal = (meterValue);


        // Degrees per unit: a full turn covers maxConversion, so with step 30 over 7 segments
        // (210) each unit is about 1.71 degrees. Negative readings use the arc of the negCount
        // negative labels over the size of the minimum, so min −80 with 5 negative labels on 11
        // segments gives about 2.05 degrees per unit.
        scaleFactorPlus = (float) (360.0d / maxConversion);

        if (myVal >= 0) {
            scaleFactor = (float) (360.0d / maxConversion);
        } else {
            scaleFactor = (float) ((360.0d / (noSteps + 1.0d) * negCount) / -adjustedMin);
        }

        float valueNow = myVal;
        // The needle stops at a forced limit even when the reading passes it.
        if (forcedMaximum != 0 && myVal > forcedMaximum) {
            valueNow = forcedMaximum;
        }
        if (forcedMinimum != Float.MAX_VALUE && myVal < forcedMinimum) {
            valueNow = forcedMinimum;
        }
        float alterVal = 0;
        // With a positive forced minimum the scale starts at that value, matching the label offset
        // minusClip in createBitmapForMeter.
        if (this.forcedMinimum > 0f && forcedMinimum != Float.MAX_VALUE) {
            alterVal = this.forcedMinimum;
        }
        // 90 degrees points the needle straight down, where the face puts its first label, and
        // larger angles run clockwise.
        lastRotate = rotationAdjust + 90.0f + (valueNow - alterVal) * scaleFactor;
        // Shifts the whole drawing by half the face size plus a quarter of its height along the
        // needle angle, so the view moves with the needle; 0.0174532925 converts degrees to
        // radians.
        if (moveToCenterInterestArea) {

            ourGraphics.translate(-(float) (Math.cos(lastRotate * 0.0174532925d) * (getHeight() / 4)) - getWidth() / 2, (float) -(getHeight() / 2) + (float) (Math.sin(-lastRotate * 0.0174532925d) * (getHeight() / 4)));
        }
        Graphics2D g2d = (Graphics2D) ourGraphics.create();
        // Rotation is about the face centre, so face, text and needle turn together.
        if (currentOrientation != 0) {
            g2d.rotate(currentOrientation, (float) x + (float) meterCenter * scale, (float) y + (float) meterCenter * scale);
        }
        if (this.meterBackground != null) {
            // Same monitor as createBitmapForMeter, so the face is not painted while it is being
            // rebuilt.
            synchronized (this) {
                g2d.drawImage(this.meterBackground, x, y, null);
            }
        }

        // From here the origin is the face centre, less half a pixel, and every offset below is
        // relative to it.
        g2d.translate(((float) x + (float) meterCenter * scale) - 0.5f * scale, ((float) y + (float) meterCenter * scale) - 0.5f * scale);


        showValue = valueText;

        myUnit = unitText;
        myLabel = labelText;

        // The text paints are static fields of Paints, so their sizes are reset from this widget's
        // size before anything is measured.
        textSize();

        // For pid 0xff1202 a negative pressure in psi or bar is shown as inches of mercury vacuum:
        // −5 psi becomes 5 / 0.491098 ≈ 10.2 in/Hg; unit and label are re-measured because they
        // may have been swapped.
        if (this.pid == 0xff1202) {
            if (meterValue < 0) { // inches of Hg

                if ((lcUnitText.contains("psi") || (lcUnitText.contains("bar")))) {
                    tempVal = -meterValue / (lcUnitText.contains("bar") ? 0.0338639f : 0.491098f);
                    if (tempVal != null) {
                        showValue = nf.format(tempVal);
                        myUnit = "in/Hg";
                        myLabel = "Vacuum";
                    }
                }
            }
            Paints.TITLE_INDICATOR.getTextBounds(myUnit, 0, myUnit.length(), unitTextRect);
            Paints.TITLE_INDICATOR.getTextBounds(myLabel, 0, myLabel.length(), labelTextRect);
        }
        Paints.TEXT_INDICATOR.getTextBounds(showValue, 0, showValue.length(), valueTextRect);

        // Offsets below are laid out for a 300-unit face; a 150 face halves them, putting the
        // label 22.5 × scale above the centre.
        sizeFactor = (float) size / 300.0f;

        // draw unit associated with the pid
        if (updateTime > 0) {
            // The unit appears only after a real update; before that the centre shows the status
            // text and label alone.
            Paints.TITLE_INDICATOR.getTextBounds(myUnit, 0, myUnit.length(), unitTextRect);
            drawString(g2d, myUnit, -(unitTextRect.width() / 2.0f), sizeFactor * (65 * scale), Paints.TITLE_INDICATOR);
        }

        // Draw pid name
        Paints.TITLE_INDICATOR.getTextBounds(myLabel, 0, myLabel.length(), labelTextRect);
        drawString(g2d, myLabel, -(labelTextRect.width() / 2.0f), sizeFactor * (-45 * scale), Paints.TITLE_INDICATOR);

        // Draw value over the middle
        drawString(g2d, showValue, -(valueTextRect.width() / 2.0f), sizeFactor * (+10 * scale), Paints.TEXT_INDICATOR);

        // scaleText exists only when meterScale is not 1 and sits below the value.
        if (scaleText != null) {
            Paints.TITLE_INDICATOR.getTextBounds(scaleText, 0, scaleText.length(), scaleTextRect);
            drawString(g2d, scaleText, -(scaleTextRect.width() / 2.0f), sizeFactor * (+45 * scale), Paints.TITLE_INDICATOR);
        }


        Graphics2D g3 = (Graphics2D) g2d.create();

        // direction follows the sign of the needle angle relative to the zero position; a NaN
        // angle leaves it 0, and then no ticks are drawn.
        int direction = 0;
        if (!Float.isNaN(this.lastRotate)) {
            if (this.lastRotate - 90 >= 0) {
                direction = 1;
            } else {
                direction = -1;
            }
        }

        // The fan starts at the zero position; each pass turns the context by RADIAN and counts
        // one degree, drawing a short radial tick until the integer angle is reached, so 135.7
        // gives 45 ticks; the 360 cap bounds the loop when the angle is more than a turn away.
        g3.rotate(90 * RADIAN);
        int i = 0;
        if (lastRotate - 90 != 0) {
            if (direction > 0) { // +ve direction

                if ((int) lastRotate > 90) {
                    int degree = 90;
                    do {
                        i++;
                        if (degree == (int) lastRotate) {
                            break;
                        }
                        if (i > 360) {
                            break;
                        }

                        g3.rotate(RADIAN);
                        // Ticks run from smallestC plus 6 (less sizeFactor) to smallestC plus 11
                        // scaled pixels, so larger faces get slightly longer ticks.
                        drawLine(g3, (smallestC + (6 - (1 * sizeFactor)) * Encoder.scale), 0, (smallestC + (11) * Encoder.scale), 0, needlePaint);
                        degree++;
                    } while (true);
                }
            } else {
                // Negative readings draw the same ticks counter-clockwise down to the angle.
                if (direction < 0) { // -ve dir

                    if ((int) lastRotate < 90) {
                        int degree = 90;
                        do {
                            i++;
                            if (degree == (int) lastRotate) {
                                break;
                            }
                            if (i > 360) {
                                break;
                            }

                            g3.rotate(-RADIAN);
                            drawLine(g3, (smallestC + (6 - (1 * sizeFactor)) * Encoder.scale), 0, (smallestC + (11) * Encoder.scale), 0, needlePaint);
                            degree--;
                        } while (true);
                    }
                }
            }
        }


        Graphics2D g4 = (Graphics2D) g2d.create();


        // The peak marker uses the positive degrees per unit whatever its sign, is clamped to a
        // forced maximum, and is two lines meeting at radius smallestC + 11, a point aimed
        // outward.
        if (this.maxMeterValueAnimate > forcedMaximum && forcedMaximum != 0) {
            myVal = forcedMaximum;
        } else {
            myVal = maxMeterValueAnimate;
        }


        g4.rotate((rotationAdjust + 90.0f + (myVal - alterVal) * scaleFactorPlus) * RADIAN);
        drawLine(g4, (smallestC + (6) * Encoder.scale), (2 * Encoder.scale), (smallestC + (11) * Encoder.scale), 0, needlePaintMax);
        drawLine(g4, (smallestC + (6) * Encoder.scale), (-2 * Encoder.scale), (smallestC + (11) * Encoder.scale), 0, needlePaintMax);
        g4.dispose();
        g3.dispose();
        g2d.dispose();
        ourGraphics.dispose();

    }


    /**
     * Width of the face image in pixels, or 0 before it exists; doDraw uses it for the centring
     * shift.
     */
    public final int getWidth() {
        if (meterBackground != null) {
            return meterBackground.getWidth(null);
        } else {
            return 0;
        }
    }

    public final int getHeight() {
        if (meterBackground != null) {
            return meterBackground.getHeight(null);
        } else {
            return 0;
        }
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

    @Override
    public final boolean isSelected() {
        return selected;
    }


    /**
     * Readings are divided by the scale and the caption shows the factor: setScale(1000f) puts a
     * reading of 6000 at 6 on the face and captions it "x1000.0"; the face itself is not rebuilt
     * here.
     */
    public final void setScale(float scale) {
        this.meterScale = scale;

        textSize();

        if (scale != 1) {
            scaleText = "x" + scale;
            Paints.TITLE_INDICATOR.getTextBounds(scaleText, 0, scaleText.length(), scaleTextRect);
        } else {
            scaleText = null;
        }


        hasChanged = true;
    }

    public final void setUnit(String unitText) {
        // Returns early when the text is unchanged, by reference or equals, so repeated calls do
        // no measuring.
        if (this.unitText == unitText || (this.unitText.equals(unitText))) {
            return;
        }

        textSize();


        this.unitText = unitText;

        Paints.TITLE_INDICATOR.getTextBounds(unitText, 0, unitText.length(), unitTextRect);

        lcUnitText = unitText.toLowerCase();


        hasChanged = true;

    }

    public final String getUnit() {
        return unitText;
    }

    public final void setLabel(String label) {


        textSize();


        labelText = label;
        Paints.TITLE_INDICATOR.getTextBounds(labelText, 0, labelText.length(), labelTextRect);

        hasChanged = true;
    }


    public void textSize() {
        // A 300 face gets values at about 50.8 and titles at 25, each times scale.
        Paints.TEXT_INDICATOR.setTextSize((size / 5.9f) * scale);
        Paints.TITLE_INDICATOR.setTextSize((size / 12f) * scale);
    }

    public String getLabel() {
        return labelText;
    }

    private final void updateSize() {
        // doDraw recomputes scaleFactor on every frame, so this value lasts only until the next
        // draw.
        this.scaleFactor = 360.0f / (exceedMaxValue - exceedMinValue);

        createBitmapForMeter();

        if (meterBackground == null) {
            return;
        }

        // size comes back out in unscaled units: a type "7" face at graphicScale 1 is 150 ×
        // Encoder.scale pixels wide, giving size 150 and the SMALL class.
        this.size = (int) (meterBackground.getWidth(null) / Encoder.scale);

        meterCenter = size / 2;

        smallest = meterBackground.getWidth(null) / 3;
        smallestB = meterBackground.getWidth(null) / 4;

        // smallestC is the inner radius of the needle ticks: a third of the width for small faces,
        // width/2.8 for medium, width/2.7 otherwise; sizes outside both windows count as large.
        if (size > 145 && size < 155) {
            smallestC = meterBackground.getWidth(null) / 3;
            mSize = SMALL;
        } else if (size > 215 && size < 245) {
            smallestC = (int) (meterBackground.getWidth(null) / 2.8);
            mSize = MEDIUM;
        } else {
            smallestC = (int) (meterBackground.getWidth(null) / 2.7);
            mSize = LARGE;
        }

        // Each class takes the FACE_INDICATOR paint for ticks and its own red paint for the peak
        // marker.
        if (mSize == SMALL) {
            circleSize = 7;
            needlePaint = Paints.FACE_INDICATOR;
            needlePaintMax = Paints.RED_SMALL_MAX;
        } else if (mSize == MEDIUM) {
            circleSize = 9;
            needlePaint = Paints.FACE_INDICATOR;
            needlePaintMax = Paints.RED_MEDIUM_MAX;
        } else {
            circleSize = 15;
            needlePaint = Paints.FACE_INDICATOR;
            needlePaintMax = Paints.RED_MAX;
        }
    }

    /**
     * Draw the face for the meter
     */
    public final void createBitmapForMeter() {
        // plusCount starts at −1 so that after the label loop it holds the index of the last
        // positive label.
        negCount = 0;
        plusCount = -1;

        synchronized (this) {
            float subScaleOne = 1.25f;
            float subScaleTwo = 1.34f;

            float faceWidth = 300;
            Paint textPaint;
            // Type "7" gives a 150 face, "11" a 220 face and anything else 300; type has to be set
            // before this runs.
            if (this.type.equals("7")) { // Small
                textPaint = Paints.METER_TEXT_SMALL;
                faceWidth = 150f;
            } else if (this.type.equals("11")) { // Medium
                textPaint = Paints.METER_TEXT_MED;
                faceWidth = 220f;
            } else {
                textPaint = Paints.METER_TEXT;
            }
            float fontSize = textPaint.getTextSize();


            // The shared paint is enlarged by graphicScale for the face and restored on both
            // exits, because other widgets use the same paint.
            textPaint.setTextSize(fontSize * graphicScale);

            faceWidth *= graphicScale;

            int newSize = (int) (faceWidth * Encoder.scale);

            meterBackground = Encoder.resize(sourceBackground, newSize, newSize);


            // If resizing sourceBackground yields null, the face stays null and only the text size
            // is put back.
            if (meterBackground == null) {
                textPaint.setTextSize(fontSize);
                return;
            }

            // Labels split the range into noSteps segments, or noSteps + 1 when the minimum is
            // negative; a minimum below minus half the maximum makes step the maximum over half
            // the steps, so max 100, min −80 and 10 steps give 20, while min −20 gives 120 / 11 ≈
            // 10.9.
            if (adjustedMin < 0) {
                step = (adjustedMax - adjustedMin) / (noSteps + 1.0f);
            } else {
                step = (adjustedMax - adjustedMin) / noSteps;
            }

            if (adjustedMin < 0) {
                if (-(adjustedMax / 2.0f) > adjustedMin) {
                    step = (float) (adjustedMax / (noSteps / 2.0f));
                }
            }

            float minusClip = 0;
            float clip = (float) adjustedMax;
            // With a positive forced minimum the labels start at it and span maximum minus
            // minimum; a span under 9 gets one decimal.
            if (this.forcedMinimum > 0f && forcedMinimum != Float.MAX_VALUE) {
                minusClip = this.forcedMinimum;
                clip = (float) Math.abs(this.adjustedMax - adjustedMin);
            }


            NumberFormat nf = NumberFormat.getInstance();

            nf.setMaximumFractionDigits(0);
            if (clip < 9f) {
                nf.setMaximumFractionDigits(1);
            }

            Graphics2D ourGraphics = (Graphics2D) meterBackground.getGraphics();

            int fullCircleDegrees = 0;
            // Labels sit on a circle of radius newSize / 3.3 and ticks between 1.25 and 1.34 times
            // that; angles use 3.141 for pi.
            float radius = newSize / 3.3f;


            RectF fontBoundsRect = new RectF();


            // Draw faint lines
            int lines = noSteps + 1;
            // Faint ticks at every half segment, 2 × lines in all, start at the bottom (x from
            // sin, y from cos of 360 degrees) and step clockwise as i grows.
            for (double i = 0; i < lines; i += 0.5) {

                drawLine(ourGraphics, (int) (newSize / 2.0 + radius * (subScaleOne * 1.02) * Math.sin((360.0 / lines * (lines - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , (int) (newSize / 2.0 + radius * (subScaleOne * 1.02) * Math.cos((360.0 / lines * (lines - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , (int) (newSize / 2.0 + (radius * subScaleTwo) * Math.sin((360.0 / lines * (lines - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , (int) (newSize / 2.0 + (radius * subScaleTwo) * Math.cos((360.0 / lines * (lines - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , Paints.WHITE_LINE_THIN);

            }


            // Positive labels go clockwise from the bottom and stop once one would pass
            // adjustedMax by more than half a step; step 20 and max 100 leave 0 to 100 with
            // plusCount 5. With noSteps of 11 or more only every other label is written, though
            // every tick is drawn.
            for (int i = 0; i < (noSteps + 1); i++) {
                String s = nf.format(step * i + minusClip);

                if (step * i > adjustedMax + (step / 2.0f)) {
                    break;
                }

                plusCount++;

                int x = (int) (newSize / 2.0 + radius * Math.sin((360.0 / (noSteps + 1) * ((noSteps + 1) - i) + fullCircleDegrees) / 180.0 * 3.141));
                int y = (int) (newSize / 2.0 + radius * 1.06 * Math.cos((360.0 / (noSteps + 1) * ((noSteps + 1) - i) + fullCircleDegrees) / 180.0 * 3.141));

                if (noSteps < 11 || (i % 2 == 0)) {
                    textPaint.getTextBounds(s, 0, s.length(), fontBoundsRect);

                    drawString(ourGraphics, s, x - fontBoundsRect.width() / 2.0f, y + fontBoundsRect.height() / 2.0f, textPaint);
                }

                drawLine(ourGraphics, (int) (newSize / 2.0 + radius * subScaleOne * Math.sin((360.0 / (noSteps + 1) * ((noSteps + 1) - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , (int) (newSize / 2.0 + radius * subScaleOne * Math.cos((360.0 / (noSteps + 1) * ((noSteps + 1) - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , (int) (newSize / 2.0 + (radius * subScaleTwo) * Math.sin((360.0 / (noSteps + 1) * ((noSteps + 1) - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , (int) (newSize / 2.0 + (radius * subScaleTwo) * Math.cos((360.0 / (noSteps + 1) * ((noSteps + 1) - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , Paints.WHITE_LINE);

            }

            // The value one full turn would reach: 20 × 11 = 220 in that example, so label 100 at
            // five segments and a needle at 100 both sit at about 163.6 degrees.
            maxConversion = step * lines;

            nf.setMaximumFractionDigits(0);
            // Negative labels get one decimal when the minimum is above −9.
            if (adjustedMin > -9) {
                nf.setMaximumFractionDigits(1);
            }

            // The remaining lines − 1 − plusCount segments carry negative labels counter-clockwise
            // from the bottom, evenly down to adjustedMin: with min −80, plusCount 5 and 11
            // segments, i runs −1 to −5 and the labels read −16 to −80; negCount records the count
            // for doDraw.
            for (int i = -1; i > plusCount - lines; i--) {
                String s = nf.format((adjustedMin / (plusCount - (lines - 1.0f))) * (float) (i));

                negCount++;
                int x = (int) (newSize / 2.0 + radius * Math.sin((360.0 / lines * (lines - i) + fullCircleDegrees) / 180.0 * 3.141));
                int y = (int) (newSize / 2.0 + radius * 1.06 * Math.cos((360.0 / lines * (lines - i) + fullCircleDegrees) / 180.0 * 3.141));

                textPaint.getTextBounds(s, 0, s.length(), fontBoundsRect);

                drawString(ourGraphics, s, x - fontBoundsRect.width() / 2.0f, y + fontBoundsRect.height() / 2.0f, textPaint);

                drawLine(ourGraphics, (int) (newSize / 2.0 + radius * subScaleOne * Math.sin((360.0 / lines * (lines - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , (int) (newSize / 2.0 + radius * subScaleOne * Math.cos((360.0 / lines * (lines - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , (int) (newSize / 2.0 + (radius * subScaleTwo) * Math.sin((360.0 / lines * (lines - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , (int) (newSize / 2.0 + (radius * subScaleTwo) * Math.cos((360.0 / lines * (lines - i) + fullCircleDegrees) / 180.0 * 3.141))
                        , Paints.WHITE_LINE);


            }
            ourGraphics.dispose();
            textPaint.setTextSize(fontSize);

        }

    }

}
