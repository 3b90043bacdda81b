/*
 * Holds the two text views of a row showing a subject and its count, filled by ButterKnife.bind
 * through SoggettiDaApprovareListItemHolder_ViewBinding.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldefen.app.R;

public class SoggettiDaApprovareListItemHolder extends RecyclerView.ViewHolder {

    public static int LAYOUT = R.layout.list_item_soggetti_da_approvare;

    /**
     * Both ids also name views in the requests row layout, but the lookup runs only inside this
     * row's view.
     */
    @BindView(R.id.title_text)
    public TextView soggettoName;
    @BindView(R.id.description_text)
    public TextView soggettoCount;

    public SoggettiDaApprovareListItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

}
