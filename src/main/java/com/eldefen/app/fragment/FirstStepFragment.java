/*
 * Loads the insertable request types from the server once the view is made, then keeps the list
 * filtered as the user types. onCreateView wires the search watcher and starts loadRichieste. The
 * reply fills mRichieste, and showRichieste runs on every text change and again after the load.
 * Each run builds a fresh RequestRecyclerAdapter over the matches and ties it to the activity's
 * second fragment. nextIf reads the current adapter's selectedItem to decide whether the stepper
 * may advance, and a progress dialog covers the load until it closes or turns into an error.
 */
package com.eldefen.app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.fcannizzaro.materialstepper.AbstractStep;
import com.google.gson.Gson;
import com.eldefen.app.AppController;
import com.eldefen.app.InserimentoRichiesteActivity;
import com.eldefen.app.R;
import com.eldefen.app.adapters.RequestRecyclerAdapter;
import com.eldefen.app.api.RetrievedPLHttpJSONResult;
import com.eldefen.app.classes.Richiesta;
import com.eldefen.app.classes.RichiestaDettaglio;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of the request insertion: the request types the user may insert, narrowed by the
 * search text. Picking one hands it to the second step and moves on (RequestRecyclerAdapter).
 */
public class FirstStepFragment extends AbstractStep {

    /**
     * Search field and its container; the adapter moves the focus from the first to the second
     * when a type is picked.
     */
    public EditText mSearchText;
    public View mSearchView;

    private RecyclerView mRecyclerView;
    private RequestRecyclerAdapter mAdapter;
    /**
     * Starts as an empty list, not null, so filtering works before the reply arrives and when the
     * reply carries no list. It is replaced as a whole only by a successful reply whose list is
     * non-null.
     */
    private List<RichiestaDettaglio> mRichieste = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_step_fragment, container, false);
        mSearchView = view.findViewById(R.id.search_view);
        mSearchText = (EditText) view.findViewById(R.id.search_text);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit builds a new adapter over the whole list, so nextIf then reads the
                // new adapter's selectedItem, not the one from before the edit.
                showRichieste(s.toString());
            }
        });

        // Runs after the views are found and the watcher is attached, because the reply handler
        // reads mSearchText and sets the adapter on mRecyclerView.
        loadRichieste();
        return view;
    }

    /**
     * Asks the server for the request types the user may insert.
     */
    private void loadRichieste() {
        // One dialog serves the whole load: the success path dismisses it, and showError turns the
        // same instance into an error dialog.
        final SweetAlertDialog alertTimb = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getResources().getString(R.string.infomap_caricamento_richieste))
                .setContentText(getResources().getString(R.string.infomap_inserimento_attendere));
        alertTimb.show();

        ((AppController) getActivity().getApplication()).getRichieste(new Callback<RetrievedPLHttpJSONResult>() {
            @Override
            public void onResponse(Call<RetrievedPLHttpJSONResult> call, Response<RetrievedPLHttpJSONResult> response) {
                // A reply can arrive after the fragment has left its activity; getResources and
                // getActivity would then fail, so the reply is dropped.
                if (!isAdded()) {
                    return;
                }
                // Success needs both an HTTP success and a statusCode of 200 inside the envelope.
                // The inner response is itself JSON text, which Gson parses into Richiesta.
                if (response.isSuccessful() && response.body().getResult().getStatusCode() == 200) {
                    Richiesta richiesta = new Gson().fromJson(response.body().getResult().getResponse(), Richiesta.class);
                    if (richiesta != null && richiesta.getR() != null) {
                        mRichieste = richiesta.getR();
                    }
                    // Filters with whatever the user typed while the load was running, rather than
                    // showing the full list.
                    showRichieste(mSearchText.getText().toString());
                    alertTimb.dismissWithAnimation();
                } else {
                    // A reply that is not a success, or carries another status code, shows the
                    // same error as a network failure.
                    showError(alertTimb);
                }
            }

            @Override
            public void onFailure(Call<RetrievedPLHttpJSONResult> call, Throwable t) {
                if (isAdded()) {
                    showError(alertTimb);
                }
            }
        });
    }

    /**
     * Reuses the progress dialog in place. Its confirm button only dismisses it, and nothing
     * retries the load.
     */
    private void showError(final SweetAlertDialog alertTimb) {
        alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        alertTimb.setTitleText(getResources().getString(R.string.infomap_error_title));
        alertTimb.setContentText(getResources().getString(R.string.infomap_problem_server));
        alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                alertTimb.dismissWithAnimation();
            }
        });
    }

    /**
     * Shows the types whose description or code contains the search text, ignoring case.
     */
    private void showRichieste(String search) {
        // A fixed Italian locale keeps lower-casing the same whatever the device language.
        // Surrounding spaces are dropped, so "  ferie " looks for "ferie", and an empty search
        // matches every type because contains("") is true.
        String text = search.trim().toLowerCase(Locale.ITALIAN);
        List<RichiestaDettaglio> shown = new ArrayList<>();
        for (RichiestaDettaglio richiesta : mRichieste) {
            // Every type needs a non-null getD and getC, since both are lower-cased for the match.
            if (richiesta.getD().toLowerCase(Locale.ITALIAN).contains(text)
                    || richiesta.getC().toLowerCase(Locale.ITALIAN).contains(text)) {
                shown.add(richiesta);
            }
        }
        // The host must be InserimentoRichiesteActivity. Its second fragment goes to the adapter,
        // which hands it the picked type.
        InserimentoRichiesteActivity activity = (InserimentoRichiesteActivity) getActivity();
        mAdapter = new RequestRecyclerAdapter(activity, shown, activity.getmSecondFragment());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public String name() {
        // The step title comes from the "position" argument, so a missing value gives "Tab 0".
        return "Tab " + getArguments().getInt("position", 0);
    }

    /**
     * True once a type has been picked. The adapter calls this on a pick, so it also clicks the
     * stepper's next button, which asks again and then moves on.
     */
    @Override
    public boolean nextIf() {
        // mAdapter is null until the first showRichieste call, and -1 is the adapter's value for
        // no pick; either case keeps the stepper on this step.
        if (mAdapter == null || mAdapter.selectedItem == -1) {
            return false;
        }
        getActivity().findViewById(R.id.stepNext).performClick();
        return true;
    }

    @Override
    public String error() {
        // Message for a refused step, shown when nextIf returns false.
        return getResources().getString(R.string.infomap_inserimento_seleziona_tipo);
    }
}
