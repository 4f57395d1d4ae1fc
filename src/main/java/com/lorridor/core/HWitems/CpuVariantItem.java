package com.lorridor.core.HWitems;

import com.lorridor.core.items.EnumPred;

/**
 * The variant (derivative, package) of the CPU, chosen from the CPU's variants; its index is the
 * index of the drop-down value.
 */
public class CpuVariantItem extends EnumPred
{
}
