package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolia.app.MusicPlayerFragment;

/**
 * Long press opens a dialog that adjusts the lyric delay with a slider in 100 ms steps.
 */
public final class LyricsSyncLongClickListener implements View.OnLongClickListener {
    public final MusicPlayerFragment fragment;

    public LyricsSyncLongClickListener(MusicPlayerFragment musicPlayerFragment) {
        this.fragment = musicPlayerFragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        MusicPlayerFragment musicPlayerFragment = this.fragment;
        // With no lyrics only a toast appears. The press is still reported as handled.
        if (musicPlayerFragment.lyricLines.isEmpty()) {
            Toast.makeText(musicPlayerFragment.Q(), "暂无歌词", 0).show();
            return true;
        }

        Context context = musicPlayerFragment.Q();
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
        // Maps the delay to slider steps. For example, 300 ms gives (300 + 2000) / 100 = 23, and
        // -2000 ms gives 0. Integer division drops any remainder below 100 ms.
        int initialProgress = (int) ((musicPlayerFragment.lyricDelayMs + 2000) / 100);
        seekBar.setProgress(q0.u_2.k(initialProgress, 0, 40));
        container.addView(seekBar);

        // 偏移值显示
        TextView offsetText = new TextView(context);
        offsetText.setText(MusicPlayerFragment.formatOffset(musicPlayerFragment.lyricDelayMs));
        offsetText.setTextSize(16);
        offsetText.setTypeface(null, Typeface.BOLD);
        offsetText.setGravity(android.view.Gravity.CENTER);
        offsetText.setPadding(0, 12, 0, 0);
        container.addView(offsetText);

        // The slider listener receives both the offset label and the title.
        seekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(offsetText, musicPlayerFragment, title));

        f.e_2 builder = new f.e_2(context);
        ((f.b_2) builder.g).d = "歌词同步微调";
        ((f.b_2) builder.g).o = container;
        
        // 确定按钮
        DialogClickHandler positiveListener = new DialogClickHandler(musicPlayerFragment, 1, context);
        f.b_2 params = (f.b_2) builder.g;
        params.g = "确定";
        params.h = positiveListener;
        
        // 重置按钮
        LyricOffsetResetListener neutralListener = new LyricOffsetResetListener(musicPlayerFragment, seekBar, offsetText, title, context);
        f.b_2 params2 = (f.b_2) builder.g;
        params2.j = "重置";
        params2.k = neutralListener;
                // Cancel has only a label; no listener is set for it here.
                params2.i = "取消";
        
        builder.j().show();

        return true;
    }
}
