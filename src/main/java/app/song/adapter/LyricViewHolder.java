/*
 * Holds one lyric row's main, translation and romanisation text views, each looked up once by id.
 * It also wires the row's input: a click goes to a DispatchClickListener built with this holder,
 * the selector 2 and the adapter, while a long press is handed to the parent list.
 */
package app.song.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.DispatchClickListener;
import app.ui.ViewIds;

public final class LyricViewHolder extends RecyclerView.ViewHolder {
    public final TextView lyricText;
    public final TextView translationText;
    public final TextView romanText;

    public LyricViewHolder(LyricAdapter adapter, View view) {
        super(view);
        View lyricView = view.findViewById(ViewIds.lyricText);
        this.lyricText = (TextView) lyricView;
        View translationView = view.findViewById(ViewIds.lyricTranslation);
        this.translationText = (TextView) translationView;
        View romanView = view.findViewById(ViewIds.lyricRoman);
        this.romanText = (TextView) romanView;
        view.setOnClickListener(new DispatchClickListener(this, 2, adapter));
        // A long press on a row reaches the list's own long-press handler (the lyric offset dialog).
        view.setOnLongClickListener(v -> ((View) v.getParent()).performLongClick());
    }
}
