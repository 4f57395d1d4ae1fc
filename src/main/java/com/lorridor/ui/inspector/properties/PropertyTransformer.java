/*
 * Converts a tree of inspector model items (InspItem) into a tree of PropertyView objects for the
 * UI. transformPEProperties walks an item array and calls transformOneProperty for each item. That
 * call picks the view type, constraints, value choices and error values. It then recurses into the
 * item's children, or into the imported children of an ImportPropFromCpu. Child views are either
 * nested under their parent view or lifted into the current level. Options are a bit mask passed
 * down the recursion. refreshStructure and smartUpdatePropertyList rebuild lists but reuse old
 * views that wrap the same model item, so state held in those views survives a refresh.
 */
package com.lorridor.ui.inspector.properties;

import com.lorridor.core.HWitems.SharedItem;
import com.lorridor.core.PEinterface.items.IPEInspectorItemWithDropDown;
import com.lorridor.core.items.AddrItem;
import com.lorridor.core.items.BoolGroupItem;
import com.lorridor.core.items.BoolItem;
import com.lorridor.core.items.BtmpFileItem;
import com.lorridor.core.items.CompilerSelectionItem;
import com.lorridor.core.items.CpuCondGroupItem;
import com.lorridor.core.items.CpuPeripheralFeatureCondGroupItem;
import com.lorridor.core.items.CustomItem;
import com.lorridor.core.items.DateItem;
import com.lorridor.core.items.DirectoryItem;
import com.lorridor.core.items.EnumPred;
import com.lorridor.core.items.FileItem;
import com.lorridor.core.items.GlobalItem;
import com.lorridor.core.items.GroupItem;
import com.lorridor.core.items.ImportPropFromCpu;
import com.lorridor.core.items.InPEinvisibleGroupPred;
import com.lorridor.core.items.IncludeItem;
import com.lorridor.core.items.InheritedLinkItem;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.IntegerItem;
import com.lorridor.core.items.ListItem;
import com.lorridor.core.items.PEverCondGroupItem;
import com.lorridor.core.items.RealItem;
import com.lorridor.core.items.RunXtrnDllItem;
import com.lorridor.core.items.StringListItem;
import com.lorridor.core.items.StringPred;
import com.lorridor.core.items.TimeItem;
import com.lorridor.core.items.TimingItem;
import com.lorridor.core.items.VariantItem;
import com.lorridor.core.types.IInspectorDropDownValue;
import com.lorridor.core.types.IInspectorDropDownValueAndStatus;
import com.lorridor.core.types.InspectorDropDownValueAndStatus;
import com.lorridor.debug.Logging;
import com.lorridor.ui.inspector.IPropertyTransformer;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraint;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraintFile;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraintNumber;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraintRealNumber;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraintString;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.text.UtilsText;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;

/**
 * Has no instance fields, so the shared object from getInstance and any separately created
 * instance behave the same.
 */
public class PropertyTransformer implements IPropertyTransformer
{
	/*
	 * Used as option in method transformPEProperties.
	 */
	public static final int OPTION_DEFAULT = 0;
	/*
	 * Used as option in method transformPEProperties.
	 */
	public static final int DEFAULT_TRANSFORM = 0x00;
	/*
	 * Used as option in method transformPEProperties.
	 */
	public static final int DEBUG_TRANSFORM = 0x01;
	/*
	 * Used as option in method transformPEProperties.
	 */
	public static final int OVERRIDE_VISIBILITY = 0x02;
	/*
	 * Used as option in method transformPEProperties.
	 */
	public static final int SHARED_COMPONENT = 0x04;
	/*
	 * Used as option in method transformPEProperties.
	 */
	public static final int SHARED_PROPERTY = 0x08;

	/**
	 * Static, so one value is shared by every PropertyTransformer; getOptions returns it.
	 */
	public static int transform = PropertyTransformer.DEFAULT_TRANSFORM;
	
	

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PropertyTransformer instance;

	/**
	 * Number constraint whose getters re-read the IntegerItem on every call, so bounds follow the
	 * model; values stored with setMinValue and setMaxValue are not what these getters report.
	 */
	class PropertyConstraintNumberIntItem extends PropertyConstraintNumber
	{
		private IntegerItem item;

		public PropertyConstraintNumberIntItem(IntegerItem item)
		{
			this.item = item;
		}
		
		@Override
		public BigInteger getMinValue()
		{
			return item.getMinimalValue();
		}
		
		@Override
		public BigInteger getMaxValue()
		{
			return item.getMaximumValue();
		}
	}

	/**
	 * Returns null for a null array, otherwise a new array. In it each kept view comes before any
	 * children flattened up from it, and the order of the items is preserved.
	 */
	@Override
	public IPropertyView[] transformPEProperties(Display display, InspItem[] items, int options)
	{
		if (items == null)
			return null;

		ArrayList<IPropertyView> newList = new ArrayList<IPropertyView>();
		for (int i = 0; i < items.length; i++)
		{
			InspItem item = items[i];
		
			// transformOneProperty returns either null or a PropertyView, so the cast holds; null
			// hides the item's own view, but its children are still processed below.
			PropertyView newItem = (PropertyView) transformOneProperty(display, item, options);
			if( newItem != null )
			{
				newList.add(newItem);

				// Takes the baseline value after the view is fully configured; views later reused
				// by smartRefreshStructure keep their earlier baseline.
				newItem.saveOldValue();

				if( (PropertyTransformer.OVERRIDE_VISIBILITY & options) > 0 )
				{
					newItem.setImportedProperty(true);
				}
			}

			// ImportPropFromCpu is handled even without regular children, because its children
			// come from getImportedChildren instead.
			if (item.hasChildren() || (item instanceof ImportPropFromCpu)) {

				Collection<InspItem> children = null;
				// Extra flags for this item's subtree only; sibling items keep the caller's
				// options.
				int otherOptions = 0;
				
				// -1 means no forced level.
				int forcedViewLevel = -1;
				if (item instanceof ImportPropFromCpu) {
					ImportPropFromCpu importItem = (ImportPropFromCpu) item;
					children = importItem.getImportedChildren();
					
					// When the visibility is forced, the UI-level forced visibility is put
					// on every view returned for this item's children.
					if( importItem.getForcedItemVisibility() != ImportPropFromCpu.NOT_FORCED )
					{
						forcedViewLevel = importItem.getUI_ForcedItemVisibility();
					}

					otherOptions |= PropertyTransformer.OVERRIDE_VISIBILITY;
				}else {
					children = item.getChildren();
				}

				// A null collection skips the subtree; an empty one yields an empty array and
				// changes nothing.
				if (children != null) {
					IPropertyView[] subItems = this.transformPEProperties(display,
							children.toArray(new InspItem[children.size()]), options | otherOptions);

					// The level is set on each view in the returned array, which includes
					// descendants flattened up from hidden groups but not views nested as children
					// of those views.
					if( forcedViewLevel != -1 )
					{
						for (IPropertyView subProp : subItems) {
							PropertyView pv = (PropertyView) subProp;
							pv.setForcedViewLevel(forcedViewLevel);
						}					
					}
					
					// included items are flattened into the parent list
					if( newItem == null || newItem.getPropertyViewType() == IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN )
					{
						// The hidden view itself was already added to newList above and stays
						// there; only its children are placed beside it. Example: a
						// CpuCondGroupItem without DEBUG_TRANSFORM yields [group view, child1,
						// child2] at this level.
						for (IPropertyView subProp : subItems) {
							newList.add(subProp);
						}
					} else {
						// A visible parent gets the children nested under it instead.
						newItem.addChildren(subItems);
					}
				}
			}
		}

		return newList.toArray(new IPropertyView[newList.size()]);
	}
	
	/**
	 * The instanceof chain is order-sensitive because the first match wins. AddrItem is passed
	 * where an IntegerItem is expected, so it must be tested before IntegerItem to get
	 * PROPERTY_ADDR; VariantItem likewise precedes the EnumPred branch.
	 */
	@Override
	public IPropertyView transformOneProperty(Display display, InspItem item, int options)
	{
		// setRealProperty and setOptions are applied before the type is known, including to a view
		// that is later discarded.
		PropertyView newItem = new PropertyView(display, this);
		
		newItem.setRealProperty(item);
		newItem.setOptions(options);

		if( item instanceof TimeItem ) {

			newItem.setPropertyViewType(IPropertyView.PROPERTY_TIME);
			
		} else if( item instanceof CompilerSelectionItem ) {

			newItem.setPropertyViewType(IPropertyView.PROPERTY_LIST);
			CompilerSelectionItem compilerItem = (CompilerSelectionItem) item;
			
			// The supported compilers become the list choices.
			newItem.setAllPossibleValues( compilerItem.getSupportedCompilers().toArray(new String[0]) );
			
		} else if( item instanceof RunXtrnDllItem ) {

			newItem.setPropertyViewType(IPropertyView.PROPERTY_RUN_EXTERNAL_LIB);
			// This symbol makes the method return null; the caller then adds no view for the item
			// but still transforms its children.
			if( "TimingWizard".equals(item.getSymbol()) )
			{
				newItem = null;	// hide this property for the Timing Wizard
			}
			
		} else if( item instanceof DateItem ) {

			newItem.setPropertyViewType(IPropertyView.PROPERTY_DATE);
			
		} else if( item instanceof DirectoryItem ) {

			newItem.setPropertyViewType(IPropertyView.PROPERTY_DIRECTORY);
			
		} else if( item instanceof FileItem ) {
			
			PropertyConstraintFile constraint = new PropertyConstraintFile();
			// Fixed masks for every FileItem; BtmpFileItem below gets a bitmap-only mask instead.
			constraint.setFileMask(new String[]{"*.*", "*.txt", "*.html"});

			newItem.setConstraints( new PropertyConstraint[]{constraint});
			
			newItem.setPropertyViewType(IPropertyView.PROPERTY_FILE);
		} else if( item instanceof BtmpFileItem ) {
			
			PropertyConstraintFile constraint = new PropertyConstraintFile();
			constraint.setFileMask(new String[]{"*.bmp"});

			newItem.setConstraints( new PropertyConstraint[]{constraint});
			
			newItem.setPropertyViewType(IPropertyView.PROPERTY_FILE);
			
		}else if( item instanceof CpuCondGroupItem )
		{
			// conditional groups are shown inline unless debugging
		    if ((PropertyTransformer.DEBUG_TRANSFORM & options) > 0)
		    {
		        newItem.setPropertyViewType(IPropertyView.PROPERTY_NON_EDITABLE);
		    }
		    else
		    {
		        // Expanded-and-hidden makes transformPEProperties lift this group's children into
		        // the parent's list.
		        newItem.setPropertyViewType(IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN);
		    }

		}else if( item instanceof PEverCondGroupItem ){

		    if ((PropertyTransformer.DEBUG_TRANSFORM & options) > 0)
		    {
		        newItem.setPropertyViewType(IPropertyView.PROPERTY_NON_EDITABLE);
		    }
		    else
		    {
		        newItem.setPropertyViewType(IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN);
		    }
		}else if( item instanceof CpuPeripheralFeatureCondGroupItem ){

		    if ((PropertyTransformer.DEBUG_TRANSFORM & options) > 0)
		    {
		        newItem.setPropertyViewType(IPropertyView.PROPERTY_NON_EDITABLE);
		    }
		    else
		    {
		        newItem.setPropertyViewType(IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN);
		    }
		}else if(item instanceof GroupItem && item.getUI_DisplayIn() != null  
				&& item.getUI_DisplayIn().canBeDisplayed() && !item.getUI_DisplayIn().canBeDisplayedInTable() ){		
			
		    // Reached only for a GroupItem whose display-in setting allows display but not in the
		    // table; a null display-in falls through to the later GroupItem branch.
		    if ((PropertyTransformer.DEBUG_TRANSFORM & options) > 0)
		    {
		        newItem.setPropertyViewType(IPropertyView.PROPERTY_NON_EDITABLE);
		    }
		    else
		    {
		        newItem.setPropertyViewType(IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN);
		    }
			
		}else if(item instanceof InPEinvisibleGroupPred ){		
			
		    if ((PropertyTransformer.DEBUG_TRANSFORM & options) > 0)
		    {
		        newItem.setPropertyViewType(IPropertyView.PROPERTY_NON_EDITABLE);
		    }
		    else
		    {
		        newItem.setPropertyViewType(IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN);
		    }
			
		}else if( item instanceof TimingItem ){		
				
				newItem.setPropertyViewType(IPropertyView.PROPERTY_TIMING);
		
		}else if( item instanceof GroupItem ){
		
			// Any other group becomes a non-editable header with its children nested under it. A
			// group that is also an EnumPred gets error values here but no list of choices.
			newItem.setPropertyViewType(IPropertyView.PROPERTY_NON_EDITABLE);
			
			if( item instanceof EnumPred){
				updateErrorValues(newItem, (EnumPred)item, ((EnumPred)item).getDropDownValuesWithStatus());
			}

		}else if( item instanceof IncludeItem ){
			if ((PropertyTransformer.DEBUG_TRANSFORM & options) > 0){
				newItem.setPropertyViewType(IPropertyView.PROPERTY_NON_EDITABLE);
			} else {
				// Include items are flattened like conditional groups unless debugging.
				newItem.setPropertyViewType(IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN);
			}
		}
		else if( item instanceof ListItem ){

			ListItem li = (ListItem)item;

			// Bounds the number of entries the plus/minus editor allows, taken from getMinItems
			// and getMaxItems.
			PropertyConstraintNumber constraint = new PropertyConstraintNumber();
			constraint.setMinValue(BigInteger.valueOf(li.getMinItems()));
			constraint.setMaxValue(BigInteger.valueOf(li.getMaxItems()));
			newItem.setConstraints( new PropertyConstraint[]{constraint});

			newItem.setPropertyViewType(IPropertyView.PROPERTY_PLUS_MINUS);
			
		}else if( item instanceof VariantItem ){
			
			newItem.setPropertyViewType(IPropertyView.PROPERTY_LIST);

			// When the item needs popup values, no choices or error values are set here.
			if( !item.needsPopupValues() )
			{
				if( item instanceof IPEInspectorItemWithDropDown )
				{
					IPEInspectorItemWithDropDown dropDown = (IPEInspectorItemWithDropDown) item;

					List<IInspectorDropDownValueAndStatus> values = dropDown.getDropDownValuesWithStatus();
					// Choice i is the text of dropdown entry i, so the order matches the values
					// list.
					String [] strValues = new String[values.size()];
					for( int i=0; i<values.size(); ++i )
					{
						strValues[i] = values.get(i).getText();
					}
					newItem.setAllPossibleValues(strValues);

					updateErrorValues(newItem, (VariantItem)item, values);
				}
				else
				{
					// only the stored value is offered
					newItem.setAllPossibleValues( new String []{(String)newItem.getValue()} );
					// no error values here
					newItem.setErrorValues(new Hashtable<String, String>());
				}
			}
			
		}else if( item instanceof InheritedLinkItem ){
			newItem.setPropertyViewType(IPropertyView.PROPERTY_LIST);

			InheritedLinkItem linkItem = (InheritedLinkItem) item;
			// The assert below fires only with assertions enabled; otherwise the view gets an
			// empty choice list.
			if( item instanceof IPEInspectorItemWithDropDown )
			{
				IPEInspectorItemWithDropDown dropDown = (IPEInspectorItemWithDropDown) item;

				List<IInspectorDropDownValueAndStatus> values = dropDown.getDropDownValuesWithStatus();
				String [] strValues = new String[values.size()];
				for( int i=0; i<values.size(); ++i )
				{
					strValues[i] = values.get(i).getText();
				}
				newItem.setAllPossibleValues(strValues);

				updateErrorValues(newItem, linkItem, values);
			}
			else
			{
				assert ( false );
				newItem.setAllPossibleValues( new String []{} );
				// no error values here
				newItem.setErrorValues(new Hashtable<String, String>());
			}
		}else if( item instanceof EnumPred || item instanceof BoolItem ||
	            item instanceof BoolGroupItem ){

			// BoolItem and BoolGroupItem share this branch; without the dropdown interface they
			// get the fixed yes/no choices.
			newItem.setPropertyViewType(IPropertyView.PROPERTY_LIST);

			if( item instanceof IPEInspectorItemWithDropDown )
			{
				IPEInspectorItemWithDropDown dropDown = (IPEInspectorItemWithDropDown) item;

				List<IInspectorDropDownValueAndStatus> values = dropDown.getDropDownValuesWithStatus();
				String [] strValues = new String[values.size()];
				for( int i=0; i<values.size(); ++i )
				{
					strValues[i] = values.get(i).getText();
				}
				newItem.setAllPossibleValues(strValues);

				updateErrorValues(newItem, (EnumPred)item, values);
			}
			else
			{
				// fallback for the boolean values
				newItem.setAllPossibleValues( new String []{"yes", "no"} );
				// no error values here
				newItem.setErrorValues(new Hashtable<String, String>());
			}
			
		}else if( item instanceof RealItem ){
			
			RealItem reali = (RealItem)item;

			// Real values get a range constraint from the item's min and max.
			newItem.setPropertyViewType(IPropertyView.PROPERTY_REAL);
			
			PropertyConstraintRealNumber constraint = new PropertyConstraintRealNumber();
			constraint.setMinValue(reali.getMinValue());
			constraint.setMaxValue(reali.getMaxValue());
			newItem.setConstraints( new PropertyConstraint[]{constraint});	
		
			// Recommended values only add choices; a null list leaves none set, while the range
			// constraint still applies.
			if ( reali.isRecommendedDropDownValuesSupported() ) {
				List<String> list = reali.getRecommendedDropDownValues();
				if( list != null )
				{
					newItem.setAllPossibleValues( list.toArray(new String[list.size()]) );
				}
				
			}
			
		} else if( item instanceof AddrItem ){
			AddrItem addrItem = (AddrItem)item;

			newItem.setPropertyViewType(IPropertyView.PROPERTY_ADDR);
			
			// The live-range subclass is used, so its getters report the item's current bounds
			// regardless of the two setters below.
			PropertyConstraintNumber constraint = new PropertyConstraintNumberIntItem(addrItem);
			constraint.setMinValue(addrItem.getMinimalValue());
			constraint.setMaxValue(addrItem.getMaximumValue());
			newItem.setConstraints( new PropertyConstraint[]{constraint});	
			// The pattern matches a leading word followed by a dot, for example "abc." in
			// "abc.1F", capturing the word.
			newItem.setValuePrefixRegex("(\\w+)\\.");
		} else if( item instanceof IntegerItem ){

			IntegerItem inti = (IntegerItem)item;

			newItem.setPropertyViewType(IPropertyView.PROPERTY_INT);
			
			// When out-of-range values are accepted, no constraint is attached at all.
			if ( !inti.acceptValueOutsideSpecifiedRange() )
			{
			    PropertyConstraintNumber constraint = new PropertyConstraintNumberIntItem(inti);
			    constraint.setMinValue(inti.getMinimalValue());
			    constraint.setMaxValue(inti.getMaximumValue());
			    newItem.setConstraints( new PropertyConstraint[]{constraint});
			}
			
		}else if( item instanceof StringListItem ){

			newItem.setPropertyViewType(IPropertyView.PROPERTY_STRINGS);
		
		} else if( item instanceof StringPred ){

			StringPred stri = (StringPred)item;

			newItem.setPropertyViewType(IPropertyView.PROPERTY_STRING);

			// Length bounds come straight from the item; recommended values only add choices.
			PropertyConstraintString constraint = new PropertyConstraintString();
			constraint.setMinLength(stri.getMinLength());
			constraint.setMaxLength(stri.getMaxLength());
			newItem.setConstraints( new PropertyConstraint[]{constraint});

			if ( stri.isRecommendedDropDownValuesSupported() ) {
				List<String> list = stri.getRecommendedDropDownValues();
				if( list != null )
					newItem.setAllPossibleValues( list.toArray(new String[list.size()]) );
			}
			
		} else if( item instanceof CustomItem ){
			newItem.setPropertyViewType(IPropertyView.PROPERTY_CUSTOM);			
		}else if( item instanceof GlobalItem || item instanceof SharedItem )
		{
			newItem.setPropertyViewType(IPropertyView.PROPERTY_NON_EDITABLE);

		} else {
			newItem.setPropertyViewType(IPropertyView.PROPERTY_UNKNOWN);
			// An unknown item type still gets a view, of the unknown type, and the case is logged
			// at error level.
			InspectorActivator.logAppend(IStatus.ERROR, "Processor Expert Inspector: unsupported property " + item.getClass().toString());
		}
		
		
		
		//this item can be shown be a special editor
		if (newItem != null && item.getEditorId() != null && item.getEditorId().length() > 0)
		{
			newItem.setPropertyViewType(IPropertyView.PROPERTY_CUSTOM);
		}

		return newItem;
	}

	/**
	 * Inside a popupbox of a cell editor each entry has an optional explanation if this entry can not be selected.
	 * This method copies those error messages for each single enum value.
	 *
	 * @param property receives a Hashtable whose keys are the non-selectable enum values (as shown in the
	 *                 dropdown list of the editor) and whose values are the corresponding error messages
	 * @param item the enumeration that corresponds to the values available in the "Values" of the PropertyView
	 * @param values the drop down values together with their status
	 */
	static void updateErrorValues(@NonNull PropertyView property, @NonNull EnumPred item, @NonNull List<IInspectorDropDownValueAndStatus> values)
	{
		// Keys are dropdown texts; if two entries share a text, the later message wins. An empty
		// values list stores an empty table, which replaces any earlier error values.
		Hashtable<String, String> errors = new Hashtable<String, String>();

		for (IInspectorDropDownValueAndStatus popup : values)
		{//each value associated with an object that contains error state for that value
			// The item maps each entry's status to its own enumeration codes; only error and
			// unavailable entries get a table entry.
			int status = item.convertStatusToEnumerationError( popup );
			
			switch (status)
			{
				// Both codes share the same handling through case fall-through.
				case EnumPred.ENUM_ERROR:
				case EnumPred.ENUM_UNAVAILABLE:
					
					assert !UtilsText.isEmpty(popup.getText());
					
					// fall back to the description when no error message is set
					String msg = popup.getErrorMessage();
					if( UtilsText.isEmpty(msg) )
					{
						msg = UtilsText.safeString(popup.getDescription());
					}
					
					errors.put(popup.getText(), msg);
					break;
				
				default:
					// do nothing
					break;
			}
		}
		
		property.setErrorValues(errors);
	} 
	 
	/**
	 * Rebuilds the children of one view from its model item while keeping old child views for the
	 * same items. It logs and returns if the view or its model item is null, and leaves the
	 * children as they are if the model has no children collection.
	 */
	public void refreshStructure(PropertyView property) {

		if( property == null) {
			Logging.log("refreshStructure: Null property", "com.freescale.lorridor.ui.inspector");
			return;
		}
		
		if( property.getRealProperty() == null ) {
			Logging.log("refreshStructure: Null real property", "com.freescale.lorridor.ui.inspector");
			return;
		}
		Collection<InspItem> children = property.getRealProperty().getChildren();
		if (children == null) {
			return;
		}

		// Uses the options stored on the view when it was built, so its flags carry over to the
		// rebuilt children. Only getChildren is read, not getImportedChildren.
		IPropertyView[] subItems = this.transformPEProperties(property.getDisplay(),
				children.toArray(new InspItem[children.size()]), property.getOptions());

		// Must run before the clear below, since it reads the old children list that is then
		// emptied.
		ArrayList<Object> newList = smartRefreshStructure(subItems, property.getChildrenInternal());
		//replace structures
		property.getChildrenInternal().clear();
		property.addChildren(newList.toArray(new IPropertyView[newList.size()]));
	}
	
	/*
	 * Builds the new list, reusing the view from prevPropertyList that wraps the same real property where one exists
	 */
	public ArrayList<Object> smartRefreshStructure(IPropertyView[] newPropertyList, ArrayList<IPropertyView> prevPropertyList) {
		
		Hashtable<InspItem, PropertyView> table = new Hashtable<InspItem, PropertyView>( );
		for (Object obj : prevPropertyList) {
			table.put( ((PropertyView)obj).getRealProperty(), (PropertyView)obj);
		}

		ArrayList<Object> newList = new ArrayList<Object>();
		for (IPropertyView newProp : newPropertyList) {
			PropertyView p   = table.get( ((PropertyView)newProp).getRealProperty() );
			newList.add( p != null ? p : newProp);
		}
		return newList;
	}
	
	/**
	 * Returns the new data unchanged when there is no previous data, or when any previous element
	 * is not a PropertyView. newTransformedData must be an IPropertyView[] at runtime, as
	 * transformPEProperties returns.
	 */
	@Override
	public Object[] smartUpdatePropertyList(Object[] newTransformedData, Object[] prevTransformedData)
	{
		if( prevTransformedData == null )
			return newTransformedData;
		
		ArrayList<IPropertyView> prevPropertyList = new ArrayList<IPropertyView>();
		for( Object o: prevTransformedData )
		{
			if( !(o instanceof PropertyView) )
			{
				return newTransformedData;
			}
			prevPropertyList.add((IPropertyView)o);
		}
		
		ArrayList<Object> output = smartRefreshStructure((IPropertyView[])newTransformedData, prevPropertyList);
		return output.toArray();
	}

	/**
	 * Updates a property including its drop down values.
	 * Retrieves the drop down values from the property's model and stores them in the property view as all possible
	 * values (if the model has drop down values). Also, updates the list of error values (if supported) in the property view.
	 * <p>
	 * Otherwise uses the recommended drop down values or, for a compiler selection, the supported compilers.
	 * @param propertyView The property view to update.
	 */
	public static void updateAllPossibleValues(PropertyView propertyView) {

		// Choices come from the first source that applies: dropdown values, then recommended
		// values, then supported compilers; if none applies, the choices are left as they were.
		InspItem realProperty = propertyView.getRealProperty();

		if( realProperty instanceof IPEInspectorItemWithDropDown )
		{
			IPEInspectorItemWithDropDown dropDown = (IPEInspectorItemWithDropDown) realProperty;

			List<IInspectorDropDownValueAndStatus> dropDownValues = dropDown.getDropDownValuesWithStatus();

			ArrayList<String> values = new ArrayList<String>();
			
			for (IInspectorDropDownValue dropDownValue : dropDownValues) {
			
				// Entries of this concrete class contribute getTextForUI, others getText. The
				// choices may then differ from the getText strings used by transformOneProperty
				// and from the error-table keys.
				if (dropDownValue instanceof InspectorDropDownValueAndStatus) { 
					values.add(((InspectorDropDownValueAndStatus) dropDownValue).getTextForUI());
				}else {
					values.add(dropDownValue.getText());
				}
			}

			propertyView.setAllPossibleValues(values.toArray(new String[0]));

			// Only EnumPred items get error values refreshed; other dropdown items keep their
			// current ones.
			if(realProperty instanceof EnumPred ){
				updateErrorValues(propertyView, (EnumPred)realProperty, dropDownValues);
			}
			
			// Dropdown items stop here, so recommended values and compiler lists are never
			// consulted for them.
			return;
		}

		// fetch the list of recommended values for this property. This list can be set for any
		// property by overriding the PEInspectorItem's method, so there are no dependencies to any
		// interface at this place (avoids to have separate cases for each class)
		if (propertyView.getRealProperty().isRecommendedDropDownValuesSupported() ) {

			List<String> list = propertyView.getRealProperty().getRecommendedDropDownValues();

			if (list != null) {
				
				propertyView.setAllPossibleValues(list.toArray(new String[list.size()]));
				
			} else {
				// A null list clears the choices.
				propertyView.setAllPossibleValues( null );
			}
		} else if (realProperty instanceof CompilerSelectionItem) { //list of available compilers - no drop down
			
			// Reached only when recommended values are not supported; the supported compilers are
			// copied into a fresh array for the view.
			CompilerSelectionItem compilerItem = (CompilerSelectionItem) realProperty;
			ArrayList<String> list = new ArrayList<String>(compilerItem.getSupportedCompilers());
			
			if (list != null) {
				propertyView.setAllPossibleValues(list.toArray(new String[list.size()]));
			} else {
				propertyView.setAllPossibleValues( null );
			}
			
		} 
	}

	/**
	 * Returns the static transform field, not the options of any particular call.
	 */
	@Override
	public int getOptions()
	{
		return transform;
	}

	/**
	 * Creates the shared instance on the first call, without locking, and returns the same object
	 * afterwards.
	 */
	public static PropertyTransformer getInstance()
	{
		if( instance == null ) {
			instance = new PropertyTransformer();
		}
		
		return instance;
	}
}
