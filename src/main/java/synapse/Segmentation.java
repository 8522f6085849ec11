package synapse;

import synapse.segmentation.Axis;

/**
 * One row of guessfactor buckets per combination of axis segments, chosen by the mixed-radix index
 * from getIndex.
 */
public class Segmentation {

	// waves are possibly smeared across several guessfactor buckets, at the cost of CPU cycles.
	private double[][] data;

	// some book keeping: peak and sum of squares serve the computation of a segmentation fitness metric
	private double[] peak;
	private double[] rootmeansquare;
	private long[] count;
	
	// for performance evaluation: segmentation wise shot and hit counts
	private long[] shots;
	private long[] hits;

	// every segment along the axes array allows for a distinct segmentation
	private Axis[] axes;
	private final int numWavebuckets;
	private final double raDepth;

	public Segmentation(int numWavebuckets, Axis[] axes) {
		this(numWavebuckets, axes, 200);
	}

	public Segmentation(int numWavebuckets, Axis[] axes, int rollingDepth) {
		this.numWavebuckets = numWavebuckets;
		this.axes = axes;
		// With no axes the product stays 1, giving a single unsegmented row.
		int numSeg = 1;
		for (Axis axis : axes) {
			numSeg *= axis.getNumSegments();
		}
		data = new double[numSeg][numWavebuckets];
		peak = new double[numSeg];
		rootmeansquare = new double[numSeg];
		count = new long[numSeg];
		shots = new long[numSeg];
		hits = new long[numSeg];
		// Old bucket values weigh rollingDepth against 1 for each new sample, 200 to 1 by default.
		raDepth = rollingDepth;
	}

	public long getShots(int index) {
		return shots[index];
	}
	
	public double getMaximum(int index) {
		return peak[index];
	}

	public double[] getBuckets(int index) {
		return data[index];
	}

	public int getDepth() {
		return axes.length;
	}
	
	public double getHitRatio(int index) {
		if (shots[index] == 0) return 0.0;
		return (double) hits[index] / shots[index];
	}

	// The local p2p fitness measure
	public double getFitness(int index) {	// ad hoc: dev by rms of whole segment
		// An untouched row has zero rms and returns 0 instead of dividing by zero; otherwise the
		// result is at least 1, and exactly 1 for a flat row.
		if (rootmeansquare[index] == 0.0) return 0;
		return peak[index] / rootmeansquare[index];		
	}

	public String toString() {
		String s = "";
		for (Axis axis : axes) {
			if (!s.isEmpty()) s += " / ";
			s += axis;
		}
		if (s.isEmpty()) s = "none";
		return s; 
	}

	public void registerHit(double guessFactor, int index, boolean fired) {
		count[index] += 1;		
		double totalSquares = 0.0;
		double weight = 1.0;
		int bucket;

		// Maps guess factor -1..1 to 0..numWavebuckets; with 31 buckets, 0 gives 15. A factor of 1
		// gives 31, past the last index, but it is only used as a centre below.
		bucket = (int) (numWavebuckets * ((guessFactor / 2.0) + 0.5));
		// Peak is rebuilt from the whole updated row.
		peak[index] = 0.0;
		if (fired) shots[index] += 1;

		for (int i=0 ; i<numWavebuckets ; i++) {
			// Smears the hit: the centre bucket gets 1, its neighbours 0.5, then 0.25, and so on.
			double newValue = Math.pow(0.5, Math.abs(bucket-i));
			data[index][i] = (data[index][i] * raDepth + newValue * weight)
					/ (raDepth + weight);

			totalSquares += data[index][i] * data[index][i];
			if (data[index][i] > peak[index]) {
				peak[index] = data[index][i];
			}
		}

		rootmeansquare[index] = Math.sqrt(totalSquares /
				numWavebuckets);

	}
	
	public void registerSuccess(int index) {
		hits[index] += 1;
	}

	public int getIndex(JoshBot bot) {
		int[] seg = new int[axes.length];
		for (int i=0; i<axes.length; i++) seg[i] = axes[i].getSegmentationIndex(bot);
		return getIndex(seg);
	}

	public int getIndex(Enemy e) {
		int[] seg = new int[axes.length];
		for (int i=0; i<axes.length; i++) seg[i] = axes[i].getSegmentationIndex(e);
		return getIndex(seg);
	}

	/**
	 * First axis is most significant: with axes of 10 and 5 segments, indices 3 and 2 give 3*5+2 =
	 * 17.
	 */
	private int getIndex(int[] segmentIndices) {
		int index = 0;
		for (int i=0; i<segmentIndices.length; i++) {
			index *= axes[i].getNumSegments();
			index += segmentIndices[i];
		}
		return index;
	}
}
