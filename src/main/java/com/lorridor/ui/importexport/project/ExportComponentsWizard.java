package com.lorridor.ui.importexport.project;

import com.lorridor.core.Bean;
import com.lorridor.core.Comp;
import com.lorridor.core.ProjectPE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Export wizard (id <code>com.lorridor.ui.importexport.project.exportcomponents</code>) that saves the
 * settings of the selected component as a template: the file holds the component's element in the format
 * of the PE project file, as {@link ProjectPE#toElement()} writes it: its name, type, description, options and
 * item lists; for a CPU also its pins and clock description.
 */
public class ExportComponentsWizard extends Wizard implements IExportWizard {

	private final String pageTitle;
	private final String pageDescription;
	private Comp comp;
	private ExportFilePage page;

	public ExportComponentsWizard() {
		this("Save Component Settings As Template", "Component Template", //$NON-NLS-1$ //$NON-NLS-2$
				"Choose the file the settings of the component are written to."); //$NON-NLS-1$
	}

	/**
	 * @param windowTitle title of the wizard
	 * @param pageTitle title of the page
	 * @param pageDescription description of the page
	 */
	protected ExportComponentsWizard(String windowTitle, String pageTitle, String pageDescription) {
		setWindowTitle(windowTitle);
		this.pageTitle = pageTitle;
		this.pageDescription = pageDescription;
	}

	/**
	 * Takes the first component of the selection that {@link #accepts(Object)}.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		comp = null;
		if (selection != null)
			for (Object o : selection.toList())
				if (accepts(o)) {
					comp = (Comp)o;
					break;
				}
	}

	/**
	 * @param o an element of the selection
	 * @return <code>true</code> when the wizard can export it: a component or the CPU, not a configuration
	 */
	protected boolean accepts(Object o) {
		return o instanceof Bean;
	}

	@Override
	public void addPages() {
		page = new ExportFilePage(comp, pageTitle, pageDescription);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		final File file = page.getFile();
		if (file.exists() && !MessageDialog.openQuestion(getShell(), getWindowTitle(),
				"The file " + file + " exists. Do you want to replace it?")) //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		try {
			final OutputStream out = new FileOutputStream(file);
			try {
				new XMLOutputter(Format.getPrettyFormat()).output(new Document(toElement(comp)), out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			page.setErrorMessage("Cannot write " + file + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}

	/**
	 * @return the element of the component as the PE project file has it ({@link ProjectPE#toElement()}), without
	 * its id (the id is the project's)
	 */
	private static Element toElement(Comp comp) {
		final String id = Long.toString(comp.getCompID());
		for (Object o : ((ProjectPE)comp.getProject()).toElement().getChildren()) {
			final Element e = (Element)o;
			if (id.equals(e.getAttributeValue("id"))) { //$NON-NLS-1$
				e.detach();
				e.removeAttribute("id"); //$NON-NLS-1$
				return e;
			}
		}
		throw new IllegalArgumentException("Not in its project: " + comp.getName()); //$NON-NLS-1$
	}
}
