package com.lorridor.core.items;

/**
 * A group of items shown as one node in the inspector (flattened into its parent when it is
 * displayed only in graphical views).
 */
public class GroupItem extends GroupPred
{
}
