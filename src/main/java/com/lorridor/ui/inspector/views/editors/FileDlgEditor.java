/*
 * A text cell editor whose button opens one of two file pickers, chosen by whether a project has
 * been set. With no project, a native file dialog filtered by the current extension masks returns
 * an absolute path. With a project, a workspace resource list limited to that project returns a
 * project-relative path. If the user cancels, the current cell value comes back unchanged.
 * setFilters and setProject must run before the button is pressed to have any effect.
 */
package com.lorridor.ui.inspector.views.editors;

import com.lorridor.ui.inspector.properties.constraints.PropertyConstraint;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraintFile;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;

/**
 * This is an example of a custom cell editor implementation. Clicking in the cell will activate the editor, clicking
 * again on a button to the right will open a file selection dialog where the user may choose a file.
 *
 */
public class FileDlgEditor extends TextCellEditorDlg 
{
	/**
	 * Masks for the native dialog. They start as all files and are replaced by setFilters.
	 */
	private String[] filterExt = {"*.*"};
	private IProject project;
	
    public FileDlgEditor(Composite parent) 
    {
        super(parent);
    }
	
	/**
	 * Opens the file selection dialog.
	 * 
	 * @see TextCellEditorDlg#openDialogBox(Control)
	 */
    @Override
    protected Object openDialogBox(Control cellEditorWindow) 
    {
        Shell shell;

   	    shell = cellEditorWindow.getShell();
    	
		// No project means the native dialog is used; otherwise the project's resource list is
		// used.
		if (project == null) 
        {
            FileDialog fd;
            String selectedFile;

       	    fd = new FileDialog(shell, SWT.OPEN);
       	    fd.setText("Open");
       	    fd.setFilterExtensions(filterExt);
   		    fd.setFileName((String) getValue());
   		    selectedFile = fd.open();
   		    // A null result means the dialog was cancelled, so the old value is kept.
   		    if (selectedFile == null) 
   		    {
   		      return getValue();
   		    } 
   		    else 
   		    {
   		      return selectedFile;
   		    }
		}
		else
		{
	       	ResourceListSelectionDialog dialog;
	        Object[] res;
	        
	        dialog = new ResourceListSelectionDialog(shell, project, IResource.FILE);
	       	dialog.setTitle("Resource Selection");
	        String propertyResource = (String) getValue();
	        // A null value counts as empty, which skips the initial selection.
	        if (propertyResource == null) 
	        {
	        	propertyResource = "";
	        }
	        if (propertyResource.length() > 0) 
	        {
	            IFile file;
	        	
	            // The stored value is read as a path relative to the project.
	            file = project.getFile(propertyResource);
	        	dialog.setInitialSelections(new IResource[] {file});
	        }
	       	if (dialog.open() == Window.OK) 
	       	{
	            res = dialog.getResult();
	           	// Only the first chosen resource is used.
	           	if ((res != null) && (res.length > 0)) 
	           	{
	                IFile ret;
	           		
	           		ret = (IFile) res[0];
	           		// Converts the project-relative path to the platform's separators, for example
	           		// "src/main.c" becomes "src\main.c" on Windows.
	           		return ret.getProjectRelativePath().toOSString();
	           	}
	       	}
	        return getValue();
		}    
    }

	public void setFilters(PropertyConstraint[] constraints)
	{
        String[] filt;
		
		// A null array leaves the current masks in place.
		if (constraints == null) return;
		
        Vector<String> l;
		
		l = new Vector<String>();
		// Collects the masks of every file constraint in order and ignores other constraint types.
		// For example, masks {"*.c"} and {"*.h","*.s"} give {"*.c","*.h","*.s"}. If there are no
		// file constraints the mask list ends up empty.
		for (int i = 0; i < constraints.length; i++) 
		{
			if (constraints[i] instanceof PropertyConstraintFile) 
		    {
				String[] masks;
				PropertyConstraintFile pc;
				
				pc = (PropertyConstraintFile) constraints[i];
				masks = pc.getFileMask();
				for (int m = 0; m < masks.length; m++) 
				{
					l.add(masks[m]);
				}
			}
		}
		filt = new String[l.size()];
		l.copyInto(filt);
		filterExt = filt;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}
	
}
