package com.lorridor.ui.importexport.project;

import com.lorridor.core.Comp;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the export wizards: shows the component being exported and lets the user choose the
 * file its settings are written to.
 */
public class ExportFilePage extends WizardPage {

	private final Comp comp;
	private Text fileText;

	/**
	 * @param comp the component to export, <code>null</code> when the selection holds none
	 * @param title page title
	 * @param description page description
	 */
	public ExportFilePage(Comp comp, String title, String description) {
		super("exportFile"); //$NON-NLS-1$
		this.comp = comp;
		setTitle(title);
		setDescription(description);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));

		new Label(composite, SWT.NONE).setText("Component:"); //$NON-NLS-1$
		final Label compLabel = new Label(composite, SWT.NONE);
		compLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		if (comp != null)
			compLabel.setText(comp.getName() + (comp.getType() != null ? " (" + comp.getType() + ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		new Label(composite, SWT.NONE).setText("To file:"); //$NON-NLS-1$
		fileText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fileText.addModifyListener(e -> validate());
		final Button browse = new Button(composite, SWT.PUSH);
		browse.setText("Browse..."); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setFilterExtensions(new String[] { "*.xml", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
				if (comp != null)
					dialog.setFileName(comp.getName() + ".xml"); //$NON-NLS-1$
				final String path = dialog.open();
				if (path != null)
					fileText.setText(path);
			}
		});

		setControl(composite);
		validate();
	}

	/**
	 * Shows what is missing and completes the page when a component and a file are given.
	 */
	private void validate() {
		String error = null;
		if (comp == null)
			error = "Select the component to export in the Components view."; //$NON-NLS-1$
		else if (fileText.getText().trim().isEmpty())
			error = ""; //$NON-NLS-1$
		else if (getFile().isDirectory())
			error = "The path is a folder; enter a file name."; //$NON-NLS-1$
		setErrorMessage(error == null || error.isEmpty() ? null : error);
		setPageComplete(error == null);
	}

	/**
	 * @return the chosen file
	 */
	public File getFile() {
		return new File(fileText.getText().trim());
	}
}
