/*
 * Subclasses inherit the runner and resetSingletons. JUnit runs a superclass @Before method before
 * the subclass's own, so their setup already sees the reset state.
 */
package de.prirarex.fbgeichstaett;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the screen tests: the app's process-wide singletons outlive a test in Robolectric's
 * sandbox, so each test starts with none, and with no staff device. FileProvider keeps its roots
 * too, but each test has its own external storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {AppDatabase.class, PermissionManager.class,
                GpsLocationTracker.class, ReferencePoints.class, DeviceCheck.class}) {
            // Every listed class must declare a static field named instance, or getDeclaredField
            // throws and every test fails in setup.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null target is allowed because the field is static.
            instance.set(null, null);
        }
        // The staff-device test sets this flag to true, so it is cleared here before each test.
        DeviceCheck.blocked = false;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The six runtime permissions that PermissionManager asks for. */
    protected static void grantPermissions() {
        // No permissions are granted by default; a test that needs them calls this, and
        // ExportListeTest checks sending without them.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
