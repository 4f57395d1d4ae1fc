/*
 * Backs three menu actions that share this one delegate and choose a Bean's code-generation mode.
 * Each action is told apart by its ID. run writes the mode that belongs to the invoked action.
 * selectionChanged checks only the action whose ID matches the Bean's current mode, so the three
 * actions behave like a radio group.
 */
package com.lorridor.ui.inspector.menus;

import com.lorridor.core.Bean;
import com.lorridor.core.defs.Types;
import com.lorridor.ui.menus.SingleSelectionAction;
import com.lorridor.utils.NonNull;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AlwaysGenerateActionDelegate extends SingleSelectionAction implements IObjectActionDelegate {

    /**
     * The three IDs are compared against IAction.getId(); a change here must match the IDs under
     * which the actions are contributed.
     */
    @NonNull private final static String ACTION_PRESERVE_CHANGES_ID = "com.lorridor.ui.inspector.actions.preservechanges";
    @NonNull private final static String ACTION_ALWAYS_WRITE_ID = "com.lorridor.ui.inspector.actions.alwayswrite";
    @NonNull private final static String ACTION_NEVER_WRITE_ID = "com.lorridor.ui.inspector.actions.donotwrite";

    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
    	// Selections that are not a Bean leave the mode untouched, and an action with an unknown
    	// ID does nothing.
    	if (getSelectionElement()!=null && getSelectionElement() instanceof Bean) {
     		Bean b = (Bean)getSelectionElement();
    		if (ACTION_PRESERVE_CHANGES_ID.equals(action.getId())) {
    			b.setGenCodeMode(Types.TGenCodeMode.gcmSMART);    			
    		} else if (ACTION_ALWAYS_WRITE_ID.equals(action.getId())) {
    			b.setGenCodeMode(Types.TGenCodeMode.gcmALWAYS_WRITE);
    		} else if (ACTION_NEVER_WRITE_ID.equals(action.getId())) {
    			b.setGenCodeMode(Types.TGenCodeMode.gcmDONT_WRITE);
    		}
    	}

    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    	// The superclass call must come first, since it is what makes getSelectionElement()
    	// reflect the new selection.
    	super.selectionChanged(action, selection);
       	if (getSelectionElement()!=null && getSelectionElement() instanceof Bean) {
    		Bean b = (Bean)getSelectionElement();
    		// For each mode, only the action with the matching ID ends up checked and the other
    		// two are unchecked. A mode outside these three cases leaves every check state as it
    		// was.
    		switch (b.getGenCodeMode()) {
    			case gcmALWAYS_WRITE: 
    					action.setChecked(ACTION_ALWAYS_WRITE_ID.equals(action.getId())); 
    			break;
    			case gcmSMART: 
    					action.setChecked(ACTION_PRESERVE_CHANGES_ID.equals(action.getId())); 
    			break;
    			case gcmDONT_WRITE: 
    					action.setChecked(ACTION_NEVER_WRITE_ID.equals(action.getId())); 
    				break;
    		}
    	}
    }

}
