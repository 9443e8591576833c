/*
 * Shared regexes that KrcParser uses to tell tag lines, timed lines and words apart.
 */
package app.lyrics;

public abstract class KrcPatterns {
    /**
     * Each pattern is anchored to a whole line; the last group of linePattern keeps the rest of
     * the line.
     */
    public static final kotlin.text.Regex tagPattern = new kotlin.text.Regex("^\\[(\\w+):([^\\]]*)\\]$");
    /**
     * Example: [1000,2500]<0,300,0>a gives groups 1000, 2500 and <0,300,0>a.
     */
    public static final kotlin.text.Regex linePattern = new kotlin.text.Regex("^\\[(\\d+),(\\d+)\\](.*)$");
    /**
     * Content runs until the next "<n,n,n>" marker, and an optional leading "[n,n]" is consumed
     * first.
     */
    public static final kotlin.text.Regex wordPattern = new kotlin.text.Regex("(?:\\[\\d+,\\d+\\])?<(?<start>\\d+),(?<duration>\\d+),\\d+>(?<content>(?:.(?!\\d+,\\d+,\\d+>))*)");
}
