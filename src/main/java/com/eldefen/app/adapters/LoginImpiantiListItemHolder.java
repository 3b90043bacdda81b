/*
 * Holds the two text views of one RecyclerView row; the constructor has ButterKnife fill the
 * annotated fields from the row view it is given.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldefen.app.R;

public class LoginImpiantiListItemHolder extends RecyclerView.ViewHolder {
    /**
     * Row layout that the adapter inflates; it must contain both ids bound below.
     */
    public static int LAYOUT = R.layout.list_item_login_impianti;

    @BindView(R.id.title_text) public TextView titleText;
    @BindView(R.id.description_text) public TextView descriptionText;

    public LoginImpiantiListItemHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);
    }
}
