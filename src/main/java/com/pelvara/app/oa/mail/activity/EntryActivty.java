/*
 * Builds a screen of launch buttons from two parallel lists in the intent: labels for the button
 * text and fully qualified class names of the activities to open. buildEntries walks the lists by
 * index and adds one full-width button per pair to the entry_root layout. Each click starts the
 * class that Class.forName resolved for that entry.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.Logger;

import java.util.ArrayList;

public class EntryActivty extends Activity {

    public static final String LABELS = "labels";
    public static final String ACTIVITIES = "activities";

    public static void startActivity(Context context, ArrayList<String> labels, ArrayList<String> activities) {

        Intent intent = new Intent(context, EntryActivty.class);
        intent.putStringArrayListExtra(LABELS, labels);
        intent.putStringArrayListExtra(ACTIVITIES, activities);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_entrance);

        this.buildEntries();
    }

    private void buildEntries() {
        Intent intent = getIntent();

        ArrayList<String> labels = intent.getStringArrayListExtra(LABELS);
        ArrayList<String> activities = intent.getStringArrayListExtra(ACTIVITIES);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.entry_root);
        try {
            // The activities list must be at least as long as labels, because index i of each is
            // used together.
            for (int i = 0; i < labels.size(); i++) {
                Button button = new Button(this);
                button.setText(labels.get(i));

                // The height of 120 is in raw pixels, since LayoutParams takes pixels rather than
                // dp; the margins below are pixels too.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, 120);

                button.setBackgroundResource(R.color.gray_email_guide);
                lp.setMargins(15, 15, 15, 15);
                button.setLayoutParams(lp);

                final Class<?> activityClass = Class.forName(activities.get(i));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EntryActivty.this.startActivity(new Intent(EntryActivty.this, activityClass));
                    }
                });
                rootLayout.addView(button);
            }
        } catch (ClassNotFoundException e) {
            Logger.log(getClass().getSimpleName(), e.toString());
        }
    }
}
