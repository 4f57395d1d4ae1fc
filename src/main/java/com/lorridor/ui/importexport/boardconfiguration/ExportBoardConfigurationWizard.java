package com.lorridor.ui.importexport.boardconfiguration;

import com.lorridor.core.CPU;
import com.lorridor.ui.importexport.project.ExportComponentsWizard;

/**
 * Export wizard (id <code>com.lorridor.ui.importexport.boardconfiguration.exportboardconfiguration</code>)
 * that saves the board configuration, i.e. the settings of the selected CPU component with its pins and
 * clock description, in the format of the PE project file.
 */
public class ExportBoardConfigurationWizard extends ExportComponentsWizard {

	public ExportBoardConfigurationWizard() {
		super("Export Board Configuration", "Board Configuration", //$NON-NLS-1$ //$NON-NLS-2$
				"Choose the file the settings of the CPU are written to."); //$NON-NLS-1$
	}

	/**
	 * Only a CPU component has a board configuration.
	 */
	@Override
	protected boolean accepts(Object o) {
		return o instanceof CPU;
	}
}
