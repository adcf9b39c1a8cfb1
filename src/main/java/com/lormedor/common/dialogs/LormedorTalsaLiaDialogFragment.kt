/*
 * Shows a list of sections in a dialog, taking them from the arguments, from JSON held in an
 * action, or from a Retrofit call built from that action. onCreate reads the arguments, and
 * onResume attaches the adapter and then either shows the held data or runs the action. onResponse
 * stores the loaded data, updates the breadcrumb and fills the adapter, or dismisses the dialog
 * when nothing usable came back. onPause detaches the adapter and cancels both the pending call
 * and the reload timer. Each assignment of talsaLiaData restarts that timer, and when it fires the
 * action is fetched again.
 */
package com.lormedor.common.dialogs

import android.annotation.SuppressLint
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

import butterknife.ButterKnife
import butterknife.Unbinder

import com.lormedor.common.R
import com.lormedor.common.base.dialog.LormedorDialogFragment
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
import com.lormedor.common.util.bindView
import app.base.AppSessionListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * The fragment is its own Retrofit callback, and it also serves the adapter as both storage
 * provider and caller.
 */
class LormedorTalsaLiaDialogFragment : LormedorDialogFragment(), Callback<TalsaliaResponse>, TalsaLiaStorageProvider, TalsaLiaCaller
{

    companion object
    {
        protected val ARG_API_CALL = "com.lormedor.common.dialogs.LormedorTalsaLiaDialogFragment.apiCall"
        private val ARG_ACTION = "com.lormedor.common.dialogs.LormedorTalsaLiaDialogFragment.action"
        private val ARG_DATA = "com.lormedor.common.dialogs.LormedorTalsaLiaDialogFragment.DATA"

        // With an action, onCreate first tries to parse the JSON the action carries, and only
        // prepares a network call if that JSON yields nothing.
        fun newInstance(action: TalsaLiaAction): LormedorTalsaLiaDialogFragment
        {
            val dialog = LormedorTalsaLiaDialogFragment()
            val args = Bundle()
            args.putParcelable(ARG_ACTION, action)
            dialog.arguments = args
            return dialog
        }

        // With ready data, the sections are shown directly, and only the data's reload time can
        // cause a fetch.
        fun newInstance(talsalia: TalsaLia): LormedorTalsaLiaDialogFragment
        {
            val frag = LormedorTalsaLiaDialogFragment()
            val arguments = Bundle()
            arguments.putParcelable(ARG_DATA, talsalia)
            frag.arguments = arguments
            return frag
        }
    }

    override var talsaLiaAction: TalsaLiaAction? = null

    override var talsaLiaCall: TalsaLiaCall? = null

    // Setting this cancels any running reload timer, and when the new data has a positive reload
    // time it starts a one-shot timer. For example, a reloadTime of 5 gives 5000 ms. A null value
    // or a time of zero only cancels the timer. The timer is started before the field itself is
    // assigned.
    private var talsaLiaData: TalsaLia? = null
        set(newData)
        {
            cancelReloadTimer()

            val time = newData?.reload?.reloadTime?.let {seconds -> seconds.toInt() * 1000/*Convert to MS*/}

            if (time != null && time > 0)
            {
                progressTimer = object : CountDownTimer(time.toLong(), time.toLong())
                {
                    override fun onTick(millisUntilFinished:Long)
                    {
                    }

                    // A fresh call is built here so that the executed action hits the network
                    // again. Its response replaces the data, which in turn arms the next timer.
                    override fun onFinish()
                    {
                        talsaLiaAction?.let {
                            talsaLiaCall = lormedorAppListener.lormedorAPI.buildCall(it)
                        }
                        executeTalsaLiaAction()
                    }
                }.start()
            }

            field = newData
        }

    var unbinder: Unbinder? = null

    private var progressTimer: CountDownTimer? = null

    // Makes the completion action run at most once per instance, even if dismiss is called again
    // from onResponse, a click or onFailure. It is never reset.
    private var isPerformingAction = false

    // Created lazily with room for three entries, and handed to the adapter through
    // getTalsaLiaStorage.
    private val talsaLiaStorageMap: MutableMap<String, String> by lazy {HashMap<String,String>(3)}
    override fun getTalsaLiaStorage(): MutableMap<String, String> = talsaLiaStorageMap

    // lormedorAppListener is cast to AppSessionListener, so the adapter is only created once that
    // listener is reachable, on first use in onResume or onPause.
    private val talsaLiaAdapter:TalsaLiaAdapter by lazy {
        TalsaLiaAdapter.newInstance(lormedorAppListener as AppSessionListener,this, this)
    }

    val recyclerView:RecyclerView by bindView(R.id.recyclerView)
    val progressBar:ProgressBar by bindView(R.id.progressBar)
    val imgCancel:ImageView by bindView(R.id.img_cancel)
    val dialogLayout: LinearLayout by bindView(R.id.dialog)

    private fun cancelReloadTimer()
    {
        progressTimer?.cancel()
        progressTimer = null
    }

    // Returns false and leaves talsaLiaCall unchanged when there is no action, as when the dialog
    // was opened with data only.
    override fun buildTalsaLiaCall():Boolean
    {
        return talsaLiaAction?.let {
            talsaLiaCall = lormedorAppListener.lormedorAPI.buildCall(it)
            return@let true
        } ?:false
    }

    override fun dismiss()
    {
        if(!isPerformingAction)
        {
            isPerformingAction = true
            //Perform the complete action (if there is one)
            talsaLiaData?.let {
                it.onCompletionAction?.performAction(lormedorAppListener as AppSessionListener)
            }
        }

        // super.dismiss throws IllegalStateException once state is saved, so
        // dismissAllowingStateLoss is tried next. Any further failure is only logged.
        try { super.dismiss() }
        catch (ex: IllegalStateException) { try { dismissAllowingStateLoss() }catch (ex: IllegalStateException){Timber.d(ex)} }
        catch(ex:NullPointerException) {Timber.d(ex)}
    }

    override fun executeTalsaLiaAction()
    {
        // A fresh call is built from the action first. The call is enqueued only when one exists
        // and has not run yet. Otherwise the already held data, if any, is shown.
        buildTalsaLiaCall()
        // The property is copied to a local value so the null check holds for the enqueue.
        val call = talsaLiaCall
        if (call != null && !call.isExecuted)
            call.enqueue(this)
        else
            talsaLiaData?.let {talsaLiaAdapter.setData(it.sections)}
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.itemAnimator = AlphaAnimator()
        recyclerView?.isNestedScrollingEnabled = false
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Without arguments nothing is set, so onResume falls through to executeTalsaLiaAction.
        val bundle = arguments ?: return

        // Data in the arguments wins over an action when both keys are present.
        if(bundle.containsKey(ARG_DATA))
            talsaLiaData = bundle.getParcelable(ARG_DATA)
        else if(bundle.containsKey(ARG_ACTION))
        {
            talsaLiaAction = bundle.getParcelable<TalsaLiaAction>(ARG_ACTION)
            talsaLiaAction?.let {action ->
                talsaLiaData = LormedorGson.parseOrNull<TalsaLia>(action.talsaLiaJson, TalsaLia::class.java)

                // When the embedded JSON parses, no call is prepared at all. When it does not, the
                // data stays null, so onResume goes on to executeTalsaLiaAction.
                if(talsaLiaData == null)
                    talsaLiaCall = lormedorAppListener.lormedorAPI.buildCall(action)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.dialog_talsalia, container, false)
        // The binding is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onDestroy()
    {
        // Other listeners are told to update whenever this dialog is destroyed, whether or not it
        // loaded anything.
        TalsaLiaBroadcastReceiver.broadcastUpdateTalsalia(context)

        super.onDestroy()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        unbinder?.unbind()
    }

    override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable)
    {
        Timber.d(t)
        // A call cancelled by onPause does not close the dialog; onResume loads again.
        if (call.isCanceled) return
        dismiss()
    }

    override fun onPause()
    {
        // Reverses the wiring done in onResume, so that no view updates reach a paused fragment.
        talsaLiaAdapter.unregisterAdapterDataObserver(mAdapterDataObserver)
        recyclerView?.adapter = null

        talsaLiaAdapter.recyclerView = null

        //Cancel any calls in progress
        talsaLiaCall?.cancel()

        cancelReloadTimer()
        super.onPause()
    }

    override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>)
    {
        // The dialog is dismissed when the response failed, when the body or its talsalia is null,
        // or when no section has rows. For example, two sections that both have null rows close
        // the dialog.
        if(response.isSuccessful)
        {
            val talsaliaData = response.body()?.talsalia

            // This is assigned before the null check, so a missing payload clears the data and
            // cancels the reload timer.
            talsaLiaData = talsaliaData

            if(talsaliaData != null)
            {
                //Update the breadcrumb
                breadcrumb = talsaliaData.breadcrumb

                if (talsaliaData.sections.any { it.rows != null})
                {
                    // The list is scrolled back to the top before the new sections replace the old
                    // ones.
                    recyclerView?.smoothScrollToPosition(0)
                    talsaLiaAdapter.setData(talsaliaData.sections)
                }
                else
                    dismiss()
            }
            else
                dismiss()
        }
        else
            dismiss()
    }

    override fun onResume()
    {
        super.onResume()

        talsaLiaAdapter.registerAdapterDataObserver(mAdapterDataObserver)
        recyclerView?.adapter = talsaLiaAdapter
        talsaLiaAdapter.recyclerView = recyclerView

        // When data is already held, as after a pause or from the arguments, it is shown again,
        // and setting it again restarts the reload timer onPause cancelled. Only without data is a
        // fetch started.
        talsaLiaData?.let {
            talsaLiaData = it
            talsaLiaAdapter.setData(it.sections)
        } ?: kotlin.run {
            executeTalsaLiaAction()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Closing through the icon also goes through dismiss, so the completion action runs.
        imgCancel.setOnClickListener {_ ->
            dismiss()
        }

        // A tap anywhere on the dialog layout closes it in the same way as the cancel icon.
        dialogLayout.setOnClickListener { _ ->
            dismiss()
        }
    }

    // Shows the cancel icon once the adapter has data, and shows the progress bar in its place
    // while it is empty. All three callbacks apply the same check, and the observer is registered
    // only between onResume and onPause.
    private val mAdapterDataObserver = object : RecyclerView.AdapterDataObserver()
    {
        override fun onChanged()
        {
            if(talsaLiaAdapter.hasData())
            {
                imgCancel.visibility = View.VISIBLE
                progressBar.visibility = View.GONE

            }
            else
            {
                imgCancel.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            }
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int)
        {
            if(talsaLiaAdapter.hasData())
            {
                imgCancel.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
            else
            {
                imgCancel.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int)
        {
            if(talsaLiaAdapter.hasData())
            {
                imgCancel.visibility = View.VISIBLE
                progressBar.visibility = View.GONE

            }
            else
            {
                imgCancel.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            }
        }
    }

    // Changes to the storage map cause no reaction in this fragment.
    override fun storageValChanged(key: String) {

    }
}
