package com.lorridor.ui.importexport.project;

import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.Configuration;
import com.lorridor.core.InspList;
import com.lorridor.core.db.CpuPin;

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
 * of the PE project file (see <code>ProjectPE</code>), i.e. its name, type and description and its item
 * lists, written by {@link InspList#save(Element)}; for a CPU also its pins and clock description.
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
	 * @return <code>true</code> when the wizard can export it
	 */
	protected boolean accepts(Object o) {
		return o instanceof Comp;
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
	 * @return the element of the component as the PE project file has it, without its id (the id is the
	 * project's)
	 */
	private static Element toElement(Comp comp) {
		final Element e = new Element(comp instanceof Configuration ? "configuration" //$NON-NLS-1$
				: comp instanceof CPU ? "cpu" : "component"); //$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("name", comp.getName()); //$NON-NLS-1$
		if (comp.getType() != null && !(comp instanceof Configuration))
			e.setAttribute("type", comp.getType()); //$NON-NLS-1$
		if (comp.getHeader() != null && comp.getHeader().getDescription() != null)
			e.setAttribute("description", comp.getHeader().getDescription()); //$NON-NLS-1$
		if (comp instanceof CPU) {
			final CPU cpu = (CPU)comp;
			if (cpu.getCpuFamily() != null)
				e.setAttribute("family", cpu.getCpuFamily()); //$NON-NLS-1$
			if (cpu.getComponentRepository() != null)
				e.setAttribute("repository", cpu.getComponentRepository().toString()); //$NON-NLS-1$
			for (CpuPin pin : cpu.getPins())
				e.addContent(new Element("pin").setAttribute("name", pin.getName())); //$NON-NLS-1$ //$NON-NLS-2$
			if (cpu.getClockDescription() != null)
				e.addContent((Element)cpu.getClockDescription().clone());
		}
		for (InspList list : comp.getInspLists()) {
			final Element l = new Element("list").setAttribute("id", list.getId()).setAttribute("name", list.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			list.save(l);
			e.addContent(l);
		}
		return e;
	}
}
