/*
 * Adds a configuration to the project of the first selected element, from a context menu.
 * selectionChanged only stores the selection. run takes its first element and, on a background
 * thread, finds the project either directly from a Comp or through IAdaptable, then asks that
 * project to add a configuration. Empty or non-structured selections do nothing.
 */
package com.lorridor.ui.inspector.menus.configurations;

import com.lorridor.core.Comp;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectObject;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AddConfigurationActionDelegate implements IObjectActionDelegate {

    /**
     * Latest selection from the workbench; null until selectionChanged first runs.
     */
    private ISelection selection=null;

    public AddConfigurationActionDelegate() {
        super();
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(final IAction action) {
        if (selection==null) {
            return;
        }
        if (selection instanceof IStructuredSelection) {
            // get list of selected items
            IStructuredSelection strSel = (IStructuredSelection)selection;
            final Object[] os;
            if (((os=strSel.toArray()).length==0)) {
                return;
            }
            final Object sel=os[0];
            // The project lookup and the add run off the calling thread, so run returns before the
            // configuration exists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    IPEProject prj=null;
                        // Comp is checked before IAdaptable and is cast to IPEProjectObject to
                        // reach its project; other elements get their project through the adapter,
                        // which may return null.
                        if (sel instanceof Comp) {
                            prj = ((IPEProjectObject)sel).getProject();
                        } else if (sel instanceof IAdaptable) {
                            prj = ((IAdaptable)sel).getAdapter(IPEProject.class);
                        }
                    if (prj!=null) {
                        prj.addConfigurationAction();
                    }
                }
            },"Processor Expert Add configuration").start(); //$NON-NLS-1$
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(final IAction action, final ISelection selection) {
        this.selection=selection;
    }
}
