package testing;

import org.junit.After;
import org.junit.BeforeClass;

/** Base of the screen tests: the stub service runs, and no background task outlives its test. */
public abstract class ScreenTest {

    @BeforeClass
    public static void startStub() throws Exception {
        Screens.startStub();
    }

    @After
    public void settle() throws InterruptedException {
        Screens.settle();
    }
}
