package android.arch.lifecycle;

/**
 * A class that has a lifecycle which other components can follow.
 */
public interface b {
    /**
     * Returns the lifecycle of this owner.
     *
     * @return The lifecycle of this owner.
     */
    Lifecycle d();
}
