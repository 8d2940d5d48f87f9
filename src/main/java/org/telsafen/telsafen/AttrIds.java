package org.telsafen.telsafen;

/**
 * Fixed int arrays of attribute ids, one to three entries each.
 */
public final class AttrIds {
    public static final int[] attrsFirst = {2130969338};
    public static final int[] attrsSecond = {2130969150, 2130969177, 2130969479};
    public static final int[] attrsThird = {2130969178};
    public static final int[] attrsFourth = {2130969478};
}
