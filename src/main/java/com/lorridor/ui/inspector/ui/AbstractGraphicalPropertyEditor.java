/*
 * Base for graphical property editors that records the display when the control is created and the
 * property when input is set, then writes edited values back to that property.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.progress.UIJobHelper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractGraphicalPropertyEditor
    implements IInspectorGraphicalPropertyEditor {

    Display fDisplay;
    IPropertyView fProperty;

    protected final IPropertyView getProperty() {
        return fProperty;
    }

    /**
     * Only records the parent's display, which applyValue needs, and returns null; createControl
     * must run before applyValue.
     */
    public Control createControl( final Composite parent ) {
        fDisplay = parent.getDisplay();
        return null;
    }

    public void setInput( IPropertyView property ) {
        fProperty = property;
    }


    public void applyValue( final Object newValue ) {

        // Integer values are treated as indexes for list properties, and for custom properties
        // only when those have possible values; everything else is set directly.
        Thread toRun = new Thread() {
            @Override
            public void run() {
                // integer values of these property view types are value indexes
                if(fProperty.getPropertyViewType() == IPropertyView.PROPERTY_LIST && newValue instanceof Integer) {
                    fProperty.setValueIndex( (Integer) newValue );
                }
                else if( fProperty.getPropertyViewType() == IPropertyView.PROPERTY_CUSTOM && newValue instanceof Integer ) {
                    if( fProperty.getAllPossibleValues() != null ) {
                        fProperty.setValueIndex( (Integer) newValue );
                    }
                    else {
                        fProperty.setValue( newValue );
                    }
                }
                else {
                    fProperty.setValue( newValue );
                }

                Runnable toRun2 = new Runnable() {

                    public void run() {
                    	// Once the value is set, the old value is saved and the editor is
                    	// refreshed through a job on the recorded display.
                    	fProperty.saveOldValue();
                        refresh();

                    }
                };

                UIJobHelper.runUIJobSystem( toRun2, fDisplay );
            }
        };

        // When called on the display thread, the work runs on a new background thread; otherwise
        // it runs in the calling thread.
        if( Thread.currentThread().equals( fDisplay.getThread() ) ) {
            toRun.start();
        }
        else {
            toRun.run();
        }

    }

    public void dispose() {


    }

}
