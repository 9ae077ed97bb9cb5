/*
 * Integer resource ids for two dimension values used by browser action context menus.
 */
package androidx.browser;

public abstract class R$dimen {
    public static final int browser_actions_context_menu_max_width = 2131099735;
    public static final int browser_actions_context_menu_min_padding = 2131099736;
}
