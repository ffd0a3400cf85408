/*
 * Base class for the screen tests. It resets the stub's seed data once per class, clears
 * FileProvider's static root cache before each test, and after each test lets queued background
 * tasks finish and stops all forced request failures.
 */
package testing;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import stub.StubServer;

/** Base of the screen tests: the stub service runs, and no background task outlives its test. */
public abstract class ScreenTest {

    @BeforeClass
    public static void startStub() throws Exception {
        Screens.startStub();
    }

    /** FileProvider caches its roots statically, but each test's app has directories of its own. */
    @Before
    public void freshFileProviderRoots() throws Exception {
        // The private static sCache field is reached by reflection, because FileProvider offers no
        // way to clear it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void settle() throws Exception {
        Screens.settle();
        StubServer.ensureStarted().failing.clear();
    }
}
