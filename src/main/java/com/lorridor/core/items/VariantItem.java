package com.lorridor.core.items;

/**
 * A selection of one variant among many; an enumeration whose editor offers a search for long
 * lists.
 */
public class VariantItem extends EnumPred
{
}
