/*
 * Lets the user type a new item count for a plus-minus list property. selectionChanged must run
 * before run, because it caches the ListItem, its minimum and maximum, and the current child
 * count. It accepts either the list property itself or one of its entries. run opens an input
 * dialog seeded with the current count and validated against the cached bounds, and on OK writes
 * the typed text to the ListItem.
 */
package com.lorridor.ui.inspector.menus;

import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.ListItem;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.menus.SingleSelectionAction;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ListItemSetItemsCount extends SingleSelectionAction implements IObjectActionDelegate {

    /**
     * Stored by setActivePart and used only for the shell that parents the input dialog.
     */
    private IWorkbenchPart targetPart;
    /**
     * Package-private so the anonymous validator can read the bounds cached by selectionChanged.
     */
    int minItems, maxItems, currentNumber;
    private ListItem listItem;

    @Override
    public void run(IAction action) {

        // Stays null until a suitable selection has been seen, in which case run does nothing.
        if (listItem == null) return;
        
        InputDialog numberDialog = new InputDialog(targetPart.getSite().getShell(), MessageFormat.format("Set number of items for {0}", listItem.getItemName()), "Number", String.valueOf(currentNumber), 
            new IInputValidator() {
                @Override
                public String isValid(String newText) {
                    if ("".equals(newText)) {
                        return "Value cannot be empty!";
                    }
                    try {
                        int i = Integer.parseInt(newText);
                        // The upper bound applies only when maxItems is greater than minItems.
                        // With min 1 and max 8, "0" and "9" are rejected and "5" passes; with min
                        // 2 and max 0 only values below 2 are rejected.
                        if (i < minItems || (maxItems > minItems && maxItems < i)) {
                            return "Value out of range";
                        }
                        return null;
                    } catch (NumberFormatException e) {
                        return "Value is not valid number";
                    }
                }
            } 
        );
        numberDialog.open();
        if (numberDialog.getReturnCode() == Window.OK) {
            // The validated number is passed on as text; the ListItem handles the conversion.
            listItem.setText(numberDialog.getValue());
        }
        numberDialog.close();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        
        Object el = getSelectionElement();
        IPropertyView property = null;
        if (el instanceof IPropertyView) {
            property = (IPropertyView)el;
        }
        if (ListItemEntryOperationDelegate.isProjectCodeFreeze(property)) {
            // disable editing on frozen project
            action.setEnabled(false);
            return;
        } 
        // A selected plus-minus list is used directly; for any other property its parent is tried,
        // so a selected entry resolves to its list.
        IPropertyView listItemProperty = property != null ? (property.getPropertyViewType() == IPropertyView.PROPERTY_PLUS_MINUS ? property : property.getParent()) : null;
        if (property != null && listItemProperty != null && listItemProperty.getPropertyViewType() == IPropertyView.PROPERTY_PLUS_MINUS) {
            List<IPropertyView> list = Arrays.asList(listItemProperty.getChildren()); 
            // Assumes a plus-minus list view adapts to a ListItem.
            listItem = (ListItem) ((IAdaptable)listItemProperty).getAdapter(InspItem.class);
            minItems = listItem.getMinItems();
            maxItems = listItem.getMaxItems();
            // The current count shown in the dialog is the number of child views, not a value read
            // from the ListItem.
            currentNumber = list.size();
            
             // if this is fixed item count (min==max), then we must disable this action
            action.setEnabled(listItem.getMinItems() != listItem.getMaxItems());
        } else {
            action.setEnabled(false);
        }
    
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }


}
