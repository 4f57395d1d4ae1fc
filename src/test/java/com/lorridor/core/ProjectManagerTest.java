/*
 * Checks the events of the default ProjectManager as projects come and go. The first project added
 * becomes active when none is. Removing the active project activates the remaining one. Removing
 * the last project activates null. A removed project's configurations are also marked as deleted.
 */
package com.lorridor.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProjectManagerTest {

	@Test
	void activatesAProjectWhenNoneIsActive() {
		final ProjectManager pm = ProjectManager.getDefault();
		final List<String> events = new ArrayList<String>();
		final IProjectManagerListener l = new ProjectManagerAdapter() {
			@Override
			public void projectAdded(ProjectPE project) {
				events.add("added " + project); //$NON-NLS-1$
			}

			@Override
			public void projectRemoved(ProjectPE project) {
				events.add("removed " + project); //$NON-NLS-1$
			}

			@Override
			public void projectActivated(ProjectPE project) {
				events.add("activated " + project); //$NON-NLS-1$
			}
		};
		pm.addListener(l);
		final ProjectPE a = new ProjectPE(new File("A/" + ProjectPE.FILE_NAME)); //$NON-NLS-1$
		final ProjectPE b = new ProjectPE(new File("B/" + ProjectPE.FILE_NAME)); //$NON-NLS-1$
		pm.addProject(a);
		pm.addProject(b);
		a.addConfigurationAction();
		pm.removeProject(a);
		assertTrue(a.getConfigurations()[0].isComponentDeleted(), "a removed project's objects leave the history"); //$NON-NLS-1$
		pm.removeProject(b);
		// The manager comes from getDefault, so the listener is taken off to keep it from
		// recording beyond this test.
		pm.removeListener(l);
		// The expected texts assume a project prints as its folder name.
		assertEquals(List.of("added A", "activated A", "added B", "removed A", "activated B", "removed B", "activated null"), events); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}
}
