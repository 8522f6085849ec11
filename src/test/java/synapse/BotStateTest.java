package synapse;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.Rules;

/** The surfer's prediction follows Robocode's movement rules. */
public class BotStateTest {

	private static BotState state(double heading, double velocity) {
		Watermelon bot = new Watermelon();
		bot.location = new Point2D.Double(400, 300);
		bot.heading = heading;
		bot.velocity = velocity;
		bot.time = 10;
		return new BotState(bot);
	}

	private static void assertMoved(BotState next, double dx, double dy) {
		assertEquals(11, next.time);
		assertEquals(400 + dx, next.location.x, 1e-9);
		assertEquals(300 + dy, next.location.y, 1e-9);
	}

	@Test
	public void iterateFollowsRobocodeMovement() {
		// from rest, heading north: speeds up by 1
		assertMoved(state(0, 0).iterate(0), 0, 1);
		// at full speed the cap of 8 holds
		assertMoved(state(0, 8).iterate(0), 0, 8);
		// a heading behind is driven backward: from rest, 1 south without turning
		assertMoved(state(0, 0).iterate(Math.PI), 0, -1);
		// reversing at full speed brakes by 2
		assertMoved(state(0, 8).iterate(Math.PI), 0, 6);
		// braking through zero: from -1, half a tick braking, then speeding up
		assertMoved(state(0, -1).iterate(0), 0, 0.5);
		// at speed 8 the body turns at most 4 degrees toward east, then moves along the new heading
		double turn = Rules.getTurnRateRadians(8);
		assertEquals(Math.toRadians(4), turn, 1e-9);
		assertMoved(state(0, 8).iterate(Math.PI / 2), 8 * Math.sin(turn), 8 * Math.cos(turn));
		// at rest it turns up to 10 degrees
		assertMoved(state(0, 0).iterate(Math.PI / 2), Math.sin(Math.toRadians(10)), Math.cos(Math.toRadians(10)));
	}
}
