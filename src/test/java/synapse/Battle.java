package synapse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;

/**
 * Runs a real Robocode battle the way a user does: the engine loads synapse.Watermelon* from
 * target/classes through a Robocode home under target/, with the sample robots in robots/.
 * Collects the results, every turn's snapshot and Watermelon's console output.
 */
class Battle extends BattleAdaptor {
	final List<ITurnSnapshot> turns = new ArrayList<ITurnSnapshot>();
	final StringBuilder output = new StringBuilder();
	robocode.BattleResults[] results;
	private final boolean paint;

	Battle(int rounds, boolean paint, String robots) throws IOException {
		this.paint = paint;
		File home = new File("target/robocode-test");
		new File(home, "robots").mkdirs();
		new File(home, "config").mkdirs();
		for (String jar : System.getProperty("java.class.path").split(File.pathSeparator))
			if (jar.contains("robocode.samples"))
				Files.copy(new File(jar).toPath(), new File(home, "robots/robocode.samples.jar").toPath(),
						StandardCopyOption.REPLACE_EXISTING);
		// The test opponent gets a robot folder of its own: the development path marks its folders as
		// untrusted robot code, and the tests that start the engine must not be.
		File opponent = new File(home, "opponents/synapse/SpentWaveSurfingChallengeBot.class");
		opponent.getParentFile().mkdirs();
		Files.copy(new File("target/test-classes/synapse/SpentWaveSurfingChallengeBot.class").toPath(),
				opponent.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try (FileWriter config = new FileWriter(new File(home, "config/robocode.properties"))) {
			config.write("robocode.options.development.path=" + new File("target/classes").getAbsolutePath()
					+ "," + new File(home, "opponents").getAbsolutePath() + "\n");
		}

		RobocodeEngine engine = new RobocodeEngine(home);
		engine.addBattleListener(this);
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository(robots)), true);
		engine.close();
	}

	/** Watermelon's score line. */
	robocode.BattleResults watermelon() {
		for (robocode.BattleResults r : results)
			if (r.getTeamLeaderName().equals("synapse.Watermelon*")) return r;
		throw new AssertionError("Watermelon is not in the results");
	}

	@Override
	public void onTurnEnded(TurnEndedEvent e) {
		IRobotSnapshot bot = e.getTurnSnapshot().getRobots()[0];
		if (paint && !bot.isPaintEnabled()) {
			// turned on as Robocode's window does it, from inside the engine's own class loader
			try {
				ClassLoader engine = bot.getClass().getClassLoader();
				Class<?> manager = engine.loadClass("net.sf.robocode.battle.IBattleManager");
				Object battleManager = engine.loadClass("net.sf.robocode.core.Container")
						.getMethod("getComponent", Class.class).invoke(null, manager);
				manager.getMethod("setPaintEnabled", int.class, boolean.class).invoke(battleManager, 0, true);
			} catch (ReflectiveOperationException x) {
				throw new RuntimeException(x);
			}
		}
		turns.add(e.getTurnSnapshot());
		output.append(bot.getOutputStreamSnapshot());
	}

	@Override
	public void onBattleCompleted(BattleCompletedEvent e) {
		results = e.getIndexedResults();
	}
}
