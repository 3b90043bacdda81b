/*
 * Lists AccountModel profiles, each row showing full name, work area, email and an avatar; tapping
 * a row hands that AccountModel to the hosting FirstRegistrationActivity's
 * performLoginWithProfilo. The constructor keeps the caller's list, not a copy. Rows are inflated
 * through the inflater fetched at construction.
 */
package com.eldefen.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eldefen.app.FirstRegistrationActivity;
import com.eldefen.app.R;
import com.eldefen.app.api.model.AccountModel;

import java.util.ArrayList;
import java.util.List;

public class LoginProfiliRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private static final String TAG = LoginProfiliRecyclerAdapter.class.getName();

    private Context mContext;

    private List<AccountModel> mItems = new ArrayList<>();

    String inflater = Context.LAYOUT_INFLATER_SERVICE;

    LayoutInflater li;

    public int selectedItem = -1;

    public LoginProfiliRecyclerAdapter(Context context,List<AccountModel> items)
    {
        mContext = context;

        li = (LayoutInflater)mContext.getSystemService(inflater);

        mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewGroup itemView = (ViewGroup)li.inflate(LoginProfiliListItemHolder.LAYOUT,parent,false);

        return new LoginProfiliListItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final AccountModel account = getItem(position);

        LoginProfiliListItemHolder itemHolder = (LoginProfiliListItemHolder)holder;

        if (account != null)
        {

            itemHolder.titleText.setText(account.getFullName());
            itemHolder.descriptionText.setText(account.getWorkArea());
            itemHolder.emailText.setText(account.getEmail());
            // The avatar arrives as a Base64 string; a null or empty value falls back to the
            // bundled user drawable. Both branches set an image, so a recycled row never keeps the
            // previous profile's avatar.
            if (account.getAvatar()!= null && !account.getAvatar().isEmpty()) {
                // Base64.decode throws IllegalArgumentException on malformed input, and
                // decodeByteArray returns null for bytes that are not an image, which leaves the
                // view with no bitmap.
                byte[] decodedString = Base64.decode(account.getAvatar(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                itemHolder.leftImage.setImageBitmap(decodedByte);
            } else {
                itemHolder.leftImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user));

            }


            // As in the other login list, the tap casts mContext, so the adapter must be built
            // with a FirstRegistrationActivity.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FirstRegistrationActivity) mContext).performLoginWithProfilo(account);

                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    private AccountModel getItem(int position)
    {
        return mItems.get(position);
    }


}
