package synapse;

/** A module that aims and fires. */
public interface Gun {
}
