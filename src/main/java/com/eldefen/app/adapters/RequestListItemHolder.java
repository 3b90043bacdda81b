/*
 * Holds the views of one request-type row (title, bracketed code text, a rounded colored badge and
 * a type icon), which ButterKnife binds from the row view in the constructor.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.dalmerel.roundedletterview.RoundedLetterView;
import com.eldefen.app.R;

public class RequestListItemHolder extends RecyclerView.ViewHolder  {

    /**
     * Row layout inflated by the adapter; every id bound below must exist in it.
     */
    public static int LAYOUT = R.layout.list_item_richiesta;

    @BindView(R.id.title_text) public TextView richiestaTitle;
    @BindView(R.id.description_text) public TextView richiestaDescription;
    @BindView(R.id.rlv_back_icon) public RoundedLetterView roundedBack;
    @BindView(R.id.image_type) public ImageView imageType;

    public RequestListItemHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);
    }

}
