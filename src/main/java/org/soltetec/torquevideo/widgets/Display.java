/*
 * Base of every dashboard widget. Dashboard.load creates a widget by class name and sets it up
 * through the setters here: the background image it draws on, its pid, the preset's range (which
 * the scale starts from), its display scale and the forced limits. The widgets keep their state in
 * the fields below and implement the abstract members; drawString and drawLine draw with a Paint's
 * colour, text size, horizontal text scale and stroke width.
 */
package org.soltetec.torquevideo.widgets;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Line2D;

import org.soltetec.torquevideo.Paint;

public abstract class Display {

	/** Degrees to radians. */
	public static final float RADIAN = (float) (Math.PI / 180d);

	protected int x, y;
	protected int pid;
	protected boolean hasChanged = true;

	// The preset's range, and the range the scale has grown to from the values seen
	protected float maxValue, minValue;
	protected float exceedMaxValue, exceedMinValue;

	// 0 means no forced maximum, Float.MAX_VALUE no forced minimum
	protected float forcedMaximum = 0f;
	protected float forcedMinimum = Float.MAX_VALUE;

	protected float maxMeterValue;
	// Nothing seen yet while these hold their starting values
	protected float maxValueSeen = -Integer.MAX_VALUE;
	protected float minValueSeen = Integer.MAX_VALUE;
	protected float bestValueSeen = Float.MAX_VALUE;
	protected float rpmSeen, speedSeen;

	protected long updateTime;
	protected int tickCount;
	protected float orientation, currentOrientation;
	protected float graphicScale = 1f;
	protected Image sourceBackground;
	protected boolean moveToCenterInterestArea = false;

	/** Scale Dashboard applies when it draws this widget. */
	public float displayScale = 1f;

	public void setBackground(Image background) {
		sourceBackground = background;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getPid() {
		return pid;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
		exceedMaxValue = maxValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
		exceedMinValue = minValue;
	}

	public void setDisplayScale(float displayScale) {
		this.displayScale = displayScale;
	}

	public void setForcedMaximum(float maximum, boolean updateNow) {
		forcedMaximum = maximum;
		hasChanged = true;
	}

	public void setForcedMinimum(float minimum, boolean updateNow) {
		forcedMinimum = minimum;
		hasChanged = true;
	}

	/** A widget without a background to draw on is not ready to show values. */
	public boolean isNotReady() {
		return sourceBackground == null;
	}

	protected void drawString(Graphics2D g, String text, float x, float y, Paint paint) {
		Graphics2D g2 = (Graphics2D) g.create();
		if (paint.color != null) {
			g2.setColor(paint.color);
		}
		g2.setFont(g2.getFont().deriveFont(paint.textSize));
		g2.scale(paint.scaleX, 1);
		g2.drawString(text, x / paint.scaleX, y);
		g2.dispose();
	}

	protected void drawLine(Graphics2D g, float x1, float y1, float x2, float y2, Paint paint) {
		Graphics2D g2 = (Graphics2D) g.create();
		if (paint.color != null) {
			g2.setColor(paint.color);
		}
		g2.setStroke(new BasicStroke(paint.stroke));
		g2.draw(new Line2D.Float(x1, y1, x2, y2));
		g2.dispose();
	}

	public abstract int getSize();

	public abstract float getValue();

	public abstract void doDraw(Graphics2D g);

	public abstract float getScale();

	public abstract int getX();

	public abstract int getY();

	public abstract void setScale(float scale);

	public abstract void setSelected(boolean selected);

	public abstract void setType(String type);

	public abstract void reload();

	public abstract void clearup();

	public abstract String getType();

	public abstract void setUnit(String unit);

	public abstract String getUnit();

	public abstract void setLabel(String label);

	public abstract void setValue(float value, long updateTime);

	public abstract void setX(int x);

	public abstract void setY(int y);

	public abstract void tick();

	public abstract boolean isSelected();

	public abstract String getLabel();
}
