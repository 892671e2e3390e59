package com.zalnobex.apps.android.appanalytics;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.apps_recyclerview);
        System.out.println("items " + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()));
    }
}
