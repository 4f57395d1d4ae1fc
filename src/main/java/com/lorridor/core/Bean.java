package com.lorridor.core;

import com.lorridor.core.defs.Types;
import com.lorridor.core.service.api.IPExComponentTestAPI;

import java.io.File;

/**
 * A component ("bean") of a PE project.
 */
public class Bean extends Comp {

	/** Option key holding the AutoTest configuration of the component; absent or "default" = default. */
	public static final String OPTION_AUTOTEST_CONFIG = "AutoTestConfig"; //$NON-NLS-1$

	/** Macro of script variable values that stands for the folder of the project. */
	public static final String MACRO_PROJECT_DIR = "${ProjectDir}"; //$NON-NLS-1$

	private Types.TGenCodeMode genCodeMode = Types.TGenCodeMode.gcmALWAYS_WRITE;

	/**
	 * @param project owning project
	 * @param name component name
	 * @param type component type id
	 */
	public Bean(ProjectPE project, String name, String type) {
		super(project, name, type);
	}

	/**
	 * @return how the code of the component is generated
	 */
	public Types.TGenCodeMode getGenCodeMode() {
		return genCodeMode;
	}

	/**
	 * Sets how the code of the component is generated.
	 * @param mode the new mode
	 */
	public void setGenCodeMode(Types.TGenCodeMode mode) {
		if (genCodeMode == mode)
			return;
		genCodeMode = mode;
		stateChanged();
	}

	void setGenCodeModeInternal(Types.TGenCodeMode mode) {
		genCodeMode = mode;
	}

	/**
	 * @param name name of a script variable, e.g. "PEx_ActiveDoxygenHelpSubDir"
	 * @return the value of the component's script variable, with {@link #MACRO_PROJECT_DIR} replaced by
	 * the project folder, or <code>null</code>
	 */
	public String getScriptVariable(String name) {
		final String value = scriptVariables.get(name);
		final File folder = ((ProjectPE)getProject()).getProjectFolder();
		return value == null || folder == null ? value : value.replace(MACRO_PROJECT_DIR, folder.getAbsolutePath());
	}

	/**
	 * Also answers the component's {@link IPExComponentTestAPI}.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPExComponentTestAPI.class)
			return adapter.cast(new IPExComponentTestAPI() {
				@Override
				public boolean isAutoTestConfigDefault() {
					final String config = getOptionsEntryString(OPTION_AUTOTEST_CONFIG);
					return config == null || config.length() == 0 || "default".equalsIgnoreCase(config); //$NON-NLS-1$
				}
			});
		return super.getAdapter(adapter);
	}
}
