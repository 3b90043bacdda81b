// Stand-in for org.zakariya.stickyheaders.StickyHeaderLayoutManager (the stickyheaders library, which
// no registry here serves): a vertical list whose top section's header stays drawn at the top while
// its items scroll under it, pushed up by the next section's header. Works with a SectioningAdapter.
package org.zakariya.stickyheaders;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    /**
     * The sticky header is only painted over the list by this decoration, so it gets no touches or
     * clicks, unlike the library's manager, which lays headers out as real child views.
     */
    private final RecyclerView.ItemDecoration stickyHeader = new RecyclerView.ItemDecoration() {
        private SectioningAdapter.ViewHolder header;

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (!(parent.getAdapter() instanceof SectioningAdapter) || parent.getChildCount() == 0) return;
            SectioningAdapter adapter = (SectioningAdapter) parent.getAdapter();
            int top = parent.getChildAdapterPosition(parent.getChildAt(0));
            int section = adapter.getSectionForAdapterPosition(top);
            int headerPosition = section < 0 ? -1 : adapter.getAdapterPositionForSectionHeader(section);
            if (headerPosition < 0) return;
            if (header == null) header = adapter.onCreateViewHolder(parent, SectioningAdapter.TYPE_HEADER);
            adapter.onBindViewHolder(header, headerPosition);
            View view = header.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            int y = parent.getPaddingTop();
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int p = parent.getChildAdapterPosition(child);
                if (p != RecyclerView.NO_POSITION && adapter.getItemViewType(p) == SectioningAdapter.TYPE_HEADER) {
                    y = Math.min(y, child.getTop() - view.getMeasuredHeight());
                    break;
                }
            }
            c.save();
            c.translate(parent.getPaddingLeft(), y);
            view.draw(c);
            c.restore();
        }
    };

    public StickyHeaderLayoutManager() {
        super(null);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(stickyHeader);
        view.addItemDecoration(stickyHeader);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(stickyHeader);
    }
}
