/*
 * A named, serializable list of emoticons in insertion order, passed to page fragments inside a
 * Bundle. Lookups by meaning scan the list, and getEmotionString writes the [name_meaning] token
 * that EmoticonManager parses back.
 */
package com.belnevik.danjuan.ui.emoticon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmoticonPackage implements Serializable
{
    private static final long serialVersionUID = -80415940620562252L;

    private String     name;
    
    private List<Emoticon> emoticons;

    /**
     * Leaves the name null, so getEmotionString would print "null" as the package part.
     */
    public EmoticonPackage()
    {
        this.emoticons = new ArrayList<>();
    }
    
    public EmoticonPackage(String name)
    {
        this.name = name;
        this.emoticons = new ArrayList<>();
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public List<Emoticon> getEmoticons()
    {
        return emoticons;
    }
    
    /**
     * Ignores null. contains uses equals, which Emoticon does not override, so only the same
     * instance is treated as a duplicate.
     */
    public void addEmoticon(Emoticon emoticon)
    {
        if (emoticon == null || emoticons.contains(emoticon))
        {
            return;
        }
        emoticons.add(emoticon);
    }
    
    /**
     * Returns the first emoticon whose meaning equals the argument exactly, or null if none does.
     */
    public Emoticon findEmotion(String meaning)
    {
        for (Emoticon emoticon : emoticons)
        {
            if (emoticon.meaning.equals(meaning))
            {
                return emoticon;
            }
        }
        return null;
    }

    /**
     * For name "MC" and meaning "x" this yields "[MC_x]". A meaning containing '_' would split
     * into more than two parts and not resolve back.
     */
    public String getEmotionString(Emoticon emoticon)
    {
        return String.format("[%s_%s]", name, emoticon.meaning);
    }
}
