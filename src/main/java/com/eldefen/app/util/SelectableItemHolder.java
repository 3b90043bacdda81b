package com.eldefen.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.eldefen.app.R;
import com.unnamed.b.atv.model.TreeNode;

/**
 * Tree node of a unit without sub-units: label and, in selection mode, a check box for selectable
 * units. The node is marked selectable or not when its view is made, so units that may not be
 * chosen never count in AndroidTreeView.getSelected, even after selectAll.
 */
public class SelectableItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    private final boolean selectable;
    private CheckBox nodeSelector;

    public SelectableItemHolder(Context context, boolean selectable) {
        super(context);
        this.selectable = selectable;
    }

    @Override
    public View createNodeView(final TreeNode node, IconTreeItemHolder.IconTreeItem value) {
        return createNodeView(node, value, R.layout.layout_selectable_item);
    }

    protected View createNodeView(final TreeNode node, IconTreeItemHolder.IconTreeItem value, int layout) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(layout, null, false);
        node.setSelectable(selectable);

        TextView tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.text);

        PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText(context.getResources().getString(value.icon));

        nodeSelector = (CheckBox) view.findViewById(R.id.node_selector);
        nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                node.setSelected(isChecked);
            }
        });
        nodeSelector.setChecked(node.isSelected());
        return view;
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        nodeSelector.setVisibility(editModeEnabled && selectable ? View.VISIBLE : View.GONE);
        nodeSelector.setChecked(mNode.isSelected());
    }
}
