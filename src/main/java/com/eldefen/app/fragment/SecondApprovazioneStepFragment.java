package com.eldefen.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.fcannizzaro.materialstepper.AbstractStep;
import com.eldefen.app.R;
import com.eldefen.app.adapters.RichiesteDaApprovareRecyclerAdapter;
import com.eldefen.app.classes.RichiestaDaApprovare;

import java.util.ArrayList;
import java.util.List;

/**
 * Second approval step: the chosen person's requests, each approved or rejected by swiping its
 * row (RichiesteDaApprovareRecyclerAdapter).
 */
public class SecondApprovazioneStepFragment extends AbstractStep {

    private RecyclerView mRecyclerView;
    private List<RichiestaDaApprovare> passedRichiesteDaApprovare = new ArrayList<>();

    /**
     * Set by the first step before this one shows.
     */
    public void setPassedRichiesteDaApprovare(List<RichiestaDaApprovare> passedRichiesteDaApprovare) {
        this.passedRichiesteDaApprovare = passedRichiesteDaApprovare;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.second_approvazione_step_fragment, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public String name() {
        return "Tab " + getArguments().getInt("position", 0);
    }

    /**
     * The adapter leaves out the requests already decided on this device.
     */
    @Override
    public void onStepVisible() {
        mRecyclerView.setAdapter(new RichiesteDaApprovareRecyclerAdapter(getActivity(), passedRichiesteDaApprovare, this));
    }
}
