/*
 * Holds the views of one request row (title, status, date range, notes, duration and a type icon),
 * which ButterKnife binds from the row view when the holder is built.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldefen.app.R;

public class MyRequestsListItemHolder extends RecyclerView.ViewHolder {
    /**
     * Layout inflated for each row; it must define every id bound below.
     */
    public static int LAYOUT = R.layout.list_item_my_requests;

    @BindView(R.id.title_text) public TextView titleText;
    @BindView(R.id.status_text) public TextView statusText;
    @BindView(R.id.date_text) public TextView dateText;
    @BindView(R.id.nota_text) public TextView notaText;
    @BindView(R.id.durata_text) public TextView durataText;
    @BindView(R.id.image_type) public ImageView imageType;

    public MyRequestsListItemHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);
    }
}
