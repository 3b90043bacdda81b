// Stand-in for org.zakariya.stickyheaders.SectioningAdapter (the stickyheaders library, which no
// registry here serves): a RecyclerView adapter whose rows are sections, each an optional header
// followed by its items. Subclasses describe the sections; this class maps adapter positions onto them.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;

    /** Section of each adapter position, and the item index in it (-1 for the section's header). */
    private int[] sectionAt = new int[0];
    private int[] itemAt = new int[0];

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return null;
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType);

    /** Counts the rows and rebuilds the position map from the sections as they are now. */
    @Override
    public int getItemCount() {
        int sections = getNumberOfSections(), count = 0;
        for (int s = 0; s < sections; s++) {
            count += (doesSectionHaveHeader(s) ? 1 : 0) + getNumberOfItemsInSection(s);
        }
        sectionAt = new int[count];
        itemAt = new int[count];
        int p = 0;
        for (int s = 0; s < sections; s++) {
            if (doesSectionHaveHeader(s)) {
                sectionAt[p] = s;
                itemAt[p++] = -1;
            }
            for (int i = 0, n = getNumberOfItemsInSection(s); i < n; i++) {
                sectionAt[p] = s;
                itemAt[p++] = i;
            }
        }
        return count;
    }

    private void mapped(int position) {
        if (position >= itemAt.length) getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        mapped(position);
        return itemAt[position] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mapped(position);
        if (itemAt[position] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, sectionAt[position], 0);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, sectionAt[position], itemAt[position], 0);
        }
    }

    /** Section of an adapter position, or -1 outside the rows. */
    int getSectionForAdapterPosition(int position) {
        mapped(position);
        return position >= 0 && position < sectionAt.length ? sectionAt[position] : -1;
    }

    /** Adapter position of a section's header, or -1 when the section has none. */
    int getAdapterPositionForSectionHeader(int sectionIndex) {
        for (int p = 0; p < sectionAt.length; p++) {
            if (sectionAt[p] == sectionIndex && itemAt[p] < 0) return p;
        }
        return -1;
    }
}
