package com.lorridor.core.items;

/**
 * Items included from a shared description; they are shown in the parent's place.
 */
public class IncludeItem extends GroupPred
{
}
