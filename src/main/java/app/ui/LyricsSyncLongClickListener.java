/*
 * Opens a lyric timing dialog when a view is long-pressed. With no lyric lines it only shows a
 * toast. Otherwise it builds a title, a SeekBar and a value label from the fragment's
 * lyricDelayMs. The SeekBar listener and the confirm and reset buttons all get the same fragment,
 * so they work on one shared offset. Both paths return true, which consumes the long click.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.math.MathUtils;

import com.evvolia.app.MusicPlayerFragment;

public final class LyricsSyncLongClickListener implements View.OnLongClickListener {
    public final MusicPlayerFragment fragment;

    public LyricsSyncLongClickListener(MusicPlayerFragment musicPlayerFragment) {
        this.fragment = musicPlayerFragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        MusicPlayerFragment musicPlayerFragment = this.fragment;
        // Empty lyrics still return true, so the long press is consumed without building a dialog.
        if (musicPlayerFragment.lyricLines.isEmpty()) {
            Toast.makeText(musicPlayerFragment.requireContext(), "暂无歌词", Toast.LENGTH_SHORT).show();
            return true;
        }

        Context context = musicPlayerFragment.requireContext();
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(48, 24, 48, 0);

        // 标题
        TextView title = new TextView(context);
        title.setText("调整歌词同步（当前偏移: " + MusicPlayerFragment.formatOffset(musicPlayerFragment.lyricDelayMs) + "）\n正数=歌词延后 | 负数=歌词提前");
        title.setTextSize(14);
        title.setTextColor(context.getColor(android.R.color.darker_gray));
        title.setPadding(0, 0, 0, 16);
        container.addView(title);

        // SeekBar范围：-2000ms到2000ms，步进100ms
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(40); // 0对应-2000ms, 40对应2000ms
        // Maps the offset onto 0..40 in 100 ms steps: 350 ms gives (350 + 2000) / 100 = 23.
        // Offsets beyond ±2000 ms are clamped to an end of the bar.
        int initialProgress = (int) ((musicPlayerFragment.lyricDelayMs + 2000) / 100);
        seekBar.setProgress(MathUtils.clamp(initialProgress, 0, 40));
        container.addView(seekBar);

        // 偏移值显示
        TextView offsetText = new TextView(context);
        offsetText.setText(MusicPlayerFragment.formatOffset(musicPlayerFragment.lyricDelayMs));
        offsetText.setTextSize(16);
        offsetText.setTypeface(null, Typeface.BOLD);
        offsetText.setGravity(android.view.Gravity.CENTER);
        offsetText.setPadding(0, 12, 0, 0);
        container.addView(offsetText);

        seekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(offsetText, musicPlayerFragment, title));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("歌词同步微调");
        builder.setView(container);
        
        // 确定按钮
        DialogClickHandler positiveListener = new DialogClickHandler(musicPlayerFragment, 1, context);
        builder.setPositiveButton("确定", positiveListener);
        
        // 重置按钮
        LyricOffsetResetListener neutralListener = new LyricOffsetResetListener(musicPlayerFragment, seekBar, offsetText, title, context);
        builder.setNeutralButton("重置", neutralListener);
        // With a null listener, the negative button just closes the dialog and does nothing else.
        builder.setNegativeButton("取消", null);
        
        builder.create().show();

        return true;
    }
}
