/*
 * Drives a checkable menu action that switches shared mode on an inspector property.
 * selectionChanged caches the first selected element when it is an IPropertyView, enables the
 * action only when sharing is possible, and mirrors the property's shared mode in the check mark.
 * run writes the action's check state back to the cached property.
 */
package com.lorridor.ui.inspector.menus;

import com.lorridor.ui.inspector.IPropertyView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class PinSharingActionDelegate implements IObjectActionDelegate {

    private Object selectedObject;
    private IPropertyView property;
    
    public PinSharingActionDelegate() {
        super();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * The action's check state is taken as the new shared mode; with no cached property, run does
     * nothing.
     */
    public void run(IAction action) {
        if (property != null)
            property.setSharedMode(action.isChecked());
    }

    public void selectionChanged(IAction action, ISelection selection) {

        // Both fields are reset on every selection change so a stale property is never modified.
        selectedObject = null;
        property = null;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection strSel = (IStructuredSelection)selection;
            selectedObject = strSel.getFirstElement();
        }
        if (selectedObject instanceof IPropertyView) {
            property = (IPropertyView)selectedObject;
        }
        // Enabled only when the property allows sharing and is not disabled; with no property the
        // action is disabled and unchecked.
        action.setEnabled(property != null && property.isSharingEnabled() && !property.isDisabled());
        action.setChecked(property != null && property.isSharedMode());
    }

}
