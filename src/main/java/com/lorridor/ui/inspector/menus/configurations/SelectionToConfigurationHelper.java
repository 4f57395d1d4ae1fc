/*
 * Turns a workbench selection into an array of the Configuration elements it contains, keeping
 * their order and dropping every other element.
 */
package com.lorridor.ui.inspector.menus.configurations;

import com.lorridor.core.Configuration;

import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectionToConfigurationHelper {

    public SelectionToConfigurationHelper() {
    }

    public static Configuration[] getConfigurations(ISelection selection) {
        Vector<Object> selElements = new Vector<Object>();
        // A non-structured selection yields an empty array rather than null, so callers can loop
        // over the result without checks.
        if (selection instanceof IStructuredSelection) {
            // get list of selected items
            IStructuredSelection strSel = (IStructuredSelection)selection;
            for (Object sel: strSel.toArray()) {
                if (sel instanceof Configuration) {
                    selElements.add(sel);
                }
            }
        }
        return selElements.toArray(new Configuration[selElements.size()]);
    }
}
