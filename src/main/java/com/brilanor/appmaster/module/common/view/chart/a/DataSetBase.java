/*
 * Base for chart data sets: keeps a list of entries, their x and y bounds, and each y divided by
 * the largest y. calcMinMax recomputes both and must run after the list or any entry's y changes,
 * as the constructor, setValues and notifyDataChanged do.
 */
package com.brilanor.appmaster.module.common.view.chart.a;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSetBase<T extends Entry> {
    protected List<T> mValues = null;
    protected float[] normalizedValues = null;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;
    protected boolean mVisible = true;
    protected boolean mHighlightEnabled = true;

    public DataSetBase(List<T> yVals) {
        this.mValues = yVals;
        // A null list becomes an empty one, so the count and loops below work on an empty list.
        if (this.mValues == null) {
            this.mValues = new ArrayList<T>();
        }
        calcMinMax();
    }

    public abstract int getMode();

    /**
     * Puts val's entries in a new list, so val may be the list that getValues returned.
     */
    public void setValues(List<T> val) {
        mValues = new ArrayList<T>();
        if (val != null && val.size() > 0) {
            mValues.addAll(val);
        }
        notifyDataChanged();
    }

    public float getNormalizedValue(int index) {
        return normalizedValues[index];
    }

    public void notifyDataChanged() {
        calcMinMax();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public void calcMinMax() {
        // On an empty list the bounds and normalizedValues keep their earlier values, which for
        // normalizedValues is null before any data.
        if (mValues == null || mValues.isEmpty()) {
            return;
        }
        // Reset before folding, because calcMinMaxEntries only widens the bounds it finds.
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        calcMinMaxEntries();
        normalizedValues = new float[mValues.size()];
        int idx = 0;
        for (T e : mValues) {
            // e.g. y values 2, 5 and 10 give 0.2, 0.5 and 1.0; if the largest y is 0 or below,
            // values are divided by 1 and kept as they are.
            normalizedValues[idx++] = e.getY() / (mYMax <= 0 ? 1 : mYMax);
        }
    }

    public void calcMinMaxEntries() {
        for (T e : mValues) {
            // Null entries are skipped, and a NaN coordinate fails every comparison here, so it
            // never becomes a bound.
            if (e != null) {
                if (!(e.getY() < mYMin)) {
                } else {
                    mYMin = e.getY();
                }

                if (!(e.getY() > mYMax)) {
                } else {
                    mYMax = e.getY();
                }

                if (!(e.getX() < mXMin)) {
                } else {
                    mXMin = e.getX();
                }
                if (!(e.getX() > mXMax)) {
                } else {
                    mXMax = e.getX();
                }
            }
        }
    }

    public int getEntryCount() {
        return mValues.size();
    }

    /**
     * Returns the live list; changes made through it need notifyDataChanged to refresh the bounds.
     */
    public List<T> getValues() {
        return mValues;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

}
