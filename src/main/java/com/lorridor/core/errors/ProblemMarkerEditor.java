package com.lorridor.core.errors;

import com.lorridor.core.ProjectManager;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.EditorPart;

/**
 * The editor in which the problem markers of items in error open (their <code>org.eclipse.ui.editorID</code>
 * attribute names it): it hands the marker to {@link ProjectManager.ErrorManager#openMarker(IMarker)}, so the
 * component inspector shows the item, and closes itself. It has nothing to edit.
 */
public class ProblemMarkerEditor extends EditorPart implements IGotoMarker {

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		new Label(parent, SWT.NONE).setText("The problems of the components open in the Component Inspector."); //$NON-NLS-1$
	}

	/**
	 * Hands the marker to the handlers of opened markers, then closes the editor (later, as the workbench
	 * is still opening it).
	 */
	@Override
	public void gotoMarker(IMarker marker) {
		ProjectManager.getDefault().getErrorManager().openMarker(marker);
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				getSite().getPage().closeEditor(ProblemMarkerEditor.this, false);
			}
		});
	}

	@Override
	public void setFocus() {
		// nothing to focus
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// nothing to save
	}

	@Override
	public void doSaveAs() {
		// nothing to save
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
