/*
 * Shows the selected Bean or Configuration in the inspector view when the context-menu action
 * runs. run takes the selection element supplied by SingleSelectionAction, gets the inspector view
 * from the plug-in activator and passes the element to it as inspector data; other element types
 * are logged as errors.
 */
package com.lorridor.ui.inspector.menus;

import com.lorridor.core.Bean;
import com.lorridor.core.Configuration;
import com.lorridor.ui.inspector.IInspectorPluginViewer;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.menus.SingleSelectionAction;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ShowInspectorActionDelegate extends SingleSelectionAction implements IObjectActionDelegate,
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
            IInspectorPluginViewer pi = InspectorActivator.getDefault().getInspectorView();
            // With no inspector view open, the action returns quietly and logs nothing.
            if (pi == null) {
                return;
            }
            if (getSelectionElement() instanceof Bean) {
                pi.setInspectorData(getSelectionElement());
            } else if (getSelectionElement() instanceof Configuration) {
                pi.setInspectorData(getSelectionElement());
            } else {
                InspectorActivator.logAppend(IStatus.ERROR, "Unknown object " + getSelectionElement().toString());
            }
        }
    }

}
