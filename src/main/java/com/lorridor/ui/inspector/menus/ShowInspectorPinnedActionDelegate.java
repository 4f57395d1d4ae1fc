/*
 * Opens a new pinned inspector view for a selected Comp through the plug-in activator; any other
 * non-null selection is logged as an error, and a null selection is ignored.
 */
package com.lorridor.ui.inspector.menus;

import com.lorridor.core.Comp;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.menus.SingleSelectionAction;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ShowInspectorPinnedActionDelegate extends SingleSelectionAction implements IObjectActionDelegate,
        IActionDelegate {

    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
    }

    /**
     * The action has been activated. The argument of the method represents the
     * 'real' action sitting in the workbench UI.
     */
    @Override
    public void run(final IAction action) {
        if (getSelectionElement() != null) {
            // Only Comp instances can be pinned; anything else goes to the error log below.
            if (getSelectionElement() instanceof Comp) {
                InspectorActivator.getDefault().createPinnedView(getSelectionElement());
            } else {
                InspectorActivator.logAppend(IStatus.ERROR, "Unknown object " + getSelectionElement().toString());
            }
        }
    }

}
