package com.lorridor.core.items;

/**
 * An item edited by a custom editor (see {@link InspItem#getEditorId()}); its value is plain
 * text.
 */
public class CustomItem extends InspItem
{
}
