/*
 * Feeds a JFace tree viewer with property views built from an inspector list or item. getElements
 * asks the transformer registered for the input to convert the input's children, adds option flags
 * for debug mode and for components that reference a shared component, and caches the result.
 * Children and parents in the tree come straight from each IPropertyView, and getParents rebuilds
 * a path by walking parents up to the root. The cache is cleared when the input changes or
 * discardCache is called; inputChanged must run before getElements, because the viewer's display
 * is needed for the transform.
 */
package com.lorridor.ui.inspector.providers;

import com.lorridor.core.Comp;
import com.lorridor.core.InspList;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.IPropertyTransformer;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.PropertyTransformers;
import com.lorridor.ui.inspector.properties.PropertyTransformer;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class PropertyContentProvider implements ITreeContentProvider, ITreePathContentProvider {

    /**
     * Top-level elements last returned by getElements; null means they must be rebuilt on the next
     * call.
     */
    private Object[] transformedData = null;

    protected TreeViewer viewer;

    /**
     * When set, getElements adds the DEBUG_TRANSFORM option, for list inputs only.
     */
    private boolean debug = false;


    public Object[] getChildren( Object parentElement ) {
        if( parentElement instanceof IPropertyView ) {
            return ((IPropertyView) parentElement).getChildren();
        }
        else {
            return null;
        }

    }

    public Object getParent( Object element ) {
        if( element instanceof IPropertyView ) {
            return ((IPropertyView) element).getParent();
        }
        else {
            return null;
        }
    }

    /**
     * An element shows an expander only if it has children and also allows them to be expanded;
     * non-property elements never do.
     */
    public boolean hasChildren( Object element ) {
        if(element instanceof IPropertyView) {
            IPropertyView propertyView = (IPropertyView) element;
            return propertyView.hasChildren() && propertyView.canExpandChildren();
        }

        return false;
    }

    public Object[] getElements( Object inputElement ) {

        if( inputElement instanceof InspList ) {
            IPropertyTransformer transformer = PropertyTransformers.getPropertyTransformer(inputElement);

            int options = transformer.getOptions();

            if( debug ) {
                // debug option
                options |= PropertyTransformer.DEBUG_TRANSFORM;
            }

            InspList inspList = (InspList) inputElement;
            
            // Only an owner that is a Comp with a shared component reference turns on
            // SHARED_COMPONENT.
            Object inspListOwner = inspList.getOwner();
            if (inspListOwner instanceof Comp) {
            	Comp comp = (Comp)inspListOwner;
            	if (comp.getSharedComponentReference() != null) {
            		// shared component option
            		options |= PropertyTransformer.SHARED_COMPONENT;
            	}
            }

            // A cached list is reused unless one of its top-level elements has the
            // PROPERTY_EXPANDED_AND_HIDDEN view type.
            boolean forceRefresh = transformedData == null;
            
            if (transformedData != null) {
            	for( final Object item : transformedData ) {
            		if( item instanceof IPropertyView ) {
            			IPropertyView property = (IPropertyView) item;

            			// a property of this view type forces the list to be rebuilt
            			if( property.getPropertyViewType() == IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN ) {
            				forceRefresh = true;
            				break;
            			}
            		}
            	}
            }

            if( forceRefresh ) {
                Object[] newPropertyList = transformer.transformPEProperties(viewer.getControl().getDisplay(),
                                                                             inspList.getChildren(), options );
                // The fresh list is merged with the previous one by smartUpdatePropertyList, which
                // receives null on the first build.
                transformedData = transformer.smartUpdatePropertyList( newPropertyList, transformedData );
            }

            return transformedData;
        }
        else if (inputElement instanceof InspItem) {
            IPropertyTransformer transformer = PropertyTransformers.getPropertyTransformer(inputElement);
            
            int options = transformer.getOptions();
            
            InspItem inspItem = (InspItem)inputElement;
            
            InspList list = inspItem.getList();
            if (list != null) {
	            Object listOwner = list.getOwner();
	            if (listOwner instanceof Comp) {
	            	Comp comp = (Comp)listOwner;
	            	if (comp.getSharedComponentReference() != null) {
	            		// shared component option
	            		options |= PropertyTransformer.SHARED_COMPONENT;
	            	}
	            }
            }

            // For an item input the list is built once and then reused until the cache is cleared;
            // unlike the list branch, no debug option is added and no forced rebuild is checked.
            if (transformedData == null) {
	            transformedData = transformer.transformPEProperties(
	            		viewer.getControl().getDisplay(),
	            		inspItem.getChildren().toArray(new InspItem[0]), options);
            }
            return transformedData;
        }

        return null;
    }

    public void dispose() {
    }

    /**
     * The viewer is stored on every call, but the cache is dropped only when the new input is a
     * different object, compared by identity.
     */
    public void inputChanged( final Viewer iviewer, final Object oldInput, final Object newInput ) {
        this.viewer = (TreeViewer) iviewer;
        if( oldInput != newInput ) {
            transformedData = null;
        }

    }

    /**
     * Clear cache of current property list.
     */
    public void discardCache() {
        transformedData = null;
    }

    /**
     * The path variants delegate to the element versions using the last segment of the path.
     */
    public Object[] getChildren( final TreePath parentPath ) {
        return getChildren( parentPath.getLastSegment() );
    }

    public boolean hasChildren( final TreePath path ) {
        return hasChildren(path.getLastSegment());
    }


    /**
     * For C whose parent is B, whose parent is A, the loop fills [A, B] and returns the single
     * path A/B; elements that are not property views give null.
     */
    public TreePath[] getParents( Object element ) {
        if( element instanceof IPropertyView ) {
        	ArrayList<IPropertyView> list = new ArrayList<IPropertyView>();
        	IPropertyView prop = (IPropertyView) element;
            // Collects the ancestors by following getParent until null, each in front of the one
            // below it, so the path runs from the root; an element with no parent gives a single empty path.
            for(prop = prop.getParent(); prop!=null; prop = prop.getParent() ) {
            	list.add(0, prop);
            }            
            return new TreePath[]{new TreePath(list.toArray())};
        }
        else {
            return null;
        }

    }

	public boolean isDebug() {
	    return debug;
	}

	public void setDebug(boolean debug) {
	    this.debug = debug;
	}
}
