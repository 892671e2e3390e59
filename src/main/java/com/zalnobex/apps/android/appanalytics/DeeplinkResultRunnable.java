package com.zalnobex.apps.android.appanalytics;

import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashSet;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Fills in the min SDK and the deeplink list, then wires the deeplink check button.
 */
final class DeeplinkResultRunnable
implements Runnable {
    final DetailsActivity activity;
    final HashSet deeplinks;
    final Ref.ObjectRef minSdk;

    DeeplinkResultRunnable(DetailsActivity detailsActivity, Ref.ObjectRef minSdkRef, HashSet hashSet) {
        this.activity = detailsActivity;
        this.minSdk = minSdkRef;
        this.deeplinks = hashSet;
    }

    @Override
    public final void run() {
        TableRow tableRow = (TableRow)this.activity.findViewById(R.id.minsdk_tablerow);
        // The row is filled only while hidden and only for a non-blank value, so a null or blank
        // value leaves it hidden.
        if (tableRow.getVisibility() == View.GONE && (String)this.minSdk.element != null && !StringsKt.isBlank((String)this.minSdk.element)) {
            tableRow = (TableRow)this.activity.findViewById(R.id.minsdk_tablerow);
            tableRow.setVisibility(View.VISIBLE);
            TextView textView = (TextView)this.activity.findViewById(R.id.minsdk_textview);
            textView.setText((String)this.minSdk.element);
        }
        if (!this.deeplinks.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder("");
            // HashSet order is undefined, so the lines may appear in any order.
            for (Object object : this.deeplinks) {
                // A newline goes before every entry but the first. While the text so far is blank,
                // no separator is added.
                if (!StringsKt.isBlank(stringBuilder)) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append((String)object);
            }
            TextView textView = (TextView)this.activity.findViewById(R.id.deeplinks_textview);
            textView.setText(stringBuilder.toString());
        } else {
            TextView textView = (TextView)this.activity.findViewById(R.id.deeplinks_textview);
            textView.setText("No deeplinks handled");
        }
        TextView resultView = (TextView)this.activity.findViewById(R.id.check_result_textview);
        // Hides any earlier check result whenever this data is shown.
        resultView.setVisibility(View.GONE);
        ((Button)this.activity.findViewById(R.id.check_button)).setOnClickListener(new DeeplinkCheckClickListener(this));
    }
}
