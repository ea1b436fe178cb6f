/*
 * Maps the backend's card type strings to enum constants and back. A static map, built once from
 * each constant's value, lets getPosterType look up a string in constant time.
 */
package com.dratatix.tvapp.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Card types of the backend (Card.getCardType()); the first card of a section picks the row's
 * presenter.
 */
public enum PosterType
{
    BANNER("banner"),
    MENU_POSTER("menu_poster"),
    PINUP_POSTER("pinup_poster"),
    LIVE_POSTER("live_poster"),
    CONTENT_POSTER("content_poster"),
    ROLLER_POSTER("roller_poster"),
    ICON_POSTER("icon_poster"),
    SHEET_POSTER("sheet_poster"),
    COMMON_POSTER("common_poster"),
    CONTENT_PAN_POSTER("content_pan_poster"),
    BAND_POSTER("band_poster"),
    BOX_POSTER("box_poster"),
    INFO_POSTER("info_poster")

    ;

    /**
     * Filled by the static block below, which runs after all constants exist, so every value is
     * present before any lookup.
     */
    private static Map<String, PosterType> map = new HashMap<String, PosterType>();
    static {
        for (PosterType posterType: PosterType.values())
        {
            map.put(posterType.getValue(), posterType);
        }
    }

    String value = "";

    private PosterType(String value)
    {
        this.value = value;
    }

    /**
     * Returns null for an unknown or null string, so callers must handle a missing type.
     */
    public static PosterType getPosterType(String v)
    {
        return map.get(v);
    }

    public String getValue()
    {
        return value;
    }
}
