/*
 * Maps page kinds to string keys and back; getType looks a key up in a table filled once when the
 * enum class loads, and returns null for any key not listed.
 */
package com.dratatix.tvapp.enums;

import java.util.HashMap;
import java.util.Map;

public enum PageType
{
    Content("content"),
    Details("details"),
    List("list"),
    Player("player"),
    Error("error")

    ;

    private static Map<String, PageType> map = new HashMap<String, PageType>();
    static {
        for (PageType pageType: PageType.values())
        {
            map.put(pageType.getValue(), pageType);
        }
    }

    String value = "";

    private PageType(String value)
    {
        this.value = value;
    }
    public static PageType getType(String v)
    {
        return map.get(v);
    }

    public String getValue()
    {
        return value;
    }
}
