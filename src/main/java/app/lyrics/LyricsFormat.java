/*
 * Lyric timing formats; toLyricMap checks two tracks against VERBATIM to choose romanization plus
 * original over original plus translation.
 */
package app.lyrics;

public enum LyricsFormat {
    PLAIN_TEXT,
    LINE_BY_LINE,
    VERBATIM;


    LyricsFormat()  {
    }
}
