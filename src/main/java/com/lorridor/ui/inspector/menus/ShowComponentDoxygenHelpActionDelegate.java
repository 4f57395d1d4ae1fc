/*
 * Opens a bean's doxygen help page in the external browser from a context menu. selectionChanged
 * disables the action and records the first selected element. For a tree selection whose first
 * element is a Bean, it reads the script variable PEx_ActiveDoxygenHelpSubDir as a file path, and
 * only when that path names an existing regular file does it store the file and enable the action.
 * run then requires the recorded element to be a Bean and hands the stored file, as a file URL, to
 * the browser, so it relies on selectionChanged having run first.
 */
package com.lorridor.ui.inspector.menus;

import com.lorridor.core.Bean;
import com.lorridor.core.PEApi;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.menus.SingleSelectionAction;

import java.io.File;
import java.net.MalformedURLException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPart;

public class ShowComponentDoxygenHelpActionDelegate extends SingleSelectionAction {

    /**
     * Raw path last read from the bean's script variable; null when the variable is not set.
     */
    String variableValue;
    /**
     * Help file accepted by the last selectionChanged that passed the existence check; run opens
     * this file.
     */
    File fileToOpen;
    /**
     * First element of the last structured selection, or null for any other kind of selection; run
     * checks its type before use.
     */
    Object selectionElement;

    /**
     * Enables the action only when the selected bean points to an existing doxygen help file.
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Disabled up front, so every path below that fails leaves the menu entry greyed out.
        action.setEnabled(false);
        if (selection instanceof IStructuredSelection) {
            selectionElement = ((IStructuredSelection)selection).getFirstElement();
        } else {
            selectionElement = null;
        }
        if (selection instanceof TreeSelection) {
            Object object = ((TreeSelection)selection).getFirstElement();
            if (object instanceof Bean) {
                variableValue = ((Bean)object).getScriptVariable("PEx_ActiveDoxygenHelpSubDir");
                if (variableValue!=null){
                    File fileToOpenTmp = new File(variableValue);
                    // Both checks are needed: a directory or a missing path leaves the action
                    // disabled.
                    if (fileToOpenTmp.exists() && fileToOpenTmp.isFile()) {
                        fileToOpen = fileToOpenTmp;
                        action.setEnabled(true);
                    }
                }
            }
        }
    }
    
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
    }

    /**
     * The action has been activated. The argument of the method represents the
     * 'real' action sitting in the workbench UI.
     */
    public void run(final IAction action) {
        if (selectionElement!=null) {
            Bean b = null;
            if (selectionElement instanceof Bean) {
                b = (Bean)selectionElement;
            } else {
                InspectorActivator.logAppend(IStatus.ERROR, "Unknown object " + selectionElement.toString());
            }
            if (b != null) {
                if (fileToOpen!=null) {
                    try {
                        PEApi.showHtmlInExternalBrowser(fileToOpen.toURI().toURL());
                    } catch (MalformedURLException e) {
                        InspectorActivator.log(e);
                    } catch (CoreException e) {
                        InspectorActivator.log(e);
                    }
                }
            }
        }
    }

}
