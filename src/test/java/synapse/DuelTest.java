package synapse;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;

/** The tests read one duel against sample.TrackFire, with Paint on for Watermelon. */
public class DuelTest {
	static Battle battle;

	@BeforeClass
	public static void fight() throws Exception {
		battle = new Battle(3, true, "synapse.Watermelon*,sample.TrackFire");
	}

	/** Watermelon wins, and the surfer keeps TrackFire's bullets off. */
	@Test
	public void winsTheDuelAndDodges() {
		assertNotNull("the battle did not end", battle.results);
		assertEquals(1, battle.watermelon().getRank());
		for (BattleResults r : battle.results)
			if (!r.getTeamLeaderName().startsWith("synapse"))
				assertTrue("TrackFire's bullet damage " + r.getBulletDamage(), r.getBulletDamage() < 60);
	}

	/** Each won round ends with the gun's stats, true counts. */
	@Test
	public void printsGunStatsWhenItWins() {
		Matcher m = Pattern.compile("<<< gun stats >>>\\s+(\\d+)\\.0 of (\\d+)\\.0 shots fired hit").matcher(battle.output);
		int printed = 0;
		for (; m.find(); printed++) {
			int hits = Integer.parseInt(m.group(1)), shots = Integer.parseInt(m.group(2));
			assertTrue(m.group(), 0 < hits && hits <= shots);
		}
		assertEquals(battle.output.toString(), battle.watermelon().getFirsts(), printed);
	}

	/** After the win, body and scan colour keep changing while Robocode still runs the robot. */
	@Test
	public void dancesAfterWinning() {
		int dances = 0;
		for (int i = 0; i < battle.turns.size(); i++) {
			IRobotSnapshot[] robots = battle.turns.get(i).getRobots();
			if (robots[1].getState() != RobotState.DEAD || robots[0].getState() == RobotState.DEAD) continue;
			Set<Integer> colours = new HashSet<Integer>();
			int turns = 0, turning = 0;
			ITurnSnapshot won = battle.turns.get(i);
			for (; i + 1 < battle.turns.size() && battle.turns.get(i + 1).getRound() == won.getRound(); i++, turns++) {
				IRobotSnapshot before = battle.turns.get(i).getRobots()[0], after = battle.turns.get(i + 1).getRobots()[0];
				colours.add(after.getScanColor());
				if (before.getBodyHeading() != after.getBodyHeading()) turning++;
			}
			assertTrue("scan colours " + colours, colours.size() > 1);
			assertTrue(turning + " of " + turns + " turns", turning > turns / 2);
			dances++;
		}
		assertEquals(battle.watermelon().getFirsts(), dances);
	}

	/** With Paint on, the waves and path are drawn, and painting throws nothing. */
	@Test
	public void paintsWhenPaintIsOn() throws Exception {
		int painted = 0;
		for (ITurnSnapshot turn : battle.turns) {
			IRobotSnapshot bot = turn.getRobots()[0];
			if (bot.getClass().getMethod("getGraphicsCalls").invoke(bot) != null) painted++;
		}
		assertTrue(painted + " of " + battle.turns.size() + " turns painted", painted > battle.turns.size() / 2);
		assertFalse(battle.output.toString(), battle.output.toString().contains("Exception"));
	}
}
