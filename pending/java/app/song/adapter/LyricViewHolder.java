package app.song.adapter;

import android.view.View;
import android.widget.TextView;

import l3.a1_2;

import app.ui.DispatchClickListener;
import app.ui.ViewIds;

/**
 * Row for a lyric line plus its optional romanisation and translation lines.
 */
public final class LyricViewHolder extends a1_2 {
    public final TextView lyricText;
    public final TextView translationText;
    public final TextView romanText;

    public LyricViewHolder(LyricAdapter adapter, View view) {
        super(view);
        View findViewById = view.findViewById(ViewIds.lyricText);
        this.lyricText = (TextView) findViewById;
        View findViewById2 = view.findViewById(ViewIds.lyricTranslation);
        this.translationText = (TextView) findViewById2;
        View findViewById3 = view.findViewById(ViewIds.lyricRoman);
        this.romanText = (TextView) findViewById3;
        // The click listener is attached once per created view, so rebinding never stacks
        // listeners.
        view.setOnClickListener(new DispatchClickListener(this, 2, adapter));
    }
}
