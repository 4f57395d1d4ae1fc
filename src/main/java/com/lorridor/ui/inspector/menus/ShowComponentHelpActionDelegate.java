package com.lorridor.ui.inspector.menus;

import com.lorridor.core.Comp;
import com.lorridor.core.PEApi;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.menus.SingleSelectionAction;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Shows help for a selected component; any other selected type is only logged as an error.
 */
public class ShowComponentHelpActionDelegate extends SingleSelectionAction {

    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
    }

    /**
     * The action has been activated. The argument of the method represents the
     * 'real' action sitting in the workbench UI.
     */
    public void run(final IAction action) {
        // With no selection the action does nothing.
        if (getSelectionElement()!=null) {
            if (getSelectionElement() instanceof Comp) {
                PEApi.showHelpForComponent((Comp)getSelectionElement());
            } else {
                InspectorActivator.logAppend(IStatus.ERROR, "Unknown object " + getSelectionElement().toString());
            }
        }
    }

}
