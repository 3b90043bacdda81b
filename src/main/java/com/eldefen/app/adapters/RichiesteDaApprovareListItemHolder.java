/*
 * Holds the views of one row in the list of requests to approve, so the adapter can fill texts,
 * the type icon, the note input and the swipe actions without looking views up again. Every
 * @BindView field is filled when the constructor calls ButterKnife.bind. That call looks up
 * RichiesteDaApprovareListItemHolder_ViewBinding by name and assigns the views found in itemView.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.eldefen.app.R;

public class RichiesteDaApprovareListItemHolder extends RecyclerView.ViewHolder {

    /**
     * Layout resource the adapter inflates for each row. It must contain every id bound below, or
     * binding fails.
     */
    public static int LAYOUT = R.layout.list_item_richieste_da_approvare;

    @BindView(R.id.title_text)
    public TextView titleText;
    @BindView(R.id.image_type)
    public ImageView imageType;
    @BindView(R.id.description_text)
    public TextView descriptionText;
    @BindView(R.id.date_text)
    public TextView dateText;
    @BindView(R.id.nota_text)
    public TextView notaText;
    @BindView(R.id.durata_text)
    public TextView durataText;
    /**
     * Approve and reject each appear twice, left and right, and the adapter gives each pair
     * identical handlers.
     */
    @BindView(R.id.approva_left_button)
    public TextView mApprovaLeftButton;
    @BindView(R.id.notaEditText)
    public EditText notaEditText;
    @BindView(R.id.notaEditTextLayout)
    public TextInputLayout notaEditTextLayout;
    @BindView(R.id.approva_right_button)
    public TextView mApprovaRightButton;
    @BindView(R.id.rifiuta_left_button)
    public TextView mRifiutaLeftButton;
    @BindView(R.id.rifiuta_right_button)
    public TextView mRifiutaRightButton;
    /**
     * Panel the adapter registers as the left drag edge of swipeLayout, revealed when the row is
     * dragged.
     */
    @BindView(R.id.bottom_left)
    public LinearLayout mBottomLeft;
    @BindView(R.id.swipeLayout)
    public SwipeLayout swipeLayout;
    @BindView(R.id.notaApprovazioneLayout)
    public LinearLayout notaApprovazioneLayout;

    public RichiesteDaApprovareListItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
