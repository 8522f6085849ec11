package synapse;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

/** Test opponent: fires every bullet away from the enemy until it is disabled, then sits still. */
public class SpentWaveSurfingChallengeBot extends AdvancedRobot {

	public void run() {
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
		while (true) {
			if (getEnergy() > 0 && getGunHeat() == 0) setFire(Math.min(3, getEnergy()));
			execute();
		}
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		// keep the gun pointed opposite the enemy
		setTurnGunRightRadians(robocode.util.Utils.normalRelativeAngle(
				getHeadingRadians() + e.getBearingRadians() + Math.PI - getGunHeadingRadians()));
		setTurnRadarLeftRadians(getRadarTurnRemainingRadians());
	}
}
