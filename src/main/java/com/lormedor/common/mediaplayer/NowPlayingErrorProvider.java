package com.lormedor.common.mediaplayer;

import com.lormedor.common.talsalia.DefaultTalsaLiaErrorProvider;
import com.lormedor.common.retrofit.data.go.Pick;
import com.lormedor.common.retrofit.data.go.Song;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTextAttributes;

import java.util.List;

/**
 * Like DefaultTalsaLiaErrorProvider, but shows the rows of the current pick when one is set
 */
public final class NowPlayingErrorProvider extends DefaultTalsaLiaErrorProvider {
    /**
     * When null, the default error sections are shown.
     */
    private Pick pick;

    private final TalsaLiaRowData createSongRow(Song song) {
        // The song row has id "cached_3", the default layout, and only the song name and artist name set.
        return new TalsaLiaRowData("cached_3", "", null, null, new TalsaLiaTextAttributes(song.getName(), null, null, null, null, null, null, false, null), new TalsaLiaTextAttributes(song.getArtist().getName(), null, null, null, null, null, null, false, null), null, null, null, null, null, null, null, null, null, null, 0, null, null);
    }

    public final void setPick(Pick pick) {
        this.pick = pick;
    }

    @Override
    public List<TalsaLiaSection> getTalsaLiaSections() {
        Pick currentPick = this.pick;
        // One section holding four rows in fixed order: now playing, song, player controls and the
        // check-status button.
        return currentPick != null ? java.util.Collections.singletonList(new TalsaLiaSection(java.util.Arrays.asList(currentPick.getNowPlayingRow(), createSongRow(currentPick.getSong()), currentPick.getLocalPlayerControlsRow(), getCheckStatusButtonRow()))) : super.getTalsaLiaSections();
    }
}
