/*
 * Puts three configurations of the copied demo project into a ForwardBackward history and deletes
 * the middle one from the project. Stepping back and forward from release must then pass over the
 * deleted one. The demo project is expected to hold two configurations before
 * addConfigurationAction appends a third.
 */
package com.lorridor.ui.inspector.forwardbackward;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lorridor.core.Configuration;
import com.lorridor.core.ProjectPE;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The inspector's history drops a component once the project deletes it.
 */
class DeletedComponentHistoryTest {

	@TempDir
	Path dir;

	@Test
	void deletedComponentIsSkippedBothWays() throws Exception {
		File file = dir.resolve(ProjectPE.FILE_NAME).toFile();
		Files.copy(new File("example/DemoProject/" + ProjectPE.FILE_NAME).toPath(), file.toPath());
		ProjectPE project = new ProjectPE(file);
		project.load();
		project.addConfigurationAction();
		Configuration[] configs = project.getConfigurations();
		Configuration debug = configs[0], release = configs[1], added = configs[2];

		ForwardBackward<Object> history = new ForwardBackward<Object>();
		history.put(debug);
		history.put(added);
		history.put(release);
		// release is now the current entry, and the removed configuration sits between it and
		// debug.
		project.removeConfiguration(added);

		// Moving back reaches debug with nothing before it. Moving forward then goes straight to
		// release.
		assertSame(debug, history.getPrevious(true));
		assertFalse(history.hasPrevious());
		assertSame(release, history.getNext(true));
		assertFalse(history.hasNext());
	}
}
