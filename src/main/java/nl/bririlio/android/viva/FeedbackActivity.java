/*
 * Shows a feedback screen with two buttons: one tracks a tap and opens the terms page in a
 * browser, the other lets the user write to a fixed mail address through a chooser of email apps.
 */
package nl.bririlio.android.viva;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;

public class FeedbackActivity extends Activity implements OnClickListener {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_link) {
        	  VivaApp.getTracker().send(MapBuilder.createEvent("info", "tap", "terms", null).build());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lumina.example/algemene-voorwaarden")));

        } else if (id == R.id.feedback_mail) {
            // The message/rfc822 type narrows the chooser to apps that handle email, and
            // ACTION_SEND expects the recipients in EXTRA_EMAIL as a string array, here with one
            // address.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");            
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"redactie@lumina.example"});            
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_btn_text)));
            } catch (ActivityNotFoundException ex) {
                // With no app able to take the intent the chooser cannot start, so a toast is
                // shown instead.
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and transparent background are set before super.onCreate and
        // setContentView, since window features must be requested before content; the window is
        // then stretched to fill the screen.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View emailButton = findViewById(R.id.feedback_mail);
        emailButton.setOnClickListener(this);
        View linkBtn = findViewById(R.id.feedback_link);
        linkBtn.setOnClickListener(this);
    }

}
