/*
 * Shows the requests still awaiting a decision as swipeable rows and records each approval or
 * rejection locally. The constructor drops requests the local database already records, keeping
 * some of them according to their upload state. onBindViewHolder then fills each row and attaches
 * handlers to the revealed buttons. A decision writes a row through MyDatabase, removes the item
 * from mItems with the matching notify calls, and posts a FORCE_SYNC_APPROVAZIONI event on the
 * default EventBus so a subscriber can act on it.
 */
package com.eldefen.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.github.fcannizzaro.materialstepper.AbstractStep;
import com.eldefen.app.R;
import com.eldefen.app.classes.MessageEvent;
import com.eldefen.app.classes.MessageEventType;
import com.eldefen.app.classes.RichiestaDaApprovare;
import com.eldefen.app.database.MyDatabase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RichiesteDaApprovareRecyclerAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private static final String TAG = "com.eldefen.app.adapters.RichiesteDaApprovareRecyclerAdapter";

    /**
     * Obtained in the constructor from the context's layout inflater service, named by the string
     * below, and used by onCreateViewHolder.
     */
    LayoutInflater layoutInflater;
    String inflater = Context.LAYOUT_INFLATER_SERVICE;
    private Context mContext;
    /**
     * Rows on screen, in order, and the click handlers remove entries from it by position. When no
     * approvals are stored it becomes the caller's list itself, so those removals also change that
     * list.
     */
    private List<RichiestaDaApprovare> mItems = new ArrayList<>();
    private AbstractStep mNextStep;

    public int selectedItem = -1;

    private boolean isOpen = false;

    /**
     * Filters items against the local approvals table before any row is shown. Worked case: items
     * with rids a, b and c, and stored rows a with upload_server 1 and b with 2, give mItems b, c.
     * If a rid appears more than once in the table, only its first row counts, because the search
     * breaks at the first match.
     */
    public RichiesteDaApprovareRecyclerAdapter(Context context, List<RichiestaDaApprovare> items, AbstractStep nextStep) {

        this.mContext = context;
        this.mNextStep = nextStep;
        layoutInflater = (LayoutInflater) mContext.getSystemService(inflater);

        // The database is opened just for this read and closed at the end of the constructor.
        MyDatabase mydb = new MyDatabase(mContext.getApplicationContext());
        mydb.open();
        Cursor cursAppr = mydb.getApprovazioni();

        List<String> idRDAList = new ArrayList<>();
        List<Integer> idUploadList = new ArrayList<>();

        // Each id_rda and its upload_server go into parallel lists at the same index, so the i
        // found below picks the matching state.
        while (cursAppr.moveToNext()) {

            final String idRda = cursAppr.getString(cursAppr.getColumnIndex("id_rda"));
            final int uploadServer = cursAppr.getInt(cursAppr.getColumnIndex("upload_server"));

            idRDAList.add(idRda);
            idUploadList.add(uploadServer);
        }

        // With nothing stored there is nothing to filter, and the list is taken as given.
        if (idRDAList.size() == 0)
            mItems = items;
        else
            for (RichiestaDaApprovare richiesta : items) {
                boolean check = false;
                int i = 0;
                for (String idRda : idRDAList) {
                    if (richiesta.getRid().equals(idRda)) {
                        check = true;
                        break;
                    }
                    i++;
                }
                // requests already stored locally are shown again only if their upload state is <= -9 or 2
                if (check) {
                    if (idUploadList.get(i) <= -9 || idUploadList.get(i) == 2)
                        mItems.add(richiesta);
                } else {
                    mItems.add(richiesta);
                }
            }

        // The cursor is read fully before these closes and is not reused afterwards.
        cursAppr.close();
        mydb.close();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        final ViewGroup view = (ViewGroup) layoutInflater.inflate(RichiesteDaApprovareListItemHolder.LAYOUT, parent, false);

        return new RichiesteDaApprovareListItemHolder(view);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The swipe adapter base uses this id to find the SwipeLayout in each row. It is the same
        // id the holder binds.
        return R.id.swipeLayout;
    }

    /**
     * Fills one row from mItems and sets its click listeners anew, so they capture this row's
     * request and position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final RichiestaDaApprovare richiesta = getItem(position);
        final RichiesteDaApprovareListItemHolder holder = (RichiesteDaApprovareListItemHolder) viewHolder;

        // Rows are recycled, so the note input is reset to hidden and empty on every bind.
        holder.notaApprovazioneLayout.setVisibility(View.GONE);
        holder.notaEditText.setText("");

        // PullOut slides the hidden panel in beside the row content, and addDrag makes mBottomLeft
        // the panel revealed when dragging from the left edge.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.mBottomLeft);

        // Only onOpen and onClose act. They let a tap close the row only while it is open, which
        // pairs with the click listener at the end of this method that opens a closed row.
        holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                holder.swipeLayout.setClickToClose(true);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                holder.swipeLayout.setClickToClose(false);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity) {
            }
        });

        if (richiesta != null) {

            // Shows getRc in brackets and upper case, so rc "abc" gives "[ABC]".
            holder.descriptionText.setText("[" + richiesta.getRc().toUpperCase() + "]");
            holder.titleText.setText(richiesta.getRd().toUpperCase());

            // A substitute request turns the approve buttons blue, any other the layout's green.
            if (richiesta.isa()) {
                holder.mApprovaLeftButton.setBackgroundColor(mContext.getResources().getColor(R.color.approva_blu));
                holder.mApprovaRightButton.setBackgroundColor(mContext.getResources().getColor(R.color.approva_blu));
            } else {
                holder.mApprovaLeftButton.setBackgroundColor(mContext.getResources().getColor(R.color.approva_green));
                holder.mApprovaRightButton.setBackgroundColor(mContext.getResources().getColor(R.color.approva_green));
            }

            if (richiesta.getRnd() != null) {
                if (richiesta.getRnd().length != 0) {
                    holder.notaText.setVisibility(View.VISIBLE);

                    // Joins the notes with " - " and no leading separator, so notes x and y give
                    // "Note: x - y".
                    StringBuilder s = new StringBuilder();
                    String delimiter = "";
                    for (String nota : richiesta.getRnd()) {
                        s.append(delimiter).append(nota);
                        delimiter = " - ";
                    }
                    String note = s.toString();

                    holder.notaText.setText("Note: " + note);
                } else
                    holder.notaText.setVisibility(View.GONE);

            } else
                holder.notaText.setVisibility(View.GONE);

            // Null duration or date clears the text a recycled row may hold.
            if (richiesta.getD() != null)
                holder.durataText.setText(richiesta.getD());
            else
                holder.durataText.setText("");

            if (richiesta.getDal() != null)
                holder.dateText.setText(richiesta.getDal() + " - " + richiesta.getAl());
            else
                holder.dateText.setText("");

            // Types 5, 8 and 9 share one icon; an unknown type makes the icon INVISIBLE, so every
            // bind first makes it visible again.
            holder.imageType.setVisibility(View.VISIBLE);
            switch (richiesta.getTp()) {
                case 1:
                    holder.imageType.setImageResource(R.drawable.voce);
                    break;
                case 2:
                    holder.imageType.setImageResource(R.drawable.timbratura);
                    break;
                case 5:
                    holder.imageType.setImageResource(R.drawable.autorizzazione_straordinaria);
                    break;
                case 7:
                    holder.imageType.setImageResource(R.drawable.certificato_a_ore);
                    break;
                case 8:
                    holder.imageType.setImageResource(R.drawable.autorizzazione_straordinaria);
                    break;
                case 9:
                    holder.imageType.setImageResource(R.drawable.autorizzazione_straordinaria);
                    break;
                default:
                    holder.imageType.setVisibility(View.INVISIBLE);
            }

            // Approve stores the request with state A, its type, the typed note (possibly empty)
            // and isa() as 1 or 0, then drops the row. The right-hand button below does exactly
            // the same.
            holder.mApprovaLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    MyDatabase mydb = new MyDatabase(mContext.getApplicationContext());
                    mydb.open();

                    mydb.insertApprovazioneRichiestaToDb(
                            richiesta.getRid(), //idRDA
                            richiesta.getTp(), //tp
                            holder.notaEditText.getText().toString(), //nota
                            richiesta.isa() ? 1 : 0, //sostituto
                            "A"); //stato

                    mydb.close();

                    // The removal uses the position captured at bind. notifyItemRangeChanged
                    // rebinds the rows after it so their handlers capture their new positions.
                    mItems.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, getItemCount());

                    // Posted after the local write, so a subscriber that syncs approvals finds the
                    // new row already stored.
                    MessageEvent forceSync = new MessageEvent(MessageEventType.FORCE_SYNC_APPROVAZIONI);
                    EventBus.getDefault().post(forceSync);
                }
            });

            holder.mApprovaRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    MyDatabase mydb = new MyDatabase(mContext.getApplicationContext());
                    mydb.open();

                    mydb.insertApprovazioneRichiestaToDb(
                            richiesta.getRid(), //idRDA
                            richiesta.getTp(), //tp
                            holder.notaEditText.getText().toString(), //nota
                            richiesta.isa() ? 1 : 0, //sostituto
                            "A"); //stato

                    mydb.close();

                    mItems.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, getItemCount());

                    MessageEvent forceSync = new MessageEvent(MessageEventType.FORCE_SYNC_APPROVAZIONI);
                    EventBus.getDefault().post(forceSync);
                }
            });

            // Reject follows the same steps as approve but with state R, and only after the note
            // check below. The right-hand button is identical.
            holder.mRifiutaLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When isnro() is true, a rejection needs a note, and an empty field shows an
                    // error dialog and stores nothing. Whitespace alone counts as a note, since
                    // only the exact empty string is caught.
                    if (richiesta.isnro() && holder.notaEditText.getText().toString().equals("")) {

                        final SweetAlertDialog alertTimb = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(mContext.getString(R.string.infomap_approvazione_richieste))
                                .setContentText(mContext.getString(R.string.infomap_inserimento_alert_nota_obbligatoria));
                        alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);

                        // Confirming closes the swipe panel and shows the note input, so the user
                        // can type the note and reject again.
                        alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                alertTimb.dismissWithAnimation();
                                holder.swipeLayout.close();
                                holder.notaApprovazioneLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        alertTimb.show();

                        // Returns before touching the database or mItems, so the row stays in the
                        // list.
                        return;
                    }

                    MyDatabase mydb = new MyDatabase(mContext.getApplicationContext());
                    mydb.open();

                    mydb.insertApprovazioneRichiestaToDb(
                            richiesta.getRid(), //idRDA
                            richiesta.getTp(), //tp
                            holder.notaEditText.getText().toString(), //nota
                            richiesta.isa() ? 1 : 0, //sostituto
                            "R"); //stato

                    mydb.close();

                    mItems.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, getItemCount());

                    MessageEvent forceSync = new MessageEvent(MessageEventType.FORCE_SYNC_APPROVAZIONI);
                    EventBus.getDefault().post(forceSync);
                }
            });

            holder.mRifiutaRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (richiesta.isnro() && holder.notaEditText.getText().toString().equals("")) {

                        final SweetAlertDialog alertTimb = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(mContext.getString(R.string.infomap_approvazione_richieste))
                                .setContentText(mContext.getString(R.string.infomap_inserimento_alert_nota_obbligatoria));
                        alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);

                        alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                alertTimb.dismissWithAnimation();
                                holder.swipeLayout.close();
                                holder.notaApprovazioneLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        alertTimb.show();

                        return;
                    }

                    MyDatabase mydb = new MyDatabase(mContext.getApplicationContext());
                    mydb.open();

                    mydb.insertApprovazioneRichiestaToDb(
                            richiesta.getRid(), //idRDA
                            richiesta.getTp(), //tp
                            holder.notaEditText.getText().toString(), //nota
                            richiesta.isa() ? 1 : 0, //sostituto
                            "R"); //stato

                    mydb.close();

                    mItems.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, getItemCount());

                    MessageEvent forceSync = new MessageEvent(MessageEventType.FORCE_SYNC_APPROVAZIONI);
                    EventBus.getDefault().post(forceSync);
                }
            });


            // A tap on a closed row opens it. A tap on an open row is left to the click-to-close
            // setting made by the swipe listener above.
            holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
                        holder.swipeLayout.open();
                    }
                }
            });
        }
    }


    /**
     * Counts the rows left after filtering and removals.
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside mItems.
     */
    private RichiestaDaApprovare getItem(int position) {
        return mItems.get(position);
    }


}
