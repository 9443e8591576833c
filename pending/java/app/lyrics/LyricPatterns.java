package app.lyrics;

public abstract class LyricPatterns {
    /**
     * Each pattern is anchored to a whole line; the last group of linePattern keeps the rest of
     * the line.
     */
    public static final u6.i_2 tagPattern = new u6.i_2("^\\[(\\w+):([^\\]]*)\\]$");
    public static final u6.i_2 linePattern = new u6.i_2("^\\[(\\d+),(\\d+)\\](.*)$");
    /**
     * Content runs until the next "<n,n,n>" marker, and an optional leading "[n,n]" is consumed
     * first.
     */
    public static final u6.i_2 wordPattern = new u6.i_2("(?:\\[\\d+,\\d+\\])?<(?<start>\\d+),(?<duration>\\d+),\\d+>(?<content>(?:.(?!\\d+,\\d+,\\d+>))*)");
}
