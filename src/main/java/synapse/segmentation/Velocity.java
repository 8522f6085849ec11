/*
 * Gives a robot's speed, on a range of 0 to 8 split into five segments by default, for enemies and
 * our own bot alike.
 */
package synapse.segmentation;

import robocode.Rules;

import synapse.Enemy;
import synapse.JoshBot;

/** Speed, 0 to 8. */
public class Velocity extends Axis {

	private int segments;

	public Velocity() {
		this(5);
	}

	public Velocity(int segments) {
		this.segments = segments;
	}

	@Override
	public double getMin() {
		return 0;
	}

	@Override
	public double getMax() {
		return Rules.MAX_VELOCITY;
	}

	@Override
	public int getNumSegments() {
		return segments;
	}

	@Override
	public double getAxisValue(Enemy e) {
		// The absolute value puts forward and backward motion at the same speed into the same
		// segment.
		return Math.abs(e.velocity);
	}

	@Override
	public double getAxisValue(JoshBot j) {
		return Math.abs(j.velocity);
	}

	@Override
	public String toString() {
		return "Velocity";
	}
}
