/*
 * Lists RichiestaDettaglio entries inside a stepper, each row showing a description, a bracketed
 * code, a colored badge and a type icon, and marks one row as selected. Tapping a row records it
 * in selectedItem and hands the item to the next step, which must be a SecondStepFragment. It then
 * redraws the list so only that row is selected, hides the soft keyboard, and calls nextIf() on
 * the hosting InserimentoRichiesteActivity's first fragment, cast to FirstStepFragment. The
 * constructor keeps the caller's list and next step without copying them.
 */
package com.eldefen.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.github.fcannizzaro.materialstepper.AbstractStep;
import com.eldefen.app.InserimentoRichiesteActivity;
import com.eldefen.app.R;
import com.eldefen.app.classes.RichiestaDettaglio;
import com.eldefen.app.fragment.FirstStepFragment;
import com.eldefen.app.fragment.SecondStepFragment;

import java.util.ArrayList;
import java.util.List;

public class RequestRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private static final String TAG = RequestRecyclerAdapter.class.getName();

    private Context mContext;

    private List<RichiestaDettaglio> mItems = new ArrayList<>();

    String inflater = Context.LAYOUT_INFLATER_SERVICE;

    LayoutInflater li;

    /**
     * Step that receives the tapped item; the click handler casts it to SecondStepFragment, so it
     * must be one.
     */
    private AbstractStep mNextStep;


    /**
     * Position of the tapped row, -1 until the first tap; on bind, only the row at this position
     * is set selected.
     */
    public int selectedItem = -1;

    public RequestRecyclerAdapter(Context context,List<RichiestaDettaglio> items,AbstractStep nextStep)
    {
        mContext = context;

        mNextStep=nextStep;

        li = (LayoutInflater)mContext.getSystemService(inflater);

        mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewGroup itemView = (ViewGroup)li.inflate(RequestListItemHolder.LAYOUT,parent,false);

        return new RequestListItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
    {
        final RichiestaDettaglio item = getItem(position);

        RequestListItemHolder itemHolder = (RequestListItemHolder)viewHolder;

        if (item != null)
        {
            itemHolder.richiestaDescription.setText("[" + item.getC() + "]");
            itemHolder.richiestaTitle.setText(item.getD());
            // A null getCl() uses a fixed fallback color. Otherwise getCl() is a hex color without
            // the leading '#', so "FF5722" becomes "#FF5722". Color.parseColor throws
            // IllegalArgumentException on text it cannot parse.
            if (item.getCl() == null) {
                itemHolder.roundedBack.setBackgroundColor(Color.parseColor("#BDBDBD"));
            } else {
                itemHolder.roundedBack.setBackgroundColor(Color.parseColor("#".concat(item.getCl())));
            }

            // An unlisted type hides the icon; a recycled row shows it again first.
            itemHolder.imageType.setVisibility(View.VISIBLE);
            switch (item.getTp()) {
                case 1:
                    itemHolder.imageType.setImageResource(R.drawable.voce);
                    break;
                case 2:
                    itemHolder.imageType.setImageResource(R.drawable.timbratura);
                    break;
                case 5:
                    itemHolder.imageType.setImageResource(R.drawable.autorizzazione_straordinaria);
                    break;
                case 7:
                    itemHolder.imageType.setImageResource(R.drawable.certificato_a_ore);
                    break;
                case 8:
                    itemHolder.imageType.setImageResource(R.drawable.autorizzazione_straordinaria);
                    break;
                case 9:
                    itemHolder.imageType.setImageResource(R.drawable.autorizzazione_straordinaria);
                    break;
                default:
                    itemHolder.imageType.setVisibility(View.INVISIBLE);
            }

            // Selection is set again on every bind, so after notifyDataSetChanged the previously
            // tapped row loses its highlight and the newly tapped one gains it.
            itemHolder.itemView.setSelected(position == selectedItem);

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // selectedItem takes the holder's current position, while the item passed on
                    // is read with the position captured when this row was bound.
                    selectedItem = viewHolder.getPosition();
                    ((SecondStepFragment) mNextStep).setPassedRichiestaDettaglio(mItems.get(position));
                    notifyDataSetChanged();

                    ((InserimentoRichiesteActivity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // Both search widgets of the first fragment are null-checked before use. Focus
                    // leaves the text field and moves to the search view, and then nextIf() is
                    // called on the same fragment.
                    if(((FirstStepFragment) ((InserimentoRichiesteActivity)mContext).getmFirstFragment()).mSearchText != null) {
                        ((FirstStepFragment) ((InserimentoRichiesteActivity)mContext).getmFirstFragment()).mSearchText.clearFocus();
                    }
                    if(((FirstStepFragment) ((InserimentoRichiesteActivity)mContext).getmFirstFragment()).mSearchView != null) {
                        ((FirstStepFragment) ((InserimentoRichiesteActivity)mContext).getmFirstFragment()).mSearchView.requestFocus();
                    }

                    ((FirstStepFragment) ((InserimentoRichiesteActivity)mContext).getmFirstFragment()).nextIf();

                }
            });

        }
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    private RichiestaDettaglio getItem(int position)
    {
        return mItems.get(position);
    }


}
