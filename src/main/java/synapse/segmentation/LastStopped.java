/*
 * Gives the ticks since a robot last stopped or reversed, on a range of 0 to 100 split into five
 * segments by default.
 */
package synapse.segmentation;

import synapse.Enemy;
import synapse.JoshBot;

/** Ticks since the bot last stopped or reversed, 0 to 100. */
public class LastStopped extends Axis {

	private int segments;

	public LastStopped() {
		this(5);
	}

	public LastStopped(int segments) {
		this.segments = segments;
	}

	@Override
	public double getMin() {
		return 0;
	}

	@Override
	public double getMax() {
		return 100;
	}

	@Override
	public int getNumSegments() {
		return segments;
	}

	@Override
	public double getAxisValue(Enemy e) {
		// Counts from the enemy's last scan time, not the current tick, so an unscanned enemy's
		// value stays fixed.
		return e.ctime - e.lastStopped;
	}

	@Override
	public double getAxisValue(JoshBot j) {
		return j.time - j.lastStopped;
	}

	@Override
	public String toString() {
		return "Last Stopped";
	}
}
