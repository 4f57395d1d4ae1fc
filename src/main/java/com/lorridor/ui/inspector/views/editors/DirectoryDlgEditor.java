package com.lorridor.ui.inspector.views.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This is an example of a custom cell editor implementation. Clicking in the cell will activate the editor, clicking
 * again on a button to the right will open a Directory selection dialog where the user may choose a directory.
 *
 */
public class DirectoryDlgEditor extends TextCellEditorDlg
{
    public DirectoryDlgEditor(Composite parent) 
    {
        super(parent);
    }
	
	/**
	 * Opens the directory selection dialog.
	 * 
	 * @see TextCellEditorDlg#openDialogBox(Control)
	 */
    @Override
    protected Object openDialogBox(Control cellEditorWindow) 
    {
        String selectedDirectory;
        Shell shell;
    	DirectoryDialog dd;

   	    shell = cellEditorWindow.getShell();
   	    dd = new DirectoryDialog(shell, SWT.OPEN);
   	    dd.setText("Open");
	    // Blocks until the user confirms or cancels.
	    selectedDirectory = dd.open();
	    // open returns null on cancel, and the current value is then kept instead of clearing the
	    // cell.
	    if (selectedDirectory == null) 
	    {
	      return getValue();
	    } else {
	      return selectedDirectory;
	    }
    }
}
