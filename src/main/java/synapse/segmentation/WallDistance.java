/*
 * Axis giving a bot's distance along its current heading to the nearest battlefield edge line,
 * split into ten segments by default over the range 0 to half the field diagonal.
 */
package synapse.segmentation;

import java.awt.geom.Point2D;

import robocode.util.Utils;

import synapse.Enemy;
import synapse.JoshBot;

public class WallDistance extends Axis {

	private final double width, height, maximum;
	private int segments;

	public WallDistance(JoshBot b) {
		this(b, 10);
	}

	public WallDistance(JoshBot b, int segments) {
		this.width = b.getBattleFieldWidth();
		this.height = b.getBattleFieldHeight();
		// Half the diagonal is the upper end of the range, and larger distances fall into the last
		// segment.
		this.maximum = Math.sqrt(width * width + height * height) / 2.0;
		this.segments = segments;
	}

	@Override
	public double getMin() {
		return 0;
	}

	@Override
	public double getMax() {
		return maximum;
	}

	@Override
	public int getNumSegments() {
		return segments;
	}

	@Override
	public double getAxisValue(Enemy e) {
		return getAxisValue(e.heading, e.location);
	}

	@Override
	public double getAxisValue(JoshBot j) {
		return getAxisValue(j.heading, j.location);
	}

	/**
	 * Each edge's distance along the heading is the gap to that edge divided by the heading's
	 * component across it. Because the absolute value is taken, both edges on an axis are measured
	 * and the smallest of the four is returned.
	 */
	private double getAxisValue(double heading, Point2D.Double location) {
		double lH = Double.MAX_VALUE;		// lower horizontal distance
		double lV = Double.MAX_VALUE;		// lower vertical distance
		double uH = Double.MAX_VALUE;		// upper horizontal distance
		double uV = Double.MAX_VALUE;		// upper vertical distance
		double sin = Math.sin(heading);		// speed up calculation
		double cos = Math.cos(heading);		// speed up calculation

		// A near-zero component leaves that pair at Double.MAX_VALUE instead of dividing by zero.
		// Example: heading 0 gives cos 1 and sin 0, so at y=100 on a 600-high field uV=500 and
		// lV=100, and the result is 100.
		if (!Utils.isNear(cos, 0.0)) {
			uV = Math.abs((height - location.y) / cos);
			lV = Math.abs((location.y) / cos);
		}

		if (!Utils.isNear(sin, 0.0)) {
			uH = Math.abs((width - location.x) / sin);
			lH = Math.abs((location.x) / sin);
		}

		return Math.min(Math.min(uV, lV), Math.min(uH, lH));
	}

	@Override
	public String toString() {
		return "Wall Distance";
	}	
}
