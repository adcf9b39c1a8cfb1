/*
 * Groups appearance keys as string constants in three families: theme names (*_THEME), color slot
 * names (*_COLOR) and style names (STYLE_*).
 */
package com.lormedor.common.talsalia;

public final class TalsaLiaAppearanceKt {
   public static final String MAIN_THEME = "main_theme";
   public static final String BG_COLOR = "bg_color";
   public static final String FG_COLOR = "fg_color";
   public static final String HIGHLIGHTED_COLOR = "highlighted_color";
   public static final String INACTIVE_COLOR = "inactive_color";
   public static final String BORDER_COLOR = "border_color";
   public static final String ACCENT_COLOR = "accent_color";
   public static final String TEXT1_COLOR = "text1_color";
   public static final String TEXT2_COLOR = "text2_color";
   public static final String SUBTLE_COLOR = "subtle_color";
   public static final String ALT_THEME = "alt_theme";
   public static final String HIGHLIGHT_THEME = "highlight_theme";
   public static final String NAV_THEME = "nav_theme";
   public static final String TAB_THEME = "tab_theme";
   /**
    * The style names follow. STYLE_SOLID's value equals the style string that
    * DefaultTalsaLiaErrorProvider gives both of its buttons.
    */
   public static final String STYLE_DEFAULT = "default";
   public static final String STYLE_OUTLINE = "outline";
   public static final String STYLE_HIGHLIGHTED = "highlighted";
   public static final String STYLE_INACTIVE = "inactive";
   public static final String STYLE_SELECTED = "selected";
   public static final String STYLE_SOLID = "solid";
}
