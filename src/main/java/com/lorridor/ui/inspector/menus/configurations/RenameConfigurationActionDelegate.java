/*
 * Renames each selected configuration through an input dialog. run opens one modal dialog per
 * configuration, in selection order, filled in with its current name. The validator keeps OK
 * disabled while the text is empty, is not an identifier (a leading digit is allowed) or matches
 * another configuration of the same project. Only an OK result applies the new name, and
 * cancelling one dialog still moves on to the next.
 */
package com.lorridor.ui.inspector.menus.configurations;

import com.lorridor.core.Configuration;
import com.lorridor.ui.dialogs.ShellProvider;
import com.lorridor.utils.text.UtilsText;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RenameConfigurationActionDelegate implements IObjectActionDelegate {

    /**
     * Configurations from the latest selection; when it is empty, run opens no dialog.
     */
    private Configuration[] selectionElements;

    public RenameConfigurationActionDelegate() {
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
        for (final Configuration config : selectionElements) {
            InputDialog dlg = new InputDialog(ShellProvider.getAnyShellParent(Display.getDefault()),
                                              "Rename configuration", "New configuration name", config.getName(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                              new IInputValidator() {
                                                  // Fixed per dialog, so each validator checks names
                                                  // against the project of its own configuration.
                                                  public Configuration cfg = config;

                                                  public String isValid(final String newText) {
                                                      String errorMessage = null;
                                                      // The checks run in order and the first failure
                                                      // wins; a null return means the text is valid.
                                                      if ("".equals(newText)) {
                                                          errorMessage = "Name cannot be empty!";
                                                      } else if (!UtilsText.isIdentifierAllowStartNumber(newText)) {
                                                          errorMessage = "Name must be kind of an identifier (can start with number)";
                                                      } else {
                                                          Configuration found = cfg.getProject().getConfiguration(newText);
                                                          // Finding the configuration itself is allowed, so
                                                          // keeping the current name passes: renaming A to A
                                                          // is valid, while renaming A to an existing B is
                                                          // not.
                                                          if (found != null && found != cfg) {
                                                              errorMessage = "This configuration name already exists. Choose another one.";
                                                          }
                                                      }
                                                      return errorMessage;
                                                  }
                                              });
            if (dlg.open() == Window.OK) {
                config.setName(dlg.getValue());
            }
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(final IAction action, final ISelection selection) {
        selectionElements = SelectionToConfigurationHelper.getConfigurations(selection);
    }
}
