/*
 * Intel records each scanned enemy in bot.targets under its name and makes the nearest live one
 * bot.target. A scan turns bearing and distance into field coordinates, keeps the last three
 * positions, and records an energy drop only when it is in bullet-power range. A death event only
 * marks the enemy not live. tick clears any drop from an earlier tick. Both need bot.targets and
 * bot.target set before the first event.
 */
package synapse;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import robocode.Event;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;

/**
 * Intel
 * <p>Keeps what is known of each enemy in bot.targets and makes the nearest live one bot.target.</p>
 */
public class Intel extends Module {

	private JoshBot bot;

	public Intel(JoshBot bot) {
		this.bot = bot;
	}

	/** An energy drop holds only on the tick of its scan, so each drop makes one wave. */
	public void tick() {
		for (Enemy e : bot.targets.values())
			if (e.ctime < bot.time) e.energyDrop = 0;
	}

	public void useEvent(Event evt) {
		if (evt instanceof ScannedRobotEvent) {
			ScannedRobotEvent s = (ScannedRobotEvent) evt;
			Enemy e = bot.targets.get(s.getName());
			// Seeding energy from this first scan makes its drop 0, so a new enemy never counts as
			// having fired.
			if (e == null) {
				e = new Enemy();
				e.name = s.getName();
				e.energy = s.getEnergy();
				bot.targets.put(e.name, e);
			}

			// Bearing 0 is north, clockwise, so x takes sine and y cosine: heading 0, bearing pi/2
			// and distance 200 from (400,300) gives (600,300).
			double absBearing = bot.getHeadingRadians() + s.getBearingRadians();
			e.oldOldLocation = e.oldLocation;
			e.oldLocation = e.location;
			e.location = new Point2D.Double(bot.getX() + s.getDistance() * Math.sin(absBearing),
					bot.getY() + s.getDistance() * Math.cos(absBearing));

			double drop = e.energy - s.getEnergy();
			// A 2 point drop counts, but 4 or 0.05 fall outside the bullet-power limits and count
			// as 0.
			e.energyDrop = drop >= Rules.MIN_BULLET_POWER && drop <= Rules.MAX_BULLET_POWER ? drop : 0;
			e.energy = s.getEnergy();
			e.oldVelocity = e.velocity;
			e.velocity = s.getVelocity();
			// The product is zero or negative when either speed is zero or the sign flipped.
			if (e.oldVelocity * e.velocity <= 0) e.lastStopped = s.getTime();
			e.heading = s.getHeadingRadians();
			e.bearing = s.getBearingRadians();
			e.distance = s.getDistance();
			e.ctime = s.getTime();
			e.live = true;

			// Rescanning the current target just reassigns it.
			if (bot.target.distance > e.distance || !bot.target.live) bot.target = e;
		} else if (evt instanceof RobotDeathEvent) {
			Enemy e = bot.targets.get(((RobotDeathEvent) evt).getName());
			if (e != null) e.live = false;
		}
	}

	public void doPaint(Graphics2D g) {
	}
}
