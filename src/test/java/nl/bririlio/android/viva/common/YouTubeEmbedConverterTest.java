/*
 * Checks YouTubeEmbedConverter on article HTML. containsIframe detects iframes.
 * convertVideoObjects replaces each YouTube embed frame with a full-width paragraph holding a link
 * to the video's watch page, its thumbnail and a bundled play overlay. It drops iframes from other
 * hosts entirely while keeping the surrounding paragraphs.
 */
package nl.bririlio.android.viva.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YouTubeEmbedConverterTest {

    @Test
    public void youTubeFramesBecomeLinkedThumbnailsAndOtherFramesGo() {
        String html = "<p>a</p><iframe src=\"http://www.youtube.com/embed/abc123\"></iframe>"
                + "<p>b</p><iframe src=\"http://maps.example/kaart?x=1\"></iframe>";
        assertTrue(YouTubeEmbedConverter.containsIframe(html));
        assertFalse(YouTubeEmbedConverter.containsIframe("<p>a</p>"));

        // The video id is taken from the embed path, abc123 here, and builds both the watch link
        // and the thumbnail path.
        String converted = YouTubeEmbedConverter.convertVideoObjects(html);
        assertFalse(converted.contains("iframe"));
        assertTrue(converted.contains("<a href=\"http://m.youtube.com/watch?v=abc123\""));
        assertTrue(converted.contains("src=\"http://img.youtube.com/vi/abc123/mqdefault.jpg\""));
        assertTrue(converted.contains("src=\"file:///android_asset/videoplay.png\""));
        assertTrue(converted.startsWith("<p>a</p><p style=\"width: 100%; position: relative; \">"));
        assertTrue(converted.endsWith("<p>b</p>"));

        // Query parameters after the id are not part of it: ?rel=0 still yields the id abc123.
        converted = YouTubeEmbedConverter.convertVideoObjects("<iframe src=\"http://www.youtube.com/embed/abc123?rel=0\"></iframe>");
        assertTrue(converted.contains("<a href=\"http://m.youtube.com/watch?v=abc123\""));
    }

    @Test
    public void contentThatIsNotWellFormedIsKept() {
        // The unclosed br makes the markup not well-formed, and the converter then returns the
        // input unchanged, iframe included.
        String html = "<p>a<br></p><iframe src=\"http://www.youtube.com/embed/x\"></iframe>";
        assertEquals(html, YouTubeEmbedConverter.convertVideoObjects(html));
    }
}
