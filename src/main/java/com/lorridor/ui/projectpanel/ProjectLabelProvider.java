package com.lorridor.ui.projectpanel;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.Configuration;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.SharedPEImages;
import com.lorridor.core.db.CpuPin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Labels and images of the project objects shown in the Components view.
 */
public class ProjectLabelProvider extends LabelProvider {

	/** Every label provider created, so that a label change reaches all Components views. */
	private static final List<ProjectLabelProvider> instances = new ArrayList<ProjectLabelProvider>();

	public ProjectLabelProvider() {
		synchronized (instances) {
			instances.add(this);
		}
	}

	@Override
	public void dispose() {
		synchronized (instances) {
			instances.remove(this);
		}
		super.dispose();
	}

	/**
	 * Tells every Components view that the labels of the given objects changed.
	 * @param elements an array of project objects, or one object
	 */
	public static void fireMyChangeLabelEvent(final Object elements) {
		final Object[] changed = elements instanceof Object[] ? (Object[]) elements : new Object[] { elements };
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				final ProjectLabelProvider[] providers;
				synchronized (instances) {
					providers = instances.toArray(new ProjectLabelProvider[instances.size()]);
				}
				for (ProjectLabelProvider provider : providers)
					provider.fireLabelProviderChanged(new LabelProviderChangedEvent(provider, changed));
			}
		});
	}

	@Override
	public String getText(Object element) {
		if (element instanceof ProjectPE) {
			final ProjectPE project = (ProjectPE) element;
			return project.getName() + (project.isDirty() ? " *" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (element instanceof Configuration) {
			final Configuration cfg = (Configuration) element;
			return cfg.getName() + (cfg.isComponentEnabled() ? " (active)" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (element instanceof Comp) {
			final Comp comp = (Comp) element;
			return comp.getName() + " : " + comp.getType() //$NON-NLS-1$
					+ (comp.isComponentEnabled() ? "" : " (disabled)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (element instanceof CpuPin)
			return ((CpuPin) element).getName();
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof CPU || element instanceof Bean)
			return SharedPEImages.getPEImage("pe.gif"); //$NON-NLS-1$
		return null;
	}
}
