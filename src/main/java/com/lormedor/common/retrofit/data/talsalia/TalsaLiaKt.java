package com.lormedor.common.retrofit.data.talsalia;

public final class TalsaLiaKt {
    /**
     * Ways a TalsaLia screen can be presented: pushed, shown as a modal or shown as a menu.
     */
    public static final String PRESENTATION_STYLE_PUSH = "push";
    public static final String PRESENTATION_STYLE_MODAL = "modal";
    public static final String PRESENTATION_STYLE_MENU = "menu";
}
