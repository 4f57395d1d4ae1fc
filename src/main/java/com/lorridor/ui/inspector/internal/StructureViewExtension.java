/*
 * Collects the inspector structure views that apply to a given component, as contributed through
 * the extension registry. Each "structureView" element is checked against the component's type
 * through its "objType" children and against the active CPU's family through its "objFamily"
 * children. Matching uses CustomPageExtension.isMatch. Each matching element is instantiated from
 * its "class" attribute.
 */
package com.lorridor.ui.inspector.internal;

import com.lorridor.core.CPU;
import com.lorridor.core.IComponent;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.ui.IInspectorStructureView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class StructureViewExtension {
	
	/**
	 * Returns an empty array when nothing matches; a view whose class cannot be created is logged
	 * and left out, so the other views are still returned.
	 */
	public static IInspectorStructureView[] getStructureViews(IComponent peObj) {
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement[] extensions = 
            reg.getConfigurationElementsFor("com.freescale.lorridor.ui.inspector","structureView");
        List<IInspectorStructureView> views = new ArrayList<IInspectorStructureView>();
        CPU cpu = peObj.getProject().getActiveCpu();
        String peObjType = peObj.getType();
        // With no active CPU the family is null, and null is what isMatch receives for every
        // objFamily child.
        String peObjFamily =  cpu!=null ? cpu.getCpuFamily() : null;
        for (IConfigurationElement extension : extensions) {
            if (extension.getName().equals("structureView")) {
                boolean addThisView = false;
                // One matching child is enough to add the view, hence the break; an element with
                // no objType or objFamily children is never added.
                for (IConfigurationElement child : extension.getChildren()) {
                    if (child.getName().equals("objType")) {
                        if (CustomPageExtension.isMatch(child, peObjType)) {
                            addThisView = true;
                            break;
                        }
                    } else if (child.getName().equals("objFamily")) {
                        if (CustomPageExtension.isMatch(child, peObjFamily)) {
                            addThisView = true;
                            break;
                        }
                    }
                }
                if (addThisView) {
                    try {
                        views.add((IInspectorStructureView)extension.createExecutableExtension("class"));
                    } catch (CoreException e) {
                        InspectorActivator.log(e);
                    }
                }
            }
        }

        return views.toArray(new IInspectorStructureView[views.size()]);
	}

}
