/*
 * Holds the card, name, id and icon views of one app row, found by id once when the holder is
 * built, so binding a recycled row needs no further lookups.
 */
package com.zalnobex.apps.android.appanalytics;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class AppViewHolder
extends RecyclerView.ViewHolder {
    private final CardView cardView;
    private final TextView nameView;
    private final TextView idView;
    private final ImageView iconView;

    /**
     * findViewById returns null when the layout lacks an id, so each field may be null; the
     * adapter checks the name, id and icon views for null but not the card.
     */
    public AppViewHolder(View view) {
        super(view);
        this.cardView = (CardView)view.findViewById(R.id.app_card_view);
        this.nameView = (TextView)view.findViewById(R.id.name_textview);
        this.idView = (TextView)view.findViewById(R.id.id_textview);
        this.iconView = (ImageView)view.findViewById(R.id.icon_imageview);
    }

    public final CardView getCardView() {
        return this.cardView;
    }

    public final ImageView getIconView() {
        return this.iconView;
    }

    public final TextView getIdView() {
        return this.idView;
    }

    public final TextView getNameView() {
        return this.nameView;
    }
}
