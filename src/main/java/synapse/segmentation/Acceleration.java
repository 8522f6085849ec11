/*
 * Gives the change in speed between the last two readings, for an enemy or our bot. The range is
 * -2 (full braking) to 1 (full acceleration), split into four segments by default.
 */
package synapse.segmentation;

import robocode.Rules;

import synapse.Enemy;
import synapse.JoshBot;

/** Change of speed since the last look: -2 (braking) to 1 (speeding up). */
public class Acceleration extends Axis {

	private int segments;

	public Acceleration() {
		this(4);
	}

	public Acceleration(int segments) {
		this.segments = segments;
	}

	@Override
	public double getMin() {
		return -Rules.DECELERATION;
	}

	@Override
	public double getMax() {
		return Rules.ACCELERATION;
	}

	@Override
	public int getNumSegments() {
		return segments;
	}

	@Override
	public double getAxisValue(Enemy e) {
		// Comparing absolute speeds makes a reversal from -4 to 4 count as 0, not 8.
		return Math.abs(e.velocity) - Math.abs(e.oldVelocity);
	}

	@Override
	public double getAxisValue(JoshBot j) {
		return Math.abs(j.velocity) - Math.abs(j.oldVelocity);
	}

	@Override
	public String toString() {
		return "Acceleration";
	}
}
