package com.lorridor.core;

/**
 * A folder of the project tree that groups components; it has no properties of its own.
 */
public class UserFolder extends Comp {

	/**
	 * @param project owning project
	 * @param name folder name
	 */
	public UserFolder(ProjectPE project, String name) {
		super(project, name, null);
	}
}
