/*
 * Static helpers that open the platform dialogs for file and directory properties.
 * usesStandardDialog reports whether a property's view type is file or directory, and callers
 * check it before openStandardDialogFor, which passes the property's value, file masks and project
 * to the matching browse method. With no project, file browsing uses a native dialog and returns
 * an absolute path. With a project, it uses a workspace tree rooted at that project and returns a
 * project-relative path. Both browse methods return null when the user cancels.
 */
package com.lorridor.ui.inspector.views.editors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraint;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraintFile;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class StandardDialogs {

	public static boolean usesStandardDialog(IPropertyView property) {
		// Only the file and directory view types return true; every other type falls through to
		// false.
		switch (property.getPropertyViewType()) {
		case IPropertyView.PROPERTY_FILE:
		case IPropertyView.PROPERTY_DIRECTORY:
			return true;
		}
		return false;
	}
	
	public static Object openStandardDialogFor(Shell parent, IPropertyView property) {
		switch (property.getPropertyViewType()) {
		case IPropertyView.PROPERTY_FILE:
			// The property's file-constraint masks become the dialog's extension filters.
			return browseForFile(parent, (String)property.getValue(), getFileExtensionsFromProperty(property), property.getProject());
		case IPropertyView.PROPERTY_DIRECTORY:
			return browseForDirectory(parent, (String)property.getValue());
		default:
			// The assertion fires only when assertions are enabled; otherwise the current value is
			// returned unchanged.
			assert(false) : "StandardDialogs.usesStandardDialog(IPropertyView) should have been called first";
			return property.getValue();
		}
	}
	
	public static String browseForFile(Shell parent, String initPath, String[] filterExtensions, IProject project) {
		if (project == null) {
			FileDialog fd;

			fd = new FileDialog(parent.getShell(), SWT.OPEN);
			fd.setText("Choose a file");
			fd.setFilterExtensions(filterExtensions);
			fd.setFileName(initPath);
			return fd.open();
		} else {
			// A tree over workbench resources, with the project set as its root input further
			// down.
			ElementTreeSelectionDialog fd = new ElementTreeSelectionDialog(parent.getShell(),
                    					new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider())
                    {
						
                    	/*
                    	 * This method is overridden only to provide a context specific
                    	 * for online help.
                    	 */
                    	@Override
                        protected Control createContents(Composite parent)
						{
                    		Control contents; 
                    		
                    		contents = super.createContents(parent);
                        	
                    		PlatformUI.getWorkbench().getHelpSystem().setHelp(contents,
                                "com.freescale.lorridor.ui.inspector.PropertyFileBrowse");
                        	return contents;
						}
                    };
			fd.setInput(project);
			fd.setAllowMultiple(false);
			IFile file = null;
			// Any exception while resolving initPath leaves file null, and the tree then opens
			// with no initial selection.
			try {
				file = project.getFile(initPath);
			} catch (Exception e) {
				// no initial selection
			}
			// Only a file that exists is preselected.
			if (file != null && file.exists()) {
				fd.setInitialSelection(file);
			}
			fd.setTitle("Choose a file");
			fd.setMessage("Select a resource to open:");
			// OK is enabled only while a single file is selected, not a folder, the project or nothing.
			fd.setValidator(selection -> new Status(selection.length == 1 && selection[0] instanceof IFile ? IStatus.OK
					: IStatus.ERROR, InspectorActivator.PLUGIN_ID, "")); //$NON-NLS-1$

			// Hides files and folders whose names start with "."; the project and other elements
			// stay visible.
			fd.addFilter(new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parentElement,
						Object element) {
					if (element instanceof IFile) {
						IFile f = (IFile) element;
						return !(f.getName().startsWith("."));
					}
					if (element instanceof IFolder) {
						IFolder f = (IFolder) element;
						return !(f.getName().startsWith("."));
					}
					return true;
				}
			});
			
			// The validator lets OK through only for a single file, so the first result is a file
			// here.
			if (fd.open() == Window.OK) {
	       		IResource ret = (IResource) fd.getFirstResult();
	       		// Returned relative to the project and in the platform's separator style.
	       		return ret.getProjectRelativePath().toOSString();
	    	}
		}
		// Reached only when the tree dialog is cancelled; the native branch has already returned
		// the dialog's own result.
		return null;  // Canceled
	}

	public static String browseForDirectory(Shell parent, String initPath) {
		DirectoryDialog dlg = new DirectoryDialog(parent, SWT.OPEN);

		// Set the initial filter path according
		// to anything they've selected or typed in
		if (initPath != null) {
			// With a null path the dialog opens at its default location.
			dlg.setFilterPath(initPath);
		}

		// Change the title bar text
		dlg.setText("Choose a directory");

		// Calling open() will open and run the dialog.
		// It will return the selected directory, or
		// null if user cancels
		return dlg.open();

	}

	/**
	 * Gathers the masks of every file constraint in order. Constraints {"*.c"} and {"*.h"} give
	 * {"*.c","*.h"}, and a property with no file constraints gives an empty array.
	 */
	private static String[] getFileExtensionsFromProperty(IPropertyView property) {
		Vector<String> l = new Vector<String>();
		for (PropertyConstraint constraint: property.getPropertyConstraints()) {
			if (constraint instanceof PropertyConstraintFile) {
				for (String mask: ((PropertyConstraintFile)constraint).getFileMask()) {
					l.add(mask);
				}
			}
		}
		return l.toArray(new String[l.size()]);
		
	}

}
