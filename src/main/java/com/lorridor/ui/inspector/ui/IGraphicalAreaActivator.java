/*
 * Callback that shows a property in the graphical area using the given graphical editor.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.ui.inspector.IPropertyView;

public interface IGraphicalAreaActivator {

    void showPropertyInGraphicalArea(final IPropertyView property, IInspectorGraphicalPropertyEditor propertyEditor);
}
