package com.lorridor.core.items;

/**
 * A group that has no node of its own in the inspector: its items are shown in its parent's
 * place.
 */
public class InPEinvisibleGroupPred extends GroupPred
{
}
