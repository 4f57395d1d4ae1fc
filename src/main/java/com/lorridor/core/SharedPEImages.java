package com.lorridor.core;

import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.InspectorActivator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Shared images of the PE core, read from the bundle's <code>icons/</code> folder: through the bundle when
 * it runs in OSGi, else from the class path or the <code>icons/</code> folder of the working directory.
 * The images belong to this class and are disposed with the display; callers must not dispose them.
 */
public class SharedPEImages {

	/** Image of an item in error. */
	public static final String IMG_ERROR = "error.gif"; //$NON-NLS-1$

	/** The images by path; the registry disposes them with its display. */
	private static ImageRegistry images;

	/**
	 * @param path path relative to the <code>icons/</code> folder, e.g. "pe.gif" or "decorators/error.gif"
	 * @return the shared image, <code>null</code> when there is no such image
	 */
	public static synchronized Image getPEImage(String path) {
		if (path == null)
			return null;
		if (images == null)
			images = new ImageRegistry(Display.getDefault());
		if (images.getDescriptor(path) == null) {
			final ImageDescriptor descriptor = getDescriptor("icons/" + path); //$NON-NLS-1$
			if (descriptor == null)
				return null;
			images.put(path, descriptor);
		}
		return images.get(path);
	}

	private static ImageDescriptor getDescriptor(String path) {
		if (InspectorActivator.getDefault() != null)
			return InspectorActivator.getImageDescriptor(path);
		final URL url = SharedPEImages.class.getResource("/" + path); //$NON-NLS-1$
		if (url != null)
			return ImageDescriptor.createFromURL(url);
		final File file = new File(path);
		if (file.isFile())
			try {
				return ImageDescriptor.createFromURL(file.toURI().toURL());
			} catch (MalformedURLException e) {
				return null;
			}
		return null;
	}

	/**
	 * @param element an element of the inspector tree (adaptable to its <code>InspItem</code>)
	 * @return the image of the element's tooltip: the error image for an item in error, else <code>null</code>
	 */
	public static Image getToolTipImage(Object element) {
		InspItem item = null;
		if (element instanceof InspItem)
			item = (InspItem)element;
		else if (element instanceof IAdaptable)
			item = ((IAdaptable)element).getAdapter(InspItem.class);
		if (item != null && item.getStatus() != InspItem.STATUS_OK)
			return getPEImage(IMG_ERROR);
		return null;
	}
}
