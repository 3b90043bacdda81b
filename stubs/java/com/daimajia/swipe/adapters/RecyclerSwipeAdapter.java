/*
 * Stand-in for com.daimajia.swipe.adapters.RecyclerSwipeAdapter, which no registry serves: a
 * RecyclerView adapter whose rows hold a SwipeLayout (getSwipeLayoutResourceId); a row handed
 * back for reuse is closed first, so a recycled row never shows up open.
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        View swipe = holder.itemView.findViewById(getSwipeLayoutResourceId(holder.getAdapterPosition()));
        if (swipe instanceof SwipeLayout) {
            ((SwipeLayout) swipe).close();
        }
    }
}
