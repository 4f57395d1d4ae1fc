/*
 * Provides expand-all and collapse-all actions for one tree viewer and adds them to its context
 * menu. The constructor stores the viewer and builds both actions once. Each action works on that
 * viewer and then notifies the single optional listener, so a view can react after the tree has
 * changed. setEnabled switches both actions together.
 */
package com.lorridor.ui.inspector.menus;

import com.lorridor.ui.inspector.InspectorStrings;
import com.lorridor.utils.NonNull;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionGroup;

/**
 *  class for storing actions used by inspector view 
 */
public class TreeActions extends ActionGroup {
    /**
     * class for notification about action execution
     */
    public interface ITreeActionListener {
        /**
         * Called after an action has changed the tree; the action that ran is passed in, so its id
         * tells expand apart from collapse.
         */
        void treeActionExecuted(IAction action);
    }

    /** Action id for expand-all action */
    public @NonNull static final String  EXPAND_ALL_ID   = "com.lorridor.treeactions.expandall";

    /** Action id for collapse-all action */
    public @NonNull static final String  COLLAPSE_ALL_ID = "com.lorridor.treeactions.collapseall";

    private Action               actionExpandAll;

    private Action               actionCollapseAll;

    private AbstractTreeViewer                viewer;

    /**
     * Single listener slot: setting a new listener replaces the old one, and null turns
     * notification off.
     */
    private ITreeActionListener  actionsListener;

    public TreeActions(final AbstractTreeViewer viewer){
        this.viewer = viewer;
        // Both actions must exist before fillContextMenu or setEnabled, which use them without
        // null checks.
        createActions();
    }

    private void createActions() {
        actionExpandAll = new Action() {
            @Override
            public void run() {
                getViewer().expandAll();
                fireActionNotification(this);
            }
        };
        actionExpandAll.setId(EXPAND_ALL_ID);
        actionExpandAll.setText(InspectorStrings.InspectorView_ExpandAll);

        actionCollapseAll = new Action() {
            @Override
            public void run() {
                // While the viewer has no input, collapse is skipped and no notification is sent;
                // expand has no such guard.
                if (getViewer().getInput() == null) {
                    return;
                }
                getViewer().collapseAll();
                fireActionNotification(this);
            }
        };
        actionCollapseAll.setId(COLLAPSE_ALL_ID);
        actionCollapseAll.setText(InspectorStrings.InspectorView_CollapseAll);
    }
    
    protected AbstractTreeViewer getViewer() {
        return viewer;
    }

    @Override
    public void fillActionBars(IActionBars actionBars) {
        super.fillActionBars(actionBars);
    }

    /**
     * method for filling context menu(popup menu) 
     */
    @Override
    public void fillContextMenu(IMenuManager menu) {
        super.fillContextMenu(menu);
        // Both actions are appended after whatever the base group adds, expand first.
        menu.add(actionExpandAll);
        menu.add(actionCollapseAll);
    }

    @Override
    public void updateActionBars() {
        super.updateActionBars();
    }

    protected void fireActionNotification(IAction action) {
        if (actionsListener!=null){
            actionsListener.treeActionExecuted(action);
        }
    }

    public void setActionsListener(ITreeActionListener actionsListener) {
        this.actionsListener = actionsListener;
    }
    
    public ITreeActionListener getActionsListener() {
        return actionsListener;
    }
    
    public void setEnabled(boolean flag){
        actionExpandAll.setEnabled(flag);
        actionCollapseAll.setEnabled(flag);
    }

}
