/*
 * Default base for custom inspector pages. It stores the inspector view and the configuration
 * element, and gives no-op or empty answers for focusing, status and page properties, leaving
 * name, control, input and focus handling to subclasses.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.IComponentInspector;
import com.lorridor.utils.Nullable;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractInspectorCustomPage
    implements IInspectorCustomPage, IInspectorCustomPage2 {

    protected IComponentInspector inspectorView;
    private IConfigurationElement configurationElement;

    public void setInspectorView( IComponentInspector inspectorView ) {
        this.inspectorView = inspectorView;
    }
    
    @Nullable
    public IComponentInspector getInspectorView() {
    	return inspectorView;
    }

 // Just stubs. Subclasses may or may not elect to implement these

    public boolean focusProperty( InspItem property ) {
		return false;
	}

    public IStatus getStatus() {
        return null;
    }

	public void dispose() {
	}

	public boolean supportsFocusingProperty() {
		return false;
	}

	/**
	 * An empty list meets the non-null contract of getAllPageProperties.
	 */
	public Collection<InspItem> getAllPageProperties() {
		return Collections.emptyList();
	}

    /**
     * Once a non-null element is stored, any further call throws IllegalStateException; a null
     * argument stores nothing, so a later call still succeeds.
     */
    public void setConfigurationElement( IConfigurationElement configurationElement ) {
        if( this.configurationElement == null ) {
            this.configurationElement = configurationElement;
        }
        else {
            throw new IllegalStateException("Configuration element cannot be set twice"); //$NON-NLS-1$
        }
    }

    IConfigurationElement getConfigurationElement() {
        return configurationElement;
    }

}
