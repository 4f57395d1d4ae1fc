/*
 * Lets the user pick one or more InspItem properties from a fixed collection through an Eclipse
 * filtered selection dialog. The collection passed to the constructor feeds fillContentProvider.
 * The filter from createFilter decides which items appear, and getItemsComparator sorts them by
 * item name. Two label providers render the list row and the details line. Recent picks are saved
 * through PropertyHistory, which stores an item's symbol and name and restores it by looking the
 * name up again in the same collection, while dialog settings live in a section of the inspector
 * plug-in's settings named after this class.
 */
package com.lorridor.ui.inspector.dialogs;

import com.lorridor.configuration.debug.PEDebug;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.utils.NonNull;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

public class SearchPropertyDialog extends FilteredItemsSelectionDialog {

    
	/**
	 * Name of the settings section, taken from the class's canonical name.
	 */
	@NonNull
    private final static String SEARCH_PROPERTY_DIALOG_SETTINGS = SearchPropertyDialog.class.getCanonicalName();
    
    class PropertyHistory extends SelectionHistory {

		@Override
		protected Object restoreItemFromMemento(IMemento memento) {
			// Both keys must be present, but the id is only checked here; the lookup below matches
			// on the label alone and returns the first item in properties whose name equals it, or
			// null if none does.
			String id = memento.getString ("id"); //$NON-NLS-1$
			String name = memento.getString ("label"); //$NON-NLS-1$
			if(id == null || name == null)
				return null;
			else
				for (Iterator iterator = SearchPropertyDialog.this.properties.iterator(); iterator.hasNext();) {
					InspItem element = (InspItem) iterator.next();
					if(element.getItemName().equals (name))
						return element;
				}		
			return null;
		}

		@Override
		protected void storeItemToMemento(Object item, IMemento memento) {
			// Writes the two keys that restoreItemFromMemento reads back.
			InspItem prop = (InspItem) item;
			memento.putString ("id", prop.getSymbol ()); //$NON-NLS-1$
			memento.putString ("label", prop.getItemName ()); //$NON-NLS-1$			
		}
    	
    }
    
	/**
	 * Items offered by the dialog; read both by fillContentProvider and by PropertyHistory when
	 * restoring entries.
	 */
	Collection<InspItem> properties;

	public SearchPropertyDialog(Shell shell, boolean multi, Collection<InspItem> properties) {
		super(shell, multi);
		this.properties = properties;
		
		setHelpAvailable(false);
		
		setListLabelProvider(getListLabelProvider());		
		setDetailsLabelProvider(getListDetailsLabelProvider());
		
		setSelectionHistory(new PropertyHistory());
	}

	private ILabelProvider getListDetailsLabelProvider() {
		return new ILabelProvider(){

			public void addListener(
					ILabelProviderListener arg0) {				
			}

			public void dispose() {				
			}

			public boolean isLabelProperty(Object arg0, String arg1) {
				return false;
			}

			public void removeListener(
					ILabelProviderListener arg0) {				
			}

			public Image getImage(Object arg0) {
				return null;
			}

			public String getText(Object arg0) {
				if(arg0 instanceof InspItem)
				{
					InspItem prop = (InspItem) arg0;
					// In either debug mode the details line shows the symbol and then the value;
					// the {1} placeholder takes the symbol, which is the second argument.
					// Otherwise only the value is shown.
					if(PEDebug.isCDEdebug () || PEDebug.isFSLdebug ())
						return MessageFormat.format ("Symbol: \"{1}\" Value: \"{0}\"", prop.getText ().toString(), prop.getSymbol ());
					else
						return MessageFormat.format ("Value: {0}", prop.getText ().toString());
				}
					
				// Input that is not an InspItem yields no text.
				return null;
			}
			
		};		
	}

	private ILabelProvider getListLabelProvider() {
		return new ILabelProvider(){

			public void addListener(
					ILabelProviderListener arg0) {				
			}

			public void dispose() {				
			}

			public boolean isLabelProperty(Object arg0, String arg1) {
				return false;
			}

			public void removeListener(
					ILabelProviderListener arg0) {				
			}

			public Image getImage(Object arg0) {
				return null;
			}

			public String getText(Object arg0) {
				if(arg0 instanceof InspItem)
				{
					InspItem prop = (InspItem) arg0;
					return prop.getItemName();
				}
					
				return null;
			}
			
		};		
	}

	@Override
	protected Control createExtendedContentArea(Composite parent) {		
		// No extra area is added below the list.
		return null;
	}

	@Override
	protected IDialogSettings getDialogSettings() {
		// Reuses the section if it exists, otherwise creates it so later openings find it.
		IDialogSettings settings = InspectorActivator.getDefault().getDialogSettings().getSection(SEARCH_PROPERTY_DIALOG_SETTINGS);
		if(settings == null)
			settings = InspectorActivator.getDefault().getDialogSettings().addNewSection(SEARCH_PROPERTY_DIALOG_SETTINGS);
		return settings;
	}

	@Override
	protected IStatus validateItem(Object item) {
		// Every selected item is accepted.
		return Status.OK_STATUS;
	}

	@Override
	protected ItemsFilter createFilter() {
		ItemsFilter filter =new ItemsFilter(){

			public boolean isConsistentItem(Object item) {
				return true;
			}

			public boolean matchItem(Object item) {
				InspItem prop = (InspItem) item;
				// An item matches on its name, and in either debug mode a name miss also tries the
				// symbol. Whatever matched, items that are not visible are dropped.
				boolean match = patternMatcher.matches (prop.getItemName ());
				if (!match && (PEDebug.isCDEdebug () || PEDebug.isFSLdebug ()))
					match = match || patternMatcher.matches(prop.getSymbol ());
				match = match && prop.isVisible ();
				return match;
			}
		
		};
		return filter;
	}

	private Comparator<InspItem> propertyComparator;
	
	@Override
	protected Comparator getItemsComparator() {
		// Created once on first request and reused afterwards.
		if(propertyComparator == null)
			propertyComparator = new Comparator<InspItem>(){

				public int compare(InspItem arg0, InspItem arg1) {
					if(arg0 != null && arg1 != null)
						return arg0.getItemName().compareTo(arg1.getItemName());
					// A null operand compares as equal to anything, so nulls get no ordering.
					return 0;
				}
				
			};
		return propertyComparator;
	}

	@Override
	protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter,
			IProgressMonitor progressMonitor) throws CoreException {
		// Total work equals the item count, with one unit reported per item; each item passes
		// through the filter inside add.
		progressMonitor.beginTask ("Looking for properties...", properties.size ());
		
		for (InspItem prop : properties)
		{
			contentProvider.add (prop, itemsFilter);
			progressMonitor.worked (1);
		}
	}

	@Override
	public String getElementName(Object item) {
		// Returns the item name, the same text the list label provider shows.
		return ((InspItem) item).getItemName ();
	}

}
