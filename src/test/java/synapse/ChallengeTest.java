package synapse;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Watermelon never fires at a WaveSurfingChallengeBot, and rams it once it has fired all its energy
 * away.
 */
public class ChallengeTest {

	@Test
	public void holdsFireAndRamsTheDisabledBot() throws Exception {
		Battle battle = new Battle(2, false, "synapse.Watermelon*,synapse.SpentWaveSurfingChallengeBot*");
		assertEquals(0, battle.watermelon().getBulletDamage());
		assertTrue(battle.watermelon().getRamDamage() > 0);
		assertEquals(2, battle.watermelon().getFirsts());
	}
}
