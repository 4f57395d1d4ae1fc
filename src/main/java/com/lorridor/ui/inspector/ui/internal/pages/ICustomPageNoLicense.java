package com.lorridor.ui.inspector.ui.internal.pages;

/**
 * Marker for custom pages which shouldn't be visible if limited license is invalid.
 */
public interface ICustomPageNoLicense {

}
