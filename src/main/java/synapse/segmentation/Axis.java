/*
 * Abstract feature axis that scales an enemy's or our bot's value linearly from the getMin to
 * getMax range onto getNumSegments buckets, with the result limited to the range 0 to
 * getNumSegments minus 1 before truncation.
 */
package synapse.segmentation;

import synapse.Enemy;
import synapse.JoshBot;
import synapse.Util;

public abstract class Axis {

	public abstract double getMin();
	public abstract double getMax();
	public abstract int getNumSegments();
	public abstract double getAxisValue(Enemy e);
	public abstract double getAxisValue(JoshBot b);
	public abstract String toString();

	public final int getSegmentationIndex(Enemy e) {
		return getSegmentationIndex(getAxisValue(e));
	}

	public final int getSegmentationIndex(JoshBot j) {
		return getSegmentationIndex(getAxisValue(j));
	}

	private int getSegmentationIndex(double val) {
		return (int) Util.limit(0, getNumSegments() * (val - getMin()) / (getMax() - getMin()),
				getNumSegments() - 1);
	}
}
