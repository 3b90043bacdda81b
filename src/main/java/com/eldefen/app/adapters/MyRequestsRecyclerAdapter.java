/*
 * Shows MyRequests entries as rows with an uppercased title, notes, duration, date range, a type
 * icon and a colored status. Rows come either from the list given to the constructor or from
 * mItemsFiltered; the filtered flag picks which, and getItemCount and getItem both switch on it,
 * so the count and the items always come from the same list. notifyWithDataInt keeps items with a
 * given status id, and notifyWithDataString keeps items whose title matches while ignoring case.
 * Each filter call rebuilds mItemsFiltered from mItems and then refreshes the whole list.
 */
package com.eldefen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eldefen.app.R;
import com.eldefen.app.classes.MyRequests;

import java.util.ArrayList;
import java.util.List;

public class MyRequestsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private static final String TAG = MyRequestsRecyclerAdapter.class.getName();

    private Context mContext;

    private List<MyRequests> mItems = new ArrayList<>();

    /**
     * Rebuilt from mItems on each filter call; between calls it holds the result of the last
     * filter applied.
     */
    private List<MyRequests> mItemsFiltered = new ArrayList<>();

    String inflater = Context.LAYOUT_INFLATER_SERVICE;

    LayoutInflater li;

    public int selectedItem = -1;

    // -1 shows all items, any other value shows mItemsFiltered
    public int filtered = -1;

    public MyRequestsRecyclerAdapter(Context context,List<MyRequests> items)
    {
        mContext = context;

        li = (LayoutInflater)mContext.getSystemService(inflater);

        mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewGroup itemView = (ViewGroup)li.inflate(MyRequestsListItemHolder.LAYOUT,parent,false);

        return new MyRequestsListItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final MyRequests item = getItem(position);

        MyRequestsListItemHolder itemHolder = (MyRequestsListItemHolder)holder;

        if (item != null)
        {
            itemHolder.titleText.setText(item.getRd().toUpperCase());

            // A null or empty notes array sets the notes view to GONE, so it takes no space and a
            // recycled row cannot show another item's notes.
            if (item.getN() != null)
            {

                if (item.getN().length != 0)
                {
                    itemHolder.notaText.setVisibility(View.VISIBLE);

                    // Joining example: notes {"a", "b"} give "Note: a - b", because delim is empty
                    // before the first note and " - " after it, so no dash leads the text.
                    StringBuilder builder = new StringBuilder();
                    String delim = "";
                    for (String nota : item.getN())
                    {
                        builder.append(delim).append(nota);
                        delim = " - ";
                    }

                    String s = builder.toString();

                    itemHolder.notaText.setText("Note: " + s);

                }
                else
                {
                    itemHolder.notaText.setVisibility(View.GONE);
                }

            }
            else
            {
                itemHolder.notaText.setVisibility(View.GONE);
            }

            // Duration and dates are shown only when present; a recycled row is cleared otherwise.
            if (item.getD() != null)
            {
                itemHolder.durataText.setText(item.getD());
            }
            else
            {
                itemHolder.durataText.setText("");
            }

            if (item.getDal()!= null)
            {
                // The range is shown as getDal() + " - " + getAl(); only the start value is tested
                // for null.
                itemHolder.dateText.setText(item.getDal()+ " - " + item.getAl());
            }
            else
            {
                itemHolder.dateText.setText("");
            }


             // getTp() picks the type icon. 5, 8 and 9 share one drawable, and any unlisted value
             // hides the icon while keeping its space; a recycled row shows it again first.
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

       
        }

        // The status text is colored by getStId(): 1 uses approva_green, 3 uses approva_red and
        // any other id uses approva_blu. Every branch sets a color, so a recycled row never keeps
        // an old one.
        itemHolder.statusText.setText(item.getSt());

        if (item.getStId() == 1) {
            itemHolder.statusText.setTextColor(mContext.getResources().getColor(R.color.approva_green));
        } else if ( item.getStId() == 3) {
            itemHolder.statusText.setTextColor(mContext.getResources().getColor(R.color.approva_red));
        } else {
            itemHolder.statusText.setTextColor(mContext.getResources().getColor(R.color.approva_blu));
        }
    }

    @Override
    public int getItemCount()
    {
        // When filtered is -1 the full list is read; any other value reads mItemsFiltered, and if
        // that list is empty no rows are shown.
        return filtered == -1 ? mItems.size() : mItemsFiltered.size();
    }

    private MyRequests getItem(int position)
    {
        return filtered == -1 ? mItems.get(position) : mItemsFiltered.get(position);
    }

    public void notifyWithDataInt(int filter){

        // Passing -1 returns to the full list and leaves mItemsFiltered untouched; it is not read
        // again until another filter is applied.
        filtered = filter;

        if (filtered != -1){

            mItemsFiltered.clear();

            for (MyRequests item : mItems){
                // Matching is by status id: for example, filter 3 keeps only items whose getStId()
                // is 3, the same id that picks the red status color.
                if (item.getStId() == filter){
                    mItemsFiltered.add(item);
                }
            }

        }

        notifyDataSetChanged();
    }

    public void notifyWithDataString(String filter){

        // Any value other than -1 makes getItemCount and getItem read mItemsFiltered, so title
        // filtering stays active after this call until notifyWithDataInt(-1).
        filtered = 4;

        mItemsFiltered.clear();
         if (filtered != -1){

             mItemsFiltered.clear();

            for (MyRequests item : mItems){
                // Titles are compared whole, ignoring case: filter "abc" matches getRd() "ABC" but
                // not "abc d". getRd() must be non-null for every item.
                if (item.getRd().equalsIgnoreCase(filter)){
                    mItemsFiltered.add(item);
                }
            }

        }

        notifyDataSetChanged();
    }



}
