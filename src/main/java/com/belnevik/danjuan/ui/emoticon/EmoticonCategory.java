/*
 * Emoticon categories, each pairing a numeric code with a display label. The static getName(int)
 * scans the constants in declaration order and returns null when no constant has that code.
 */
package com.belnevik.danjuan.ui.emoticon;

public enum EmoticonCategory
{
    Emoji(1, "emoji表情"),
    MC(2, "MC表情"),
    Custom(100, "自定义表情");

    private int    code;
    private String name;
    
    EmoticonCategory(int code, String name)
    {
        this.code = code;
        this.name = name;
    }
    
    public static String getName(int code)
    {
        for (EmoticonCategory temp : EmoticonCategory.values())
        {
            if (temp.getCode() == code)
            {
                return temp.name;
            }
        }
        return null;
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getCode()
    {
        return code;
    }
}
