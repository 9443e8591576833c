/*
 * Integer ids for themes, dialog styles and button widget styles, held as mutable public static
 * fields, so each reader gets the current value rather than an inlined constant.
 */
package app.ui;

public abstract class ThemeIds {
    public static int Base_Theme_EvvoLia = 2131820633;
    public static int EvvoLiaDialog = 2131820835;
    public static int Theme_EvvoLia = 2131821102;
    public static int Theme_EvvoLia_Dialog = 2131821103;
    public static int TransparentDialog = 2131821292;
    public static int TransparentTheme = 2131821293;
    public static int Widget_EvvoLia_Button = 2131821380;
    public static int Widget_EvvoLia_Button_Secondary = 2131821381;
    public static int Widget_EvvoLia_ImageButton = 2131821382;
}
