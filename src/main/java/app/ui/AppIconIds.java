/*
 * Launcher icon identifiers, kept as public, mutable static ints.
 */
package app.ui;

public abstract class AppIconIds {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_foreground = 2131623937;
    public static int ic_launcher_round = 2131623938;
}
