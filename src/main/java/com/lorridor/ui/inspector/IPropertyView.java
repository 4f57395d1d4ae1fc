package com.lorridor.ui.inspector;

import com.lorridor.core.PEinterface.items.IPEAutoTestItemData;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraint;

import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

/**
 * The descendant of this interface can chose to implement interfaces
 * IElementsChangable, IElementsDeletable, IElementsModifiable,
 * IElementsModifiableInUI
 * These interfaces are used for property view container so to it IElementsTraversable
 * is not needed. 
 */
public interface IPropertyView
{
	/**
	 * Consecutive values 0 to 3, matching the MODE_* labels in InspectorResources.
	 * getCurentFormatMode returns one of these, and nextFormatMode cycles among them.
	 */
	public final static int FORMAT_MODE_BINARY      = 0;
	public final static int FORMAT_MODE_OCTAL       = 1;
	public final static int FORMAT_MODE_DECIMAL     = 2;
	public final static int FORMAT_MODE_HEXADECIMAL = 3;
	
	/**
	 * Expansion states. setExpanded takes only a boolean, so EXPANDED_NOTHING, EXPANDED_ALWAYS and
	 * EXPANDED_NEVER cannot be set through it.
	 */
	public static final int EXPANDED_NOTHING   = 0; // no children
	public static final int EXPANDED_YES       = 1; // expanded
	public static final int EXPANDED_NO        = 2; // colapsed
	public static final int EXPANDED_ALWAYS    = 3; // this property has to be expanded when updating
	public static final int EXPANDED_NEVER     = 4; // this property does not need internal treeViewer to keep track about its expansion state	

	/**
	 * Property implementations - names of the static fields are obsolete, the 
	 * values prescribe the way to display the property. New value types may
	 * be added in future, however please preferably define types that you can
	 * supply by class extending own custom editor/table, so you do not have
	 * to modify neither inspector nor PropertyView stuff.
	 */
	public static final int PROPERTY_UNKNOWN        = -1;
	/**
	 * View types returned by getPropertyViewType. They are compared as plain ints, so renumbering
	 * one changes its meaning for every stored or compared value. A property whose type was never
	 * set stays at PROPERTY_UNKNOWN (-1).
	 */
	public static final int PROPERTY_STRING         = 0;
	public static final int PROPERTY_INT            = 1;
	public static final int PROPERTY_FILE           = 2;
	public static final int PROPERTY_DIRECTORY      = 3;
	public static final int PROPERTY_DATE           = 4;
	public static final int PROPERTY_TIME           = 5;
	public static final int PROPERTY_LIST           = 6;
	public static final int PROPERTY_DIALOG         = 7;
	public static final int PROPERTY_NON_EDITABLE   = 8;
	public static final int PROPERTY_PLUS_MINUS     = 9; // displays textbox with buttons for ++/--
	public static final int PROPERTY_TIMING         = 10; // Use for items from Timing settings dialog
	public static final int PROPERTY_STRINGS        = 11;
	public static final int PROPERTY_REAL           = 12;
	public static final int PROPERTY_RUN_EXTERNAL_LIB = 13;
	public static final int PROPERTY_ADDR           = 14;
	public static final int PROPERTY_CUSTOM         = 15;
	/**
	 * ElementsTraverseHelper skips properties of this type together with their whole subtree.
	 * setExtraValue is always defined for them.
	 */
	public static final int PROPERTY_EXPANDED_AND_HIDDEN = 16;  // no own data, just hidden children of this property will be displayed
	
	/**
	 * Tries to set a default value to the property. If property does not accept 
	 * null as value, you have to pass a little modified value string prooved
	 * against property-type constraints. The reason is - if user hits a enter
	 * key, string shorter than the final property value or longer than the 
	 * text-box length, editor property-cell rebounds the key event causing the
	 * editor to be left opened - text-box-line empty. In order to bypass this,
	 * the last position in the new-string must contain not-digit char. Make sure
	 * you use the string only internally and inspector properly handles modified
	 * property name.
	 * @param obj - Object with optional parameters passed through inspector framework
	 *              null value in obj means unconditionall real modify - async update, updating view.
	 *              null value in getParameterField("ValueIndex") means update view (setting new value index internally)
	 * @return boolean - success/fail of modification procedure
	 */
	public boolean setValue(Object obj);
	
	
	/**
	 * Temporarily sets new property value for the UI. This method does not
	 * really set anything anywhere else than in a temporary structure within
	 * the IPropertyView. Main usage is if some checkbox (in property cell editor)
	 * is checked, all sub-items visibility should be modified by setting new
	 * local visibility flag - not the global one, only inside the property.
	 * This so makes all the children temporary root (in fact outside the tree)
	 * and freshly added children collapsed with this property children again
	 * ready for another modification.
	 */
	public void setTemporaryUIValue(Object obj);
	
	
	/**
	 * Pairs with setTemporaryUIValue. Callers should check it before relying on a temporary value.
	 */
	public boolean isTemporaryValueValid();
	
	/**
	 * Tries to set a new extra value to the property - extra value is always
	 * defined for EXPANDED_AND_HIDDEN properties. Its representation and usage
	 * is up to the property implementation. This method returns the value passed
	 * in the 'newValue' parameter, null if operation fails.
	 */
	public Object setExtraValue(Object newValue);
	
	
	/**
	 * Returns read only mode of the property - true, false otherwise.
	 */
	public boolean isReadOnly();
	
	/**
	 * Returns true if property was read only before ValueRequested event.
	 * This information is necessary for Enum value required dialog, for
	 * example - since in its editor is read only set to 'false' in order to
	 * allow modification, this value is not true. However, if the 'read only'
	 * flag should not allow\p. to modify the property in the dialog, therefore
	 * the 'true' value should be keeped somewhere outside in the 'value required'
	 * event listener. This property 'remembers' the value modified in event
	 * propagation and remembers the previous value and provides this information
	 * to event listeners.
	 */
	public boolean isReadOnlyBeforeReqValue();


	/**
	 * Returns value of the property in a usable form - it should be your choose
	 * what form of data to use for data write back to the file though.
	 * In case of StringID there is a relation between the value itself and the
	 * textual description. Deleting the value requires clearing the internal id
	 * + clearing the pair value internal representation.
	 */
	public Object getValue();


	/**
	 * Returns extra value for property. Meaning of the value is left to IPropertyView.
	 * The reason for such value may be the fact that the property (Integer) accepts
	 * list of possible (String) values and some one is selected. The int value is
	 * stored in the 'value' itself, but the String-name has to be stored some how
	 * else and this 'Java' way is the best.
	 * @param - indexOfXtraValue - property specific - support for more than one
	 *          Xtra value.
	 */
	public Object getExtraValue(int indexOfXtraValue);
	
	
	/**
	 * Returns true whether property extra value is able to be modified.
	 */
	public boolean isAbleOverrideValue();


	/**
	 * Some properties can provide the stored value through several forms, STRING_INT
	 * is one of these. Inspector displays the values of STRING_INT property as Strings,
	 * so in order to allow modify these value from general level, value-index hides
	 * the integer values of with the grouped properties. These indices are internal,
	 * changing may cause different results, refer to each implementation of
	 * the IPropertyView. Inspector queries this property.
	 */
	public int getValueIndex();


	/**
	 * Sets the value index. If property does not support value-indices-feature,
	 * the right property to return index==0. Implementing this interface, is used only
	 * from internal Inspector methods.
	 */
	public boolean setValueIndex(int index);


	/**
	 * Returns label of the property.
	 */
	public String getLabel();


	/**
	 * Returns unique identification string to distinguish different property
	 * instances.
	 */
	public String getID();
	
	
	/**
	 * Returns HELP hint (message) for property.
	 */
	public String getHint();
	
	
	/**
	 * Returns inspector message for the property. All properties can return some message
	 * text. It can be used in the component's properties table or Logger view. Returns
	 * null if there is no message.
	 */
    public String getInspectorMessage();
    
    
    /**
     * Returns the status of the property. It is used in the component's properties
     * table to show a status image for the property.
     */
    public int getStatus();    
    
    
    /**
     * Returns the status of the property's subitems. It is used in the component's 
     * properties table to show a status image for the property.
     */
    public int getStatusSubItems();	
    
    
    /**
     * Returns AutoTest info - this info is required in autoTest report as description
     * of the test. This is required, because only property items have autoTest class
     * so component items has to have its children and build its own description.
     * See component inspector model with IInspectableComposite.
     * Formatting of the returned description is up to the autoTest (not inspector).    
     */
    public String getAutoTestInfo();



    /**
     * Sets the test mode for an item.
     * 
     * @param testMode see autotest
     * @return true if the mode was set, false if the item does not support autotest
     */
    public boolean setAutoTestMode(IPEAutoTestItemData.TItemTestMode testMode);
    
    /**
     * Returns the autotest tool tip for the cell editor.
     */
    public String getAutoTestToolTip();
    
    /**
     * Returns the AutoTest status for the item. Could be IStatus.OK, IStatus.INFO, IStatus.WARNING, IStatus.ERROR.
     */
    public int getAutoTestStatus();
	
        
	/**
	 * Returns view format of the property. 
	 * Refer to field view-value-types.
	 */
	public int getPropertyViewType();

	/**
	 * Sets the value view type of the property. This can not be called together with 
	 * setValue(newValue), since setValue allocates the ValueViewHandler return value,
	 * which will be otherwise PROPERTY_UNKNOWN. Make sure that edit values return 
	 * correct view value otherwise property tree may break (be caused to duplicate 
	 * unwanted child-property).
	 */
	public void setPropertyViewType(int propertyType);
	
	
	
	/**
	 * Returns all possible string values for this property or null, if this
	 * property does not have such values
	 */
	public String[] getAllPossibleValues();
	
	
	
	/**
	 * Sets all possible values of the property. This is not generally supported
	 * and is used only for 'White Listed' Properties.
	 */
	public void setAllPossibleValues(String[] values);
	
	
	
	/**
	 * Returns a pair <value:error message> - this set holds details for o possible
	 * error-condition of the property. Logger gets this information and based on
	 * the error message assigns the errors to root-items (folders) of the property
	 * (and its parents). Ids of these are usually related to the errors message.
	 * Values are more likely some kind of XML document indicating further
	 * information about the problem occured during the property parsing.
	 * If there is no error in the property, returns an empty table.     
	 */
	public Hashtable<String,String> getErrorValues();


	
	/**
	 * Returns constraints defined for this property item. Constraints may be
	 * returned for properties that are not PROPERTY_NON_EDITABLE.
	 */
	public PropertyConstraint[] getPropertyConstraints();
	
	
	
	/**
	 * Sets new constraint set for property. This methodis used mainly by property-factory
	 * classes that assign constraints to pre-created properties. Property may always sets
	 * conversion of any data passed as parameter to whatever type. For most of the
	 * properties takes the (simple types)constraints just  array of one item only -
	 * type-check constraint. On the other hand ValueIndexProperty e.g. takes array
	 * of as many items as possible values (custom constraints).
	 */
	public void setConstraints(PropertyConstraint[] constraints);


	/**
	 * Returns visibility of the property - this property is intended to be used as
	 * the static one - not setting any temporary value using visibilityTemporary...
	 */
	public int getVisibilityLevel();


	/**
	 * Sets temporary visibility level for the property - visibility is set to
	 * to the property itself and everything that the property encloses.
	 * Editor springs from this property only if visibility level permits it.
	 */	
	public void setVisibilityTemporary(int visibilityLevel);


	/**
	 * Returns parent property or null if parent is not property, e.g. it is a View
	 * object. The returned object has to be an IPropertyView as well.
	 */
	public IPropertyView getParent();


	/**
	 * Returns all children objects if any
	 */
	public IPropertyView[] getChildren();


	/**
	 * Returns true whether property has children!
	 */
	public boolean hasChildren();


	/**
	 * Sets a value of parent.
	 */
	public void setParent(IPropertyView parent);
	

	/**
	 * Returns true when the property visible attribute say it -- then inspector should
	 * create the appropriate cell editor for the property. Methods setVisible and
	 * isVisible defined in IPresentable interface can used! Do not implement
	 * these here, only in the IPresentable class.
	 */
	public boolean isVisible();
	
	
	/**
	 * Returns true if this property is expanded in table, false otherwise. Property
	 * may want to be expanded, but if its children are hidden, expanding will cause
	 * not to expand the property. Use canExpand to find out if the property can be
	 * expanded
	 */
	public boolean isExpanded();
	
	
	/**
	 * Returns true if this property can be expanded to see its children properties.
	 * Typical case is to expand up to a property which has visible children. If the
	 * property had some visible children but the try of expanding failed (e.g. the
	 * property is lock and the children are displayable only if the property is
	 * unlocked), the property tree must be cleared -- making the property childless!
	 * In such case, inspector needs to know the property-explicitly-want-to-be-
	 * expanded, but can not be. So... the expanding method returns false in such
	 * case ('makes work' again) and this one returns false, too. So inspector when
	 * updating the property tree calls this method to resolve this conflict. No other
	 * functionality is expected from this method (not expand itself...).
	 */
	public boolean canExpandChildren();
	
	
	/**
	 * Sets this property to the appeared state (theExpanded param). Implementations should
	 * take care, to fire appropriate event to all listeners. Property can be witch into
	 * three states: expanded, none and colapsed. These are defined in this interface as
	 * EXPANDED_YES, EXPANDED_NOTHING, EXPANDED_NO.
	 */
	public void setExpanded(boolean theExpanded);
	
	
	/**
	 * Returns image showing the present value format mode.
	 */
	public Image getFormatModeImage();
	
	
	/**
	 * Switches to the next value format mode, which is cyclic,
	 * if possible.
	 */
	public void nextFormatMode();

	
	/**
	 * If the format mode switch is enabled, the command
	 * should be available.  No button can be displayed
	 * for properties with next is disabled, but the format
	 * mode image is valid.
	 */
	public boolean isNextFormatModeEnabled();
	
	
	/**
	 * current curently used format mode  
	 */
	public int getCurentFormatMode();	
	
	
	/**
	 * Returns true if the property has the disabled state and some component
	 * depends on the property. In such case, the property is not editable and
	 * everything else looks like the property is disabled.
	 */
	public boolean isDisabled();
	
	
	/**
	 * Returns true if property has been changed during editing
	 */
	public boolean isChanged();
	
	/**
	 * Save value as an old value
	 */
	public void saveOldValue();
	
	
	/**
	 * returns value of the shouldCollapseOnUpdate flag. Refer to its definition
	 * whether to expand or to collapse update.
	 */
	public int shouldCollapseExpand();


	/**
	 * Returns the project the property belongs to.
	 */	
	public IProject getProject();
	
	/**
	 * Returns object which owns this property
	 */
	abstract public Object getOwner();
	
	
	/**
	 * Return true, when the name should be displayed by bold
	 * font (this is used mainly for configurations)
	 */
	abstract public boolean isBoldName();

	
	/**
	 * Checks internal constraints. When value is not passed, last
	 * set value is checked.
	 * @param PropertyValue
	 * @return true if PropertyValue satisfies ALL constraints created for this property, false otherwise  
	 */
	public boolean checkConstraints(Object PropertyValue);	
	
	
	/**
	 * Asks the Property if the SHARING feature is enabled or disabled.
	 */
	public boolean isSharingEnabled();
	
	/**
	 * Returns true if the inspectors property is shared among configurations.
	 */
	public boolean isSharedMode();	
	
	/**
	 * Sets opposure value of the sharing mode.
	 */
	public void setSharedMode(boolean sharedMode);
	
	/**
	 * Returns a unique Id for CellEditor that gets created for this property
	 */
	public String getCustomEditorId(); 
	
	/**
	 * Returns true if the property has the custom internal (interconnected to properties) value. Field
	 * 'internal value for property' is read only and can't be changed.   
	 */
	public boolean isPropertyModelIsAutomatic();
	
	
	/**
	 * Returns true if property supports to be set internal read-only value to model 
	 * (independently on current state of model, that is it can be non automatic!).
	 * Returning this value, flag 'isPropertyModelIsAutomatic' does not make sense! 
	 * 
	 * Note: This method is similar to isPropertyModelIsAutomatic, but it should only return true,
	 * when the property is in non-automatic state.
	 * And property cell can ask isPropertyModelIsAutomatic to find if it shown bold or not.
	 */
	public boolean isPropertyModelAutomaticValueAssignable();
	
	
	
	
	/**
	 * Add a listener that should be called when the property is modify, We use this to have two
	 * property sharing information (for global tag).
	 * @param whenModify
	 */
	public void addModificationListener(IModifyListener whenModify);
	
	/**
	 * Remove a listener that should be called when the property is modify, We use this to have two
	 * property sharing information (for global tag).
	 * @param whenModify
	 */
	public void removeModificationListener(IModifyListener whenModify);
	
	
	/**
	 * Returns current a bitmask of property options
	 */
	public int getOptions();
	
	
	/**
	 * Returns array of property elements under which it's child property can be found. 
	 * @return - Array of property elements leading to property it self.
	 */
	public Object[] getTreePath();


    /** 
     * Checks what level of reordering of property items is enabled.
     */
    public boolean isItemsReorderingEnabled();
	
	/**
	 * Before the Inspector View appears for some property's root item (non-leaf item) the model marshals
	 * through the hierarchy of its parts and in each node process some action, it uses visitor design pattern.
	 * This class helps to traverse the property tree.
	 */
	public static class ElementsTraverseHelper
	{
		/**
		 * Set once in the constructor and never null afterwards.
		 */
		private IElementsTraverseAction propertyProcess;
		public ElementsTraverseHelper(IElementsTraverseAction action)
		{
			// Rejecting null here spares traverseAllProperties a null check on every visited node.
			if (action == null)
				throw new IllegalArgumentException("Passed null parameter for ElementsTraverseHelper");
			propertyProcess = action;
		}
		
		/**
		 * Applies the action to each property in the given items, skipping
		 * PROPERTY_EXPANDED_AND_HIDDEN properties and their subtrees.
		 * @param items - elements to traverse
		 * @param processAllChildren - true to descend into children recursively
		 */
		public void traverseAllProperties(Object[] items, boolean processAllChildren)
		{
			if (items == null) // e.g root of properties does not have children
				return;
			// Entries that are not IPropertyView are skipped, and their children are not visited
			// either.
			for (Object item: items)
			{
				if (item instanceof IPropertyView)
				{
					IPropertyView property = (IPropertyView)item;
					
					// The check comes before processing, so neither this property nor any of its
					// descendants reach the action, even when processAllChildren is true.
					if (property.getPropertyViewType() == IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN)
						continue;					
					
					// Pre-order: a parent is always processed before its children.
					propertyProcess.processProperty(property);
					
					if (processAllChildren)
					{
						// Recursion depth equals tree depth, so a parent/child cycle would recurse
						// until StackOverflowError. A null children array is absorbed by the check
						// at the top.
						traverseAllProperties(property.getChildren(), true);
					}
				}
			}
		}
		
	}
	
	/** Action interface for property objects traversing */
	public static interface IElementsTraverseAction
	{
		/**
		 * Called once per visited property, parents before children.
		 */
		public void processProperty(IPropertyView property);
	}
	
	/** 
	 * Interface for Property Editor to inform mother panel that a property has been changed
	 */
	public static interface IModifyListener
	{
		/**
		 * It takes no arguments, so a listener registered on several properties cannot tell which
		 * one changed.
		 */
		public void propertyModified();
	}	
	
}
