package synapse;

/** A module that moves the bot. */
public interface Drive {
}
