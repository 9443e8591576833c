/*
 * Shows lyric lines in a RecyclerView and highlights the one playing. Callers drive it through
 * three setters: setLines replaces the list, setCurrentIndex moves the highlight and
 * setPlaybackPosition advances time. Each setter only requests rebinds, and onBindViewHolder does
 * all the drawing. When the current line has word timings, it is coloured character by character
 * from the shared playbackPosition; without timings it gets a horizontal gradient shader instead.
 * Other lines are drawn plain, and romanisation and translation rows appear under any line that
 * has that text.
 */
package app.song.adapter;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.core.math.MathUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.lyrics2.LyricLine;
import app.lyrics2.LyricWord;
import app.ui.LayoutIds;
import app.util.TextPostRunnable;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class LyricAdapter extends RecyclerView.Adapter<LyricViewHolder> {
    /**
     * Picks the smaller text sizes, 20 and 16 instead of 25 and 19. It is read only while binding,
     * so a change shows once rows are rebound.
     */
    public boolean compact;
    /**
     * LyricLine items in display order; currentIndex is a position in this list.
     */
    public final ArrayList lines;
    public final Function1 clickCallback;
    /**
     * Position of the highlighted line; -1, the start value and the value after setLines,
     * highlights nothing.
     */
    public int currentIndex;
    /**
     * Last time in milliseconds given to setPlaybackPosition; -1 until the first call, and not
     * reset by setLines.
     */
    public long playbackPosition;

    public LyricAdapter(Function1 clickCallback) {
        this.clickCallback = clickCallback;
        this.lines = new ArrayList();
        this.currentIndex = -1;
        this.playbackPosition = -1L;
    }

    /**
     * Interpolates each ARGB channel linearly from start to end, with t clamped to 0..1 and the
     * result truncated to int. For a channel going from 0 to 255 at t 0.5: 0 + 255 × 0.5 = 127.5,
     * stored as 127; t 1.5 gives the end colour exactly.
     */
    public static int blendColor(int start, float t, int end) {
        float clamp = MathUtils.clamp(t, 0.0f, 1.0f);
        return Color.argb((int) (Color.alpha(start) + ((Color.alpha(end) - Color.alpha(start)) * clamp)), (int) (Color.red(start) + ((Color.red(end) - Color.red(start)) * clamp)), (int) (Color.green(start) + ((Color.green(end) - Color.green(start)) * clamp)), (int) (Color.blue(start) + ((Color.blue(end) - Color.blue(start)) * clamp)));
    }

    @Override
    public final int getItemCount() {
        return this.lines.size();
    }

    /**
     * Rebinds the old and the new row, each only when its index lies inside the list, so -1 or an
     * index past the end just drops the highlight. Passing the same index notifies that row twice.
     */
    public final void setCurrentIndex(int index) {
        int oldIndex = this.currentIndex;
        this.currentIndex = index;
        ArrayList lines = this.lines;
        if (oldIndex >= 0 && oldIndex < lines.size()) {
            notifyItemChanged(oldIndex);
        }
        if (this.currentIndex >= 0 && this.currentIndex < lines.size()) {
            notifyItemChanged(this.currentIndex);
        }
    }

    /**
     * Copies the lines into the adapter's own list and clears the highlight, since an old index
     * would point at an unrelated line; the whole list is then rebound.
     */
    public final void setLines(List newLines) {
        this.lines.clear();
        this.lines.addAll(newLines);
        this.currentIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Only the current line's colouring depends on time, so other rows are left alone. A current
     * line without word timings is not rebound either, because its gradient does not change with
     * time.
     */
    public final void setPlaybackPosition(long posMs) {
        if (posMs == this.playbackPosition) {
            return;
        }
        this.playbackPosition = posMs;
        int index = this.currentIndex;
        ArrayList lines = this.lines;
        if (index < 0 || index >= lines.size() || ((LyricLine) lines.get(index)).words.isEmpty()) {
            return;
        }
        notifyItemChanged(index);
    }

    @Override
    public final LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_lyric, parent, false);
        return new LyricViewHolder(this, view);
    }

    @Override
    public final void onBindViewHolder(LyricViewHolder holder, int position) {
        LyricLine lyricLine = (LyricLine) this.lines.get(position);
        TextView textView = holder.lyricText;
        String text = lyricLine.text;
        List words = lyricLine.words;
        textView.setText(text);
        // Holders are recycled, so each branch resets size, typeface, shader, colour and tag that
        // the other branch may have left.
        if (position == this.currentIndex) {
            textView.setTextSize(this.compact ? 20.0f : 25.0f);
            // Style 1 is bold; style 0 below is normal.
            textView.setTypeface(null, 1);
            if (!words.isEmpty()) {
                // Removes the shader and tag that the gradient branch may have set on this holder
                // in an earlier bind.
                textView.getPaint().setShader(null);
                textView.setTag(null);
                // The base colour is the one the sweep uses for characters not yet reached, so
                // text outside any matched word reads as unsung.
                textView.setTextColor(-6511697);
                long playbackMs = this.playbackPosition;
                SpannableString spannableString = new SpannableString(text);
                int wordIndex = 0;
                int searchFrom = 0;
                // Each word is searched for in the line text after the end of the previous match,
                // so repeated words map to successive occurrences. Empty words and words not found
                // are skipped without moving searchFrom.
                while (wordIndex < words.size()) {
                    LyricWord lyricWord = (LyricWord) words.get(wordIndex);
                    String wordText = lyricWord.text;
                    if (wordText.length() == 0) {
                        wordIndex++;
                        continue;
                    }
                    int wordStart = text.indexOf(wordText, searchFrom);
                    if (wordStart < 0) {
                        wordIndex++;
                        continue;
                    }
                    searchFrom = wordText.length() + wordStart;
                    long endMs = lyricWord.endMs;
                    // A finished word gets the sung colour whole, a word not yet started gets the
                    // unsung colour whole, and the word in progress is coloured per character
                    // below.
                    if (playbackMs >= endMs) {
                        spannableString.setSpan(new ForegroundColorSpan(-16337196), wordStart, searchFrom, 33);
                    } else {
                        long startMs = lyricWord.startMs;
                        if (playbackMs >= startMs) {
                            long duration = endMs - startMs;
                            if (duration < 1) {
                                duration = 1;
                            }
                            // For a word timed 1000 to 1400 ms at playback 1240, progress is 240 /
                            // 400 = 0.6.
                            float progress = MathUtils.clamp((float) (playbackMs - startMs) / duration, 0.0f, 1.0f);
                            // the next non-empty word gets a soft lead-in while the current one is sung
                            int nextIndex;
                            // Stops at words.size() when no non-empty word remains.
                            for (nextIndex = wordIndex + 1; nextIndex < words.size() && ((LyricWord) words.get(nextIndex)).text.length() == 0; nextIndex++) {}
                            int nextStart;
                            int nextEnd;
                            if (nextIndex < words.size()) {
                                LyricWord nextWord = (LyricWord) words.get(nextIndex);
                                // The next word is searched from the end of the current one, as in
                                // the main loop, so it is the same occurrence the loop would
                                // reach.
                                nextStart = text.indexOf(nextWord.text, searchFrom);
                                if (nextStart >= 0) {
                                    nextEnd = nextWord.text.length() + nextStart;
                                } else {
                                    nextStart = -1;
                                    nextEnd = -1;
                                }
                            } else {
                                nextStart = -1;
                                nextEnd = -1;
                            }
                            // colour each character of the current word by how far the sweep has passed it
                            int wordLength = searchFrom - wordStart;
                            if (wordLength > 0) {
                                for (int k = 0; k < wordLength; k++) {
                                    int charIndex = wordStart + k;
                                    if (spannableString.charAt(charIndex) != ' ') {
                                        // f is how far the sweep front, at wordLength × progress
                                        // characters, has passed the centre of character k. At 0.5
                                        // or more the character is sung, at -0.5 or less it is not
                                        // reached, and between those it blends through the middle
                                        // colour. For 4 characters at progress 0.6 the front is at
                                        // 2.4. Character 1 gets f 0.9 and is sung. Character 2
                                        // gets -0.1 and is blended 0.8 of the way from unsung to
                                        // middle. Character 3 gets -1.1 and stays unsung.
                                        float f = wordLength * progress - k - 0.5f;
                                        int color;
                                        if (f >= 0.5f) {
                                            color = -16337196;
                                        } else if (f <= -0.5f) {
                                            color = -6511697;
                                        } else if (f >= 0.0f) {
                                            color = blendColor(-5901316, f * 2.0f, -16337196);
                                        } else {
                                            color = blendColor(-6511697, (f + 0.5f) * 2.0f, -5901316);
                                        }
                                        spannableString.setSpan(new ForegroundColorSpan(color), charIndex, charIndex + 1, 33);
                                    }
                                }
                            }
                            if (nextStart >= 0 && nextEnd > nextStart) {
                                int nextLength = nextEnd - nextStart;
                                for (int k = 0; k < nextLength; k++) {
                                    int charIndex = nextStart + k;
                                    if (spannableString.charAt(charIndex) != ' ') {
                                        float length = nextLength;
                                        // The next word brightens from the left, reaching at most
                                        // the middle colour. With 4 characters at progress 0.5,
                                        // character 0 is blended 0.5 and character 1 0.25 toward
                                        // the middle colour, while characters 2 and 3 stay unsung.
                                        int color = blendColor(-6511697, MathUtils.clamp(progress * length - k, 0.0f, length) / length, -5901316);
                                        spannableString.setSpan(new ForegroundColorSpan(color), charIndex, charIndex + 1, 33);
                                    }
                                }
                            }
                            // After a lead-in, the loop resumes past the next word, so that word
                            // is not processed again and given a whole-word span over its lead-in
                            // colours.
                            if (nextEnd > 0) {
                                wordIndex = nextIndex + 1;
                                searchFrom = nextEnd;
                                continue;
                            }
                        } else {
                            spannableString.setSpan(new ForegroundColorSpan(-6511697), wordStart, searchFrom, 33);
                        }
                    }
                    wordIndex++;
                }
                textView.setText(spannableString);
            } else {
                textView.setText(text);
                // Only this branch sets the tag, to the bound position; the other branches clear
                // it.
                textView.setTag(Integer.valueOf(position));
                Paint paint = textView.getPaint();
                float measureText = paint.measureText(text);
                // A gradient needs a non-zero width. At width 0 the work is handed to a
                // TextPostRunnable posted to the view with the position and text.
                if (measureText > 0.0f) {
                    paint.setShader(new LinearGradient(0.0f, 0.0f, measureText, 0.0f, new int[]{-7643914, -16337196}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
                    textView.invalidate();
                } else {
                    textView.post(new TextPostRunnable(textView, position, text, 3));
                }
            }
        } else {
            textView.setTextSize(this.compact ? 16.0f : 19.0f);
            textView.setTypeface(null, 0);
            textView.getPaint().setShader(null);
            // Non-current lines use one flat colour with no shader and no tag.
            textView.setTextColor(-855638017);
            textView.setTag(null);
        }
        String roman = lyricLine.roman;
        TextView romanView = holder.romanText;
        // Romanisation and translation rows show only when their text is non-null and not blank (0
        // is VISIBLE, 8 is GONE). Their colour follows whether this row is the current line.
        if (roman != null && !StringsKt.isBlank(roman)) {
            romanView.setVisibility(0);
            romanView.setText(roman);
            romanView.setTextColor(position == this.currentIndex ? -7035976 : -2140441984);
        } else {
            romanView.setVisibility(8);
        }
        String translation = lyricLine.translation;
        TextView translationView = holder.translationText;
        if (translation != null && !StringsKt.isBlank(translation)) {
            translationView.setVisibility(0);
            translationView.setText(translation);
            translationView.setTextColor(position == this.currentIndex ? -7035976 : -2140441984);
        } else {
            translationView.setVisibility(8);
        }
    }
}
