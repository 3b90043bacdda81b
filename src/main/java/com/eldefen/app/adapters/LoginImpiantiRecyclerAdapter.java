/*
 * Shows LoginImpianto items as rows, with getRs() as title and getC() as description; tapping a
 * row passes that item's getC() to the hosting FirstRegistrationActivity's
 * performLoginWithImpianto. The constructor keeps the caller's list itself rather than a copy, so
 * later changes to that list appear only after a RecyclerView notify call.
 */
package com.eldefen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eldefen.app.FirstRegistrationActivity;
import com.eldefen.app.classes.LoginImpianto;

import java.util.ArrayList;
import java.util.List;

public class LoginImpiantiRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private static final String TAG = LoginImpiantiRecyclerAdapter.class.getName();

    private Context mContext;

    private List<LoginImpianto> mItems = new ArrayList<>();

    String inflater = Context.LAYOUT_INFLATER_SERVICE;

    LayoutInflater li;

    public int selectedItem = -1;

    public LoginImpiantiRecyclerAdapter(Context context,List<LoginImpianto> items)
    {
        mContext = context;

        // The inflater is fetched once here and reused for every row that onCreateViewHolder
        // builds.
        li = (LayoutInflater)mContext.getSystemService(inflater);

        mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewGroup itemView = (ViewGroup)li.inflate(LoginImpiantiListItemHolder.LAYOUT,parent,false);

        return new LoginImpiantiListItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final LoginImpianto impianto = getItem(position);

        LoginImpiantiListItemHolder itemHolder = (LoginImpiantiListItemHolder)holder;

        // A null entry skips all binding, so a recycled row keeps the text and click listener of
        // the item it showed before.
        if (impianto != null)
        {
            itemHolder.titleText.setText(impianto.getRs());
            itemHolder.descriptionText.setText(impianto.getC());


            // The tap casts mContext, so this adapter must be built with a
            // FirstRegistrationActivity; any other Context throws ClassCastException on the first
            // tap.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FirstRegistrationActivity) mContext).performLoginWithImpianto(impianto.getC());

                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    private LoginImpianto getItem(int position)
    {
        return mItems.get(position);
    }


}
