/*
 * Builds a tree-node view with the parent's code on the header layout, keeps its arrow and swaps
 * the arrow icon on each expand or collapse.
 */
package com.eldefen.app.util;

import android.content.Context;
import android.view.View;

import com.github.johnkil.print.PrintView;
import com.eldefen.app.R;
import com.unnamed.b.atv.model.TreeNode;

/**
 * Tree node of a unit that has sub-units: as SelectableItemHolder, with an expand arrow.
 */
public class SelectableHeaderHolder extends SelectableItemHolder {

    private PrintView arrowView;

    public SelectableHeaderHolder(Context context, boolean selectable) {
        super(context, selectable);
    }

    @Override
    public View createNodeView(final TreeNode node, IconTreeItemHolder.IconTreeItem value) {
        // The header layout must contain arrow_icon as well as every id the parent looks up.
        View view = createNodeView(node, value, R.layout.layout_selectable_header);
        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // Shows a down arrow when expanded and a right arrow when collapsed. arrowView is set only
        // in createNodeView, so the node's view must exist before the first toggle.
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }
}
