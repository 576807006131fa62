/*
 * Intro screen shown before contact selection, with a single button. Tapping it logs a tracking
 * event and opens ContactsSelectionActivity with a boolean extra set to true. It then finishes, so
 * back from the contacts screen does not return here.
 */
package com.obreren.android.client.ui.activities.access;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obreren.android.R;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.ui.activities.access.ContactsSelectionActivity;

public class GirlsIntroActivity extends LuluBaseActivity {

    private Button mConfirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girls_intro);

        mConfirmButton = (Button) findViewById(R.id.button);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LuluTrackingEvent
                        .createEvent("Page Actioned")
                        .addProperty("Q: Action Type", "Scan My Contacts")
                        .prepare();

                Intent intent = new Intent(GirlsIntroActivity.this,
                        ContactsSelectionActivity.class);
                // The boolean extra is set to true for ContactsSelectionActivity to read.
                intent.putExtra("com.obreren.contacts.canskip", true);
                startActivity(intent);
                // Finishing removes this screen from the back stack once the contacts screen has
                // started.
                finish();
            }
        });

        // The page-view event is logged only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            LuluTrackingEvent
                    .createEvent("Page Displayed")
                    .addProperty("Q: Page Type", "Contact Book Ask")
                    .prepare();
        }
    }

}
