/*
 * The start command: runs the app in Robolectric from its launcher intent, as the Android system
 * would, with the stub servers of stubs/server running; follows it to the home screen, prints
 * what each screen shows and writes target/last-screen.png.
 *   mvn -q test -Dtest=AppLauncher                          (phone)
 *   mvn -q test -Dtest=AppLauncher -Dqualifiers=xlarge-land (tablet, any Robolectric qualifiers)
 */
package launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // Robolectric reports every broadcast on the error stream; those lines are left out
        PrintStream err = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] bytes, int offset, int length) {
                super.write(bytes, offset, length);
                if (toString().endsWith("\n")) {
                    if (!toString().startsWith("Intent = ")) {
                        err.print(toString());
                    }
                    reset();
                }
            }
        }, true));
        StubServers servers = new StubServers();
        try {
            AndroidSystem system = new AndroidSystem(System.out);
            system.startLauncher();
            system.settle(3000);
            System.out.println("Last screen, settled:\n" + system.describe());
            try {
                File png = new File("target/last-screen.png");
                system.screenshot(png);
                System.out.println("Screenshot: " + png.getAbsolutePath());
            } catch (Throwable e) {
                System.out.println("No screenshot: Robolectric's native graphics do not run here (" + e + ")");
            }
        } finally {
            servers.stop();
        }
    }
}
