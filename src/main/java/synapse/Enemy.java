package synapse;

import java.awt.geom.Point2D;

/**
 * What is known of one enemy, as of its last scan.
 */
public class Enemy {
	public String name;
	public double distance;
	public double energy;
	public double energyDrop;	// bullet power seen fired at the last scan, else 0
	public double velocity;
	public double oldVelocity;
	public double heading;
	public double bearing;		// relative to our heading
	// its positions at the last three scans
	public Point2D.Double location = new Point2D.Double(0,0);
	public Point2D.Double oldLocation = new Point2D.Double(0,0);
	public Point2D.Double oldOldLocation = new Point2D.Double(0,0);
	public long ctime;			// time of the last scan
	public long lastStopped;	// last scan at which the velocity was zero or changed sign
	public boolean live = true;
}
