/*
 * RecyclerView adapter for a filterable list of installed packages. It keeps the full items list
 * and a searchList, which starts as the same list and is what the adapter counts and binds; other
 * classes can replace searchList through the static accessors. Each bound row shows the app's
 * label, package name and icon taken from the PackageManager, and a click on its card passes that
 * row's PackageInfo to the clickListener function given at construction.
 */
package com.zalnobex.apps.android.appanalytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PackageListAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder>
implements Filterable {
    private final Context context;
    /**
     * Called with the PackageInfo of the clicked row; its Unit result is not used.
     */
    private final Function1<PackageInfo, Unit> clickListener;
    /**
     * Rows currently shown; a null list counts as zero rows and binds nothing.
     */
    private ArrayList<PackageInfo> searchList;
    private final PackageManager packageManager;
    private final ArrayList<PackageInfo> items;
    // One filter for all queries, so a newer query replaces a pending older one.
    private final PackageFilter filter = new PackageFilter(this);

    public PackageListAdapter(Context context, ArrayList<PackageInfo> items, Function1<? super PackageInfo, Unit> clickListener) {
        super();
        this.context = context;
        this.items = items;
        this.clickListener = (Function1<PackageInfo, Unit>) clickListener;
        this.packageManager = this.context.getPackageManager();
        // No copy is made: until searchList is replaced, both fields refer to one list, so changes
        // to items also show in the rows.
        this.searchList = this.items;
    }

    // Static access to the adapter's private state for other classes of the package.
    public static final ArrayList<PackageInfo> getSearchList(PackageListAdapter adapter) {
        return adapter.searchList;
    }

    public static final void setSearchList(PackageListAdapter adapter, ArrayList<PackageInfo> searchList) {
        adapter.searchList = searchList;
    }

    public static final PackageManager getPackageManager(PackageListAdapter adapter) {
        return adapter.packageManager;
    }

    @Override
    public int getItemCount() {
        ArrayList<PackageInfo> arrayList = this.searchList;
        int count = arrayList == null ? 0 : arrayList.size();
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the layout params from app_item apply.
        View view = LayoutInflater.from(this.context).inflate(R.layout.app_item, viewGroup, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ArrayList<PackageInfo> list = this.searchList;
            if (list != null) {
                // position indexes searchList, not items, so after filtering a position refers to
                // the filtered list.
                PackageInfo packageInfo = list.get(position);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // The holder is cast to AppViewHolder, the only holder type onCreateViewHolder
                // creates.
                TextView textView = ((AppViewHolder)holder).getNameView();
                if (textView != null) {
                    textView.setText(this.packageManager.getApplicationLabel(applicationInfo));
                }
                if ((textView = ((AppViewHolder)holder).getIdView()) != null) {
                    textView.setText(applicationInfo.packageName);
                }
                ImageView imageView = ((AppViewHolder)holder).getIconView();
                if (imageView != null) {
                    imageView.setImageDrawable(this.packageManager.getApplicationIcon(applicationInfo));
                }
                ((AppViewHolder)holder).getCardView().setOnClickListener(new AppClickListener(this, packageInfo));
            }
        }
        catch (Exception exception) {
            // Items that fail to bind are left as they are.
            return;
        }
    }

    public final Function1<PackageInfo, Unit> getClickListener() {
        return this.clickListener;
    }

    /**
     * Returns the full unfiltered list, whatever searchList currently holds.
     */
    public final ArrayList<PackageInfo> getItems() {
        return this.items;
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }
}
