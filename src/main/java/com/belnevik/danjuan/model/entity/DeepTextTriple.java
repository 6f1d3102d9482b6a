/*
 * Adds nothing to ExtendedTextTriple and inherits its three strings plus the extra string.
 */
package com.belnevik.danjuan.model.entity;

public class DeepTextTriple extends ExtendedTextTriple {

}
