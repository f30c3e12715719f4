/*
 * Renders a numeric gauge readout in one of three sizes: a centred value, a label above it and a
 * unit below it. Callers push data through setValue, which stores the target value, derives an
 * animation rate from the gap between timestamps and, for some pids, rewrites the unit into
 * running max or best text. tick then eases the shown meterValue towards that target and reformats
 * and measures valueText, and doDraw paints the result. Text bounds are cached by setUnit,
 * setLabel, setValue and tick, so doDraw mostly reuses those rectangles. setType should run before
 * drawing because it sets the size mode and the centre offsets.
 */
package org.soltetec.torquevideo.widgets;

import java.awt.Graphics2D;
import java.awt.Image;
import java.text.NumberFormat;

import org.soltetec.torquevideo.Encoder;
import org.soltetec.torquevideo.Paint;
import org.soltetec.torquevideo.Paints;
import org.soltetec.torquevideo.RectF;

public final class Readout extends Display {

	/**
	 * Type code read by setType: "7" is small, "11" medium and "8" large; this default matches the
	 * LARGE mode in mSize.
	 */
	private String type = "8";

	// Have we been selected for editing ?
	private boolean selected = false;

	private final int SMALL = 2;
	private final int MEDIUM = 1;
	private final int LARGE = 0;

	/**
	 * Selects which paints, text rectangles and offsets doDraw uses.
	 */
	private int mSize = LARGE;

	// The value currently shown, animated towards the target value
	private float meterValue = 0f;

	/**
	 * Offsets from x,y to the readout centre, half of width and height; both stay 0 until setType
	 * runs.
	 */
	private int xMeterCenter;
	private int yMeterCenter;

	private RectF rect = new RectF();

	/**
	 * Default size scaled by Encoder.scale; setType replaces both, and getSize reports width.
	 */
	private int width = (int)(100 * Encoder.scale);
	private int height = (int)(60 * Encoder.scale);

	// Our number formatters for displayed numbers
	private final NumberFormat nf = NumberFormat.getInstance();
	/**
	 * nfb formats whole numbers, for rpm and large values.
	 */
	private final NumberFormat nfb = NumberFormat.getInstance();
	/**
	 * nfc formats with exactly two decimals, for pid 0xff125c.
	 */
	private final NumberFormat nfc = NumberFormat.getInstance();

	// The number we're going to display
	private float value = Float.MIN_VALUE;

	// The value last shown
	private float oldValue = Float.MIN_VALUE;

	/**
	 * Lower-case copy of unitText, kept by setUnit for the psi/bar test in doDraw.
	 */
	private String lcUnitText = "";

	// The unit shown below the value (EG psi or bar)
	private String unitText = "";

	/**
	 * Scratch rectangle that drawUnit measures into.
	 */
	private final RectF spareRect = new RectF();
	private final RectF unitTextRect = new RectF();
	private final RectF unitTextRectMed = new RectF();
	private final RectF unitTextRectSmall = new RectF();

	private String labelText = "";
	private final RectF labelTextRect = new RectF();
	private final RectF labelTextRectMed = new RectF();
	private final RectF labelTextRectSmall = new RectF();

	// The string we'll show in the readout
	private String valueText = "-";
	/**
	 * Value bounds per size, remeasured by tick on every animation step and by setValue when a
	 * placeholder is shown.
	 */
	private final RectF valueTextRect = new RectF();
	private final RectF valueTextRectMed = new RectF();
	private final RectF valueTextRectSmall = new RectF();

	// Scale for different views
	private final float scale = Encoder.scale;

	// The background of the readout. May be null
	private Image background;

	/**
	 * Per-frame working copies, so doDraw can swap text for one frame without changing the stored
	 * fields.
	 */
	private String showValue;
	private String myUnit;
	private String myLabel;
	private Float tempVal;

	private float lastCheckValue = -9999f;

	/**
	 * Rectangles sit above the centre; doDraw moves their left and right edges to just past the
	 * label.
	 */
	private final RectF activityRectSmall = new RectF( 16f * scale, -45 * scale, 22f * scale, -49 * scale);

	private final RectF activityRectMedium = new RectF( 20f * scale, -68 * scale, 28f * scale, -74 * scale);

	private final RectF activityRectF = new RectF( 25f * scale, -88 * scale, 35f * scale, -96 * scale);

	/**
	 * Fades from 255 to 0 as time passes since the last update; clamped to that range in doDraw.
	 */
	private int activityVal = 0;

	/**
	 * Returned by getScale and set by setScale; separate from the final scale field used for
	 * layout.
	 */
	float meterScale = 1f;
	float conversionFactor = 1f;
	float conversionAdjust = 0f;

	// Last time we checked for a change in unit type
	private long lastTimeUnitCheck = 0;

	// Most recently recorded time
	private long nowTime = 0;

	private String pidUnit;
	private String lastUnit = "";

	/**
	 * Ranges 0 to 24; tick divides the gap to the target by 25 - rate, so 24 jumps almost at once
	 * and 0 moves a 25th per tick.
	 */
	private float rate = 24;

	private float lastValue;

	/**
	 * Updated only when the value changes, so the gap measured in setValue spans repeats of the
	 * same value.
	 */
	private long lastUpdateTime;

	/**
	 * All three formatters use the default locale and have grouping turned off, so 1000 stays
	 * 1000.
	 */
	public Readout() {
		super();
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		nfb.setMaximumFractionDigits(0);
		nfb.setMinimumFractionDigits(0);

		// Don't output thousands groupings like 1,000 instead of 1000
		nf.setGroupingUsed(false);
		nfb.setGroupingUsed(false);
		nfc.setGroupingUsed(false);

		nfc.setMaximumFractionDigits(2);
		nfc.setMinimumFractionDigits(2);
	}

	@Override
	public int getSize() {
		return width;
	}

	@Override
	public float getValue() {
		return value;
	}

	@Override
	public final void doDraw(Graphics2D g) {
        // Drawing on a copy keeps the rotate and translate below from leaking into the caller's
        // Graphics2D.
        Graphics2D gc = (Graphics2D) g.create();

		// 600 ms since the update gives 255 - 600/6 = 155; after 1530 ms or more it clamps to 0.
		// With updateTime 0 the previous value stays.
		if (updateTime != 0 ) {
			activityVal = (255 - (int)((System.currentTimeMillis() - updateTime)/6));
			if (activityVal < 0 ) {
				activityVal = 0;
			} else if (activityVal > 255) {
				activityVal = 255;
			}
		}

		// Rotate around the center of the readout
		if (currentOrientation != 0) {
			// Rotating about the centre turns the background and all text around the same point;
			// tick eases currentOrientation towards orientation.
			gc.rotate(currentOrientation, x +xMeterCenter, y + yMeterCenter);
		}

		if (background!=null) {
			// Draw the background
			gc.drawImage(background, x, y, null);
		}

		// Move everything else to the center of our readout
		gc.translate(x +xMeterCenter, y + yMeterCenter);

		showValue = valueText;
		myUnit = unitText;
		myLabel = labelText;
		// When the animated value is negative and the unit holds psi or bar, it is negated and
		// divided by 0.491098 (psi) or 0.0338639 (bar), so -4.91098 psi shows as 10.0 in/Hg
		// labelled Vacuum. All three texts are then remeasured for the current size, since they may
		// differ from the cached bounds.
		if ( pid == 0xff1202) {

			// Show negative pressure as vacuum in inches of mercury
			if (meterValue < 0 && (lcUnitText.contains("psi")||lcUnitText.contains("bar") )) {
				tempVal = -meterValue / (lcUnitText.contains("bar") ? 0.0338639f : 0.491098f);
				if (tempVal!=null) {
					showValue = nf.format(tempVal);
					myUnit = "in/Hg";
					myLabel = "Vacuum";
				}
			}

			if ( mSize == MEDIUM) {

				Paints.READOUT_TEXT_MED_MID.getTextBounds(gc, myUnit, 0, myUnit.length(), unitTextRectMed);
				Paints.READOUT_TEXT_MED_MID.getTextBounds(gc, myLabel, 0, myLabel.length(), labelTextRectMed);
				Paints.READOUT_TEXT_MED.getTextBounds(gc, showValue, 0, showValue.length(), valueTextRectMed);

			} else if ( mSize == SMALL) {
				Paints.READOUT_TEXT_SMALL_MID.getTextBounds(gc, myUnit, 0, myUnit.length(), unitTextRectSmall);
				Paints.READOUT_TEXT_SMALL_MID.getTextBounds(gc, myLabel, 0, myLabel.length(), labelTextRectSmall);
				Paints.READOUT_TEXT_SMALL.getTextBounds(gc, showValue, 0, showValue.length(), valueTextRectSmall);
			} else {
				Paints.READOUT_TEXT_MID.getTextBounds(gc, myUnit, 0, myUnit.length(), unitTextRect);
				Paints.READOUT_TEXT_MID.getTextBounds(gc, myLabel, 0, myLabel.length(), labelTextRect);
				Paints.READOUT_TEXT.getTextBounds(gc, showValue, 0, showValue.length(), valueTextRect);
			}
		} else

		if ( pid == 0xff125c  ) {
			// Show the received value directly with two decimals

			showValue = nfc.format(value );


			if ( mSize == MEDIUM) {

				Paints.READOUT_TEXT_MED.getTextBounds(gc, showValue, 0, showValue.length(), valueTextRectMed);

			} else if ( mSize == SMALL) {
				Paints.READOUT_TEXT_SMALL.getTextBounds(gc, showValue, 0, showValue.length(), valueTextRectSmall);
			} else {
				Paints.READOUT_TEXT.getTextBounds(gc, showValue, 0, showValue.length(), valueTextRect);
			}
		}

		// Each text starts at minus half its measured width so it is centred on the readout. The
		// label is drawn above the centre and the value and unit below it, with offsets growing
		// with the size.
		if ( mSize == SMALL) {
			// Draw the unit and label (EG psi and boost)
			drawUnit(gc, 55*scale, Paints.READOUT_TEXT_SMALL_MID, myUnit);
			drawString(gc, myUnit, -unitTextRectSmall.width()/2, 55 * scale, Paints.READOUT_TEXT_SMALL_MID);
			drawString(gc, myLabel, -labelTextRectSmall.width()/2, -40* scale, Paints.READOUT_TEXT_SMALL_MID);
			// Draw the value itself
			drawString(gc, showValue, -valueTextRectSmall.width()/2, 20* scale, Paints.READOUT_TEXT_SMALL_VAL);

			activityRectSmall.left = labelTextRectSmall.width()/2 + 3f*scale;
			activityRectSmall.right = labelTextRectSmall.width()/2 + 7f*scale;

		} else if (mSize == MEDIUM) {
			// Draw the unit and label (EG psi and boost)
			drawUnit(gc, 80*scale, Paints.READOUT_TEXT_MED_MID, myUnit);
			drawString(gc, myUnit, -unitTextRectMed.width()/2, 80* scale, Paints.READOUT_TEXT_MED_MID);
			drawString(gc, myLabel, -labelTextRectMed.width()/2, -50* scale, Paints.READOUT_TEXT_MED_MID);
			// Draw the value itself
			drawString(gc, showValue, -valueTextRectMed.width()/2, 30* scale, Paints.READOUT_TEXT_MED_VAL);

			activityRectMedium.left = labelTextRectMed.width()/2 + 3f*scale;
			activityRectMedium.right = labelTextRectMed.width()/2 + 9f*scale;

		} else {
			// Draw the unit and label (EG psi and boost)
			drawUnit(gc, 110*scale, Paints.READOUT_TEXT_MID, myUnit);
			drawString(gc, myUnit, -unitTextRect.width()/2, 110* scale, Paints.READOUT_TEXT_MID);
			drawString(gc, myLabel, -labelTextRect.width()/2, -75* scale, Paints.READOUT_TEXT_MID);
			// Draw the value itself
			drawString(gc, showValue, -valueTextRect.width()/2, 40* scale, Paints.READOUT_TEXT_VAL);

		}
		gc.dispose();

	}


	// Some units are long. Measure them on two lines by splitting on \n if needed.
	public void drawUnit(Graphics2D gc, float y, Paint paint, String unit) {


		// Only measures into spareRect. A unit holding a newline is split at the first one, and
		// the paint is swapped for the smaller variant of the same size; the second line's bounds
		// then overwrite the first's in spareRect.
		if (unit.contains("\n")) {

			String unit1 = unit.substring(0, unit.indexOf("\n"));
			String unit2 = unit.substring(unit.indexOf("\n") + 1, unit.length());

			// Get a smaller paint!
			if (paint == Paints.READOUT_TEXT_SMALL_MID) {
				// We have to make sure the text is small enough
				paint = Paints.READOUT_TEXT_SMALL_MID_SM;

			} else if (paint == Paints.READOUT_TEXT_MED_MID) {
				paint = Paints.READOUT_TEXT_MED_MID_SM;

			} else if (paint == Paints.READOUT_TEXT_MID) {
				paint = Paints.READOUT_TEXT_MID_SM;
			}

			// Top line
			paint.getTextBounds(gc, unit1, 0, unit1.length(), spareRect);
			paint.getTextBounds(gc, unit2, 0, unit2.length(), spareRect);

		} else {
			paint.getTextBounds(gc, unit, 0, unit.length(), spareRect);

		}

	}

	@Override
	public final float getScale() {
		return meterScale;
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
	public final void setScale(float scale) {
		meterScale = scale;
	}

	@Override
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public final void setType(String type) {
		// "7" gives a 150 base, "11" 220 and "8" 300, each multiplied by Encoder.scale; with scale
		// 2, "11" yields 440 by 440 and a centre at 220,220. Any other type leaves mSize alone and
		// multiplies the current width and height again. reload then resets the background from
		// sourceBackground.
		this.type = type;
		if (type.equals("7")) {
			height = 150;
			width = 150;
			mSize = SMALL;
		} else if (type.equals("11")) {
			height = 220;
			width = 220;
			mSize = MEDIUM;
		} else if (type.equals("8")) {
			height = 300;
			width = 300;
			mSize = LARGE;
		}
		width = (int)(width * Encoder.scale);
		height = (int)(height * Encoder.scale);
		xMeterCenter = width / 2;
		yMeterCenter = height / 2;
		hasChanged = true;
		reload();
	}

	@Override
	public final void reload() {
		background = sourceBackground;
	}

	@Override
	public final void clearup() {
		background = null;
	}

	@Override
	public final String getType() {
		return type;
	}

	@Override
	public final void setUnit(String unit) {
		// The reference test is a shortcut, and equals catches the same text in a new String.
		// Skipping unchanged units avoids remeasuring on each setValue call that rebuilds max or
		// best text.
		if ((unitText!=unit)&&(!unitText.equals(unit)) )
		{
			unitText = unit;
			Paints.READOUT_TEXT_MID.getTextBounds(unit, 0, unit.length(), unitTextRect);
			Paints.READOUT_TEXT_MED_MID.getTextBounds(unit, 0, unit.length(), unitTextRectMed);
			Paints.READOUT_TEXT_SMALL_MID.getTextBounds(unit, 0, unit.length(), unitTextRectSmall);
			lcUnitText = unit.toLowerCase();
			hasChanged = true;
		}
	}

	@Override
	public final String getUnit() {
		// For max and best pids this reports placeholder text, not the unitText that setValue
		// builds for them.
		if ((getPid() == 0xff1226) || (getPid() == 0xff1225)  ) {
			return "Max: -";
		} else 	if ((getPid() == 0xff122d) || (getPid() == 0xff122e) || (getPid() == 0xff124f) ||  (getPid() == 0xff1230) || (getPid() == 0xff122f)) {
			return "Best: -";
		} else {
			return unitText;
		}
	}

	@Override
	public final void setLabel(String label) {
		labelText = label;
		Paints.READOUT_TEXT_MID.getTextBounds(labelText, 0, labelText.length(), labelTextRect);
		Paints.READOUT_TEXT_MED_MID.getTextBounds(labelText, 0, labelText.length(), labelTextRectMed);
		Paints.READOUT_TEXT_SMALL_MID.getTextBounds(labelText, 0, labelText.length(), labelTextRectSmall);
		hasChanged = true;
	}

	@Override
	public final void setValue(float value, long updateTime) {
		nowTime = System.currentTimeMillis();

		this.updateTime = updateTime;

		// The gap is integer-divided by 50 and capped at 24, then inverted. With a 200 ms gap, 4
		// gives rate 20 and tick moves a fifth of the way per tick; a gap of 1200 ms or more gives
		// rate 0. Faster updates therefore animate faster.
		if ( lastValue != value ) {
			rate = (Math.abs(updateTime - lastUpdateTime)/50);
			lastUpdateTime = updateTime;
			if (rate > 24) {
				rate = 24;
			}

			rate = 24 - rate;

		}

		lastValue = value;

		if (lastTimeUnitCheck < ( nowTime -  1000)) {
			lastTimeUnitCheck = nowTime;

		}

		// Keeps the running maximum in maxValueSeen. 12.34 gives "Max: 12.3", or with rpmSeen 4500
		// the two-line "Max: 12.3\n4500rpm".
		if ( (getPid() == 0xff1226) || (getPid() == 0xff1225)) {
			if (value > maxValueSeen) {
				maxValueSeen = value;
			}
			if (rpmSeen > 0 ) {
				setUnit("Max: " + nf.format(maxValueSeen) + "\n" + nfb.format(rpmSeen) + "rpm");
			} else {
				setUnit("Max: " + nf.format(maxValueSeen));
			}
		}

		// Only values above 1.0 can become the best, so zeros and idle readings never replace a
		// real time. No unit is set while bestValueSeen is still Float.MAX_VALUE.
		if ( (getPid() == 0xff122e) || (getPid() == 0xff122d) || (getPid() == 0xff122f)  || (getPid() == 0xff1230)) {
			if ((value > 1.0f) && (value < bestValueSeen)) {
				bestValueSeen = value;
			}
			if (bestValueSeen != Float.MAX_VALUE ) {
				// If we're getting speed, show that too
				if (speedSeen>0) {
					setUnit("Best: " + nf.format(bestValueSeen) + "s\n" + nf.format(speedSeen));
				} else {
					setUnit("Best: " + nf.format(bestValueSeen) + "s");
				}
			}
		}

		// If we've had an update
		if (this.updateTime != 0) {

			if (value != oldValue) {

				oldValue = value;
				hasChanged = true;
			}

			this.value = value;

		} else if ((this.updateTime == 0) && (value == 0) && (oldValue != value)) {
			oldValue = value;
			this.value = value;
			if (isNotReady()) {
					valueText = "...";
			} else {
					valueText = "-";

			}
			Paints.READOUT_TEXT.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
			Paints.READOUT_TEXT_MED.getTextBounds(valueText, 0, valueText.length(), valueTextRectMed);
			Paints.READOUT_TEXT_SMALL.getTextBounds(valueText, 0, valueText.length(), valueTextRectSmall);
			hasChanged = true;
		}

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
	public final void tick() {
		// Each step covers the remaining gap divided by 25 - rate. With rate 20, going from 0 to
		// 10 gives 2, then 3.6, and so on, snapping once within 0.1.
		tickCount ++;
		// Animate the shown value towards the target value
		if (meterValue != value) {

				float difference = Math.abs(meterValue - value);
				if (difference >= 0.1f) {
					// Which way to the new value ?
					if (meterValue < value) {
						meterValue += difference / ((25 - rate ));
					} else {
						meterValue -= difference / ((25 - rate ));
					}
				} else {
					// Go directly to value
					meterValue = value;
				}
			hasChanged = true;

		    // Whole numbers are shown for pids 0x0C and 0xff1010 and for magnitudes beyond 9999;
		    // everything else gets one decimal.
		    if ((getPid() == 0x0C) || (getPid() == 0xff1010) || (meterValue > 9999) || (meterValue < -9999)) {
					valueText = nfb.format(meterValue);
			} else {
					valueText = nf.format(meterValue);
			}
			// A small negative value such as -0.04 formats as "-0.0"; this shows it as plain zero.
			if ("-0.0".equals(valueText)) {
				valueText = "0.0";
			} else if ("-0".equals(valueText)) {
				valueText = "0";
			}
			Paints.READOUT_TEXT.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
			Paints.READOUT_TEXT_MED.getTextBounds(valueText, 0, valueText.length(), valueTextRectMed);
			Paints.READOUT_TEXT_SMALL.getTextBounds(valueText, 0, valueText.length(), valueTextRectSmall);

		}

		if (currentOrientation != orientation) {
			hasChanged = true;

			// tickCount is raised here as well as at the top of tick, so it counts twice while
			// rotating. Until it reaches 55, the orientation snaps to its target; after that it
			// eases a tenth of the gap per tick, snapping once within 0.1.
			if (tickCount++ < 55) {
				currentOrientation = orientation;


			}

				float difference = Math.abs(currentOrientation - orientation);

				if (difference >= 0.1f) {
					// Which way to the new value ?
					if (currentOrientation < orientation) {
						currentOrientation += (difference / 10);
					} else {
						currentOrientation -= (difference / 10);
					}
				} else {
					// Go directly to value
					currentOrientation = orientation;
				}


		}
	}

	@Override
	public final boolean isSelected() {
		return selected;
	}

	@Override
	public final String getLabel() {
		return labelText;
	}

}
