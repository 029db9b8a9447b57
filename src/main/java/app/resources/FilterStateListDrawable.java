/*
 * Extends StateListDrawable so that each added state can carry its own ColorFilter. That filter is
 * applied to the drawable whenever its state is selected. States added without a filter use index
 * positions that map to no filter.
 */
package app.resources;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

public class FilterStateListDrawable extends StateListDrawable {
    private int selectedIndex = -1;
    /**
     * Mirrors the child index the superclass assigns, assuming each addState appends exactly one
     * child in call order.
     */
    private int stateCount = 0;
    private SparseArray<ColorFilter> colorFilters = new SparseArray<>();

    private ColorFilter filterAt(int index) {
        SparseArray<ColorFilter> sparseArray = this.colorFilters;
        return sparseArray != null ? sparseArray.get(index) : null;
    }

    public void addStateWithFilter(int[] stateSet, Drawable drawable, ColorFilter filter) {
        // The index is read before addState increments the count. The first state therefore gets
        // filter index 0, the second index 1.
        int stateIndex = this.stateCount;
        addState(stateSet, drawable);
        this.colorFilters.put(stateIndex, filter);
    }

    @Override // android.graphics.drawable.StateListDrawable
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        this.stateCount++;
    }

    @Override // android.graphics.drawable.StateListDrawable, android.graphics.drawable.DrawableContainer
    public boolean selectDrawable(int index) {
        if (this.selectedIndex != index) {
            // The new state's filter is set before the superclass switches children, so the
            // incoming drawable is shown with the right filter.
            setColorFilter(filterAt(index));
        }
        boolean result = super.selectDrawable(index);
        if (getCurrent() != null) {
            if (result) {
                this.selectedIndex = index;
            }
            if (!result) {
                // If the switch fails, the filter of the still-selected state is restored. An
                // index of -1 finds no entry and clears the filter.
                setColorFilter(filterAt(this.selectedIndex));
            }
        } else if (getCurrent() == null) {
            this.selectedIndex = -1;
            setColorFilter(null);
        }
        return result;
    }
}
