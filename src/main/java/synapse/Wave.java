package synapse;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

public class Wave implements Comparable<Wave> {
	public long ctime;
	public long eta;	// estimated time of arrival
	public Point2D.Double origin;		// absolute origin
	public double power;		// = initial power of bullet
	public double velocity;		// speed of bullet
	public double extent;		// = max angle by which we might get hit at 0 interception
	public double heading;
	public int clockwise = -1;	// relative screw direction of the probed bot

	public int segmentation;	// segmentation in use when the wave was created
	public int bestSegment;
	public int[] indices;

	public boolean fired = true;
	public boolean hit = false;

	public Wave(Enemy e, Point2D.Double oldOldLocation, int clockwise, int segmentation, int[] indices, int bestSegment) {
		// The energy drop is seen a tick after firing, so ctime is set one tick back.
		this.origin = new Point2D.Double(e.oldLocation.x, e.oldLocation.y);
		this.power = e.energyDrop;
		this.velocity = Rules.getBulletSpeed(power);
		// Covers both sides of the heading, hence twice the escape angle.
		this.extent = 2 * Util.maxEscapeAngle(velocity);
		this.heading = Util.absoluteBearing(e.oldOldLocation, oldOldLocation);	// This is where we were *at the time of firing*, which we don't know
		this.ctime = e.ctime - 1;
		// The cast drops the fraction: 300 units at 14 per tick from tick 100 gives 121.
		this.eta = (int) (ctime + origin.distance(oldOldLocation) / velocity);
		this.clockwise = clockwise;
		this.segmentation = segmentation;
		this.indices = indices;
		this.bestSegment = bestSegment;
	}
	
	public Wave(Point2D.Double origin, Point2D.Double target, long ctime, double power, int clockwise, int segmentation, int[] indices, int bestSegment) {
		this.origin = new Point2D.Double(origin.x, origin.y);
		this.power = power;
		this.velocity = Rules.getBulletSpeed(power);
		this.extent = 2 * Util.maxEscapeAngle(velocity);
		this.heading = Util.absoluteBearing(origin, target);
		this.ctime = ctime;	
		this.eta = (int) (ctime + origin.distance(target) / velocity);
		this.clockwise = clockwise;
		this.segmentation = segmentation;
		this.indices = indices;
		this.bestSegment = bestSegment;
	}

	// keep waves in order of arrival
	@Override
	public int compareTo(Wave w) {
		// Ascending eta, then creation time, so sorted collections put the earliest-arriving wave
		// first and keep waves that arrive together.
		return w.eta < this.eta ? 1 : w.eta == this.eta ? Long.compare(ctime, w.ctime) : -1;
	}

	/**
	 * The offset is normalized to -pi..pi first; an offset equal to maxEscapeAngle gives clockwise
	 * times 1.
	 */
	public static double getGuessFactor(Wave w, double x, double y) {
		double offsetAngle = Util.absoluteBearing(w.origin.x, w.origin.y, x, y) - w.heading;

		// offset angle scaled to [-1, 1] by the max escape angle, signed by the direction of travel
		return w.clockwise * Utils.normalRelativeAngle(offsetAngle) / Util.maxEscapeAngle(w.velocity);
	}

	public String toString() {
		return "Wave from (" + origin + ") at heading " + (int) Math.toDegrees(heading)
				+ "deg with power " + power + " in segment " + segmentation + ".";
	}	
}
