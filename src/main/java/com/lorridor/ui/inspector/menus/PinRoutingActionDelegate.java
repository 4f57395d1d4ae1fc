/*
 * Opens the pin-routing editor for a pin chosen in a viewer. selectionChanged stores the first
 * element of a structured selection and clears it for any other kind of selection. run hands the
 * stored element to PinMuxingHelper.editPinRouting only when it is a CpuPin.
 */
package com.lorridor.ui.inspector.menus;

import com.lorridor.core.db.CpuPin;
import com.lorridor.ui.inspector.pinmuxing.PinMuxingHelper;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class PinRoutingActionDelegate implements IActionDelegate, IObjectActionDelegate {

    /**
     * The first selected element, or null; run ignores anything that is not a CpuPin.
     */
    private Object selectionElement;

    public PinRoutingActionDelegate() {
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     *  Opens the routing editor for the selected pin.
     */
    @Override
    public void run(IAction action) {
        if (selectionElement != null && selectionElement instanceof CpuPin) {
            CpuPin pin = (CpuPin)selectionElement;
            PinMuxingHelper.editPinRouting(pin);
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Cleared first so a non-structured or empty selection leaves nothing for run to act on.
        selectionElement = null;
            
        if (selection instanceof IStructuredSelection) { 
            selectionElement = ((IStructuredSelection)selection).getFirstElement();
        }
    }    
}
