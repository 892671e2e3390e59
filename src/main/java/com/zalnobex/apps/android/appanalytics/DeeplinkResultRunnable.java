/*
 * Fills the deeplink section of the details screen and so must run on the UI thread. It shows the
 * minimum SDK row, lists the deeplinks, hides any earlier check result and wires the check button
 * to a DeeplinkCheckClickListener, which keeps this runnable to reach the activity.
 */
package com.zalnobex.apps.android.appanalytics;

import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashSet;

import kotlin.text.StringsKt;

final class DeeplinkResultRunnable
implements Runnable {
    final DetailsActivity activity;
    final HashSet<String> deeplinks;
    final String minSdk;

    DeeplinkResultRunnable(DetailsActivity detailsActivity, String minSdk, HashSet<String> deeplinks) {
        this.activity = detailsActivity;
        this.minSdk = minSdk;
        this.deeplinks = deeplinks;
    }

    @Override
    public final void run() {
        TableRow tableRow = (TableRow)this.activity.findViewById(R.id.minsdk_tablerow);
        // The row is filled only while hidden and only for a non-blank value, so a null or blank
        // value leaves it hidden.
        if (tableRow.getVisibility() == View.GONE && this.minSdk != null && !StringsKt.isBlank(this.minSdk)) {
            tableRow.setVisibility(View.VISIBLE);
            TextView textView = (TextView)this.activity.findViewById(R.id.minsdk_textview);
            textView.setText(this.minSdk);
        }
        // An empty set gives the "No deeplinks handled" text instead of a list.
        if (!this.deeplinks.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (String deeplink : this.deeplinks) {
                if (!StringsKt.isBlank(stringBuilder)) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(deeplink);
            }
            TextView textView = (TextView)this.activity.findViewById(R.id.deeplinks_textview);
            textView.setText(stringBuilder.toString());
        } else {
            TextView textView = (TextView)this.activity.findViewById(R.id.deeplinks_textview);
            textView.setText("No deeplinks handled");
        }
        TextView resultView = (TextView)this.activity.findViewById(R.id.check_result_textview);
        resultView.setVisibility(View.GONE);
        ((Button)this.activity.findViewById(R.id.check_button)).setOnClickListener(new DeeplinkCheckClickListener(this));
    }
}
