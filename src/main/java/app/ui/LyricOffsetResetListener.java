/*
 * Dialog button handler that puts the lyric offset back to zero. It clears the fragment's delay
 * and resets the seek bar, the offset label and the dialog title together, then confirms the reset
 * with a short toast.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolia.app.MusicPlayerFragment;

public final class LyricOffsetResetListener implements DialogInterface.OnClickListener {
    public final MusicPlayerFragment fragment;
    public final SeekBar seekBar;
    public final TextView offsetText;
    public final TextView titleText;
    public final Context context;

    public LyricOffsetResetListener(MusicPlayerFragment musicPlayerFragment, SeekBar seekBar, TextView offsetText, TextView titleText, Context context) {
        this.fragment = musicPlayerFragment;
        this.seekBar = seekBar;
        this.offsetText = offsetText;
        this.titleText = titleText;
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // The delay is zeroed first; the widget updates that follow only change what is displayed.
        this.fragment.lyricDelayMs = 0L;
        // The seek bar is set to progress 20, the position this reset pairs with the zero offset
        // written above.
        this.seekBar.setProgress(20);
        String formatOffset = MusicPlayerFragment.formatOffset(0L);
        this.offsetText.setText(formatOffset);
        this.titleText.setText("调整歌词同步（当前偏移: +0.0s）\n正数=歌词延后 | 负数=歌词提前");
        Toast.makeText(this.context, "已重置偏移", Toast.LENGTH_SHORT).show();
    }
}
