/*
 * Tree-view node holder that inflates a row with a text label, an icon glyph and an expand arrow
 * for an IconTreeItem. createNodeView fills the views and keeps the label and arrow in fields.
 * toggle swaps the arrow between its down and right glyphs, so it works only after the node view
 * has been created.
 */
package com.eldefen.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.eldefen.app.R;
import com.eldefen.app.classes.UO;
import com.unnamed.b.atv.model.TreeNode;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    private TextView tvValue;
    private PrintView arrowView;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_icon_node, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.text);

        final PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        // icon is a string resource id, and PrintView renders that string's text as the glyph.
        iconView.setIconText(context.getResources().getString(value.icon));

        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);

        // Nodes at level 1 hide their delete button.
        if (node.getLevel() == 1)
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);

        return view;

    }

    @Override
    public void toggle(boolean active) {
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    /**
     * Payload of a node: the icon resource, the label shown, and a UO object carried along with
     * the node.
     */
    public static class IconTreeItem
    {
        public int icon;
        public String text;
        public UO uo;

        public IconTreeItem(int icon, String text, UO uo)
        {
            this.icon = icon;
            this.text = text;
            this.uo = uo;
        }
    }


}
