/*
 * Deletes or reorders one entry of a plus-minus list property in the inspector. selectionChanged
 * finds the selected entry's index among its parent's children and enables each operation only
 * where it makes sense. run turns the chosen operation into a removeItemFromList or moveItemInList
 * call on the component that owns the parent property. Operations are told apart by the action ID.
 */
package com.lorridor.ui.inspector.menus;

import com.lorridor.core.Comp;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.menus.SingleSelectionAction;
import com.lorridor.utils.Nullable;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ListItemEntryOperationDelegate extends SingleSelectionAction implements IObjectActionDelegate {

    /**
     * Each constant carries the action ID it answers to; getOperation maps an action back to its
     * constant by that ID.
     */
    enum Operation {
        DEL("com.lorridor.ui.inspector.actions.deleteListItemEntry"), 
        MOVE_TOP("com.lorridor.ui.inspector.actions.moveListItemEntryTop"), 
        MOVE_UP("com.lorridor.ui.inspector.actions.moveListItemEntryUp"), 
        MOVE_DOWN("com.lorridor.ui.inspector.actions.moveListItemEntryDown"),
        MOVE_BOTTOM("com.lorridor.ui.inspector.actions.moveListItemEntryBottom");
        
        private String id;
        
        private Operation(String id) {
            this.id = id;
        }
        
        public String getId() {
            return id;
        }
    }

    @Override
    public void run(IAction action) {
        // The cast relies on selectionChanged having left the action disabled unless the selection
        // is an entry of a reorderable plus-minus list.
        IPropertyView property = (IPropertyView)getSelectionElement();
        IPropertyView parent = property.getParent();
        
        if (parent != null) {
            Comp comp = (Comp)parent.getOwner();
            List<IPropertyView> list = Arrays.asList(parent.getChildren());
            // The index is the entry's position among its siblings, and the same position is
            // passed to the component's list operations.
            int index = list.indexOf(property);
            
            Operation operation = getOperation(action);
            switch(operation) {
            case DEL:
                if (index != -1) {
                    // A nonzero result from removeItemFromList is treated as failure and reported
                    // in an error dialog.
                    if (comp.removeItemFromList(parent.getID(), index) != 0) {
                        ErrorDialog.openError(Display.getCurrent().getActiveShell(), "Internal error",
                            "Cannot delete the item "+property.getLabel(), 
                            new Status(Status.ERROR, "com.freescale.lorridor.ui.inspector", "Failed deleting the item"));
                    }
                } else {
                        ErrorDialog.openError(Display.getCurrent().getActiveShell(), "Internal error",
                            "Cannot delete the item "+property.getLabel(), 
                            new Status(Status.ERROR, "com.freescale.lorridor.ui.inspector", "Internal error"));
                }
            break;
            case MOVE_TOP:
                // Move targets are positions in the sibling list. With four children and the entry
                // at index 2, MOVE_UP targets 1, MOVE_DOWN targets 3, MOVE_TOP targets 0 and
                // MOVE_BOTTOM targets 3.
                comp.moveItemInList(parent.getID(), index, 0);
            break;
            case MOVE_UP: 
                comp.moveItemInList(parent.getID(), index, index-1);
            break;
            case MOVE_DOWN: 
                comp.moveItemInList(parent.getID(), index, index+1);
            break;
            case MOVE_BOTTOM: 
                comp.moveItemInList(parent.getID(), index, parent.getChildren().length-1);
            break;
            }
        }
    }

    /**
     * True only when the property is owned by a Comp whose project reports frozen code generation.
     * It is also used by ListItemSetItemsCount to disable its action.
     */
    protected static boolean isProjectCodeFreeze(@Nullable IPropertyView property) {
        if (property != null) {
            Object owner = property.getOwner();
            if (owner instanceof Comp) {
                Comp comp = (Comp)owner;
                IPEProject prj = comp.getProject();
                if (prj != null && prj.isCodeGenerationFrozen()) {
                    return true;
                }
           }
        }
        return false;
    }
    
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        Object el = getSelectionElement();
        IPropertyView property = null;
        if (el instanceof IPropertyView) {
            property = (IPropertyView)el;
        }
        IPropertyView parent = property != null ? property.getParent() : null;
        if (isProjectCodeFreeze(property)) {
            // disable editing on frozen project
            action.setEnabled(false);
            return;
        }
        // Only entries of a plus-minus list parent with reordering enabled get these actions. Anything else
        // is disabled.
        if (property != null && parent != null && parent.getPropertyViewType() == IPropertyView.PROPERTY_PLUS_MINUS && parent.isItemsReorderingEnabled()) {
            List<IPropertyView> list = Arrays.asList(parent.getChildren());
            int index = list.indexOf(property);
            Operation operation = getOperation(action);
            switch (operation) {
            case DEL:
                // The parent is asked to check the child count minus one, which is the count left
                // after a deletion.
                action.setEnabled(parent.checkConstraints(parent.getChildren().length-1));
            break;
                // The first entry cannot move up and the last cannot move down. With three
                // entries, index 0 disables TOP and UP, and index 2 disables DOWN and BOTTOM.
                case MOVE_TOP: action.setEnabled(index > 0); 
            break;
                case MOVE_UP: action.setEnabled(index > 0);
            break;
                case MOVE_DOWN: action.setEnabled(index < list.size()-1);
            break;
                case MOVE_BOTTOM: action.setEnabled(index < list.size()-1);
            }
        } else {
            action.setEnabled(false);
        }
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * An action whose ID matches no constant is treated as DEL.
     */
    protected Operation getOperation(IAction action) {
        String id = action.getId();
        for (Operation op : Operation.values()) {
            if (op.getId().equals(id))
                return op;
        }
        // default we return deletion
        return Operation.DEL;
    }
}
