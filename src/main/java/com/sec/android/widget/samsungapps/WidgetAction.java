/*
 * Integer codes for widget actions, plus a helper that turns a code into its constant name as
 * text. Each UI action code combines ACTION_MASK_UI with a value in the low byte.
 */
package com.sec.android.widget.samsungapps;

public class WidgetAction {
    /* Real Action area */
    public static final int ACTION_MASK_CORE = 0x00FF0000;
    public static final int ACTION_MASK_CUSTOM = 0x000FF000;

    /* UI Action area */
    public static final int ACTION_MASK_UI = 0x0000FF00;

    public static final int ACTION_START_WEBWIDGET_CLICK_BUTTON = ACTION_MASK_UI | 0x00000001;
    public static final int ACTION_REFRESH_BUTTON = ACTION_MASK_UI | 0x00000002;
    public static final int ACTION_DRAW_RENDERER_INIT = ACTION_MASK_UI | 0x00000004;
    public static final int ACTION_DRAW_RENDERER_INIT_LOADING = ACTION_MASK_UI | 0x00000008;
    public static final int ACTION_DRAW_RENDERER_IDLE = ACTION_MASK_UI | 0x00000010;
    public static final int ACTION_DRAW_RENDERER_IDLE_LOADING = ACTION_MASK_UI | 0x00000011;

    static String widgetActionDumpString(int i) {
        String ret = "ACTION_NONE";

        // Codes are matched as whole values, not as bit flags: ACTION_DRAW_RENDERER_IDLE_LOADING
        // is 0xFF11, which shares bits with 0xFF01 and 0xFF10 yet maps only to its own name. Any
        // unlisted code, including a bare mask, yields ACTION_NONE.
        switch (i) {
        case ACTION_START_WEBWIDGET_CLICK_BUTTON:
            ret = "ACTION_START_WEBWIDGET_CLICK_BUTTON";
            break;
        case ACTION_REFRESH_BUTTON:
            ret = "ACTION_REFRESH_BUTTON";
            break;
        case ACTION_DRAW_RENDERER_IDLE:
            ret = "ACTION_DRAW_RENDERER_IDLE";
            break;
        case ACTION_DRAW_RENDERER_INIT:
            ret = "ACTION_DRAW_RENDERER_INIT";
            break;
        case ACTION_DRAW_RENDERER_IDLE_LOADING:
            ret = "ACTION_DRAW_RENDERER_IDLE_LOADING";
            break;
        case ACTION_DRAW_RENDERER_INIT_LOADING:
            ret = "ACTION_DRAW_RENDERER_INIT_LOADING";
            break;
        default:
            ret = "ACTION_NONE";
            break;
        }

        return ret;
    }
}
