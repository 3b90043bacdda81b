/*
 * Holds the views of one profile row (name, description and email texts plus a circular avatar
 * image), which ButterKnife binds from the row view in the constructor.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.eldefen.app.R;

public class LoginProfiliListItemHolder extends RecyclerView.ViewHolder {
    /**
     * Row layout inflated by the adapter; it must define all four ids bound below.
     */
    public static int LAYOUT = R.layout.list_item_login_profili;

    @BindView(R.id.title_text) public TextView titleText;
    @BindView(R.id.description_text) public TextView descriptionText;
    @BindView(R.id.email_text) public TextView emailText;
    @BindView(R.id.left_image) public CircularImageView leftImage;

    public LoginProfiliListItemHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);
    }
}
