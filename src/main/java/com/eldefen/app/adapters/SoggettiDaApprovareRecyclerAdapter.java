/*
 * Shows each subject awaiting approval as a row with its name and a count of its pending requests,
 * and moves the approval stepper forward when a row is tapped. Each bind reads the local approvals
 * table to decide which of the subject's requests count. A tap records the row in selectedItem,
 * passes the subject's requests to the next step, and presses the stepper's next button. The
 * context must be an ApprovazioneRichiesteActivity and the next step a
 * SecondApprovazioneStepFragment, because the tap handler casts to both.
 */
package com.eldefen.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.fcannizzaro.materialstepper.AbstractStep;
import com.eldefen.app.ApprovazioneRichiesteActivity;
import com.eldefen.app.R;
import com.eldefen.app.classes.RichiestaDaApprovare;
import com.eldefen.app.classes.SoggettoDaApprovare;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.fragment.SecondApprovazioneStepFragment;

import java.util.ArrayList;
import java.util.List;

public class SoggettiDaApprovareRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "com.eldefen.app.adapters.SoggettiDaApprovareRecyclerAdapter";
    private List<SoggettoDaApprovare> mItems = new ArrayList<>();
    private Context mContext;
    private AbstractStep mNextStep;
    LayoutInflater li;
    String inflater = Context.LAYOUT_INFLATER_SERVICE;

    /**
     * Position of the last tapped row, or -1 before any tap; it is public, so code outside the
     * adapter can read it.
     */
    public int selectedItem = -1;

    /**
     * Constructor
     *
     * @param context The current Context
     * @param items   The SoggettoDaApprovare to display
     */
    public SoggettiDaApprovareRecyclerAdapter(Context context, List<SoggettoDaApprovare> items, AbstractStep nextStep) {
        mContext = context;
        mNextStep = nextStep;
        // The inflater is fetched once here and reused by onCreateViewHolder for every row.
        li = (LayoutInflater) mContext.getSystemService(inflater);
        // The caller's list reference is stored as is, replacing the empty list from the field
        // initializer, so later changes to that list show up after a notify call.
        this.mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) li.inflate(SoggettiDaApprovareListItemHolder.LAYOUT, parent, false);
        return new SoggettiDaApprovareListItemHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final SoggettoDaApprovare soggetto = getItem(position);
        final SoggettiDaApprovareListItemHolder holder = (SoggettiDaApprovareListItemHolder) viewHolder;
        if(soggetto != null) {
            holder.soggettoName.setText(soggetto.getSn());

            holder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // follows the row even if the list shifted.
                    selectedItem = viewHolder.getPosition();
                    ((SecondApprovazioneStepFragment) mNextStep).setPassedRichiesteDaApprovare(soggetto.getR());
                    // This rebinds every visible row, which runs the database query below once per
                    // row.
                    notifyDataSetChanged();

                    // The end button's text is made transparent and the next button is then
                    // clicked in code, so one tap on a row moves the user to the step that has
                    // just received the requests.
                    TextView nextButton = (TextView)((ApprovazioneRichiesteActivity)mContext).findViewById(R.id.stepNext);
                    TextView endButton = (TextView) ((ApprovazioneRichiesteActivity)mContext).findViewById(R.id.stepEnd);
                    endButton.setTextColor(mContext.getResources().getColor(R.color.transparent));
                    nextButton.performClick();
                }
            });

            List<RichiestaDaApprovare> listRichiesteDaMostrate = new ArrayList<>();
            MyDatabase db = new MyDatabase(mContext.getApplicationContext());
            db.open();
            Cursor cApp = db.getApprovazioni();
            ArrayList<String> idList = new ArrayList<>();
            ArrayList<Integer> uploadServerList = new ArrayList<>();

            List<RichiestaDaApprovare> richiesteLocali = soggetto.getR();

            // Both lists are filled in the same loop, so entry i of idList and entry i of
            // uploadServerList come from the same row.
            while (cApp.moveToNext()) {
                idList.add(cApp.getString(cApp.getColumnIndex("id_rda")));
                uploadServerList.add(cApp.getInt(cApp.getColumnIndex("upload_server")));
            }

            // Requests already stored locally are shown only when their upload state is 2 or <= -9
            if(idList.size() == 0) {
                // With no stored rows, every request of the subject counts.
                listRichiesteDaMostrate = richiesteLocali;
            } else {
                for (RichiestaDaApprovare richiesta : richiesteLocali) {
                    boolean isInList = false;
                    // index counts the entries before the match, so when an id appears twice only
                    // its first row's upload state is used.
                    int index = 0;
                    for (String rdaId : idList) {
                        if (richiesta.getRid().equals(rdaId)) {
                            isInList = true;
                            break;
                        }
                        index++;
                    }

                    if (isInList) {
                        // For example, states 2, -9 and -12 keep the request, while 0, 1 and -8
                        // drop it.
                        if (uploadServerList.get(index) <= -9 || uploadServerList.get(index) == 2) {
                            listRichiesteDaMostrate.add(richiesta);
                        }
                    } else {
                        // Requests with no stored row are always counted.
                        listRichiesteDaMostrate.add(richiesta);
                    }
                }
            }
            cApp.close();
            db.close();

            String richieste = "";
            // Only a count of exactly one takes the singular label; zero gives "0 richieste da
            // approvare".
            if (listRichiesteDaMostrate.size() == 1) {
                richieste = "richiesta da approvare";
            } else {
                richieste = "richieste da approvare";
            }

            holder.soggettoCount.setText(listRichiesteDaMostrate.size() + " " + richieste);
        }
    }



    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private SoggettoDaApprovare getItem(int position) {
        return mItems.get(position);
    }
}
