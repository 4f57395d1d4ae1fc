package com.lorridor.ui.inspector.ui;

/**
 * The extender of the property editor extension who wish to show the
 * graphical property editor modal should implement this interface.
 */
public interface IInspectorGraphicalPropertyEditorModal
	extends IInspectorGraphicalPropertyEditor, IInspectorPropertyApplyRestore {

}
