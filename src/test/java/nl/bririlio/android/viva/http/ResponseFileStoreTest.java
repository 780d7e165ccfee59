/*
 * Tests ResponseFileStore against the app's files directory. Responses are written, read and
 * deleted by name inside an http folder. Names that climb out with .. neither write nor read
 * outside that folder. Reading a missing file gives an empty string, and clearCache removes the
 * folder itself.
 */
package nl.bririlio.android.viva.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseFileStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void responsesStayInsideTheHttpFolder() throws IOException {
        ResponseFileStore.writeResponse(context, "r1httpResponse", "{\"ok\":true}");
        assertEquals("{\"ok\":true}", ResponseFileStore.readResponse(context, "r1httpResponse"));

        // A write whose name starts with the parent directory must not create the file one level
        // up, next to the http folder.
        ResponseFileStore.writeResponse(context, "../escapedhttpResponse", "x");
        assertFalse(new File(context.getFilesDir(), "escapedhttpResponse").exists());
        FileWriter secret = new FileWriter(new File(context.getFilesDir(), "secret"));
        secret.write("private");
        secret.close();
        // The file placed directly in the files directory stays out of reach: reading ../secret
        // returns an empty string, the same as for a missing response.
        assertEquals("", ResponseFileStore.readResponse(context, "../secret"));

        ResponseFileStore.deleteResponse(context, "r1httpResponse");
        assertEquals("", ResponseFileStore.readResponse(context, "r1httpResponse"));

        ResponseFileStore.writeResponse(context, "r2httpResponse", "{}");
        ResponseFileStore.clearCache(context);
        assertFalse(new File(context.getFilesDir(), "http").exists());
    }
}
