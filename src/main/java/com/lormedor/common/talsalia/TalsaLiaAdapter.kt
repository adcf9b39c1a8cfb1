/*
 * Turns TalsaLia sections into a flat list of row objects for the underlying list adapter. setData
 * walks each section's rows in order. For each one, getTalsaLia either picks a row class from the
 * data's type string or reuses the row stored under the same uniqueID and updates its data. The
 * resulting list then replaces the items. mStoredRows is shared by these calls. It lets a row keep
 * its state across refreshes, and hasData reports on it. Only clearData empties it. Each row
 * receives this adapter as its theme listener, plus the caller and storage provider given at
 * construction.
 */
package com.lormedor.common.talsalia

import adapter.BaseListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.base.AppSessionListener
import com.mikepenz.fastadapter.IAdapterNotifier
import com.lormedor.common.talsalia.interfaces.TalsaLiaCaller
import com.lormedor.common.talsalia.interfaces.TalsaLiaStorageProvider
import com.lormedor.common.talsalia.rows.ArtistPage
import com.lormedor.common.talsalia.rows.BlurredHeaderRow
import com.lormedor.common.talsalia.rows.BrightsignConfig
import com.lormedor.common.talsalia.rows.BrightsignWiFi
import com.lormedor.common.talsalia.rows.ClientPay
import com.lormedor.common.talsalia.rows.Default
import com.lormedor.common.talsalia.rows.FacebookButton
import com.lormedor.common.talsalia.rows.HorizontalRow
import com.lormedor.common.talsalia.rows.Image
import com.lormedor.common.talsalia.rows.IndicatorPager
import com.lormedor.common.talsalia.rows.Interactions
import com.lormedor.common.talsalia.rows.NowPlayingPick
import com.lormedor.common.talsalia.rows.OnDeckRow
import com.lormedor.common.talsalia.rows.Pick
import com.lormedor.common.talsalia.rows.PlayerButton
import com.lormedor.common.talsalia.rows.PlaylistOverride
import com.lormedor.common.talsalia.rows.ProfileHeaderRow
import com.lormedor.common.talsalia.rows.Progress
import com.lormedor.common.talsalia.rows.ProgressImage
import com.lormedor.common.talsalia.rows.Purchase
import com.lormedor.common.talsalia.rows.RadioGroup
import com.lormedor.common.talsalia.rows.Stats
import com.lormedor.common.talsalia.rows.TextEntry
import com.lormedor.common.talsalia.rows.Toggle
import com.lormedor.common.talsalia.rows.ViewPager
import com.lormedor.common.talsalia.rows.VolumeControl
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection

/**
 * Maps row data to TalsaLiaRow instances and reuses rows by uniqueID so their state survives a
 * refresh.
 */
class TalsaLiaAdapter private constructor(
        val rbAppListener: AppSessionListener, val talsaliaCaller: TalsaLiaCaller,
        val talsaliaStorageProvider: TalsaLiaStorageProvider) : BaseListAdapter(), TalsaLiaThemeListener {
    /**
     * Keyed by uniqueID. setData only adds or overwrites entries, so rows from earlier loads stay
     * here until clearData runs.
     */
    private val mStoredRows: MutableMap<Int, TalsaLiaRow<*, *>> = HashMap()
    var recyclerView: RecyclerView? = null
    override var talsaLiaTheme: String? = null

    init {
        // Stable ids let RecyclerView match items across setData calls, instead of treating each
        // refresh as entirely new items.
        setHasStableIds(true)
    }

    private fun buildNewTalsaLia(data: TalsaLiaRowData): TalsaLiaRow<*, *> {
        // An unknown or null type falls back to Default. "map" uses the fully qualified class name
        // because a bare Map would refer to kotlin.collections.Map.
        val row: TalsaLiaRow<*, *> =
                when (data.type) {
                    "player_button" -> PlayerButton(data, this)
                    "interactions" -> Interactions(data, this)
                    "now_playing" -> NowPlayingPick(data, this)
                    "client_pay" -> ClientPay(data, this)
                    "map" -> com.lormedor.common.talsalia.rows.Map(data, this)
                    "indicator_pager" -> IndicatorPager(data, this)
                    "horizontal" -> HorizontalRow(data, this)
                    "stats" -> Stats(data, this)
                    "artist_page" -> ArtistPage(data, this)
                    "image" -> Image(data, this)
                    "blurred_header" -> BlurredHeaderRow(data, this)
                    "on_deck" -> OnDeckRow(data, this)
                    "facebook_button" -> FacebookButton(data, this)
                    "pick" -> Pick(data, this)
                    "playlist_override" -> PlaylistOverride(data, this)
                    "purchase" -> Purchase(data, this)
                    "radio_group" -> RadioGroup(data, this)
                    "toggle" -> Toggle(data, this)
                    "profile_header" -> ProfileHeaderRow(data, this)
                    "progress_image" -> ProgressImage(data, this)
                    "view_pager" -> ViewPager(data, this)
                    "brightsign_config" -> BrightsignConfig(data, this)
                    "brightsign_wifi" -> BrightsignWiFi(data, this)
                    "progress" -> Progress(data, this)
                    "text_entry" -> TextEntry(data, this)
                    "volume_control" -> VolumeControl(data, this)
                    else -> Default(data, this)
                }

        // Each new row reports its theme through this adapter, which exposes talsaLiaTheme.
        row.talsaLiaThemeListener = this
        return row
    }

    private fun getTalsaLia(data: TalsaLiaRowData): TalsaLiaRow<*, *> {
        // A null or empty id means the row is not tracked: a fresh row is built every time.
        val talsaLiaRow: TalsaLiaRow<*, *> = if (data.id.isNullOrEmpty())
            buildNewTalsaLia(data)
        else {
            (mStoredRows[data.uniqueID]?.let {
                it.updateRowData(data)
                it
            } ?: buildNewTalsaLia(data)).also { mStoredRows[data.uniqueID] = it }
        }

        // These are set on reused rows as well as new ones, so every returned row carries this
        // adapter's collaborators.
        talsaLiaRow.mTalsaLiaStorageProvider = talsaliaStorageProvider
        talsaLiaRow.talsaLiaCaller = talsaliaCaller

        return talsaLiaRow
    }

    fun clearData() {
        mStoredRows.clear()
        // Both the stored rows and the list items are emptied, so hasData turns false.
        clear()
    }

    fun hasData(): Boolean {
        // This counts stored rows, not shown items. After a setData that yields no rows, it can
        // still be true from an earlier load.
        return mStoredRows.isNotEmpty()
    }

    fun setData(sections: List<TalsaLiaSection>) {
        clearTypeInstance()

        // A section whose rows are null contributes nothing. An empty section list therefore
        // produces an empty item list.
        sections.flatMap {
            it.rows?.mapTo(ArrayList()) { rowData -> getTalsaLia(rowData) }
                    ?: ArrayList()
        }.toList().also {
            // Every built row is stored under its rowData.uniqueID, including rows that
            // getTalsaLia built fresh for an empty id. If two rows share a key, associateBy keeps
            // the last one.
            mStoredRows.putAll(it.associateBy { it.rowData.uniqueID })
            // Replaces the whole item list at once, without resetting the filter.
            itemAdapter.set(it, false, IAdapterNotifier.DEFAULT)
        }
    }

    /**
     * A null section clears all items and stored rows. A non-null section is shown as a
     * one-section list.
     */
    fun setData(section: TalsaLiaSection?) {
        section?.also {
            setData(listOf(section))
        } ?: clearData()
    }

    companion object {
        /**
         * The constructor is private, so every adapter is created through this factory.
         */
        fun newInstance(rbAppListener: AppSessionListener,
                        talsaLiaCaller: TalsaLiaCaller, talsaLiaStorageProvider: TalsaLiaStorageProvider): TalsaLiaAdapter {
            return TalsaLiaAdapter(rbAppListener, talsaLiaCaller, talsaLiaStorageProvider)
        }
    }
}
