/*
 * Verifies analytics hits by searching the recorded hit strings returned by hits(). sent reports
 * whether one single hit contains every given field fragment, so fragments spread across different
 * hits do not count as a match. The test opens category 0, taps its first article and waits for a
 * timing hit. It then checks the screen views, the tap events, the article's user timing and that
 * a crash handler was installed.
 */
package nl.bririlio.android.viva;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;

public class TrackingTest extends AppTestBase {

    private static boolean sent(String... fields) {
        List<String> hits = hits();
        for (String hit : hits) {
            boolean all = true;
            for (String field : fields) {
                all &= hit.contains(field);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void screenViewsTapsAndLoadTimesAreTrackedAndCrashesReported() {
        // Clearing the default handler first means the final instanceof check can only pass if the
        // app installed its own handler during start-up.
        Thread.setDefaultUncaughtExceptionHandler(null);
        MainActivity main = openCategory(0);
        ((ListView) main.findViewById(R.id.articleList)).performItemClick(null, 0, 0);
        system.waitFor("load time", () -> sent("&t=timing"));

        assertTrue(sent("&cd=home", "&cd2=portrait", "&t=appview"));
        assertTrue(sent("&ea=tap", "&ec=home", "&el=Nieuws", "&t=event"));
        assertTrue(sent("&ea=tap", "&ec=Nieuws/1", "&el=Gemeente opent nieuw fietspad langs de rivier"));
        assertTrue(sent("&cd=viva_online/Nieuws/Gemeente opent nieuw fietspad langs de rivier", "&t=appview"));
        assertTrue(sent("&utc=screen", "&utv=viva_online/Nieuws/Gemeente opent nieuw fietspad langs de rivier"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof net.hockeyapp.android.ExceptionHandler);
    }
}
