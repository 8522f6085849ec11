/*
 * Checks the segment index each axis gives for values built by two helpers, one for our bot and
 * one for an enemy. It also checks the index that Segmentation makes by combining two axes, and
 * the distances WallDistance measures.
 */
package synapse;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;

import org.junit.Test;

import synapse.segmentation.Acceleration;
import synapse.segmentation.Axis;
import synapse.segmentation.LastStopped;
import synapse.segmentation.Velocity;
import synapse.segmentation.WallDistance;

/** The segment each axis puts a robot in, for our own bot and for an enemy. */
public class AxisTest {

	/**
	 * Time is fixed at 1000, so lastStopped = 1000 - sinceStopped; the field size is 800 by 600.
	 */
	private static Watermelon bot(double velocity, double oldVelocity, long sinceStopped) {
		Watermelon bot = new Watermelon() {
			public double getBattleFieldWidth() { return 800; }
			public double getBattleFieldHeight() { return 600; }
		};
		bot.velocity = velocity;
		bot.oldVelocity = oldVelocity;
		bot.time = 1000;
		bot.lastStopped = 1000 - sinceStopped;
		return bot;
	}

	private static Enemy enemy(double velocity, double oldVelocity, long sinceStopped) {
		Enemy e = new Enemy();
		e.velocity = velocity;
		e.oldVelocity = oldVelocity;
		// Scan time 500 plays the role of the bot's clock for LastStopped.
		e.ctime = 500;
		e.lastStopped = 500 - sinceStopped;
		return e;
	}

	@Test
	public void segmentsCoverEachRange() {
		Axis velocity = new Velocity(4), acceleration = new Acceleration(), lastStopped = new LastStopped(5);
		// speed 0 to 8, either direction
		assertEquals(0, velocity.getSegmentationIndex(bot(0, 0, 0)));
		// Speed 5 on 0 to 8 with four segments of width 2 falls in segment 2.
		assertEquals(2, velocity.getSegmentationIndex(bot(-5, -5, 0)));
		// Top speed 8 must land in the last segment, 3.
		assertEquals(3, velocity.getSegmentationIndex(enemy(8, 8, 0)));
		// change of speed, -2 braking to 1 speeding up
		assertEquals(0, acceleration.getSegmentationIndex(bot(6, 8, 0)));
		// Acceleration segments are 0.75 wide from -2, so 0 gives 2.67, which is segment 2.
		assertEquals(2, acceleration.getSegmentationIndex(enemy(-4, -4, 0)));
		// A change of 1 (from 4 to 5) lands in the last segment, 3.
		assertEquals(3, acceleration.getSegmentationIndex(enemy(-5, -4, 0)));
		// ticks since it stopped or reversed, the last segment holds every longer run
		assertEquals(0, lastStopped.getSegmentationIndex(bot(8, 8, 0)));
		// 50 ticks with segments 20 wide gives 2.5, which is segment 2.
		assertEquals(2, lastStopped.getSegmentationIndex(enemy(8, 8, 50)));
		assertEquals(4, lastStopped.getSegmentationIndex(bot(8, 8, 1000)));

		// axes combine, the first most significant: 3 * 5 + 2
		Segmentation both = new Segmentation(8, new Axis[] {velocity, lastStopped});
		assertEquals(17, both.getIndex(enemy(8, 8, 50)));
		// Negative velocity gives the same index, because the axis uses absolute speed.
		assertEquals(17, both.getIndex(bot(-8, -8, 50)));
	}

	@Test
	public void wallDistanceIsMeasuredAlongTheHeading() {
		Watermelon bot = bot(8, 8, 0);
		WallDistance wallDistance = new WallDistance(bot);
		bot.location = new Point2D.Double(100, 300);
		bot.heading = 0;
		// The bot is at (100,300) on the 800 by 600 field; heading north it expects 300, heading
		// east 100.
		assertEquals(300, wallDistance.getAxisValue(bot), 1e-9);
		bot.heading = Math.PI / 2;
		assertEquals(100, wallDistance.getAxisValue(bot), 1e-9);
	}
}
