/*
 * Deletes the selected configurations from their projects. selectionChanged keeps only the
 * Configuration elements of the selection. If any owning project is generating, run refuses the
 * whole request with an error dialog. Otherwise it starts a background thread that opens one
 * undoable operation per distinct project, removes inactive configurations before active ones and
 * then synchronizes each project. The targetPart stored by setActivePart supplies the shell for
 * the dialog.
 */
package com.lorridor.ui.inspector.menus.configurations;

import com.lorridor.core.Configuration;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.Messages;

import java.util.ArrayList;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DelConfigurationActionDelegate implements IObjectActionDelegate {

    /**
     * Configurations of the latest selection, possibly empty; replaced on every selectionChanged.
     */
    Configuration[] selectionElements;
    private IWorkbenchPart       targetPart;

    public DelConfigurationActionDelegate() {
        super();
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
        this.targetPart=targetPart;
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(final IAction theAction) {
        // The checks and the thread below work on this selection, even if the selection changes meanwhile.
        final Configuration[] selectionElements = this.selectionElements;
        for (Configuration config: selectionElements) {
            // A single generating project blocks deletion of every selected configuration,
            // including those that belong to other projects.
            if (((ProjectPE)config.getProject()).isProjectGenerating())  {
                MessageDialog.openError(targetPart.getSite().getShell(), Messages.DelConfigurationActionDelegate_LabelError, Messages.DelConfigurationActionDelegate_ErrorCantDeleteConfiguration);
                return;
            }
        }

        new Thread(new Runnable() {
            public void run() {
                ArrayList<Configuration> activeConfigs = new ArrayList<Configuration>();
                ArrayList<ProjectPE> projects = new ArrayList<ProjectPE>();
                String undoLabel = Messages.DelConfigurationActionDelegate_UndoRemoveConfigurations;
                // One configuration gets the singular label followed by its name; several
                // configurations share the plural label.
                if (selectionElements.length==1) {
                    undoLabel = Messages.DelConfigurationActionDelegate_UndoRemoveConfiguration+selectionElements[0].getName();
                }
                for (Configuration config: selectionElements) {
                    ProjectPE prj;
                    // Collects each project only once, so two configurations of the same project
                    // open one operation and trigger one sync.
                    if (!projects.contains(prj=(ProjectPE)config.getProject())) {
                        projects.add(prj);
                    } 
                }
                for (ProjectPE p: projects) {
                    p.doPEoperation(undoLabel);
                }
                for (Configuration config: selectionElements) {
                    ProjectPE prj=(ProjectPE)config.getProject();
                    // Active configurations, where isComponentEnabled is true, are held back for
                    // the next loop; inactive ones are removed right away.
                    if (config.isComponentEnabled()) {
                        activeConfigs.add(config);
                    } else {
                        prj.removeConfiguration(config);
                    }
                }
                // first remove not active, at last active
                for (Configuration config: activeConfigs) {
                    ProjectPE prj=(ProjectPE)config.getProject();
                    prj.removeConfiguration(config);
                }
                // Synchronizing after all removals syncs each project once, against its final set
                // of configurations.
                for (ProjectPE p: projects) {
                    p.synchronizePEProject(new NullProgressMonitor());
                }
            }
        }, Messages.DelConfigurationActionDelegate_ThreadTitleDeleteCnfg).start();
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(final IAction theAction, final ISelection selection) {
        selectionElements=SelectionToConfigurationHelper.getConfigurations(selection); 
    }

}
