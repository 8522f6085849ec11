package synapse;

import java.awt.Graphics2D;

import robocode.Event;

/**
 * A part of a JoshBot: ticked once per turn, handed every event, asked to paint.
 */
public abstract class Module {

	public abstract void tick();

	public abstract void useEvent(Event e);

	public abstract void doPaint(Graphics2D g);
}
