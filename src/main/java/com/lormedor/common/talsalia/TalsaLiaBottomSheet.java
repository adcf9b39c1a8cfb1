/*
 * Shows a TalsaLia screen as a list inside a bottom sheet. The sheet is created either with an
 * action or with data already loaded. When it has an action, onResume builds a call from it and
 * enqueues it. onResponse stores the returned data and feeds its sections to the adapter, and
 * onPause cancels any pending call. Data passed in directly is shown once the view exists. The
 * sheet also acts as the adapter's caller and as its key/value storage.
 */
package com.lormedor.common.talsalia;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lormedor.common.base.bottomsheet.LormedorBottomSheet;
import com.lormedor.common.talsalia.interfaces.TalsaLiaCaller;
import com.lormedor.common.talsalia.interfaces.TalsaLiaStorageProvider;
import com.lormedor.common.retrofit.TalsaLiaCall;
import com.lormedor.common.retrofit.TalsaliaResponse;
import com.lormedor.common.retrofit.data.talsalia.TalsaLia;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction;

import java.util.HashMap;
import java.util.Map;

import app.base.AppSessionListener;
import app.ui.binding.RecyclerBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a TalsaLia screen in a bottom sheet. It starts either from an action, which is fetched when
 * the sheet resumes, or from data already loaded.
 */
public class TalsaLiaBottomSheet extends LormedorBottomSheet implements Callback<TalsaliaResponse>, TalsaLiaCaller, TalsaLiaStorageProvider {
    /**
     * Argument keys. A sheet gets one of the two from newInstance, and onCreate checks for each
     * one on its own.
     */
    protected static final String ARG_TALSALIA_ACTION = "com.lormedor.common.base.TalsaLiaBottomSheet.apiCall";
    protected static final String ARG_TALSALIA_DATA = "com.lormedor.common.base.TalsaLiaBottomSheet.mTalsaLiaData";

    /**
     * Created lazily on first access, so it stays null until getTalsaLiaStorage is called.
     */
    private Map<String, String> mTalsaliaStorage;

    protected TalsaLiaCall mCallTalsalia;
    protected TalsaLiaAdapter mTalsaLiaAdapter;
    RecyclerView mRecyclerView;
    Gson mGson;


    private TalsaLia mTalsaLiaData;
    private TalsaLiaAction mTalsaLiaAction;

    private RecyclerBinding binding;

    /**
     * Builds a sheet that fetches its content: the action is stored in the arguments and read back
     * in onCreate.
     */
    public static TalsaLiaBottomSheet newInstance(TalsaLiaAction action){
        TalsaLiaBottomSheet fragment = new TalsaLiaBottomSheet();

        Bundle args = new Bundle();
        args.putParcelable(ARG_TALSALIA_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Builds a sheet that shows the given data without a request. No call is built, because the
     * action stays null.
     */
    public static TalsaLiaBottomSheet newInstance(TalsaLia talsaLia){
        TalsaLiaBottomSheet fragment = new TalsaLiaBottomSheet();

        Bundle args = new Bundle();
        args.putParcelable(ARG_TALSALIA_DATA, talsaLia);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pushes the current data's sections into the adapter. When no data has arrived yet, the
     * adapter keeps whatever it already has.
     */
    private void setTalsaLiaData(){
        if(mTalsaLiaData != null) {
            mTalsaLiaAdapter.setData(mTalsaLiaData.getSections());
        }
    }

    /**
     * Replaces the current call with a new one built from the action and reports true. With no
     * action it reports false and leaves the current call unchanged.
     */
    @Override
    public boolean buildTalsaLiaCall() {
        //If no action return false
        if(mTalsaLiaAction == null) {
            return false;
        }

        setTalsaLiaCall(getMLormedorAPI().buildCall(mTalsaLiaAction));
        return true;
    }

    @Override
    public void executeTalsaLiaAction(){
        // The data-only path runs when no action exists and no call was ever set. Any other case
        // enqueues the current call, including a call set through setTalsaLiaCall without an
        // action.
        if(!buildTalsaLiaCall() && mCallTalsalia == null){
            if(mTalsaLiaData != null)
                mTalsaLiaAdapter.setData(mTalsaLiaData.getSections());
        }
        else{
            // Once a call has executed it is replaced by its clone before enqueueing, so later
            // resumes enqueue a copy rather than the spent call.
            if(mCallTalsalia.isExecuted()){
                mCallTalsalia = mCallTalsalia.clone();
            }
            mCallTalsalia.enqueue(this);
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    @Override
    public TalsaLiaAction getTalsaLiaAction() {
        return mTalsaLiaAction;
    }

    @Override
    public TalsaLiaCall getTalsaLiaCall() {
        return mCallTalsalia;
    }

    @Override
    public void setTalsaLiaAction(TalsaLiaAction talsaLiaAction) {
        mTalsaLiaAction = talsaLiaAction;
    }

    @Override
    public void setTalsaLiaCall(TalsaLiaCall talsaLiaCall) {
        mCallTalsalia = talsaLiaCall;
    }

    @Override
    public Map<String, String> getTalsaLiaStorage() {
        // An initial capacity of 3 keeps the map small. It grows on its own if more keys are
        // stored.
        if(mTalsaliaStorage == null)
            mTalsaliaStorage = new HashMap<>(3);
        return mTalsaliaStorage;
    }

    @Override
    public void storageValChanged(String storage_key) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sheet passes itself twice, once for each of the two interfaces the adapter's factory
        // takes after the listener. The app listener is cast to AppSessionListener, which throws
        // if it is some other type.
        mTalsaLiaAdapter = TalsaLiaAdapter.Companion.newInstance((AppSessionListener) getLormedorAppListener(), this, this);
        mGson = new Gson();

        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.containsKey(ARG_TALSALIA_ACTION)){
                mTalsaLiaAction = bundle.getParcelable(ARG_TALSALIA_ACTION);
                // Built here as well, but executeTalsaLiaAction rebuilds it on resume anyway.
                mCallTalsalia = getMLormedorAPI().buildCall(mTalsaLiaAction);
            }
            if (bundle.containsKey(ARG_TALSALIA_DATA)) {
                mTalsaLiaData = bundle.getParcelable(ARG_TALSALIA_DATA);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        binding = RecyclerBinding.inflate(getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        mRecyclerView = binding.recyclerView;

        // Setting the peek height to the display height lets the collapsed sheet be as tall as the
        // screen.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet));
        behavior.setPeekHeight(getContext().getResources().getDisplayMetrics().heightPixels);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mTalsaLiaAdapter);
        // The adapter is given the RecyclerView as well as being attached to it.
        mTalsaLiaAdapter.setRecyclerView(mRecyclerView);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        binding = null;
        mRecyclerView = null;
    }

    @Override
    public void onFailure(Call<TalsaliaResponse> call, Throwable t) {

    }

    @Override
    public void onPause() {
        // Cancelling here means a response cannot arrive after the sheet is paused. onResume then
        // enqueues again through executeTalsaLiaAction.
        if(mCallTalsalia != null)
            mCallTalsalia.cancel();

        super.onPause();
    }

    @Override
    public void onResponse(Call<TalsaliaResponse> call, Response<TalsaliaResponse> response) {
        // Only a successful response with a body replaces the data. Error codes and empty bodies
        // leave the current sections on screen.
        if(response.isSuccessful() && response.body() != null) {
            mTalsaLiaData = response.body().getTalsalia();
            setTalsaLiaData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        executeTalsaLiaAction();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows data that came in the arguments. For an action-based sheet, mTalsaLiaData is still
        // null here, so nothing changes until onResponse.
        setTalsaLiaData();
    }
}
