/*
 * Serializable record of one emoticon: drawable resource id, resource name, and the meaning used
 * in text tokens.
 */
package com.belnevik.danjuan.ui.emoticon;

import java.io.Serializable;

/*
* 表情
* */
public class Emoticon implements Serializable
{
    private static final long serialVersionUID = -7605199550584218081L;

    public int id;

    public String fileName;

    public String meaning;
}
