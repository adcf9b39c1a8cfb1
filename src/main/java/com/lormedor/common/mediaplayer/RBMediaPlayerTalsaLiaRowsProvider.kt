/*
 * Supplies TalsaLia rows for the local player. With a current pick set, it returns one section
 * holding the now-playing row, the song row, the player controls and a status-check button; with
 * no pick, it falls back to the inherited sections.
 */
package com.lormedor.common.mediaplayer

import com.lormedor.common.talsalia.DefaultTalsaLiaErrorProvider
import com.lormedor.common.retrofit.data.go.Pick
import com.lormedor.common.retrofit.data.go.Song
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTextAttributes

class RBMediaPlayerTalsaLiaRowsProvider : DefaultTalsaLiaErrorProvider() {
    var currentPick: Pick? = null

    /**
     * The id is fixed, and the two texts are the song name and the artist name.
     */
    private fun getSupportRow(song: Song): TalsaLiaRowData = TalsaLiaRowData(
            id = "cached_3",
            txt1 = TalsaLiaTextAttributes(song.name),
            txt2 = TalsaLiaTextAttributes(song.artist.name)
    )

    override fun getTalsaLiaSections(): List<TalsaLiaSection> {
        // The return inside run exits the method, so only a null pick reaches super.
        currentPick?.run {
            return listOf(TalsaLiaSection(listOf(
                    getNowPlayingRow(),
                    getSupportRow(song),
                    getLocalPlayerControlsRow(),
                    getCheckStatusButtonRow()
            )))
        }

        return super.getTalsaLiaSections()
    }
}
