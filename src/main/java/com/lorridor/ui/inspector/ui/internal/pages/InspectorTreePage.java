/*
 * Wraps an already built tree control and an inspector descriptor as an inspector page. The
 * descriptor's input drives the page: getStatus reports an error when that input is an InspList
 * with errors, the property getters walk the same input through the viewer's tree content
 * provider, and canFocusProperty looks items up in it by symbol. setInput only records the
 * component; it does not change what the tree shows.
 */
package com.lorridor.ui.inspector.ui.internal.pages;

import com.lorridor.core.IComponent;
import com.lorridor.core.InspList;
import com.lorridor.core.ItemVisibility;
import com.lorridor.core.PEApplication;
import com.lorridor.core.adapters.IInspectorDescriptor;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.properties.PropertyView;
import com.lorridor.ui.inspector.ui.AbstractInspectorCustomPage;
import com.lorridor.ui.inspector.ui.InspectorHelper;
import com.lorridor.utils.NonNull;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class InspectorTreePage extends AbstractInspectorCustomPage{
	/**
	 * Source of the page name and of the input used for status, property listing and focus checks.
	 */
	private IInspectorDescriptor descr;
	protected Control treeControl;
	protected IComponent comp;
	
	public InspectorTreePage(IInspectorDescriptor descr, Control treeControl){
		setDescr(descr);
		this.treeControl = treeControl;
	}
	
	@Override
	public String getName() {
		return getDescr().getName();
	}

	@Override
	public Control createControl(Composite composite) {
		// The composite is ignored and the control given to the constructor is returned, so the
		// page creates no widgets of its own.
		return treeControl;
	}

	@Override
	public boolean showFor(IComponent comp) {
		return true;
	}

	@Override
	public void setInput(IComponent comp) {
		this.comp = comp;
	}

	@Override
	@SuppressWarnings("unchecked")
	public IStatus getStatus() {
		boolean has_errors = false;
		// Only an InspList input can report errors; any other input, including null, yields OK.
		if (getDescr().getInput() instanceof InspList) {
			// items level 3 is the debug level
			if (PEApplication.getItemsLevel() == ItemVisibility.HIDDEN) {
				// At the HIDDEN level errors are found by flattening the whole list with the debug
				// error filter, instead of asking the list for its error children.
				has_errors = ((InspList)getDescr().getInput()).getChildrenFlat(new InspList.FilterErrorItemsDebug(), true).size() > 0;
			} else {
				has_errors = ((InspList)getDescr().getInput()).getErrorChildren().size() > 0;
			}
		}
		return has_errors ? new Status(IStatus.ERROR, "unknownId", IStatus.ERROR, "Error",null) : Status.OK_STATUS;
	}

	@Override
	public void dispose() {
	}

	public void setDescr(IInspectorDescriptor descr) {
		this.descr = descr;
	}

	public IInspectorDescriptor getDescr() {
		return descr;
	}

	@Override
	public boolean supportsFocusingProperty() {
		return true;
	}

	@Override
	public Collection<InspItem> getAllPageProperties() {
		Collection<IPropertyView> properties = getAllPagePropertyViews();
		ArrayList<InspItem> result = new  ArrayList<InspItem>(properties.size());
		for (IPropertyView prop : properties) {
			// Each view is cast to PropertyView; the result keeps the order of
			// getAllPagePropertyViews.
			result.add(((PropertyView) prop).getRealProperty());
		}
		return result;
	}
	
	@NonNull
	public Collection<IPropertyView> getAllPagePropertyViews() {
		// Relies on inspectorView being an InspectorHelper whose viewer uses a tree content
		// provider; otherwise the casts throw ClassCastException.
		ITreeContentProvider treeProvider = (ITreeContentProvider)((InspectorHelper)inspectorView).getViewer().getContentProvider();
		Object input = descr.getInput();
		final ArrayList<IPropertyView> found = new ArrayList<IPropertyView>();
		if (input != null) {
			Object[] elements = treeProvider.getElements(input);
			IPropertyView.ElementsTraverseHelper helper = new IPropertyView.ElementsTraverseHelper(
				new IPropertyView.IElementsTraverseAction() {

					@Override
					public void processProperty(IPropertyView property) {
						found.add(property);
					}
			});
			// Starting from the provider's top-level elements, the helper hands each property it
			// visits to the callback, which collects it into found.
			helper.traverseAllProperties(elements, true);
		}
		// With a null input the list comes back empty, never null.
		return found;
	}
	
	
	@Override
	public void setFocus() {
		this.treeControl.setFocus();
	}

	@Override
	public boolean canFocusProperty(InspItem inspItem) {
		Object descrInput = getDescr().getInput();		
		if (descrInput instanceof InspList) {
			InspList list = (InspList)descrInput;
			// A property can be focused only when an item with the same symbol is found in the
			// InspList input.
			if (list.findBySymbol(inspItem.getSymbol()) != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}		
	}
}
