/*
 * Opens the feedback screen from the home action bar and checks that its terms link and mail
 * button hand intents to other apps. The link gives a view intent first; the mail button then
 * gives a chooser wrapping a message/rfc822 mail to a single recipient. otherApps keeps the order
 * of the clicks.
 */
package nl.bririlio.android.viva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackButtonOpensFeedbackWithTermsLinkAndMailChooser() {
        CategorySelectorActivity home = startHome();
        home.actionBar.feedbackButton.performClick();
        // settle gives the activity start time to take effect before the top is checked.
        system.settle(300);
        assertTrue(system.top() instanceof FeedbackActivity);

        system.top().findViewById(R.id.feedback_link).performClick();
        system.step();
        assertEquals("http://www.lumina.example/algemene-voorwaarden", system.otherApps.get(0).getDataString());

        system.top().findViewById(R.id.feedback_mail).performClick();
        system.step();
        Intent chooser = system.otherApps.get(1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"redactie@lumina.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
