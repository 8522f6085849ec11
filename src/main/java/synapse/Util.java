package synapse;

import java.awt.geom.Point2D;

import robocode.Rules;

public class Util {

	/** Widest angle a robot can cover while a bullet of that speed flies to it. */
	public static double maxEscapeAngle(double bulletVelocity) {
		return Math.asin(Rules.MAX_VELOCITY / bulletVelocity);
	}

	/** Robocode's bearing: 0 is north, clockwise. */
	public static double absoluteBearing(Point2D.Double from, Point2D.Double to) {
		return absoluteBearing(from.x, from.y, to.x, to.y);
	}

	public static double absoluteBearing(double x1, double y1, double x2, double y2) {
		return Math.atan2(x2 - x1, y2 - y1);
	}

	public static double limit(double min, double value, double max) {
		return Math.max(min, Math.min(value, max));
	}

	/** The turn toward a heading, with the back turned toward it when that is shorter. */
	public static double backAsFrontTurn(double relativeHeading) {
		return Math.atan(Math.tan(relativeHeading));
	}

	/** 1 to drive ahead, -1 to drive backward toward a heading behind. */
	public static int backAsFrontAhead(double relativeHeading) {
		return Math.cos(relativeHeading) < 0 ? -1 : 1;
	}
}
