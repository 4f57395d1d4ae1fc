/*
 * Tests ProjectPE on a fresh copy of the demo project in a temporary folder, so saving never
 * touches the example. Each test's listener records the saved, reloaded and configuration events
 * in order. The tests cover a change that is saved and read back, configurations with undo and
 * redo, list items, and adding components from the repository. The static load and bean helpers
 * are also used by other tests.
 */
package com.lorridor.core;

import static org.junit.jupiter.api.Assertions.*;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.PEProjectSynchronousEventsAdapter;
import com.lorridor.core.adapters.IInspectorListProvider;
import com.lorridor.core.repositories.IComponentReference;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectPETest {

	/**
	 * JUnit gives each test its own empty folder, so every test starts from the unchanged example.
	 */
	@TempDir
	Path dir;
	File file;
	ProjectPE project;
	final List<String> events = new ArrayList<String>();

	@BeforeEach
	void loadExample() throws Exception {
		file = dir.resolve(ProjectPE.FILE_NAME).toFile();
		Files.copy(new File("example/DemoProject/" + ProjectPE.FILE_NAME).toPath(), file.toPath());
		project = load(file);
		project.addListener(new PEProjectSynchronousEventsAdapter() {
			@Override
			public void projectSaved(IPEProject p) {
				events.add("saved"); //$NON-NLS-1$
			}

			@Override
			public void projectReloaded(IPEProject p) {
				events.add("reloaded"); //$NON-NLS-1$
			}

			@Override
			public void initialConfigurationChanged(IPEProject p) {
				events.add("configuration"); //$NON-NLS-1$
			}
		});
	}

	static ProjectPE load(File f) throws Exception {
		final ProjectPE p = new ProjectPE(f);
		p.load();
		// A freshly loaded project must be clean and fully loaded; every later dirty check rests
		// on this.
		assertFalse(p.isDirty());
		assertTrue(p.isStructureLoaded());
		return p;
	}

	static Bean bean(IPEProject p, String name) {
		for (Bean b : p.getBeans())
			if (b.getName().equals(name))
				return b;
		// fail throws, so the return only satisfies the compiler and a missing name fails the
		// test.
		return fail(name);
	}

	@Test
	void changeSaveAndLoadAgain() throws Exception {
		assertEquals(2, project.getConfigurations().length);
		assertEquals("Debug", project.getActiveConfiguration().getName()); //$NON-NLS-1$
		assertTrue(project.getActiveCpu().isComponentEnabled());
		final Bean ad1 = bean(project, "AD1"); //$NON-NLS-1$
		assertEquals(2, ((IInspectorListProvider)ad1.getAdapter(IInspectorListProvider.class)).getListDescriptors().length);
		assertNotNull(bean(project, "LIC1").getReasonToHideCompomponentUI()); //$NON-NLS-1$
		assertNull(ad1.getReasonToHideCompomponentUI());
		// The script variable resolves against the folder of the loaded copy, not the example
		// folder.
		assertEquals(new File(dir.toFile(), "doc/AD1.html").getAbsolutePath(), //$NON-NLS-1$
				ad1.getScriptVariable("PEx_ActiveDoxygenHelpSubDir")); //$NON-NLS-1$

		final List<Integer> codes = new ArrayList<Integer>();
		ad1.addListener((c, code) -> codes.add(code));
		// Changing an item makes AD1 notify its listeners once with code 2 and marks the project
		// dirty.
		ad1.findBySymbol("Resolution").setText("10"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of(2), codes);
		assertTrue(project.isDirty());

		// doSave is called without a progress monitor; it clears the dirty flag and fires exactly
		// one saved event.
		project.doSave(null);
		assertFalse(project.isDirty());
		assertEquals(List.of("saved"), events); //$NON-NLS-1$

		// Reading the saved file again must give the new text, the same component ID, the same
		// comment and as many child elements.
		final ProjectPE again = load(file);
		final Bean ad1Again = bean(again, "AD1"); //$NON-NLS-1$
		assertEquals("10", ad1Again.findBySymbol("Resolution").getText()); //$NON-NLS-1$ //$NON-NLS-2$
		assertSame(ad1Again, again.getComp(ad1.getCompID()));
		assertArrayEquals(ad1.getComment(), ad1Again.getComment());
		assertEquals(project.toElement().getChildren().size(), again.toElement().getChildren().size());
	}

	@Test
	void configurationsAndUndo() throws Exception {
		final IOperationHistory history = ProjectPE.getOperationHistory();
		final Bean ad1 = bean(project, "AD1"); //$NON-NLS-1$
		final List<Integer> codes = new ArrayList<Integer>();
		ad1.addListener((c, code) -> codes.add(code));
		// The new configuration is expected to be named Configuration3, to start disabled and to
		// copy the active one's settings.
		project.addConfigurationAction();
		final Configuration added = project.getConfiguration("Configuration3"); //$NON-NLS-1$
		assertNotNull(added);
		assertFalse(added.isComponentEnabled());
		// the new configuration copies the settings of the active one
		assertEquals("no", added.findBySymbol("Optimize").getText()); //$NON-NLS-1$ //$NON-NLS-2$

		added.setName("Test"); //$NON-NLS-1$
		assertSame(added, project.getConfiguration("Test")); //$NON-NLS-1$

		// doPEoperation records an undo point before the change. Enabling the configuration makes
		// it the active one and fires a single configuration event.
		project.doPEoperation("Set configuration"); //$NON-NLS-1$
		added.setComponentEnabled(true);
		assertSame(added, project.getActiveConfiguration());
		assertEquals(List.of("configuration"), events); //$NON-NLS-1$

		// the delegate's way: undo point, removal, synchronization
		project.doPEoperation("Remove configuration"); //$NON-NLS-1$
		project.removeConfiguration(added);
		project.synchronizePEProject(new NullProgressMonitor());
		// This change comes after the undo point set at the removal, so the undo below also takes
		// it back.
		ad1.findBySymbol("Resolution").setText("10"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(added.isComponentDeleted());
		assertEquals("Debug", project.getActiveConfiguration().getName()); //$NON-NLS-1$
		assertEquals(2, project.getConfigurations().length);

		// The undo reloads the project, fires reloaded and keeps the existing objects. AD1 keeps
		// its identity and gets a second notification, with code 5, after the 2 from the change.
		history.undo(project.getUndoContext(), null, null);
		final Configuration restored = project.getConfiguration("Test"); //$NON-NLS-1$
		assertNotNull(restored);
		assertSame(restored, project.getActiveConfiguration());
		assertSame(restored, project.getComp(added.getCompID()));
		assertTrue(events.contains("reloaded")); //$NON-NLS-1$
		// objects found again are kept and told to reload
		assertSame(ad1, bean(project, "AD1")); //$NON-NLS-1$
		assertEquals(List.of(2, 5), codes);
		assertFalse(ad1.isComponentDeleted());
		// the undo brings back the recorded state, later changes included
		assertEquals("12", ad1.findBySymbol("Resolution").getText()); //$NON-NLS-1$ //$NON-NLS-2$
		// The redo repeats the removal recorded after the undo point.
		history.redo(project.getUndoContext(), null, null);
		assertNull(project.getConfiguration("Test")); //$NON-NLS-1$

		// the last configuration is kept
		project.removeConfiguration(project.getConfiguration("Release")); //$NON-NLS-1$
		// With Release gone, removing Debug is refused because it is the last configuration.
		project.removeConfiguration(project.getConfiguration("Debug")); //$NON-NLS-1$
		assertEquals(1, project.getConfigurations().length);
	}

	@Test
	void listEntries() {
		final Bean ad1 = bean(project, "AD1"); //$NON-NLS-1$
		// Moving the first entry to the second place makes Channel_0 hold what was the second
		// channel.
		ad1.moveItemInList("Channels", 0, 1); //$NON-NLS-1$
		assertEquals("ADC0_SE8", ad1.findBySymbol("Channel_0").getText()); //$NON-NLS-1$ //$NON-NLS-2$
		// removeItemFromList returns 0 on success. Other values mean a refusal: one channel is the
		// minimum count, and Resolution is no list.
		assertEquals(0, ad1.removeItemFromList("Channels", 1)); //$NON-NLS-1$
		assertNull(ad1.findBySymbol("Channel_1")); //$NON-NLS-1$
		assertNotEquals(0, ad1.removeItemFromList("Channels", 0), "minimum count"); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotEquals(0, ad1.removeItemFromList("Resolution", 0), "not a list"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(project.isDirty());
	}

	@Test
	void addComponentFromRepository() {
		final CPU cpu = project.getActiveCpu();
		final IComponentReference ref = PEApi.getPEApplicationNonNull().getComponentRepositoryCenter()
				.findNonProcessorComponentRef("", cpu.getComponentRepository(), "PinSettings", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Adding the same repository component twice must give two distinct names and component
		// IDs.
		final Bean first = project.addBeanAction(ref, null);
		final Bean second = project.addBeanAction(ref, null);
		assertNotEquals(first.getName(), second.getName());
		assertNotEquals(first.getCompID(), second.getCompID());
	}
}
