/*
 * A NestedScrollView whose height is capped at maxHeight pixels. The cap is read from the
 * MaxHeightScrollView styleable when the view is built from XML, can be set later in pixels or dp,
 * and is applied by measuring with an AT_MOST height spec. The nested DpConverter turns dp into
 * pixels and back using the display density.
 */
package com.zalnobex.apps.android.appanalytics;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public final class MaxHeightNestedScrollView
extends NestedScrollView {
    /**
     * Pixel fallback used when the attribute is absent from the XML.
     */
    private final int defaultMaxHeight;
    /**
     * Without an AttributeSet this stays 0 until a setter runs, which caps the view at zero
     * height.
     */
    private int maxHeight;
    public static final DpConverter converter;

    static {
        converter = new DpConverter();
    }

    public MaxHeightNestedScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        this.applyAttributes(context, attributeSet);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Set before applyAttributes, which reads it as the fallback value.
        this.defaultMaxHeight = 200;
        this.applyAttributes(context, attributeSet);
    }

    private final void applyAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MaxHeightScrollView);
        try {
            this.maxHeight = typedArray.getDimensionPixelSize(0, this.defaultMaxHeight);
        }
        finally {
            // Placed in finally, so the TypedArray is returned to the pool even if reading the
            // dimension throws.
            typedArray.recycle();
        }
    }

    public final int getMaxHeight() {
        return this.maxHeight;
    }

    /**
     * Converts on each call with the current density instead of storing a dp value.
     */
    public final int getMaxHeightDp() {
        DpConverter dpConverter = MaxHeightNestedScrollView.converter;
        Context context = this.getContext();
        return dpConverter.pxToDp(context, this.maxHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets the view be shorter than maxHeight but never taller. The parent's height spec
        // is not used.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(this.maxHeight, View.MeasureSpec.AT_MOST));
    }

    public final void setMaxHeight(int height) {
        this.maxHeight = height;
    }

    /**
     * Stores pixels, so reading back through getMaxHeightDp can differ: 3 dp at density 1.5 stores
     * 4 px, which reads back as 2 dp.
     */
    public final void setMaxHeightDp(int heightDp) {
        DpConverter dpConverter = MaxHeightNestedScrollView.converter;
        Context context = this.getContext();
        this.maxHeight = dpConverter.dpToPx(context, heightDp);
    }

    public static final class DpConverter {
        private DpConverter() {
        }

        /**
         * Truncates toward zero: 3 dp at density 1.5 gives 4.5, stored as 4 px.
         */
        public final int dpToPx(Context context, int dp) {
            float density = context.getResources().getDisplayMetrics().density;
            return (int)((float)dp * density);
        }

        /**
         * Also truncates: 301 px at density 2.0 gives 150.5, returned as 150 dp.
         */
        public final int pxToDp(Context context, int px) {
            float density = context.getResources().getDisplayMetrics().density;
            return (int)((float)px / density);
        }
    }

}
