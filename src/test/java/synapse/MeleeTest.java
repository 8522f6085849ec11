package synapse;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Against three robots Watermelon finds a target, moves on when it dies, and wins rounds. */
public class MeleeTest {

	@Test
	public void winsMeleeRoundsKillingSeveralTargets() throws Exception {
		Battle battle = new Battle(6, false, "synapse.Watermelon*,sample.SpinBot,sample.Crazy,sample.TrackFire");
		assertTrue(battle.watermelon().getFirsts() >= 1);

		Set<String> killed = new HashSet<String>();
		Matcher m = Pattern.compile("Bonus for killing (\\S+)").matcher(battle.output);
		while (m.find()) killed.add(m.group(1));
		assertTrue("killed " + killed, killed.size() >= 2);
	}
}
