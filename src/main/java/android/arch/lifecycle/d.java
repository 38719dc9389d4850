package android.arch.lifecycle;

/**
 * An owner whose lifecycle can be driven directly with lifecycle events.
 */
@Deprecated
public interface d extends b {
    /**
     * Covariant override: callers get the narrower type LifecycleRegistry without a cast.
     */
    @Override
    LifecycleRegistry d();
}
