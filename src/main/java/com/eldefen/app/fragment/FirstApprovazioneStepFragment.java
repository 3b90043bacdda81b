/*
 * First page of the approval stepper. On view creation it fetches the people through
 * AppController, parses the wrapped response string with Gson and shows the list in a
 * RecyclerView, under a progress dialog that becomes an error dialog on failure. The adapter gets
 * the activity's second fragment so that a tap can pass that person's requests forward, and the
 * adapter's selectedItem decides whether the stepper may advance. The list is fetched once per
 * view creation; returning to this step only redraws the adapter it already has.
 */
package com.eldefen.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.fcannizzaro.materialstepper.AbstractStep;
import com.google.gson.Gson;
import com.eldefen.app.AppController;
import com.eldefen.app.ApprovazioneRichiesteActivity;
import com.eldefen.app.R;
import com.eldefen.app.adapters.SoggettiDaApprovareRecyclerAdapter;
import com.eldefen.app.api.RetrievedPLHttpJSONResult;
import com.eldefen.app.classes.ListaSoggettiDaApprovare;
import com.eldefen.app.classes.SoggettoDaApprovare;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First approval step: the people whose requests wait for this approver, with how many. A tap
 * hands the person's requests to the second step and moves on (SoggettiDaApprovareRecyclerAdapter).
 */
public class FirstApprovazioneStepFragment extends AbstractStep {

    private RecyclerView mRecyclerView;
    private SoggettiDaApprovareRecyclerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_approvazione_step_fragment, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Loading starts before the view is returned, and the adapter is set later from the
        // callback; until then mAdapter is null and nextIf is false.
        loadSoggetti();
        return view;
    }

    /**
     * Asks the server for the people with requests to approve.
     */
    private void loadSoggetti() {
        final SweetAlertDialog alertTimb = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getResources().getString(R.string.infomap_caricamento))
                .setContentText(getResources().getString(R.string.infomap_inserimento_attendere));
        alertTimb.show();

        ((AppController) getActivity().getApplication()).getListaSoggettiDaApprovare(new Callback<RetrievedPLHttpJSONResult>() {
            @Override
            public void onResponse(Call<RetrievedPLHttpJSONResult> call, Response<RetrievedPLHttpJSONResult> response) {
                // A reply that arrives after the fragment is detached is dropped, because without
                // a host getActivity is null and getResources throws.
                if (!isAdded()) {
                    return;
                }
                // Success needs both an HTTP success and a status code of 200 inside the wrapped
                // result; anything else shows the server error.
                if (response.isSuccessful() && response.body().getResult().getStatusCode() == 200) {
                    ListaSoggettiDaApprovare lista = new Gson().fromJson(response.body().getResult().getResponse(), ListaSoggettiDaApprovare.class);
                    List<SoggettoDaApprovare> soggetti = new ArrayList<>();
                    // A null parse, such as from an empty response string, or a missing "s" list
                    // gives an empty list, so the adapter is still set and the dialog still
                    // dismissed.
                    if (lista != null && lista.getS() != null) {
                        soggetti = lista.getS();
                    }
                    // The cast requires this step to be hosted by ApprovazioneRichiesteActivity.
                    ApprovazioneRichiesteActivity activity = (ApprovazioneRichiesteActivity) getActivity();
                    mAdapter = new SoggettiDaApprovareRecyclerAdapter(activity, soggetti, activity.getmSecondFragment());
                    mRecyclerView.setAdapter(mAdapter);
                    alertTimb.dismissWithAnimation();
                } else {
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

    private void showError(final SweetAlertDialog alertTimb) {
        // The progress dialog itself becomes the error dialog, so only one dialog is on screen;
        // after confirming, no adapter exists and nextIf stays false.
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

    @Override
    public String name() {
        // The position argument defaults to 0, so a step created without it is named "Tab 0".
        return "Tab " + getArguments().getInt("position", 0);
    }

    /**
     * Back from the second step the counts are read again: decided requests no longer count.
     */
    @Override
    public void onStepVisible() {
        if (mAdapter != null) {
            // This only redraws and makes no new request, so the counts change only through data
            // the adapter already holds.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True once a person has been tapped.
     */
    @Override
    public boolean nextIf() {
        // Both an adapter and a selection other than -1 are required, so after a failed load the
        // stepper stays here and error() shows the prompt.
        return mAdapter != null && mAdapter.selectedItem != -1;
    }

    @Override
    public String error() {
        // The message the stepper shows when nextIf refuses to advance: a person has to be
        // selected first.
        return getResources().getString(R.string.infomap_approvazione_seleziona);
    }
}
