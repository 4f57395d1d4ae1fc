/*
 * Makes the selected configuration the active one. selectionChanged stores the first element of a
 * non-empty structured selection, or null. run then works inside one project operation labelled
 * with the configuration name: it enables the configuration, updates the project's build tools
 * from it and fires a label change for all of the project's configurations.
 */
package com.lorridor.ui.inspector.menus.configurations;

import com.lorridor.core.Configuration;
import com.lorridor.ui.projectpanel.ProjectLabelProvider;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SetConfigurationActiveActionDelegate implements IObjectActionDelegate {

    Configuration selectedConfiguration;

    public SetConfigurationActiveActionDelegate() {
        super();
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
    }

    public void run(final IAction theAction) {
        if (selectedConfiguration != null) {
            Runnable runnable = new Runnable() {
                public void run() {
                    selectedConfiguration.getProject().doPEoperation("Set Configuaration - "+selectedConfiguration.getName());
                    selectedConfiguration.setComponentEnabled(true);
                    selectedConfiguration.getProject().setBuildToolsByConfiguration();
                    ProjectLabelProvider.fireMyChangeLabelEvent(selectedConfiguration.getProject().getConfigurations());
                }
            };

            // Display.getCurrent is null off the UI thread, and there the work runs directly; on
            // the UI thread, BusyIndicator shows a busy cursor while it runs.
            final Display display = Display.getCurrent();
            if (display == null) {
                runnable.run();
            } else {
                BusyIndicator.showWhile(display, runnable);
            }
        }
    }

    public void selectionChanged(final IAction theAction, final ISelection selection) {
        // Cleared first, so an empty or non-structured selection leaves run with nothing to do.
        selectedConfiguration = null;
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            selectedConfiguration = (Configuration)((IStructuredSelection)selection).getFirstElement();
        }
    }

}
