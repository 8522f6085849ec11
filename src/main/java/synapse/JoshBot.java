/*
 * Abstract Robocode robot base that keeps its own position, velocity and heading history and its
 * firing counters in public fields that modules read. A subclass must fill modules and call
 * updateInternalVars once per turn before the modules act. Every Robocode event goes to each
 * module in list order, and a win also hands control to the subclass's onWin. goTo only queues a
 * turn and a move with set calls, so the caller must still call execute.
 */
package synapse;

import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.WinEvent;

public abstract class JoshBot extends AdvancedRobot {

	// I/O
	protected Vector<Module> modules;

	// data storage
	public Hashtable<String, Enemy> targets;
	public Enemy target;
	public Point2D.Double location;
	public Point2D.Double oldLocation;
	public Point2D.Double oldOldLocation;
	public double velocity;
	public double oldVelocity;
	public double oldOldVelocity = 0.0;
	public double heading = 0.0;
	public int deadBots = 0;
	public int numForeignBots = 0;
	public long time = 0;
	public long lastStopped = 0;	// last tick at which the velocity was zero or changed sign

	// performance measures
	public long numTargetScans = 0;
	public long initializedTime;
	public long shotsFired = 0;
	public long shotsMissed = 0;
	public double totalPowerFired = 0.0;
	public double totalPowerWasted = 0.0;
	public long skippedTurns = 0;

	/**
	 * Shifts the two-step history back one tick before reading fresh values, so calling it more
	 * than once per turn would overwrite the previous turn's readings with the current ones.
	 */
	protected void updateInternalVars() {
		oldOldLocation = oldLocation;
		oldLocation = location;
		location = new Point2D.Double(getX(), getY());
		oldOldVelocity = oldVelocity;
		oldVelocity = velocity;
		velocity = getVelocity();
		heading = getHeadingRadians();
		time = getTime();
		if (oldVelocity * velocity <= 0) lastStopped = time;		
	}

	protected abstract void onWin();

	public Point2D.Double goTo(double x, double y) {
		double distance, angle;
		distance = Math.hypot(x -= getX(), y -= getY());
		angle = Math.atan2(x, y) - getHeadingRadians();
		// Turning by tan(angle) rather than angle lets a point behind be reached by reversing: at
		// angle π, tan is 0 and cos is -1, so the bot backs up the full distance without turning.
		setTurnRightRadians(Math.tan(angle));
		setAhead(distance * Math.cos(angle));
		return new Point2D.Double(x,y); // relative to the bot's current position
	}


	// Events
	public final void onBulletHit(BulletHitEvent e) {
		for (Module m : modules) m.useEvent(e);	
	}

	public final void onBulletHitBullet(BulletHitBulletEvent e) {
		for (Module m : modules) m.useEvent(e);	
	}

	public final void onDeath(DeathEvent e) {
		for (Module m : modules) m.useEvent(e);
	}

	public final void onHitByBullet(HitByBulletEvent e) {
		for (Module m : modules) m.useEvent(e);		
	}

	public final void onHitRobot(HitRobotEvent e) {
		for (Module m : modules) m.useEvent(e);		
	}

	public final void onHitWall(HitWallEvent e) {
		for (Module m : modules) m.useEvent(e);		
	}				

	public final void onRobotDeath(RobotDeathEvent e) {
		for (Module m : modules) m.useEvent(e);		
	}

	public final void onScannedRobot(ScannedRobotEvent e) {
		for (Module m : modules) m.useEvent(e);		
	}
	
	public final void onSkippedTurn(SkippedTurnEvent e) {	
		for (Module m : modules) m.useEvent(e);
	}
	
	/**
	 * Modules see the win first, and then the subclass's onWin runs.
	 */
	public final void onWin(WinEvent e) {
		for (Module m : modules) m.useEvent(e);
		onWin();
	}
}
