/*
 * Draws a half-circle gauge: a resized background image gets a scale of ticks and numeric labels
 * painted onto it, and each frame draws an arc of short dashes from the scale's zero to the
 * current reading, plus a marker at the highest value reached. setType, the forced-limit setters
 * and setValue (when a reading leaves the range) call updateImage to round the range and pick step
 * counts, then createImageForMeter to repaint the scale. Repainting also yields maxConversion and
 * minConversion, from which doDraw derives degrees per unit. setValue stores readings divided by
 * meterScale, tick eases the shown value, peak marker and orientation toward their targets, and
 * doDraw renders them.
 */
package org.soltetec.torquevideo.widgets;

import java.awt.Graphics2D;
import java.awt.Image;
import java.text.NumberFormat;

import org.soltetec.torquevideo.DebugConfig;
import org.soltetec.torquevideo.Encoder;
import org.soltetec.torquevideo.Paint;
import org.soltetec.torquevideo.Paints;
import org.soltetec.torquevideo.RectF;

public final class HalfMeter extends Display {

	/**
	 * Lower-cased copy of unitText, set in setUnit and checked in doDraw for psi or bar.
	 */
	private String lcUnitText = "";

	private Image meterBackground;
	private int size = 0;
	private Paint needlePaint;
	private Paint needlePaintB;

	private Paint needlePaintMax;

	private float scaleFactor = 1f;

	/**
	 * Latest reading divided by meterScale, the target tick eases meterValue toward.
	 * Float.MIN_VALUE is the smallest positive float, not the most negative one.
	 */
	private float value = Float.MIN_VALUE;
	/**
	 * Float.MAX_VALUE marks this second target as unset; tick skips easing meterValueB while it
	 * holds.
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
	private NumberFormat nfb = NumberFormat.getInstance();

	private float meterScale = 1f;

	/**
	 * Scale limits after forced limits are applied and rounded by updateImage; createImageForMeter
	 * uses them for steps and doDraw for clamping the needle value.
	 */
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
	 * Size classes chosen in updateSize from the background width; they select text paints, text
	 * offsets and the peak marker paint.
	 */
	private int SMALL = 2;
	private int MEDIUM = 1;
	private int LARGE = 0;

	private int mSize = SMALL;

	/**
	 * Major divisions of the positive scale, chosen by updateImage; keeps its previous value when
	 * no even count fits.
	 */
	private int noSteps = 8;

	/**
	 * Divisions of the negative part of the scale, chosen by updateImage's second search.
	 */
	private int minnoSteps = 8;

	/**
	 * Eased value that is actually drawn; tick moves it a fraction of the remaining gap to value
	 * on each call.
	 */
	private float meterValue = 0;

	private float meterValueB = 0;

	private float oldValue = Float.MIN_VALUE;

	private float speed = 0f;

	private String type;

	/**
	 * Eased copy of maxMeterValue that places the peak marker.
	 */
	private float maxMeterValueAnimate = 0;

	private float scale = 1f;

	private boolean selected = false;

	private final static float acceleration = 0.1f;

	float conversionFactor = 1f;
	float conversionAdjust = 0f;

	private long lastTimeUnitCheck = 0;

	private long nowTime = 0;

	private long flashUpdate = 0;

	private boolean dontConvert = false;

	/**
	 * Fader
	 */
	private float rate;

	/**
	 * lastValue and lastUpdateTime let setValue recompute rate only when the reading changes, from
	 * the time since the previous change.
	 */
	private float lastValue;

	private long lastUpdateTime;

	private String pidUnit;

	private String lastUnit = "";

	private final RectF rect = new RectF();

	/**
	 * Field initializers run before the constructor reads Encoder.scale, so these rectangles are
	 * built with scale still 1.
	 */
	private final RectF activityRectSmall = new RectF(16 * scale, -3f * scale, 22f * scale, 3f * scale);
	private final RectF activityRectMedium = new RectF(20 * scale, -4f * scale, 28f * scale, 4f * scale);
	private final RectF activityRect = new RectF(25 * scale, -5f * scale, 35f * scale, 5f * scale);
	float scaleFactorPlus;
	private String showValue;
	private String myUnit;
	private String myLabel;
	private Number tempVal;
	private float myVal;
	private float lastRotate;
	float sizeFactor = 0f;

	int v = 0;
	private String hi = "Highest Value:";
	private String lo = "Lowest Value:";
	int negCount = 0;
	int plusCount = 0;
	double step = 0;
	/**
	 * Set by createImageForMeter: maxConversion is the value at the end of the positive scale and
	 * minConversion is 90 divided by the lowest negative label.
	 */
	double maxConversion = 0;
	double minConversion = 0;

	/**
	 * Measures the placeholder "-" in all three text sizes so the value can be centred before any
	 * reading arrives. nf is set to exactly one decimal and nfb to none, both without digit
	 * grouping.
	 */
	public HalfMeter() {
		super();
		scale = Encoder.scale;

		valueText = "-";
		Paints.METER_TEXT.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
		Paints.METER_TEXT_SMALL.getTextBounds(valueText, 0, valueText.length(), valueTextRectSmall);
		Paints.METER_TEXT_MED.getTextBounds(valueText, 0, valueText.length(), valueTextRectMed);

		scaleFactor = 4.5f;
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		nf.setGroupingUsed(false);
		nfb.setMaximumFractionDigits(0);
		nfb.setMinimumFractionDigits(0);
		nfb.setGroupingUsed(false);
	}

	@Override
	public float getValue() {
		return value;
	}

	@Override
	public final void clearup() {
		meterBackground = null;
	}

	@Override
	public final void reload() {
		updateSize();
	}

	@Override
	public final int getSize() {
		return size;
	}

	/**
	 * Order matters: type must be set before reload because createImageForMeter branches on it,
	 * and updateImage must run first so adjustedMax and the step counts are ready. meterValue
	 * starts at adjustedMax / 1.5, so tick sweeps the needle from there to the first reading; a
	 * maximum of 120 starts it at 80.
	 */
	@Override
	public final void setType(String type) {
		hasChanged = true;
		this.type = type;
		scaleFactor = 4.5f;
		updateImage(false);
		meterValue = (float) adjustedMax / 1.5f;
		meterValueB = (float) adjustedMax / 1.7f;
		reload();
	}

	/**
	 * The new limit always re-rounds the range, but the background is rebuilt through updateSize
	 * only when update is true.
	 */
	@Override
	public void setForcedMaximum(float max, boolean update) {
		super.setForcedMaximum(max, update);
		updateImage(false);
		if (update) {
			updateSize();
		}
	}

	@Override
	public void setForcedMinimum(float min, boolean update) {
		super.setForcedMinimum(min, update);
		updateImage(false);
		if (update) {
			updateSize();
		}
	}

	/**
	 * Derives adjustedMax and adjustedMin from the limits seen so far or forced, then searches for
	 * tick counts. A forced limit counts as set when forcedMaximum is not 0 or forcedMinimum is
	 * not Float.MAX_VALUE. When set, it also replaces the exceed and plain limits after dividing
	 * by meterScale. resetMin puts adjustedMin back to exceedMinValue.
	 */
	public final void updateImage(boolean resetMin) {
		if (pid == 0x0c) {
			exceedMaxValue = maxValue;
		}
		if (forcedMaximum != 0) {
			exceedMaxValue = forcedMaximum / meterScale;
			maxValue = exceedMaxValue;
		}

		if (forcedMinimum != Float.MAX_VALUE) {
			exceedMinValue = forcedMinimum / meterScale;
			minValue = exceedMinValue;
		}
		adjustedMax = exceedMaxValue;
		adjustedMin = exceedMinValue;
		if (forcedMaximum != 0) {
			adjustedMax = forcedMaximum;
		}
		if (forcedMinimum != Float.MAX_VALUE) {
			adjustedMin = forcedMinimum;
		}
		if (resetMin) {
			adjustedMin = exceedMinValue;
		}
		// With a positive forced minimum the scale covers only the span from minimum to maximum,
		// so steps are sought for that width.
		double clip = adjustedMax;
		if (forcedMinimum > 0 && forcedMinimum != Float.MAX_VALUE) {
			clip = (float) Math.abs(adjustedMax - adjustedMin);
		}

		int noStepsMin = 0;
		int noCount = 2;
		// Tries counts 3 to 17, first rounding clip to the nearest 10, 100 or 1000 depending on
		// its size. A count wins when it is even and divides clip exactly; above 50 the step must
		// also be a multiple of 10. For clip 120, 3 is odd and 4 gives steps of 30, so noSteps is
		// 4. Clip 57 rounds to 60; 4 gives 15, so it ends at 6 steps of 10.
		while (noStepsMin == 0 && noCount < 17) {
			noCount++;
			if (clip > 50 && clip < 500) {
				if (clip % 10 < 5) {
					clip = clip - (clip % 10);
				} else {
					clip = 10 + (clip - (clip % 10));
				}
			} else if (clip > 500 && clip < 5000) {
				if (clip % 100 < 50) {
					clip = clip - (clip % 100);
				} else {
					clip = 100 + (clip - (clip % 100));
				}
			} else if (clip > 5000 && clip < 50000) {
				if (clip % 1000 < 500) {
					clip = clip - (clip % 1000);
				} else {
					clip = 1000 + (clip - (clip % 1000));
				}
			}
			int steps = (int) (clip / noCount);
			if (clip / noCount != steps) {
				// not whole
			} else if (noCount % 2 == 1) {
				// only even number allowed to be used
			} else {
				if (clip > 50 && steps % 10 == 0) {
					noStepsMin = 1;
					noSteps = noCount;
				}
				if (clip <= 50) {
					noStepsMin = 1;
					noSteps = noCount;
				}
			}
		}

		int found = 0;
		noCount = 2;
		// Same search for the negative side. Java's remainder keeps the dividend's sign, so the
		// tests compare against negative halves: -123 rounds to -120 and -127 to -130. For -40 no
		// rounding applies, and 4 is the first even whole divisor, so minnoSteps becomes 4 with
		// steps of -10.
		while (found == 0 && noCount < 17) {
			noCount++;
			if (adjustedMin < -50 && adjustedMin > -500) {
				if (adjustedMin % 10 > -5) {
					adjustedMin = adjustedMin - (adjustedMin % 10);
				} else {
					adjustedMin = -10 + (adjustedMin - (adjustedMin % 10));
				}
			} else if (adjustedMin < -500 && adjustedMin > -5000) {
				if (adjustedMin % 100 > -50) {
					adjustedMin = adjustedMin - (adjustedMin % 100);
				} else {
					adjustedMin = -100 + (adjustedMin - (adjustedMin % 100));
				}
			} else if (adjustedMin < -5000 && adjustedMin > -50000) {
				if (adjustedMin % 1000 > -500) {
					adjustedMin = adjustedMin - (adjustedMin % 1000);
				} else {
					adjustedMin = -1000 + (adjustedMin - (adjustedMin % -1000));
				}
			}
			// The cast truncates toward zero, so -40 / 3 becomes -13 and the comparison rejects it
			// as not whole.
			int steps = (int) (adjustedMin / noCount);
			if (adjustedMin / noCount != steps) {
				// not whole
			} else if (noCount % 2 == 1) {
				// only even number allowed to be used
			} else {
				if (adjustedMin < -50 && steps % 10 == 0) {
					found = 1;
					minnoSteps = noCount;
				}
				if (adjustedMin >= -50) {
					found = 1;
					minnoSteps = noCount;
				}
			}
		}
	}

	@Override
	public final String getType() {
		return type;
	}

	public final void setPosition(int x, int y) {
		hasChanged = true;
		this.x = x;
		this.y = y;
	}

	@Override
	public final float getScale() {
		return meterScale;
	}

	/**
	 * Records a reading sampled at time, where time 0 means no data. When the reading changes,
	 * rate becomes 20 minus the whole 40 ms periods since the last change, floored at 0. A 200 ms
	 * gap gives 15, so tick closes 1/10 of the gap per call. Gaps of 800 ms or more give 0, so
	 * tick closes 1/25.
	 */
	@Override
	public final void setValue(float newValue, long time) {
		if (lastValue != newValue) {
			rate = Math.abs(time - lastUpdateTime) / 40;
			lastUpdateTime = time;
			if (rate > 20) {
				// we dont care how late the update is
				rate = 20;
			}
			rate = 20 - rate;
		}
		lastValue = newValue;

		nowTime = System.currentTimeMillis();
		dontConvert = false;

		flashUpdate = time;

		updateTime = time;
		if (lastTimeUnitCheck < (nowTime - 1000)) {
			lastTimeUnitCheck = nowTime;
		}
		boolean updateForMax = false;
		// For any PID other than 0x0c the range grows to fit new readings. A reading past the top
		// sets it 10 percent above the reading: 120 against a top of 100 gives 132 when meterScale
		// is 1. The scale image is then repainted at once. Forced limits stop this growth.
		if (getPid() != 0x0c) {
			if (newValue / meterScale > exceedMaxValue && forcedMaximum == 0) {
				exceedMaxValue = (newValue + (newValue / 10f)) / meterScale;
				updateForMax = true;
			}

			if (newValue / meterScale < exceedMinValue && forcedMinimum == Float.MAX_VALUE) {
				exceedMinValue = newValue / meterScale;
				updateForMax = true;
			}
			if (updateForMax) {
				updateImage(dontConvert);
				createImageForMeter();
			}
		}

		// Extremes are kept in raw units, before dividing by meterScale; doDraw prints them in the
		// high and low lines.
		if (time > 0 && newValue > maxValueSeen) {
			maxValueSeen = newValue;

		}
		if (time > 0 && newValue < minValueSeen) {
			minValueSeen = newValue;
		}

		if (time != 0) {
			if (newValue != oldValue) {
				oldValue = newValue;
			}
			// For PID 0x0c the range does not grow; a reading above the top is clamped to it
			// instead.
			if (getPid() == 0x0c && forcedMaximum == 0 && newValue / meterScale > exceedMaxValue) {
				newValue = exceedMaxValue * meterScale;
			}
			value = newValue / meterScale;
			// maxMeterValue is kept in divided units and only rises here; tick eases the peak
			// marker toward it.
			if (value > maxMeterValue) {
				maxMeterValue = value;
			}

		} else if (updateTime == 0 && newValue == 0 && oldValue != newValue) {
			// not available!
			oldValue = newValue;
			// updateTime was just set to time, so this branch runs for a zero time with a zero
			// reading. Because oldValue must differ, it runs once per entry into that state and
			// swaps the value text for a status message.
			value = newValue;

			if (isNotReady()) {
				valueText = "not ready";
			} else {
				valueText = "no data";
			}
			Paints.METER_TEXT.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
			Paints.METER_TEXT_SMALL.getTextBounds(valueText, 0, valueText.length(), valueTextRectSmall);
			Paints.METER_TEXT_MED.getTextBounds(valueText, 0, valueText.length(), valueTextRectMed);
		}
	}

	/**
	 * Called repeatedly to animate, and each part that moves sets hasChanged. The peak marker
	 * closes 1/20 of its gap per call and the value 1/(25 - rate); both snap to the target once
	 * the gap is under 0.02, so motion slows as it closes.
	 */
	@Override
	public final void tick() {
		if (maxMeterValueAnimate != maxMeterValue) {
			hasChanged = true;
			float diff = Math.abs(maxMeterValueAnimate - maxMeterValue);

			if (diff >= 2f * (0.01f)) {
				if (maxMeterValueAnimate < maxMeterValue) {
					maxMeterValueAnimate += diff / 20f;
				} else {
					maxMeterValueAnimate -= diff / 20f;
				}
			} else {
				maxMeterValueAnimate = maxMeterValue;
			}
		}

		if (meterValue != value) {
			hasChanged = true;
			float diff = Math.abs(meterValue - value);

			if (diff >= 2f * (0.01f)) {
				if (meterValue < value) {
					meterValue += diff / (25f - rate);
				} else {
					meterValue -= diff / (25f - rate);
				}
			} else {
				meterValue = value;
			}
			// The text shows the scaled value with one decimal, or none beyond plus or minus 9999,
			// so 12345.6 shows as 12346. Bounds are remeasured so doDraw can centre it.
			float shownValue = meterValue * meterScale;
			valueText = nf.format(shownValue);
			if (shownValue > 9999 || shownValue < -9999) {
				valueText = nfb.format(shownValue);
			}
			Paints.METER_TEXT.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
			Paints.METER_TEXT_MED.getTextBounds(valueText, 0, valueText.length(), valueTextRectMed);
			Paints.METER_TEXT_SMALL.getTextBounds(valueText, 0, valueText.length(), valueTextRectSmall);

		}

		if (valueB != Float.MAX_VALUE && meterValueB != valueB) {
			hasChanged = true;
			float diff = Math.abs(meterValueB - valueB);

			if (diff >= 0.021f) {
				if (meterValueB < valueB) {
					meterValueB += diff / (25f - rate);
				} else {
					meterValueB -= diff / (25f - rate);
				}
			} else {
				meterValueB = valueB;
			}

		}

		// tickCount is also incremented inside the test below, so while it is under 55 the
		// orientation jumps straight to its target. After that it eases by a tenth of the gap per
		// call, snapping once the gap is below acceleration.
		tickCount++;
		if (currentOrientation != orientation) {
			hasChanged = true;
			if (tickCount++ < 55) {
				currentOrientation = orientation;
			}
			float diff = Math.abs(currentOrientation - orientation);

			if (diff >= acceleration) {
				if (currentOrientation < orientation) {
					currentOrientation += diff / 10f;
				} else {
					currentOrientation -= diff / 10f;
				}
			} else {
				currentOrientation = orientation;
			}
		}

	}

	/**
	 * Draws on copies of master so translations and rotations do not leak back; any failure is
	 * logged instead of thrown. Angles are in degrees, with 270 at the scale's zero.
	 */
	@Override
	public final void doDraw(Graphics2D master) {
		Graphics2D g2 = (Graphics2D) master.create();
		try {
			v = (int) (70f * scale);
			if (flashUpdate != 0) {
				// The activity level fades from 255 to 0 at one step per 6 ms, reaching 0 about
				// 1.5 seconds after the last update.
				activityVal = 255 - (int) ((System.currentTimeMillis() - flashUpdate) / 6);
				if (activityVal < 0) {
					activityVal = 0;
				}
				if (activityVal > 255) {
					activityVal = 255;
				}
			}

			myVal = meterValue;

			// Degrees per unit: 180 / maxConversion for non-negative values and -minConversion for
			// negative ones. A 0 to 120 scale gives 1.5, so a value of 60 puts lastRotate at 360.
			// On a scale down to -40, minConversion is -2.25, so -40 maps to 180.
			scaleFactorPlus = (float) (180 / maxConversion);
			if (myVal >= 0f) {

				scaleFactor = (float) (180 / maxConversion);

			} else {
				scaleFactor = (float) -minConversion;

			}

			if (myVal < adjustedMin) {
				myVal = (float) adjustedMin;
			}
			if (myVal > adjustedMax) {
				myVal = (float) adjustedMax;
			}

			// A positive forced minimum becomes the scale's zero, so that value sits at 270.
			float f = 0f;
			if (forcedMinimum > 0 && forcedMinimum != Float.MAX_VALUE) {
				f = forcedMinimum;
			}

			lastRotate = 270F + rotationAdjust + ((myVal - f) * scaleFactor);

			// Move Meter to center if selected screen position request
			if (moveToCenterInterestArea) {
				// Shifts the whole drawing by the needle's offset at a quarter of the image height
				// plus half the image size; 0.0174532925 converts degrees to radians.
				double hypotenuseInPixels = getHeight() / 4;

				double adjustedX = hypotenuseInPixels * Math.cos(lastRotate * 0.0174532925);
				double adjustedY = hypotenuseInPixels * Math.sin(-lastRotate * 0.0174532925);
				double xW = (float) adjustedX + (getWidth() / 2);
				double yW = (float) (-getHeight() / 2) + (float) adjustedY;

				g2.translate(-xW, yW);
			}
			Graphics2D g3 = (Graphics2D) g2.create();
			// Rotates the whole face about its centre by the eased orientation.
			if (currentOrientation != 0) {
				g3.rotate(currentOrientation, x + meterCenter * scale, y + meterCenter * scale);
			}
			if (meterBackground != null) {
				// Locks the same monitor as createImageForMeter, so drawing waits while the
				// background is being repainted.
				synchronized (this) {
					g3.drawImage(meterBackground, x, y, null);
				}
			}

			showValue = valueText;
			myUnit = unitText;
			myLabel = labelText;

			// The indicator paints are shared static objects, so their sizes are reset from this
			// meter's size before any text is measured.
			textSize();

			// For PID 0xff1202, a negative reading in psi or bar is shown as a positive vacuum
			// value, divided by the factor chosen for that unit, with its own label and unit.
			if (pid == 0xff1202) {
				if (meterValue < 0 && (lcUnitText.contains("psi") || lcUnitText.contains("bar"))) {
					tempVal = -meterValue / (lcUnitText.contains("bar") ? 0.0338639f : 0.491098f);
					if (tempVal != null) {
						showValue = nf.format(tempVal);
						myUnit = "in/Hg";
						myLabel = "Vacuum";
					}
				}
				Paints.TITLE_INDICATOR.getTextBounds(myUnit, 0, myUnit.length(), unitTextRect);
				Paints.TITLE_INDICATOR.getTextBounds(myLabel, 0, myLabel.length(), labelTextRect);
			}
			Paints.TEXT_INDICATOR.getTextBounds(showValue, 0, showValue.length(), valueTextRect);

			// sizeFactor is 1 for a 300-unit meter and 0.5 for a 150-unit one; it scales the
			// label, value and unit offsets.
			sizeFactor = (float) this.size / 300;

			g3.translate(x + (meterCenter * scale) - 0.5f * scale,
				y + (meterCenter * scale) - (0.5f) * scale);

			String hiText = hi + " " + nf.format(maxValueSeen);
			String loText = lo + " " + nf.format(minValueSeen);
			// A seen extreme still at these sentinel values prints as a dash instead of a number.
			if (minValueSeen == Integer.MAX_VALUE) {
				loText = lo + " -";
			}
			if (maxValueSeen == -Integer.MAX_VALUE) {
				hiText = hi + " -";
			}

			// Text paint and vertical spacing of the high and low lines follow the size class set
			// by updateSize.
			if (mSize == SMALL) {
				Paints.METER_TEXT_SMALL.getTextBounds(hiText, 0, hiText.length(), scaleTextRect);
				drawString(g3, hiText, -scaleTextRect.width() / 2f, 35f * scale, Paints.METER_TEXT_SMALL);

				Paints.METER_TEXT_SMALL.getTextBounds(loText, 0, loText.length(), scaleTextRect);
				drawString(g3, loText, -scaleTextRect.width() / 2f, 50f * scale, Paints.METER_TEXT_SMALL);
			} else if (mSize == MEDIUM) {
				Paints.METER_TEXT_MED.getTextBounds(hiText, 0, hiText.length(), scaleTextRect);
				drawString(g3, hiText, -scaleTextRect.width() / 2f, 50f * scale, Paints.METER_TEXT_MED);
				Paints.METER_TEXT_MED.getTextBounds(loText, 0, loText.length(), scaleTextRect);
				drawString(g3, loText, -scaleTextRect.width() / 2f, 72f * scale, Paints.METER_TEXT_MED);
			} else {

				Paints.METER_TEXT.getTextBounds(hiText, 0, hiText.length(), scaleTextRect);
				drawString(g3, hiText, -scaleTextRect.width() / 2f, 68f * scale, Paints.METER_TEXT);
				Paints.METER_TEXT.getTextBounds(loText, 0, loText.length(), scaleTextRect);
				drawString(g3, loText, -scaleTextRect.width() / 2f, 100f * scale, Paints.METER_TEXT);

			}

			Paints.TITLE_INDICATOR.getTextBounds(myLabel, 0, myLabel.length(), labelTextRect);
			drawString(g3, myLabel, -(labelTextRect.width() / 2f), -45f * scale * sizeFactor, Paints.TITLE_INDICATOR);

			drawString(g3, showValue, -(valueTextRect.width() / 2f), 10f * scale * sizeFactor, Paints.TEXT_INDICATOR);

			String uText = "";
			// The unit appears only once a reading has had a nonzero time; a meterScale other than
			// 1 adds a prefix such as "x10.0".
			if (updateTime > 0) {
				uText = myUnit;
			}

			if (scaleText != null) {
				uText = scaleText + " " + uText;
			}

			Paints.TITLE_INDICATOR.getTextBounds(uText, 0, uText.length(), scaleTextRect);
			drawString(g3, uText, -scaleTextRect.width() / 2f, 40f * scale * sizeFactor, Paints.TITLE_INDICATOR);

			Graphics2D g;

			g = g3;

			g = (Graphics2D) g.create();
			// Draws the value arc as one short dash per whole degree from 270 toward the needle
			// angle, in the needle's direction. The base rotation is 270 and the dash count is
			// capped at 90 when exceedMinValue is negative or Float.MAX_VALUE. Otherwise the base
			// is 180 and the cap 180.
			int dir = (lastRotate - 270f >= 0) ? 1 : -1;

			int offSetNeg = 0;
			if (exceedMinValue != 0 && !(exceedMinValue > 0 && exceedMinValue != Float.MAX_VALUE)) {
				offSetNeg = 90;
				g.rotate(270f * RADIAN);
			} else {
				g.rotate(180 * RADIAN);
			}

			if (lastRotate - 90 != 0) {
				int adjustedStep = 0;
				if (dir > 0) {
					if ((int) lastRotate > 270) {
						for (int i = 270; i != (int) (lastRotate); ++i) {
							adjustedStep++;
							if (adjustedStep > 180 - offSetNeg) {
								break;
							}
							g.rotate(RADIAN);
							drawLine(g, smallestC + (6f - 1 * sizeFactor) * Encoder.scale, 0f,
								smallestC + (11f) * Encoder.scale, 0f, needlePaint);
						}
					}
				} else {
					if ((int) lastRotate < 270) {
						for (int i = 270; i != (int) (lastRotate); --i) {
							adjustedStep++;
							if (adjustedStep > 180 - offSetNeg) {
								break;
							}

							g.rotate(-RADIAN);
							drawLine(g, smallestC + (6f - 1 * sizeFactor) * Encoder.scale, 0f,
								smallestC + (11f) * Encoder.scale, 0f, needlePaint);
						}
					}
				}
			}

			g.dispose();
			// Peak marker: two short lines meeting at the outer radius, rotated to the eased peak.
			// With a forced maximum it stops at the end of the scale; at 1.5 degrees per unit and
			// no negative part, that caps it at 120. It never drops below a set forced minimum.
			g = (Graphics2D) g3.create();
			int off = 270;
			if (exceedMinValue == 0 || (exceedMinValue > 0 && exceedMinValue != Float.MAX_VALUE)) {
				off = 180;
			}
			float value = maxMeterValueAnimate;
			if (forcedMaximum != 0 && maxMeterValueAnimate * scaleFactorPlus > 180 - offSetNeg) {
				value = (180 - offSetNeg) / scaleFactorPlus;
			}
			if (forcedMinimum != Float.MAX_VALUE && value < forcedMinimum) {
				value = forcedMinimum;
			}
			g.rotate((off + rotationAdjust + ((value - f) * scaleFactorPlus)) * RADIAN);

			drawLine(g, smallestC + (6f) * Encoder.scale, (2f) * Encoder.scale, smallestC + (11f) * Encoder.scale, 0f,
				needlePaintMax);
			drawLine(g, smallestC + (6f) * Encoder.scale, (-2f) * Encoder.scale, smallestC + (11f) * Encoder.scale, 0f,
				needlePaintMax);
			g.dispose();
			g3.dispose();
			g2.dispose();

		} catch (Throwable e) {
			DebugConfig.debug(e);
		}
	}

	/**
	 * With edges the text starts at a fixed 34-unit offset; otherwise it is centred on mSize / 2
	 * using its measured width.
	 */
	public final void drawText(Graphics2D g, String text, float yPos, boolean edges) {

		Paints.RAW_TEXT.getTextBounds(text, 0, text.length(), unitTextRect);
		if (edges) {
			drawString(g, text, 34 * scale, yPos, Paints.RAW_TEXT);
		} else {
			drawString(g, text, ((mSize) / 2 - unitTextRect.width() / 2f), yPos, Paints.RAW_TEXT);
		}
	}

	/**
	 * Pixel size of the current background, or 0 before one exists; doDraw uses it for the
	 * centring shift.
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

	@Override
	public final int getX() {
		return x;
	}

	@Override
	public final int getY() {
		return y;
	}

	@Override
	public final void setX(int x) {
		this.x = x;
		hasChanged = true;
	}

	@Override
	public final void setY(int y) {
		this.y = y;
		hasChanged = true;
	}

	@Override
	public final void setSelected(boolean selected) {
		hasChanged = true;
		this.selected = selected;
	}

	@Override
	public final boolean isSelected() {
		return selected;
	}

	/**
	 * meterScale divides every reading in setValue and multiplies the shown text in tick. A value
	 * other than 1 also adds a prefix such as "x10.0" to the unit line.
	 */
	@Override
	public final void setScale(float scale) {
		this.meterScale = scale;
		textSize();

		if (scale != 1f) {
			scaleText = "x" + scale;
			Paints.TITLE_INDICATOR.getTextBounds(scaleText, 0, scaleText.length(), scaleTextRect);
		} else {
			scaleText = null;
		}
		hasChanged = true;
	}

	/**
	 * Returns early for the same string so bounds are not remeasured needlessly.
	 */
	@Override
	public final void setUnit(String unit) {
		if (this.unitText == unit || this.unitText.equals(unit)) {
			return;
		}
		textSize();

		this.unitText = unit;
		Paints.TITLE_INDICATOR.getTextBounds(unit, 0, unit.length(), unitTextRect);
		lcUnitText = unitText.toLowerCase();
		hasChanged = true;
	}

	@Override
	public final String getUnit() {
		return unitText;
	}

	@Override
	public final void setLabel(String label) {
		textSize();

		this.labelText = label;
		Paints.TITLE_INDICATOR.getTextBounds(labelText, 0, labelText.length(), labelTextRect);
		hasChanged = true;
	}

	/**
	 * Sizes the shared value and title paints from this meter's size; for size 300 and scale 1
	 * they become about 50.8 and 25.
	 */
	public void textSize() {
		Paints.TEXT_INDICATOR.setTextSize((size / 5.9f) * scale);
		Paints.TITLE_INDICATOR.setTextSize((size / 12f) * scale);
	}

	@Override
	public String getLabel() {
		return labelText;
	}

	/**
	 * Repaints the scale image, then derives sizes from its width. size is in unscaled units, so
	 * with graphicScale 1 type "7" gives about 150 (SMALL), "11" gives about 220 (MEDIUM) and
	 * other types 300 (LARGE). smallestC is the inner radius of the value dashes and peak marker.
	 */
	private final void updateSize() {
		float scale = Encoder.scale;
		scaleFactor = 180f / (exceedMaxValue - exceedMinValue);
		createImageForMeter();

		// Save meter size
		if (meterBackground == null) {
			// If no background could be made, size, class and paints keep their previous values.
			return;
		}
		size = (int) (meterBackground.getWidth(null) / scale);
		meterCenter = size / 2;
		smallest = meterBackground.getWidth(null) / 3;
		smallestB = meterBackground.getWidth(null) / 4;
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
	 * Repaints the scale onto the image Encoder.resize returns for sourceBackground: thin
	 * half-step ticks, major ticks and numeric labels, plus a negative section when exceedMinValue
	 * is negative. The step and conversion values it leaves feed doDraw. type must be set before
	 * this runs.
	 */
	public final void createImageForMeter() {
		// negCount and plusCount count the negative and in-range positive marks drawn below;
		// plusCount starts at -1, so it ends one below that count.
		negCount = 0;
		plusCount = -1;
		synchronized (this) {

			float offsetFactor = 1.25f;
			float offsetFactorSteps = (float) (1.34);
			Paint TITLE_INDICATOR = Paints.METER_TEXT_SMALL;

			int meterSize = 10;
			if (type.equals("7")) {
				meterSize = 150;
				TITLE_INDICATOR = Paints.METER_TEXT_SMALL;
			} else if (type.equals("11")) {
				meterSize = 220;
				TITLE_INDICATOR = Paints.METER_TEXT_MED;
			} else {
				TITLE_INDICATOR = Paints.METER_TEXT;
				meterSize = 300;
			}
			// The label paint is shared; its size is scaled by graphicScale here and restored both
			// at the early return and at the end.
			float textSize = TITLE_INDICATOR.getTextSize();
			TITLE_INDICATOR.setTextSize(textSize * graphicScale);

			meterSize = (int) (meterSize * graphicScale * Encoder.scale);

			meterBackground = Encoder.resize(sourceBackground, meterSize, meterSize);
			if (meterBackground == null) {
				TITLE_INDICATOR.setTextSize(textSize);
				return;
			}
			int nominator = 90;

			// A negative minimum adds one division to the split. If the negative part reaches
			// further than half the maximum, step becomes the maximum over half the steps instead.
			// From 0 to 120 with 4 steps, step is 30.
			if (adjustedMin < 0) {
				step = ((adjustedMax - adjustedMin) / (noSteps + 1));
			} else {
				step = ((adjustedMax - adjustedMin) / noSteps);

			}

			if (adjustedMin < 0) {
				if (-(adjustedMax / 2) > adjustedMin) {

					step = (float) (adjustedMax / ((float) noSteps / 2));
				}
			}
			float minusClip = 0;
			float clip = (float) adjustedMax;
			if (forcedMinimum > 0 && forcedMinimum != Float.MAX_VALUE) {
				minusClip = forcedMinimum;
				clip = (float) Math.abs(adjustedMax - adjustedMin);
			}
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(0);
			if (clip < 9) {
				nf.setMaximumFractionDigits(1);
			}

			Graphics2D g2 = (Graphics2D) meterBackground.getGraphics();

			int start = nominator;

			int testNoSteps = noSteps;

			// With a negative minimum the positive scale starts at angle 0 with doubled steps and
			// uses only the quarter up to 90. Otherwise start is 90 and it spreads over the half
			// circle.
			if (exceedMinValue < 0) {
				start = 0;
				step *= 2;

			}

			// Labels sit on a circle of radius meterSize / 3.3. Major ticks run from 1.25 to 1.34
			// times that radius, thin ones from 1.275. Points use sin for x and cos for y, and
			// 3.141 approximates pi.
			float textSize1 = meterSize / 3.3f;

			RectF rect = new RectF();
			int showX = noSteps;
			// With a negative section only half the steps are shown, which changes which labels
			// get printed below.
			if (exceedMinValue < 0) {
				showX = (int) (showX / 2f);
			}

			if (exceedMinValue < 0) {
				double ptCount = (minnoSteps * 2);

				// Thin half-step ticks for the negative quarter, from minnoSteps divisions down to
				// just below zero.
				for (double i = -((ptCount) / 2); i < 0; i += 0.5) {
					drawLine(g2,
						(int) (Math.sin(((180d / ptCount) * (ptCount - i) + start) / 180d * 3.141)
							* (textSize1 * (offsetFactor * 1.02)) + (meterSize / 2d)),
						(int) (Math.cos(((180d / ptCount) * (ptCount - i) + start) / 180d * 3.141)
							* (textSize1 * (offsetFactor * 1.02)) + (meterSize / 2d)),
						(int) (Math.sin(((180d / ptCount) * (ptCount - i) + start) / 180d * 3.141)
							* (textSize1 * offsetFactorSteps) + (meterSize / 2d)),
						(int) (Math.cos(((180d / ptCount) * (ptCount - i) + start) / 180d * 3.141)
							* (textSize1 * offsetFactorSteps) + (meterSize / 2d)),
						Paints.WHITE_LINE_THIN);
				}

				for (double i = 0; i < (testNoSteps / 2); i += 0.5) {
					drawLine(g2,
						(int) (Math.sin(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d * 3.141)
							* (textSize1 * (offsetFactor * 1.02)) + (meterSize / 2d)),
						(int) (Math.cos(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d * 3.141)
							* (textSize1 * (offsetFactor * 1.02)) + (meterSize / 2d)),
						(int) (Math.sin(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d * 3.141)
							* (textSize1 * offsetFactorSteps) + (meterSize / 2d)),
						(int) (Math.cos(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d * 3.141)
							* (textSize1 * offsetFactorSteps) + (meterSize / 2d)),
						Paints.WHITE_LINE_THIN);
				}
			} else {
				for (double i = 0; i < testNoSteps; i += 0.5) {

					drawLine(g2,
						(int) (Math.sin(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d * 3.141)
							* (textSize1 * (offsetFactor * 1.02)) + (meterSize / 2d)),
						(int) (Math.cos(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d * 3.141)
							* (textSize1 * (offsetFactor * 1.02)) + (meterSize / 2d)),
						(int) (Math.sin(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d * 3.141)
							* (textSize1 * offsetFactorSteps) + (meterSize / 2d)),
						(int) (Math.cos(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d * 3.141)
							* (textSize1 * offsetFactorSteps) + (meterSize / 2d)),
						Paints.WHITE_LINE_THIN);
				}
			}
			// Major ticks and labels, one per division. From 0 to 120 in 4 steps, 0 sits at angle
			// 270 and 120 at 90, 45 degrees apart. With 4 or more shown steps only even divisions
			// are labelled, plus the one at the boundary angle.
			for (int i = 0; i < testNoSteps + (1); i++) {
				String reading = nf.format(step * i + minusClip);
				// With start 0 only divisions up to half the count pass, keeping the positive
				// labels within the quarter arc.
				if (180d / testNoSteps * (testNoSteps - i) >= (nominator - start)) {
					if (!(step * i > adjustedMax + (step / 2))) {
						plusCount++;
					}
					double angle = ((180d / testNoSteps) * (testNoSteps - i) + start);

					double angleUntilC = (angle / 180d) * 3.141;

					int x = (int) ((Math.sin(angleUntilC) * (textSize1) + (meterSize / 2d)));

					int yt = (int) ((Math.cos(angleUntilC) * (textSize1 * 1.06) + (meterSize / 2d)));

					if (showX < 4 || i % 2 == 0
						|| 180d / testNoSteps * (testNoSteps - i) == (nominator - start)) {
						TITLE_INDICATOR.getTextBounds(reading, 0, reading.length(), rect);
						drawString(g2, reading, x - rect.width() / 2f, yt + rect.height() / 2f,
							TITLE_INDICATOR);
					}

					int x1 = (int) ((Math.sin(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d
						* 3.141) * (textSize1 * offsetFactor) + (meterSize / 2d)));
					int y1 = (int) ((Math.cos(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d
						* 3.141) * (textSize1 * offsetFactor) + (meterSize / 2d)));

					int x2 = (int) ((Math.sin(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d
						* 3.141) * (textSize1 * offsetFactorSteps) + (meterSize / 2d)));
					int y2 = (int) ((Math.cos(((180d / testNoSteps) * (testNoSteps - i) + start) / 180d
						* 3.141) * (textSize1 * offsetFactorSteps) + (meterSize / 2d)));
					drawLine(g2, x1, y1, x2, y2, Paints.WHITE_LINE);

				}
			}

			// The value at the full count of steps; doDraw turns it into degrees per unit as 180 /
			// maxConversion.
			maxConversion = (testNoSteps * step);

			nf.setMaximumFractionDigits(0);
			if (adjustedMin > -9) {
				nf.setMaximumFractionDigits(1);
			}
			try

			{
				double ptCount = (minnoSteps * 2);
				// Negative marks run from i = -1 down and stop once past 270 degrees, after
				// minnoSteps marks. With a minimum of -40 and 4 steps they read -10, -20, -30 and
				// -40, 22.5 degrees apart. lowestVal ends at -40, making minConversion 90 / -40.
				if (start == 0) {
					float lowestVal = 0;
					for (int i = -1; i > -100; i--) {
						String reading = nf.format(-(adjustedMin / (float) minnoSteps) * i);

						if (!(180d / ptCount * (ptCount - i) <= 270)) {
							break;
						}
						lowestVal = -(float) ((adjustedMin / (float) minnoSteps) * i);
						negCount++;
						double angle = ((180d / ptCount) * (ptCount - i) + start);

						double angleUntilC = (angle / 180d) * 3.141;

						int x = (int) ((Math.sin(angleUntilC) * (textSize1) + (meterSize / 2d)));

						int yt = (int) ((Math.cos(angleUntilC) * (textSize1 * 1.06) + (meterSize / 2d)));

						// The same labelling rule as the positive side: every mark when there are
						// few steps, otherwise even ones plus the last at 270.
						if (minnoSteps < 4 || i % 2 == 0 || 180d / ptCount * (ptCount - i) == 270) {
							TITLE_INDICATOR.getTextBounds(reading, 0, reading.length(), rect);
							drawString(g2, reading, x - rect.width() / 2f, yt + rect.height() / 2f,
								TITLE_INDICATOR);
						}

						int x1 = (int) ((Math
							.sin(((180d / ptCount) * (ptCount - i) + start) / 180d * 3.141)
							* (textSize1 * offsetFactor) + (meterSize / 2d)));
						int y1 = (int) ((Math
							.cos(((180d / ptCount) * (ptCount - i) + start) / 180d * 3.141)
							* (textSize1 * offsetFactor) + (meterSize / 2d)));

						int x2 = (int) ((Math
							.sin(((180d / ptCount) * (ptCount - i) + start) / 180d * 3.141)
							* (textSize1 * offsetFactorSteps) + (meterSize / 2d)));
						int y2 = (int) ((Math
							.cos(((180d / ptCount) * (ptCount - i) + start) / 180d * 3.141)
							* (textSize1 * offsetFactorSteps) + (meterSize / 2d)));
						drawLine(g2, x1, y1, x2, y2, Paints.WHITE_LINE);
					}
					minConversion = 90f / lowestVal;

				}
			} catch (Throwable ee) {
				DebugConfig.debug(ee);
			}
			// Releases the image graphics and restores the shared label paint's size.
			g2.dispose();
			TITLE_INDICATOR.setTextSize(textSize);
		}
	}
}
