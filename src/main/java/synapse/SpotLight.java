package synapse;

import java.awt.Graphics2D;

import robocode.Event;
import robocode.util.Utils;

/**
 * SpotLight
 * <p>Radar: sweeps until the target is seen, then stays on it.</p>
 */
public class SpotLight extends Module {

	private JoshBot bot;

	public SpotLight(JoshBot bot) {
		this.bot = bot;
	}

	public void tick() {
		if (bot.target.name != null && bot.target.ctime == bot.time) {
			// turn past the target so the arc sweeps it again next tick
			double offset = Utils.normalRelativeAngle(Util.absoluteBearing(bot.location, bot.target.location)
					- bot.getRadarHeadingRadians());
			bot.setTurnRadarRightRadians(2 * offset);
		} else {
			bot.setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
		}
	}

	public void useEvent(Event e) {
	}

	public void doPaint(Graphics2D g) {
	}
}
