package synapse;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

/**
 * A predicted state of our bot, as the surfer plans it.
 */
public class BotState {
	public Point2D.Double location;
	public long time;
	public int clockwise;
	public double danger;
	private double heading;
	private double velocity;

	public BotState(JoshBot bot) {
		this(bot.location, bot.heading, bot.velocity, bot.time);
	}

	private BotState(Point2D.Double location, double heading, double velocity, long time) {
		this.location = location;
		this.heading = heading;
		this.velocity = velocity;
		this.time = time;
	}

	/**
	 * The state one tick later, driving toward an absolute heading the way the surfer drives:
	 * the body turns first at the rate its speed allows, then speeds up by 1 or brakes by 2, then
	 * moves.
	 */
	public BotState iterate(double heading) {
		double relativeHeading = Utils.normalRelativeAngle(heading - this.heading);
		double turnRate = Rules.getTurnRateRadians(Math.abs(velocity));
		double newHeading = this.heading + Util.limit(-turnRate, Util.backAsFrontTurn(relativeHeading), turnRate);

		// speed along the wanted direction; braking through zero leaves part of the tick to speed up
		int ahead = Util.backAsFrontAhead(relativeHeading);
		double v = ahead * velocity;
		v = v < 0 ? Math.min(v + Rules.DECELERATION, 1 + v / Rules.DECELERATION)
				: Math.min(v + Rules.ACCELERATION, Rules.MAX_VELOCITY);
		v *= ahead;

		return new BotState(new Point2D.Double(location.x + v * Math.sin(newHeading),
				location.y + v * Math.cos(newHeading)), newHeading, v, time + 1);
	}
}
