/*
 * Concrete bot that installs four modules on JoshBot and then loops forever, each turn refreshing
 * the shared state, ticking every module in list order and calling execute. After a win it stops
 * the gun and radar from turning independently, spins body, gun and radar at full rate with random
 * scan colours, and ticks only the movement module.
 */
package synapse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

import robocode.Rules;

public class Watermelon extends JoshBot {

	private Module movement;

	public void run() {
		// I/O
		location = new Point2D.Double(0,0);
		oldLocation = new Point2D.Double(0,0);
		oldOldLocation = new Point2D.Double(0,0);
		
		// Ticks, events and painting all reach the modules in the order they are added here.
		modules = new Vector<Module>(4);
		modules.add(new Intel(this));
		modules.add(new SpotLight(this));
		modules.add(movement = new AutoSurfer(this));
		modules.add(new AutoSegmentedGun(this));

		// Let's look gaudy but think serious
		setColors(new Color(0x0d, 0x38, 0x07),
				new Color(0x75, 0xb0, 0x6d),
				new Color(0xe3, 0x27, 0x53),
				new Color(0xfc, 0xc7, 0xd4),
				new Color(0xe3, 0x27, 0x53));

		// data storage
		targets = new Hashtable<String, Enemy>();	// No one is speaking to us (yet)

		// skills
		target = new Enemy();
		target.distance = 100000;	// no one selected

		// basic movement
		setAdjustGunForRobotTurn(true);		// move independently of body
		setAdjustRadarForGunTurn(true);

		while(true) {
			updateInternalVars();
			for (Module m : modules) m.tick();
			execute();
		}
	}

	public void onWin() {
		setAdjustGunForRobotTurn(false);
		setAdjustRadarForGunTurn(false);
		while(true) {
			updateInternalVars();
			setScanColor(Color.getHSBColor((float) Math.random(), 1, 1));
			setTurnRightRadians(Rules.MAX_TURN_RATE_RADIANS);
			setTurnGunRightRadians(Rules.GUN_TURN_RATE_RADIANS);
			setTurnRadarRightRadians(Rules.RADAR_TURN_RATE_RADIANS);
			movement.tick();
			execute();
		}
	}

	public void onPaint(Graphics2D g) {
		for (Module m : modules) m.doPaint(g);
	}
}
