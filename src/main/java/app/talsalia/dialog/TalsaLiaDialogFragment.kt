package app.talsalia.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.util.bindView

import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.TalsaLiaBroadcastReceiver
import com.lormedor.common.talsalia.interfaces.TalsaLiaCaller
import com.lormedor.common.talsalia.interfaces.TalsaLiaStorageProvider
import com.lormedor.common.talsalia.util.AlphaAnimator
import com.lormedor.common.retrofit.TalsaLiaCall
import com.lormedor.common.retrofit.TalsaliaResponse
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLia
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction

import logging.Logger

import com.lormedor.common.base.dialog.LormedorDialogFragment
import app.base.AppSessionListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TalsaLiaDialogFragment : LormedorDialogFragment(), Callback<TalsaliaResponse>, TalsaLiaStorageProvider, TalsaLiaCaller {

    private val talsaLiaStorageMap: MutableMap<String, String> by lazy { HashMap<String, String>(3) }

    override fun getTalsaLiaStorage(): MutableMap<String, String> = talsaLiaStorageMap

    override var talsaLiaAction : TalsaLiaAction? = null

    override var talsaLiaCall : TalsaLiaCall? = null

    private var talsaLia : TalsaLia? = null

    private var reloadTimer : CountDownTimer? = null

    private val talsaLiaAdapter by lazy { TalsaLiaAdapter.newInstance(lormedorAppListener as AppSessionListener, this, this) }

    private var dismissed = false

    val imgCancel by bindView<ImageView>(this, IdResources.imgCancel)

    val dialogLayout by bindView<LinearLayout>(this, IdResources.dialogLayout)

    private fun applyTalsaLia(talsaLia : TalsaLia?){
        // Any earlier timer is stopped first so that each applied TalsaLia keeps at most one pending
        // reload.
        cancelReloadTimer()

        // The reload time is in seconds, so 30 becomes 30000 ms; zero, negative or missing values
        // schedule no reload.
        talsaLia?.reload?.let { reload ->

            reload.reloadTime?.let { time ->
                val reloadTime = time.toInt() * 1000

                if(reloadTime > 0){
                    // Rebuilds and runs the call once the reload time has passed
                    reloadTimer = object : CountDownTimer(reloadTime.toLong(), reloadTime.toLong()){
                        override fun onTick(millisUntilFinished: Long) {

                        }

                        override fun onFinish() {
                            // A fresh call is built because the previous one has already executed
                            // and cannot be enqueued again.
                            talsaLiaAction?.let { action ->
                                talsaLiaCall = lormedorAppListener.lormedorAPI.buildCall(action)
                            }
                            executeTalsaLiaAction()
                        }
                    }
                    reloadTimer?.start()
                }
            }
        }
        // Stored after the timer is set up, so the reload runs against the newest TalsaLia even if
        // it is null.
        this.talsaLia = talsaLia
    }

    private fun cancelReloadTimer(){
        reloadTimer?.cancel()
        reloadTimer = null
    }

    val recyclerView by bindView<RecyclerView>(this, IdResources.recyclerView)

    val progressBar by bindView<ProgressBar>(this, IdResources.progressBar)

    /**
     * Shows the cancel button once the adapter holds data, and the progress bar while it is empty.
     */
    private val adapterObserver = object: RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            if (talsaLiaAdapter.hasData()) {

                    imgCancel.visibility=View.VISIBLE
                    progressBar.visibility=View.GONE
            } else {
                    imgCancel.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
            }
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (talsaLiaAdapter.hasData()){

                    imgCancel.visibility=View.VISIBLE
                    progressBar.visibility=View.GONE
            } else{
                    imgCancel.visibility=View.GONE
                    progressBar.visibility=View.VISIBLE
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            if (talsaLiaAdapter.hasData()){

                    imgCancel.visibility=View.VISIBLE
                    progressBar.visibility=View.GONE
            } else{
                    imgCancel.visibility=View.GONE
                    progressBar.visibility=View.VISIBLE
            }
        }
    }

    override fun buildTalsaLiaCall() : Boolean {
        talsaLiaAction?.let { action ->
            talsaLiaCall = lormedorAppListener.lormedorAPI.buildCall(action)
            return true
        }
        return false
    }

    override fun dismiss() {
        // The completion action runs at most once, even though dismiss can be reached from clicks,
        // failures and empty responses.
        if(!dismissed){
            dismissed = true

            talsaLia?.onCompletionAction?.let { action ->
                action.performAction(lormedorAppListener as AppSessionListener)
            }
        }
        // Dismissing after state is saved throws IllegalStateException; the state-loss variant is
        // tried next, and any further failure is only logged.
        try {
            super.dismiss()

        } catch (ise: IllegalStateException){
            try {
                dismissAllowingStateLoss()

            } catch(ise: IllegalStateException){
                Logger.d(ise)
            }
        } catch (npe: NullPointerException){
            Logger.d(npe)
        }
    }

    override fun executeTalsaLiaAction() {
        // Proceeds when either an action can be turned into a call or a call already exists; a
        // freshly built call replaces the stored one and is the one checked below.
        if(buildTalsaLiaCall() || talsaLiaCall != null) {
            val call = talsaLiaCall

            // A call that has already run cannot be enqueued again, so an executed or absent call
            // falls back to showing whatever TalsaLia is already held.
            if(call?.isExecuted == false) {
                call.enqueue(this)

            }else{
                talsaLia?.let{ talsaLia ->
                    talsaLiaAdapter.setData(talsaLia.sections)
                }
            }

        } else {
            talsaLia?.let { talsaLia ->
                talsaLiaAdapter.setData(talsaLia.sections)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setItemAnimator(AlphaAnimator())
        recyclerView.isNestedScrollingEnabled = false
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { arguments ->

            if(arguments.containsKey(TalsaLiaDialogFactory.dataKey)){
                val talsaLia = arguments.getParcelable<TalsaLia>(TalsaLiaDialogFactory.dataKey)

                applyTalsaLia(talsaLia)

            } else if(arguments.containsKey(TalsaLiaDialogFactory.actionKey)){
                talsaLiaAction = arguments.getParcelable(TalsaLiaDialogFactory.actionKey)

                // Inline JSON on the action is used when it parses; only when it does not parse is
                // a network call prepared.
                talsaLiaAction?.let { action ->
                    applyTalsaLia(LormedorGson.parseOrNull<TalsaLia>(action.talsaLiaJson, TalsaLia::class.java))

                    if(talsaLia == null) {
                        talsaLiaCall = lormedorAppListener.lormedorAPI.buildCall(action)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View =
            inflater.inflate(LayoutIds.talsaliaDialog, container, false)

    override fun onDestroy() {
        // Notifies listeners that TalsaLia content may have changed once the dialog is gone.
        TalsaLiaBroadcastReceiver.broadcastUpdateTalsalia(context)
        super.onDestroy()
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Any transport error closes the dialog, which also runs the completion action; a call
     * cancelled by onPause does not, and onResume loads again.
     */
    override fun onFailure(call : Call<TalsaliaResponse>, t : Throwable) {
        Logger.d(t)
        if (call.isCanceled) return
        dismiss()
    }

    /**
     * Undoes everything onResume set up and stops the pending call and the reload timer, so no
     * response or reload touches a paused dialog.
     */
    override fun onPause() {
        talsaLiaAdapter.unregisterAdapterDataObserver(adapterObserver)
        recyclerView.adapter = null
        talsaLiaAdapter.recyclerView = null
        talsaLiaCall?.cancel()
        cancelReloadTimer()
        super.onPause()
    }

    override fun onResponse(call : Call<TalsaliaResponse>, response : Response<TalsaliaResponse>) {
        // A failed HTTP status, a missing body or a TalsaLia with no rows closes the dialog rather
        // than leaving the progress bar showing.
        if(response.isSuccessful) {
            val talsaLia = response.body()?.talsalia

            applyTalsaLia(talsaLia)

            if(talsaLia != null) {
                breadcrumb = talsaLia.breadcrumb

                // Shown only when at least one section carries rows
                if(talsaLia.sections.any{ section -> section.rows != null }) {
                    // Scrolls back to the top before the new sections replace the old ones.
                    recyclerView.smoothScrollToPosition(0)
                    talsaLiaAdapter.setData(talsaLia.sections)

                } else {
                    dismiss()
                }

            } else {
                dismiss()
            }

        } else {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()

        talsaLiaAdapter.registerAdapterDataObserver(adapterObserver)
        recyclerView.adapter = talsaLiaAdapter
        talsaLiaAdapter.recyclerView = recyclerView

        // Without a TalsaLia yet, the call is started; otherwise the held sections are shown again
        // after a pause, and applying them again restarts the reload timer onPause cancelled.
        if(talsaLia == null) {
            executeTalsaLiaAction()

        } else {
            talsaLia?.let { talsaLia ->
                applyTalsaLia(talsaLia)
                talsaLiaAdapter.setData(talsaLia.sections)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imgCancel.setOnClickListener { dismiss() }
        // Tapping the surrounding layout closes the dialog as well as the cancel button does.
        dialogLayout.setOnClickListener { dismiss() }
    }

    override fun storageValChanged(key : String) {

    }

    /**
     * Builds dialogs from either a ready TalsaLia or an action; onCreate checks the data key before
     * the action key.
     */
    companion object TalsaLiaDialogFactory {

        private val apiCallKey = "com.lormedor.common.dialogs.LormedorTalsaLiaDialogFragment.apiCall"

        private val actionKey = "com.lormedor.common.dialogs.LormedorTalsaLiaDialogFragment.action"

        private val dataKey = "com.lormedor.common.dialogs.LormedorTalsaLiaDialogFragment.DATA"

        fun newWithTalsaLia(talsalia : TalsaLia) = TalsaLiaDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(dataKey, talsalia)
            }
        }

        fun newWithAction(action : TalsaLiaAction) = TalsaLiaDialogFragment().apply{
            arguments = Bundle().apply{
                putParcelable(actionKey, action)
            }
        }
    }
}
