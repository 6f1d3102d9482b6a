/*
 * Holds three strings; isComplete is true only when none of them is null, so empty strings still
 * count.
 */
package com.belnevik.danjuan.model.entity;

public class TextTriple {

    public String first;
    public String second;
    public String third;

    public boolean isComplete() {
        return first != null && second != null && third != null;
    }

}
