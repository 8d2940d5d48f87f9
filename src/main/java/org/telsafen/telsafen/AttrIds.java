package org.telsafen.telsafen;

/**
 * The custom attributes each widget reads, in ascending id order.
 */
public final class AttrIds {
    public static final int[] buttonExAttrs = {R.attr.bexStyle};
    public static final int[] numberSelectorAttrs = {R.attr.nsMax, R.attr.nsMin, R.attr.nsValue};
    public static final int[] seekBarExAttrs = {R.attr.sbMin};
    public static final int[] uvnTextViewAttrs = {R.attr.uvnFont};
}
