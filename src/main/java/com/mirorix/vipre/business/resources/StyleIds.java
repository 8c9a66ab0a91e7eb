/*
 * Gives style entries int codes as public static final fields of a final class with no methods or
 * state. Most fields are inlined compile-time constants. Seven are blank finals assigned in the
 * static block, which callers read at run time after the class has been initialized.
 */
package com.mirorix.vipre.business.resources;

/**
 * Fields follow name order, while their numbers do not. For example, ActionBar is 2131427332 but
 * the next field, ActionBarCompat, is 2131427350.
 */
public final class StyleIds {
    public static final int ActionBar = 2131427332;
    public static final int ActionBarCompat = 2131427350;
    public static final int ActionBarCompatButton = 2131427351;
    public static final int ActionBarCompatLogo = 2131427352;
    public static final int ActionBarCompatProgressIndicator = 2131427353;
    public static final int ActionBarCompatSeparator = 2131427354;
    public static final int ActionBarCompatText = 2131427355;
    public static final int ActionBarPopupMenu = 2131427333;
    public static final int ActionBarText = 2131427334;
    /**
     * This is a blank final set to 2131427356 in the static block. It sits between
     * ActionBarCompatText (2131427355) and Animations (2131427357), and because it is not a
     * constant expression it cannot serve as a switch case label.
     */
    public static final int AlertDialog;
    public static final int Animations = 2131427357;
    public static final int Animations_PopDownMenu = 2131427358;
    /**
     * The Center, Left and Right variants take 2131427359 to 2131427361, right after
     * Animations_PopDownMenu (2131427358).
     */
    public static final int Animations_PopDownMenu_Center;
    public static final int Animations_PopDownMenu_Left;
    public static final int Animations_PopDownMenu_Right;
    public static final int Animations_PopUpMenu = 2131427362;
    /**
     * These variants follow the same pattern: 2131427363 to 2131427365, after Animations_PopUpMenu
     * (2131427362).
     */
    public static final int Animations_PopUpMenu_Center;
    public static final int Animations_PopUpMenu_Left;
    public static final int Animations_PopUpMenu_Right;
    public static final int ButtonBar = 2131427370;
    public static final int IndeterminateProgress = 2131427336;
    public static final int MyDropDownListView = 2131427337;
    public static final int ProgressDialog = 2131427379;
    public static final int TextAppearance = 2131427383;
    public static final int TextAppearance_Compat_Notification = 2131427340;
    public static final int TextAppearance_Compat_Notification_Info = 2131427341;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131427342;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131427384;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131427385;
    public static final int TextAppearance_Compat_Notification_Media = 2131427343;
    public static final int TextAppearance_Compat_Notification_Time = 2131427344;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131427345;
    public static final int TextAppearance_Compat_Notification_Title = 2131427346;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131427347;
    public static final int TextAppearance_Large = 2131427386;
    public static final int TextAppearance_Medium = 2131427387;
    public static final int TextAppearance_Small = 2131427388;
    public static final int TextAppearance_XLarge = 2131427389;
    public static final int Vipre2 = 2131427338;
    public static final int VipreAlternateButtonSquareEdges = 2131427403;
    public static final int VipreDefaultButton = 2131427404;
    public static final int VipreDefaultButtonSquareEdges = 2131427405;
    public static final int VipreListViewStyle = 2131427406;
    public static final int ViprePreferenceListHeader = 2131427407;
    public static final int ViprePreferenceStyle = 2131427408;
    public static final int VipreProgressBar = 2131427409;
    public static final int VipreRedButtonSquareEdges = 2131427410;
    public static final int Widget_Compat_NotificationActionContainer = 2131427348;
    public static final int Widget_Compat_NotificationActionText = 2131427349;
    public static final int Widget_Support_CoordinatorLayout = 2131427411;
    public static final int WizardEulaLink = 2131427413;
    public static final int WizardFormLabel = 2131427414;
    public static final int WizardFormTitle = 2131427415;
    public static final int WizardPageContainer = 2131427416;
    public static final int WizardPageTitle = 2131427417;
    /**
     * This name sorts last because lowercase letters follow uppercase ones, yet its value
     * 2131427339 comes right after Vipre2 (2131427338).
     */
    public static final int overflow = 2131427339;

    static {
        // Each blank final must be assigned exactly once here. The assignments run once at class
        // initialization, and since none reads another, their order has no effect.
        AlertDialog = 2131427356;
        Animations_PopDownMenu_Center = 2131427359;
        Animations_PopDownMenu_Left = 2131427360;
        Animations_PopDownMenu_Right = 2131427361;
        Animations_PopUpMenu_Center = 2131427363;
        Animations_PopUpMenu_Left = 2131427364;
        Animations_PopUpMenu_Right = 2131427365;
    }
}
