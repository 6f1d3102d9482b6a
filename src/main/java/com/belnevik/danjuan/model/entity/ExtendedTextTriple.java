/*
 * Adds one free-form extra string to the three strings of TextTriple; isComplete does not check
 * it.
 */
package com.belnevik.danjuan.model.entity;

public class ExtendedTextTriple extends TextTriple {

    public String extra;

}
