/*
 * Provides JFace cell editing for a tree of IPropertyView elements. canEdit refuses read-only
 * properties, and properties whose IComponent owner is not ready or whose project has code
 * generation frozen. getCellEditor builds an editor chosen by the property view type, disposes the
 * previous one and reports editing start and end to the optional change listener. getValue exposes
 * list properties as an item index. setValue shows the new value at once, then writes it on a
 * background thread chained to the previous write; a UI job then adjusts expansion, notifies the
 * listener and refreshes the row.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.core.Comp;
import com.lorridor.core.IComponent;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.VariantItem;
import com.lorridor.ui.editors.ComboBoxCellEditorAdvanced;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.views.editors.ComboBoxCellEditorInstantSearch;
import com.lorridor.ui.inspector.views.editors.ExternalLibraryDialog;
import com.lorridor.ui.inspector.views.editors.GraphicalPropertyCellEditor;
import com.lorridor.ui.inspector.views.editors.NumberCellEditor;
import com.lorridor.ui.inspector.views.editors.PlusMinusEditor;
import com.lorridor.ui.inspector.views.editors.StandardDialogs;
import com.lorridor.ui.inspector.views.editors.StringsEditor;
import com.lorridor.ui.inspector.views.editors.TextCellEditorProposal;
import com.lorridor.ui.inspector.views.editors.TimingDlgEditor;
import com.lorridor.ui.inspector.views.geditors.CustomPropertyEditorExtension;
import com.lorridor.ui.inspector.views.geditors.DatePropertyEditor;
import com.lorridor.ui.inspector.views.geditors.GraphicalPropertyEditorDescr;
import com.lorridor.ui.inspector.views.geditors.TimePropertyEditor;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.utils.text.UtilsText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class PropertyEditingSupport extends EditingSupport {	
	/**
	 * Receives editing-started, editing-ended, before-change and changed notifications; while
	 * null, every notification is skipped.
	 */
	IPropertyChangedEvent changeListener=null;
	public IPropertyChangedEvent getChangeListener() {return changeListener;}
	public void setChangeListener(IPropertyChangedEvent changeListener) {this.changeListener = changeListener;}
	
	private IGraphicalAreaActivator fGraphicalModeActivator;
	/**
	 * Thread of the most recent write. Each new write thread joins it first, so concurrent edits
	 * reach the model one after another.
	 */
	private Thread lastSetValueThread;
	public PropertyEditingSupport(ColumnViewer viewer, IGraphicalAreaActivator graphicalModeActivator) {
		super(viewer);
		fGraphicalModeActivator = graphicalModeActivator;
	}
	
	/**
	 * Releases the editor still held from the last getCellEditor call and drops the collaborator
	 * references.
	 */
	public void dispose() {
		if(prevCellEditor!=null) {
			prevCellEditor.dispose();
			prevCellEditor=null;
		}
		fGraphicalModeActivator = null;
		changeListener = null;
	}
		
	protected boolean canEdit(Object element) {
		if(!(element instanceof IPropertyView))
			return false;
		IPropertyView property = (IPropertyView) element;
		if(property.isReadOnly())
			return false;
		Object owner = property.getOwner();
		
		if (owner instanceof IComponent) {
			IComponent comp = (Comp) owner;
			
			if (!comp.isReadyToEdit()) {
				return false;
			}
			
			IPEProject project = comp.getProject();
			
			if (project != null) {
				if (project.isCodeGenerationFrozen()) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	
	/**
	 * Holds the editor from the last getCellEditor call so it can be disposed before the next one
	 * is built, keeping at most one editor alive from this class.
	 */
	CellEditor prevCellEditor = null; 
	
	protected CellEditor getCellEditor(Object element) {
		
		
		if(!(element instanceof IPropertyView))
			return null;
		final IPropertyView prop = (IPropertyView) element;

		CellEditor editor = null;
		// The viewer is cast to TreeViewer, and every editor is parented on its Tree.
		Tree tree = ((TreeViewer)getViewer()).getTree();
		
		if(prevCellEditor!=null) {
			prevCellEditor.dispose();
			prevCellEditor=null;
		}
		
		// Standard-dialog properties get a descriptor-less graphical editor and return early,
		// skipping both the type switch and the change-listener hookup below.
		if(StandardDialogs.usesStandardDialog(prop)) {
			return prevCellEditor = new GraphicalPropertyCellEditor(
					tree, null, prop,
					null, getViewer());
		}

		// property view type codes select the editor
		switch(prop.getPropertyViewType()) {
			// A null editor tells the JFace framework that the cell cannot be edited.
			case IPropertyView.PROPERTY_UNKNOWN:
			case IPropertyView.PROPERTY_NON_EDITABLE:
			case IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN:
				editor = null;
				break;
			
			case IPropertyView.PROPERTY_STRING:
				// A plain text editor is used when no value list exists; otherwise a text editor
				// offering the listed values as proposals.
				String[] possibleValues = prop.getAllPossibleValues();
				if(possibleValues==null) {
					editor = new TextCellEditor(tree);
				} else {
					editor = new TextCellEditorProposal(tree, possibleValues);
				}
				break;
			
			case IPropertyView.PROPERTY_STRINGS:
				editor = new StringsEditor(tree);
				((StringsEditor)editor).setPropertyElement(prop);				
				break;
				
			case IPropertyView.PROPERTY_INT:
			case IPropertyView.PROPERTY_REAL:
			case IPropertyView.PROPERTY_ADDR:
				editor = new NumberCellEditor(tree, prop);
				break;
				
			case IPropertyView.PROPERTY_RUN_EXTERNAL_LIB:
				editor = new ExternalLibraryDialog(tree);
				((ExternalLibraryDialog)editor).setPropertyElement(element);
				break;
				
			case IPropertyView.PROPERTY_CUSTOM:
				String editorId = prop.getCustomEditorId();
				// An empty or missing id, an unregistered id, or a descriptor whose required flag
				// is set all leave the editor null.
				if(editorId!=null && editorId.length()>0) {
					GraphicalPropertyEditorDescr editorDescr = 
								CustomPropertyEditorExtension.getEditor(editorId);
					if(editorDescr!=null && !editorDescr.required) {
						editor = new GraphicalPropertyCellEditor(tree, editorDescr, prop, fGraphicalModeActivator, getViewer());
					}
				}
				break;
				
			case IPropertyView.PROPERTY_TIME:
				// Builds a descriptor around the matching property editor. The editorDescr
				// variable declared here is reassigned by the DATE case.
				GraphicalPropertyEditorDescr editorDescr = new GraphicalPropertyEditorDescr("com.freescale.lorridor.inspector.geditor.Time", new TimePropertyEditor(), false, false);
				editor = new GraphicalPropertyCellEditor(tree, editorDescr, prop, fGraphicalModeActivator, getViewer());
				break;
				
			case IPropertyView.PROPERTY_TIMING:
				editor = new TimingDlgEditor(tree);
				((TimingDlgEditor)editor).setPropertyElement(element);
				break;
				
			case IPropertyView.PROPERTY_DATE:
				editorDescr = new GraphicalPropertyEditorDescr("com.freescale.lorridor.inspector.geditor.Date", new DatePropertyEditor(), false, false);
				editor = new GraphicalPropertyCellEditor(tree, editorDescr, prop, fGraphicalModeActivator, getViewer());
				break;
				
			case IPropertyView.PROPERTY_LIST: {
				
				// Clearing the cached values makes the next getAllPossibleValues call produce a
				// fresh list.
				prop.setAllPossibleValues(null); // refresh possible values
				String[] allPossibleValues = prop.getAllPossibleValues();
				
				// if Extra value exists for setting Custom value add it.
				if(prop.isAbleOverrideValue() && !UtilsText.isEmpty((String)prop.getExtraValue(0))) {
					List<String> vals = new ArrayList<String>(Arrays.asList(allPossibleValues));
					vals.add("Custom Value: "+prop.getExtraValue(0));
					allPossibleValues = vals.toArray(new String[vals.size()]);
				}
				// The instant-search combo is used only for VariantItem-adapted properties with
				// four or more entries; every other list gets a read-only drop-down.
				if(prop instanceof IAdaptable
						&& ((IAdaptable) prop).getAdapter(InspItem.class) instanceof VariantItem 
						&& allPossibleValues.length > 3) {
					editor = new ComboBoxCellEditorInstantSearch(tree, allPossibleValues, 
							prop.getErrorValues(),
							SWT.NONE);
				}
				else {
					
					editor = new ComboBoxCellEditorAdvanced(tree, allPossibleValues, 
							prop.getErrorValues(),
							SWT.DROP_DOWN | SWT.READ_ONLY);
				}					
				break;
				}
			case IPropertyView.PROPERTY_PLUS_MINUS:
				editor = new PlusMinusEditor(tree);
				break;
			
										
		}
		// editingStarted fires as the editor is created. Cancelling reports editingEnded with true
		// and applying reports false. Listener exceptions are swallowed, so the editor is still
		// returned.
		if(changeListener!=null && editor!=null) {
			try {
				changeListener.editingStarted(prop, editor);
				final CellEditor finalEditor = editor;
				editor.addListener(new ICellEditorListener() {
					public void editorValueChanged(boolean oldValidState, boolean newValidState) {}
					public void cancelEditor() {
						changeListener.editingEnded(prop, finalEditor, true);						
					}
					public void applyEditorValue() {
						changeListener.editingEnded(prop, finalEditor, false);
					}
				});
			}
			catch(Exception e) {}
		}
		prevCellEditor = editor;
		return editor;
	}

	
	/**
	 * For list properties, an overridden custom value maps to the index of the appended entry (the
	 * possible-values length); otherwise the stored value index is used.
	 */
	protected Object getValue(Object element) {
		IPropertyView property = (IPropertyView) element;
		if(property.getPropertyViewType() == IPropertyView.PROPERTY_LIST) {
			// the custom value is appended after all possible values
			if(property.isAbleOverrideValue() && !UtilsText.isEmpty((String)property.getExtraValue(0)))
				return new Integer(property.getAllPossibleValues().length);
			return new Integer(property.getValueIndex());
		}
		return property.getValue();
	}
	
	
	protected void setValue(final Object element, final Object value) {
		
		final IPropertyView prop = (IPropertyView) element;
		
		// If the value equals the current one, nothing is written: the row is refreshed and
		// propertyChanged is still sent.
		Object previousValue = getValue(prop);
		if(previousValue!=null && previousValue.equals(value)) {
			getViewer().refresh(prop);
			if(changeListener!=null) {
				try {
					changeListener.propertyChanged(prop);
				}
				catch(Exception e) {}
			}
		}
		else {
					
			// The temporary value lets the row show the edit before the background write finishes.
			prop.setTemporaryUIValue(value);
			getViewer().refresh(prop);		
			if(changeListener!=null) {
				try {
					changeListener.propertyBeforeChange(prop);
				}
				catch(Exception e) {}
			}
			
			// Each change starts its own thread, so setValue never blocks the UI thread; it waits for
			// the previous change's thread, so the values are written in the order they were edited.
			final Thread previous = lastSetValueThread;
			Thread t = new Thread(new Runnable() {				
				public void run() {
					if (previous != null) {
						try {
							previous.join();
						} catch (InterruptedException e) {}
					}
					backgroundSetValue(prop, value);
				}
			}, "Processor Expert property setValue");
			lastSetValueThread = t;
			t.start();		
		}		
	}

	/**
	 * Runs on the write thread. A list property receiving an Integer is set by index, and any
	 * other value goes through setValue. If the viewer control is already disposed, no UI job is
	 * scheduled.
	 */
	void backgroundSetValue(final IPropertyView prop, final Object value) 
	{		
					
		if(prop.getPropertyViewType() == IPropertyView.PROPERTY_LIST) {
			if(value instanceof Integer)
				prop.setValueIndex(((Integer)value).intValue());
			else
				prop.setValue(value);
		}
		else
			prop.setValue(value);
		
		if(getViewer().getControl().isDisposed())
			return;
		
		
		UIJobHelper.runUIJobSystem(new Runnable() {				
			public void run() {
				ColumnViewer viewer = getViewer();
				// Checked again because the control may be disposed between scheduling and running
				// the job.
				if(viewer.getControl().isDisposed())
					return;
				
				// 1 = expand, 2 = collapse
				switch(prop.shouldCollapseExpand()) {
					case IPropertyView.EXPANDED_YES: {
						if(getViewer() instanceof AbstractTreeViewer) {
							AbstractTreeViewer treeV = (AbstractTreeViewer)getViewer();
							prop.setExpanded(true);
							treeV.expandToLevel(prop, 1);
						}
						break;
					}
					case IPropertyView.EXPANDED_NO: {
						if(getViewer() instanceof AbstractTreeViewer) {
							AbstractTreeViewer treeV = (AbstractTreeViewer)getViewer();
							prop.setExpanded(false);
							treeV.collapseToLevel(prop, 1);
						}
						break;
					}
				}
				
				if(changeListener!=null) {
					try {
						changeListener.propertyChanged(prop);
					}
					catch(Exception e) {}
				}
				
				// The refresh runs after expansion and the listener, so the row reflects the final
				// model state.
				viewer.refresh(prop);
				viewer.update(prop.getTreePath(), null);
			}
		}, getViewer().getControl().getDisplay());
	}

}
