package synapse;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

/** Intel's rules, through its own useEvent: energy drops and the choice of target. */
public class IntelTest {

	private final Watermelon bot = new Watermelon() {
		public double getX() { return 400; }
		public double getY() { return 300; }
		public double getHeadingRadians() { return 0; }
	};
	private final Intel intel = new Intel(bot);

	{	// as Watermelon.run() starts a round
		bot.targets = new Hashtable<String, Enemy>();
		bot.target = new Enemy();
		bot.target.distance = 100000;
	}

	private Enemy scan(String name, double energy, double distance) {
		intel.useEvent(new ScannedRobotEvent(name, energy, Math.PI / 2, distance, 0, 8, false));
		return bot.targets.get(name);
	}

	@Test
	public void energyDropsInBulletRangeOnly() {
		Enemy a = scan("a", 100, 200);
		assertEquals(600, a.location.x, 1e-9);
		assertEquals(0, a.energyDrop, 0);
		assertEquals(2, scan("a", 98, 200).energyDrop, 1e-9);
		assertEquals(0, scan("a", 94, 200).energyDrop, 0);		// 4 is no bullet: a hit or a wall
		assertEquals(0, scan("a", 93.95, 200).energyDrop, 0);	// nor is 0.05
		assertEquals(0.5, scan("a", 93.45, 200).energyDrop, 1e-9);
		// the drop holds only on the tick of its scan
		bot.time = 1;
		intel.tick();
		assertEquals(0, a.energyDrop, 0);
	}

	@Test
	public void targetsTheNearestLiveEnemy() {
		Enemy a = scan("a", 100, 300);
		assertSame(a, bot.target);
		Enemy b = scan("b", 100, 200);
		assertSame(b, bot.target);
		scan("a", 100, 250);
		assertSame(b, bot.target);
		intel.useEvent(new RobotDeathEvent("b"));
		assertFalse(b.live);
		scan("a", 100, 400);
		assertSame(a, bot.target);
	}
}
