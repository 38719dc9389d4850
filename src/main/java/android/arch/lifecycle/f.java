/*
 * Reports an activity's lifecycle through a fragment with no view. e attaches one instance per
 * activity under a fixed tag. Each fragment callback then forwards the matching Lifecycle.Event to
 * the activity's LifecycleRegistry through a. The optional a_2 hooks in field a run before the
 * create, start and resume events are sent, and onDestroy clears the field after sending
 * ON_DESTROY.
 */
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A fragment without a view that reports the lifecycle callbacks of its activity
 * as lifecycle events.
 */
public class f extends Fragment {
    /**
     * Hooks run just before an event is sent: a before ON_CREATE, b before ON_RESUME, c before
     * ON_START.
     */
    interface a_2 {

        void a();
        void b();
        void c();
    }

    /**
     * May be null; the helpers b, c and d each check for null before calling it.
     */
    private a_2 a;

    private static final String REPORT_FRAGMENT_TAG = "android.arch.lifecycle"
            + ".LifecycleDispatcher.report_fragment_tag";

    public static void e(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        // The tag lookup stops a second fragment from being added when e runs again for the same
        // activity, which would report every event twice.
        if (manager.findFragmentByTag(REPORT_FRAGMENT_TAG) == null) {
            manager.beginTransaction().add(new f(), REPORT_FRAGMENT_TAG).commit();
            // Running the pending transaction now attaches the fragment before e returns, so a
            // repeated call finds it by tag.
            manager.executePendingTransactions();
        }
    }

    /**
     * d is checked first and returns, so such an activity gets each event once. Otherwise a
     * lifecycle that is not a LifecycleRegistry, or a missing activity, drops the event.
     */
    private void a(Lifecycle.Event event) {
        Activity activity = getActivity();
        if (activity instanceof d) {
            ((d) activity).d().handleLifecycleEvent(event);
            return;
        }

        if (activity instanceof b) {
            Lifecycle lifecycle = ((b) activity).d();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    private void b(a_2 callbacks) {
        if (callbacks != null) {
            callbacks.a();
        }
    }

    private void c(a_2 callbacks) {
        if (callbacks != null) {
            callbacks.b();
        }
    }

    private void d(a_2 callbacks) {
        if (callbacks != null) {
            callbacks.c();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        b(a);
        a(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a(Lifecycle.Event.ON_DESTROY);
        this.a = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        a(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        c(a);
        a(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        d(a);
        a(Lifecycle.Event.ON_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        a(Lifecycle.Event.ON_STOP);
    }

}
