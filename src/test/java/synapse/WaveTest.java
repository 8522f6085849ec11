package synapse;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.util.TreeSet;

import org.junit.Test;

/** The gun learns from every wave that breaks: its wave set keeps each one. */
public class WaveTest {

	@Test
	public void keepsWavesThatArriveTogether() {
		// power 3 flies 11 px a tick: 300 px from tick 10 and 289 px from tick 11 both arrive at 37
		Point2D.Double origin = new Point2D.Double(100, 100);
		TreeSet<Wave> waves = new TreeSet<Wave>();
		waves.add(new Wave(origin, new Point2D.Double(100, 400), 10, 3, 1, 0, new int[0], 0));
		waves.add(new Wave(origin, new Point2D.Double(100, 389), 11, 3, 1, 0, new int[0], 0));
		assertEquals(2, waves.size());
		assertEquals(10, waves.first().ctime);
	}
}
