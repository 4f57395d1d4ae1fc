/*
 * Runs ExportComponentsWizard and ExportBoardConfigurationWizard through to finish on a copy of
 * the demo project in a temporary folder. Each test selects an object, lets start build the wizard
 * pages and type the target path into the first page's text field, then reads the written XML back
 * with JDOM. The output is compared with the project's own element from toElement, serialized in
 * compact format so that layout whitespace does not count.
 */
package com.lorridor.ui.importexport.project;

import static org.junit.jupiter.api.Assertions.*;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.importexport.boardconfiguration.ExportBoardConfigurationWizard;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Finish of the export wizards, run in a wizard dialog on a real shell (no workbench).
 */
class ExportComponentsWizardTest {

	/**
	 * JUnit gives each test a new folder, so the project copy and the exported files never reach
	 * another test.
	 */
	@TempDir
	Path dir;
	ProjectPE project;
	Shell shell;

	@BeforeEach
	void setUp() throws Exception {
		final File file = dir.resolve(ProjectPE.FILE_NAME).toFile();
		// The path is relative, so tests must run from the directory that holds the example
		// folder. Loading the copy keeps item changes away from the example file.
		Files.copy(new File("example/DemoProject/" + ProjectPE.FILE_NAME).toPath(), file.toPath());
		project = new ProjectPE(file);
		project.load();
		// The parent for each WizardDialog; tearDown disposes it.
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	/** Opens the wizard on the component in a created (not opened) dialog and enters the file name. */
	ExportFilePage start(ExportComponentsWizard wizard, Object selected, File target) {
		// init receives a null workbench. create builds the page controls, without which
		// getControl below would have nothing to search.
		wizard.init(null, new StructuredSelection(selected));
		new WizardDialog(shell, wizard).create();
		final ExportFilePage page = (ExportFilePage)wizard.getPages()[0];
		// Page 0 must be an ExportFilePage whose control has the file Text among its direct
		// children.
		findText((Composite)page.getControl()).setText(target.getPath());
		return page;
	}

	/**
	 * Looks only at direct children and returns null if none is a Text, which makes start fail
	 * with NullPointerException.
	 */
	static Text findText(Composite c) {
		for (Control child : c.getChildren())
			if (child instanceof Text)
				return (Text)child;
		return null;
	}

	/**
	 * Serializes the whole project anew on each call and returns the first child with the given
	 * element name and name attribute, or null.
	 */
	Element componentOfProject(String elementName, String name) {
		for (Object o : project.toElement().getChildren(elementName))
			if (name.equals(((Element)o).getAttributeValue("name"))) //$NON-NLS-1$
				return (Element)o;
		return null;
	}

	static String lists(Element e) {
		return new XMLOutputter(Format.getCompactFormat()).outputString(e.getChildren("list")); //$NON-NLS-1$
	}

	@Test
	void finishWritesComponentElementWithCurrentItemValues() throws Exception {
		// Index 4 is expected to be AD1, the ADC component, as the checks on the root confirm.
		final Bean ad1 = (Bean)project.getComp(4);
		// The change exists only in memory, so finding it in the file shows that the export reads
		// the live items.
		ad1.findBySymbol("Resolution").setText("10"); //$NON-NLS-1$ //$NON-NLS-2$
		final File target = dir.resolve("AD1.xml").toFile(); //$NON-NLS-1$
		final ExportComponentsWizard wizard = new ExportComponentsWizard();
		start(wizard, ad1, target);
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());

		final Element root = new SAXBuilder().build(target).getRootElement();
		assertEquals("component", root.getName()); //$NON-NLS-1$
		assertEquals("AD1", root.getAttributeValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("ADC", root.getAttributeValue("type")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(root.getAttribute("id")); //$NON-NLS-1$
		// the lists are those the PE project file holds, with the changed value
		assertEquals(lists(componentOfProject("component", "AD1")), lists(root)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(lists(root).contains("symbol=\"Resolution\"") && lists(root).contains("value=\"10\"")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void boardConfigurationHoldsCpuPinsAndClocks() throws Exception {
		final CPU cpu = project.getActiveCpu();
		final File target = dir.resolve("board.xml").toFile(); //$NON-NLS-1$
		final ExportBoardConfigurationWizard wizard = new ExportBoardConfigurationWizard();
		start(wizard, cpu, target);
		assertTrue(wizard.performFinish());

		final Element root = new SAXBuilder().build(target).getRootElement();
		final Element inProject = componentOfProject("cpu", cpu.getName()); //$NON-NLS-1$
		assertEquals("cpu", root.getName()); //$NON-NLS-1$
		assertEquals(inProject.getAttributeValue("family"), root.getAttributeValue("family")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(inProject.getChildren("pin").size(), root.getChildren("pin").size()); //$NON-NLS-1$ //$NON-NLS-2$
		final XMLOutputter out = new XMLOutputter(Format.getCompactFormat());
		// The clocks element must match the project's element exactly, compared as text.
		assertEquals(out.outputString(inProject.getChild("clocks")), out.outputString(root.getChild("clocks"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(lists(inProject), lists(root));
	}

	@Test
	void cannotFinishWithoutCpuOrWithUnwritableFile() {
		// the board configuration wizard has nothing to export for a non-CPU component
		final Bean ad1 = (Bean)project.getComp(4);
		final ExportBoardConfigurationWizard board = new ExportBoardConfigurationWizard();
		// With a Bean selected the board wizard has no CPU to export, so it cannot finish and its
		// page shows an error.
		final ExportFilePage boardPage = start(board, ad1, dir.resolve("x.xml").toFile()); //$NON-NLS-1$
		assertFalse(board.canFinish());
		assertNotNull(boardPage.getErrorMessage());

		// No step creates the "missing" folder, so writing fails. performFinish then returns
		// false, sets an error and leaves no file.
		final File target = dir.resolve("missing").resolve("AD1.xml").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		final ExportComponentsWizard wizard = new ExportComponentsWizard();
		final ExportFilePage page = start(wizard, ad1, target);
		assertFalse(wizard.performFinish());
		assertNotNull(page.getErrorMessage());
		assertFalse(target.exists());
	}
}
