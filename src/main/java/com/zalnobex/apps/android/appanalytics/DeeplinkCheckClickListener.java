/*
 * Handles the deeplink check button. It reads the URL the user typed, builds a VIEW intent for it,
 * asks the package manager which activities can take that intent, and reports whether any of them
 * belongs to the package shown by the activity. The listener reaches the activity through the
 * DeeplinkResultRunnable that installed it. The outcome goes into the result label, which is made
 * visible here.
 */
package com.zalnobex.apps.android.appanalytics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

final class DeeplinkCheckClickListener
implements View.OnClickListener {
    final DeeplinkResultRunnable runnable;

    DeeplinkCheckClickListener(DeeplinkResultRunnable deeplinkResultRunnable) {
        this.runnable = deeplinkResultRunnable;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = (EditText)this.runnable.activity.findViewById(R.id.deeplink_edittext);
        String deeplink = editText.getText().toString();
        // Empty or whitespace-only input such as "   " only shows a toast and leaves the result
        // label as it was.
        if (StringsKt.isBlank(deeplink)) {
            Toast.makeText(this.runnable.activity, "Invalid Deeplink URL", Toast.LENGTH_LONG).show();
        } else {
            Uri uri = Uri.parse(deeplink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Context applicationContext = this.runnable.activity.getApplicationContext();
            // Only activities accepting CATEGORY_DEFAULT count, as with startActivity.
            List<ResolveInfo> list = applicationContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // The deeplink counts as handled when one of the resolved activities belongs to the inspected package.
            boolean handled = false;
            if (list != null && !list.isEmpty()) {
                Iterator<ResolveInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo info = iterator.next();
                    if ((info != null ? info.activityInfo : null) == null || !Intrinsics.areEqual(DetailsActivity.getPackageInfo(this.runnable.activity).packageName, info.activityInfo.packageName)) continue;
                    handled = true;
                    break;
                }
            }
            TextView resultView = (TextView)this.runnable.activity.findViewById(R.id.check_result_textview);
            resultView.setVisibility(View.VISIBLE);
            if (handled) {
                resultView.setText("Success: " + deeplink + " is handled by this app.");
            } else {
                resultView.setText("Failed: " + deeplink + " is not handled by this app.");
            }
        }
    }
}
