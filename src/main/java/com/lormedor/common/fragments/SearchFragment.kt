/*
 * Adds a search action view to the options menu of a TalsaLia list screen and puts its results
 * into the shared adapter. onCreate parses attributes from the action. The options menu later uses
 * them for the hint, and onViewCreated uses them for the title. Typing and onDestroy share one
 * handler and one runnable. onQueryTextChange edits params, the posted runnable calls
 * executeTalsaLiaAction, and onResponse replaces the adapter's sections.
 */
package com.lormedor.common.fragments

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import app.base.ColorResources
import app.base.IdResources
import app.base.StringResources
import com.google.gson.annotations.SerializedName
import com.lormedor.common.base.fragment.LormedorBaseFragment
import com.lormedor.common.talsalia.TalsaLiaFragment
import com.lormedor.common.retrofit.TalsaliaResponse
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection
import androidx.appcompat.R
import retrofit2.Call
import retrofit2.Response

/**
 * Search screen built on the TalsaLia list: typing edits the action's "query" param, and the reload
 * is debounced and then run through executeTalsaLiaAction.
 */
class SearchFragment : TalsaLiaFragment(), SearchView.OnQueryTextListener {
    private var searchView: SearchView? = null
    private var searchActionAttributes: SearchActionAttributes? = null

    /**
     * Gson fills these fields from the action's attributes JSON by their serialized names. Either
     * field stays null when its key is absent.
     */
    private inner class SearchActionAttributes {
        @SerializedName("search_hint")
        internal var searchHint: String? = null

        @SerializedName("title")
        internal var title: String? = null
    }

    /**
     * Must run while the fragment is attached, because context is asserted non-null. If the
     * magnifier view is not found under the appcompat id, nothing is tinted.
     */
    private fun tintSearchIcon(searchView: SearchView?) {
        if (searchView != null) {
            val magImage = searchView.findViewById<ImageView>(R.id.search_mag_icon)
            magImage?.setColorFilter(ContextCompat.getColor(context!!, ColorResources.searchIconTint))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The result may be null, and every later read of searchActionAttributes checks for that
        // first.
        searchActionAttributes = LormedorGson.parseOrNull(talsaLiaAction?.attributes, SearchActionAttributes::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(StringResources.searchMenu, menu)

        // If the inflated menu has no search item, the search view is never wired up and
        // searchView stays null.
        val item = menu.findItem(IdResources.searchItem) ?: return
        searchView = item.actionView as SearchView
        tintSearchIcon(searchView)

        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        searchView?.setOnQueryTextListener(this)
        // The hint from the attributes replaces the hint taken from the searchable info only when
        // the attributes actually supply one.
        if (searchActionAttributes != null && searchActionAttributes!!.searchHint != null) {
            searchView?.queryHint = searchActionAttributes?.searchHint
        }

        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Collapsing with no rows loaded leaves the screen through a back press. With rows
                // loaded, only the field collapses and the results stay visible.
                if (!talsaLiaAdapter.hasData()) {
                    activity?.onBackPressed()
                }
                return true // Return true to collapse action view
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true // Return true to expand action view
            }
        })
        // The search field opens as soon as the menu is built, so the user can type right away.
        item.expandActionView()


        if (!talsaLiaAdapter.hasData())
            item.expandActionView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == IdResources.searchItem) {
            // Tapping the search item opens the field itself and consumes the event, instead of
            // passing it to the base class.
            searchView?.isIconified = false
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // The same runnable instance is removed and then posted again, so rapid typing restarts
        // the 200 ms wait. Only the text typed last triggers a reload.
        handler.removeCallbacks(searchRunnable)

        talsaLiaCall?.cancel()

        // Example: "a" has length 1, so "query" is removed. "ab" has length 2, so params get
        // query=ab.
        if (newText.length > 1)
            talsaLiaAction?.params?.put("query", newText)
        else
            talsaLiaAction?.params?.remove("query")

        handler.postDelayed(searchRunnable, 200)
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // The current call is enqueued only if it has not run yet, with this fragment as its
        // callback, so the result arrives in onResponse.
        if (talsaLiaCall != null && !talsaLiaCall!!.isExecuted)
            talsaLiaCall!!.enqueue(this)
        searchView?.clearFocus()
        return true
    }

    override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>) {
        // A failed response, or a body without talsalia, leaves the current rows untouched.
        if (response.isSuccessful) {
            val talsaliaResponse = response.body()
            val talsalia = talsaliaResponse?.talsalia

            if (talsalia != null) {
                // Throws if talsalia arrives with null sections. The list is copied before it goes
                // to the adapter.
                val sectionList = ArrayList<TalsaLiaSection>(talsalia.sections!!.size)
                sectionList.addAll(talsalia.sections!!)
                talsaLiaAdapter.setData(sectionList)
            }
        }
    }

    override fun onDestroy() {
        // A search still waiting for its debounce delay must not run on a destroyed screen.
        handler.removeCallbacks(searchRunnable)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress bar is hidden from the start. Results arrive only through the debounced
        // search or a submit.
        progressBar.visibility = View.GONE

        if (searchActionAttributes != null) {
            // A missing title sets an empty title.
            val title = searchActionAttributes!!.title ?: ""
            this.title = title
        }
    }

    /**
     * Handler() is bound to the looper of the thread that creates the fragment, so the posted
     * search runs on that thread.
     */
    private val handler = Handler()
    private val searchRunnable = Runnable { executeTalsaLiaAction() }

    companion object {
        /**
         * Create a new search instance from a TalsaLiaAction
         *
         *
         * @param apiCall TalsaLiaAction
         * @return the desired Fragment
         */
        fun newInstance(apiCall: TalsaLiaAction): SearchFragment {
            val fragment = SearchFragment()
            // The arguments bundle comes from the base fragment's helper, and the action is added
            // to it.
            val args = LormedorBaseFragment.createBundle()
            // This key has to match the one TalsaLiaFragment reads back as talsaLiaAction.
            args.putParcelable("com.lormedor.common.base.TalsaLiaFragment.apiCall", apiCall)
            fragment.arguments = args

            return fragment
        }
    }
}
