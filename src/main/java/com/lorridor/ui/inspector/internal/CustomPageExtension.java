/*
 * Builds the inspector's custom pages for a component from the customPage extension point and puts
 * them in order. getPages walks the registered page and pageProvider elements and filters each one
 * by disabled ids, the component's unsupported flag, objType and objFamily matches (isMatch) and
 * runtimeCheck conditions on caller data (isMatchRuntimeCheck). For each element that passes, it
 * either instantiates the page class or asks the provider for descriptors. sortPages takes such
 * descriptors and moves pages relative to one another by their location attribute; when a
 * preference is set, it also swaps replacing pages into the place of the pages they replace.
 */
package com.lorridor.ui.inspector.internal;

import com.lorridor.core.CPU;
import com.lorridor.core.IComponent;
import com.lorridor.core.PEApplication;
import com.lorridor.debug.Logging;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.ui.IInspectorCustomPage;
import com.lorridor.ui.inspector.ui.IInspectorCustomPage2;
import com.lorridor.ui.inspector.ui.IInspectorCustomPageProvider;
import com.lorridor.ui.inspector.ui.InspectorCustomPageDescriptor;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class CustomPageExtension
{
	/**
	 * Element names of the extension point that getPages accepts; elements with any other name are
	 * skipped.
	 */
	@NonNull
	private static final String EXTENSION_PAGE_PROVIDER = "pageProvider";
	@NonNull
	private static final String EXTENSION_PAGE = "page";
	/**
	 * Internal codes for the placement keyword that sortPages parses from a page's location
	 * attribute.
	 */
	private static final int PLACEMENT_BEFORE = 1;
	private static final int PLACEMENT_AFTER = 2;
	private static final int PLACEMENT_LAST = 3;

	/**
	 * A missing id, or a null idToMatch, never matches. With isRegex="true", find() needs only part of idToMatch to
	 * match, so "spi" matches "dspi_x". An invalid pattern is logged and counts as no match.
	 */
	public static boolean isMatch( IConfigurationElement element, String idToMatch )
	{
		String typeId = element.getAttribute("id"); //$NON-NLS-1$

		if (typeId != null && idToMatch != null)
		{
			// isRegex takes effect only when the attribute is exactly "true"; otherwise the id
			// must equal idToMatch as a whole.
			boolean isRegex = Boolean.toString(true).equals(element.getAttribute("isRegex")); //$NON-NLS-1$
			if (isRegex)
			{
				try
				{
					Pattern myPattern = Pattern.compile(typeId);
					Matcher matcher = myPattern.matcher(idToMatch);
					if (matcher.find())
						return true;
				}
				catch( PatternSyntaxException ex )
				{
					InspectorActivator.log( ex );
				}
			}
			else
			{
				if (typeId.equals(idToMatch))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks a runtimeCheck element against the custom data map, using its id as the key. With
	 * compareValue="true" and a value attribute, the map entry must equal that string, so a
	 * missing entry fails. Otherwise any non-null entry for the key passes. A missing id always
	 * fails.
	 */
	public static boolean isMatchRuntimeCheck( IConfigurationElement element, Map<String, Object> inspectorCustomDataMap )
	{
		String keyName = element.getAttribute("id"); //$NON-NLS-1$

		if (keyName != null)
		{
			String keyValue = element.getAttribute("value"); //$NON-NLS-1$

			Object value = inspectorCustomDataMap.get( keyName );
			boolean compareValue = Boolean.toString(true).equals(element.getAttribute("compareValue")); //$NON-NLS-1$
			if (compareValue && keyValue != null)
			{
				return keyValue.equals( value );
			}
			
			if (value != null)
				return true;
		}
		return false;
	}


	/*
	 *  Collects the custom inspector pages contributed in plugin.xml that apply to the given component.
	 */
	public static Map<IInspectorCustomPage, InspectorCustomPageDescriptor> getPages( IComponent peObj, Map<String, Object> inspectorCustomDataMap, @Nullable Collection<String> disabledPageIds )
	{

		IExtensionRegistry reg = Platform.getExtensionRegistry();

		IConfigurationElement[] extensions = reg.getConfigurationElementsFor( "com.freescale.lorridor.ui.inspector", "customPage" ); //$NON-NLS-1$ //$NON-NLS-2$

		// Insertion order follows the registry's element order, which sortPages later adjusts.
		// Keys are page instances, so a descriptor whose page is already a key overwrites the
		// earlier descriptor.
		Map<IInspectorCustomPage, InspectorCustomPageDescriptor> folders = new LinkedHashMap<IInspectorCustomPage, InspectorCustomPageDescriptor>();

		
		// A project without an active CPU gives a null family, which no objFamily child matches.
		CPU cpu = peObj.getProject().getActiveCpu();
		
		String peObjType = peObj.getType();
		String peObjFamily = cpu != null ? cpu.getCpuFamily() : null;

		for( IConfigurationElement extension : extensions )
		{
			boolean addThisFolder = false;
			// Only page and pageProvider elements are considered.
			if( !EXTENSION_PAGE.equals( extension.getName() ) && !EXTENSION_PAGE_PROVIDER.equals( extension.getName() ) )
				continue;
			
			
			// skip pages listed as disabled
			String customViewId = extension.getAttribute( "id" ); //$NON-NLS-1$
			// Disabled ids are matched against the raw id attribute, before the class-name
			// fallback is applied further down.
			if( disabledPageIds != null && disabledPageIds.contains( customViewId ) )
				continue;
			
			String enabledForUnsuportedStr = extension.getAttribute( "enabledForUnsuported" );
			// Pages are offered for unsupported components only when enabledForUnsuported is
			// exactly "true".
			if(peObj.isUnsupported() && !Boolean.toString( true ).equals( enabledForUnsuportedStr ) )
				continue;
			
			// Any value other than "and", including a missing attribute, selects or-evaluation.
			boolean logicalAndEval = "and".equals( extension.getAttribute( "evaluation_type") );
			int objTypeHits = 0;
			int objFamilyHits = 0;
			int objFamilyMiss = 0;
			for (IConfigurationElement child : extension.getChildren())
			{
				if(child.getName().equals( "objType")) //$NON-NLS-1$
				{
					if (isMatch(child, peObjType))
						objTypeHits++;
				}
				else if(child.getName().equals("objFamily")) //$NON-NLS-1$
				{
					if (isMatch(child, peObjFamily))
						objFamilyHits++;
					else
						objFamilyMiss ++;
				}
			}
			// For example, an objType match with no objFamily children gives family hits 0 and
			// misses 0, so the page is added. An objType match whose only objFamily child fails
			// gives misses 1, so it is not added. Without an objType match the page is never added
			// here.
			if (logicalAndEval)
			{
				// "or" is default logical operation. Explicitely, if both "objType" and "objFamily" is specified, "and" operation is performed.
				// If either obj Type and Family is specified each for different view, the result is "or" evaluation (i.e., "objType == spi || objFamily == xyz")
				addThisFolder = (objTypeHits > 0 && (objFamilyHits > 0 || objFamilyMiss == 0));
			}
			else
			{
				// Or-evaluation needs a single hit of either kind, so an objFamily match alone
				// adds the page even when no objType child matches.
				addThisFolder = (objTypeHits + objFamilyHits) > 0;
			}

			if (addThisFolder)
			{
				// optional check for external condition
				for (IConfigurationElement child : extension.getChildren())
				{
					if("runtimeCheck".equals( child.getName())) //$NON-NLS-1$
					{
						addThisFolder = isMatchRuntimeCheck(child, inspectorCustomDataMap );
						if (addThisFolder)
							break;
					}
				}

				if (addThisFolder)
				{
					try
					{
						// A provider contributes whatever descriptors it builds for this
						// component; continue skips the single-page setup below, and a null
						// collection adds nothing.
						if( EXTENSION_PAGE_PROVIDER.equals( extension.getName() ) )
						{
							final IInspectorCustomPageProvider pageProvider = (IInspectorCustomPageProvider)extension.createExecutableExtension( "class" );
							Collection<InspectorCustomPageDescriptor> pageDescriptors = pageProvider.getCustomPageDescriptors( peObj, extension );
							assert pageDescriptors != null;
							if( pageDescriptors != null)
							{
								for( InspectorCustomPageDescriptor descriptor : pageDescriptors )
								{
									folders.put( descriptor.getPage(), descriptor);
								}
							}
							continue;
						}
						InspectorCustomPageDescriptor descriptor = new InspectorCustomPageDescriptor();
						final IInspectorCustomPage page = (IInspectorCustomPage) extension.createExecutableExtension("class"); //$NON-NLS-1$
						String symbolsRowStr = extension.getAttribute("defaultSymbols"); //$NON-NLS-1$
				    	String[] symbols;
				    	try
				    	{
							// defaultSymbols "a, b" becomes ["a", "b"] after the trim loop below;
							// a missing attribute gives no symbols.
							symbols = (symbolsRowStr == null) ? new String[0] : symbolsRowStr.split(","); //$NON-NLS-1$
				    	}
				    	catch( PatternSyntaxException e )
				    	{
							InspectorActivator.log( e );
							symbols = new String[0];
						}
						for (int i=0; i < symbols.length; i++)
							symbols[i] = symbols[i].trim();
						
						descriptor.setSymbols(symbols);
						descriptor.setLocation(extension.getAttribute( "location" ));
						descriptor.setId(customViewId);
						descriptor.setReplacesPageId(extension.getAttribute( "replaces_page_id" ));
						descriptor.setPage(page);
						descriptor.setConfigurationElement(extension);
						// Without an id attribute, the page's canonical class name serves as its
						// id, which the placement and replacement lookups in sortPages then use.
						if (descriptor.getId() == null)
						{
							Logging.logDebug(
									"Custom view plugin should define its \"id\" element in plugin.xml - page class: " + page.getClass().getCanonicalName(), 
									"com.freescale.lorridor.ui.inspector"); //$NON-NLS-1$
							descriptor.setId(page.getClass().getCanonicalName());
						}
						if (page instanceof IInspectorCustomPage2)
						{
							IInspectorCustomPage2 page2 = (IInspectorCustomPage2)page;
							/*
							 * Allow the plugin to retrieve class attributes of its subclass (if the plugin is shared among different extensions in plugin.xml and 
							 * is distinguish by their unique "class" attribute, so the code doesn't need to parse plugin.xml).
							 */
							page2.setConfigurationElement( extension );
						}
					
						folders.put( page, descriptor );
					}
					catch( CoreException exc )
					{
						// A page or provider whose class cannot be instantiated is logged and left
						// out, and the loop moves on to the next element.
						InspectorActivator.log( exc );
					}
				}
			}
		}
		return folders;
	}


	// sort views in the order determined by plugin.xml
	public static Vector<IInspectorCustomPage> sortPages(
			Vector<IInspectorCustomPage> pages,
			Collection<InspectorCustomPageDescriptor> descriptors)
	{
		// Maps each non-empty descriptor id to its page so that locations can name a reference
		// page; a later descriptor with the same id replaces the earlier entry.
		Map<String, IInspectorCustomPage> idsMap = new HashMap<String, IInspectorCustomPage>();
		
		for (InspectorCustomPageDescriptor descr : descriptors)
		{
			if (descr.getId() != null && !"".equals( descr.getId() )) //$NON-NLS-1$
				idsMap.put(descr.getId(), descr.getPage());
		}
		
		// Placements are applied in descriptor order to the current vector, so a later move can
		// shift a page that an earlier one was placed next to.
		for (InspectorCustomPageDescriptor descr : descriptors)
		{
			String location = descr.getLocation();
			if ("".equals( location )) //$NON-NLS-1$
				continue;
			
			// location has the form placement=pageId, so for "after=pageA" pos is 5, placement is
			// "after" and pageId is "pageA". pos must be above 0, so "=pageA" or text without "="
			// is logged as corrupted.
			int pos = location.indexOf("="); //$NON-NLS-1$
			if (pos > 0)
			{

				String pageId = location.substring(pos+1);
				String placement = location.substring(0, pos);
				int placementId = 0;
				if ("before".equals( placement )) //$NON-NLS-1$
					placementId = PLACEMENT_BEFORE;
				else if ("after".equals( placement )) //$NON-NLS-1$
					placementId = PLACEMENT_AFTER;
				else if ("last".equals( placement )) // move this page to the very end of the list //$NON-NLS-1$
					placementId = PLACEMENT_LAST;
				else
				{
					Logging.log(
							MessageFormat.format( "Corrupted placement {0} of custom view plugin {1}", placement, descr.getPage().getName() ), 
							"com.freescale.lorridor.ui.inspector"); //$NON-NLS-1$
					continue;
				}
				// A pageId that names no known page leaves the order unchanged, whatever the
				// placement.
				IInspectorCustomPage refPage = idsMap.get(pageId);
				if (refPage != null)
				{
					switch (placementId)
					{
						// The page is removed before the reference index is looked up, because
						// removing it from in front of the reference shifts that index down by
						// one.
						case PLACEMENT_BEFORE: 
							pages.remove(descr.getPage());
							pages.insertElementAt(descr.getPage(), pages.indexOf(refPage));
							break;
						case PLACEMENT_AFTER: 
							pages.remove(descr.getPage());
							pages.insertElementAt(descr.getPage(), pages.indexOf(refPage)+1);
							break;
						// last ignores where the reference page is, but pageId must still name a
						// known page or the move is skipped.
						case PLACEMENT_LAST: 
							pages.remove(descr.getPage());
							pages.add(descr.getPage());
							break;
					}
				}
				else
				{
					// wrong id of reference view - skip the placement
				}
			}
			else
			{
				Logging.log(
						"Corrupted placement of custom view plugin " + descr.getPage().getName(), 
						"com.freescale.lorridor.ui.inspector"); //$NON-NLS-1$
			}
		}
		// Only when custom views are preferred does a descriptor with replaces_page_id swap places
		// with the page it names, so each takes the other's position. The vector is reordered in
		// place and the same instance is returned on both branches.
		if (PEApplication.isCustomViewPreferred())
		{
			for (InspectorCustomPageDescriptor descr : descriptors)
			{
				String pageId = descr.getReplacesPageId();
				if (pageId == null)
					continue;
				
				IInspectorCustomPage refPage = idsMap.get( pageId );
				IInspectorCustomPage thisPage = descr.getPage();
				if (refPage != null && thisPage != null)
				{
					int ind1 = pages.indexOf( refPage );
					int ind2 = pages.indexOf( thisPage );
					pages.set( ind1, thisPage );
					pages.set( ind2, refPage );
				}
			}
			return pages;
		}
		else
			return pages;
	}

	
}
