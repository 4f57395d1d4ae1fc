package com.lorridor.ui.inspector;

import com.lorridor.utils.NonNull;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Image lookup backed by the activator's ImageRegistry. The registry owns the images it holds, so
 * callers must not dispose them.
 */
public class InspectorResources
{
	/** empty string ready for construction */
	private static final @NonNull String EMPTY_STRING = ""; //$NON-NLS-1$
	/** Prefix of the image registry keys */
	private static final @NonNull String IMAGE_REGISTRY_PREFIX = "PE_INSPECTOR_ICON_"; //$NON-NLS-1$
	/** Decimal label used in context menu options for change format mode of the value */
	public static final @NonNull String MODE_DECADIC         = "decadic";         //$NON-NLS-1$
	/** Octal label used in context menu options for change format mode of the value */
	public static final @NonNull String MODE_OCTAL           = "octal";           //$NON-NLS-1$
	/** Hexadecimal label used in context menu options for change format mode of the value */
	public static final @NonNull String MODE_HEXADECIMAL     = "hexadecimal";     //$NON-NLS-1$
	/** Binary label used in context menu options for change format mode of the value */
	public static final @NonNull String MODE_BINARY          = "binary";          //$NON-NLS-1$
	/** ON of shared mode */
	public static final @NonNull String SHARED_ON           = "shared_rt";       //$NON-NLS-1$
	/** OFF of shared mode */
	public static final @NonNull String SHARED_OFF          = "shared_dt";       //$NON-NLS-1$
	/** location of implicit image registry folder */
	private static final @NonNull String IMAGE_REGISTRY_PATH = "icons/";         //$NON-NLS-1$  
	
	/**
	 * Loads and return the image with given name (activator loads images in its
	 * ImageRegistry using the same method).
	 * @param imageFile - Name of the image file
	 * @return Image
	 */
	public static Image getSharedImage(String imageFile, String folder)
	{
		String imagePath;
		
		ImageRegistry imr = InspectorActivator.getDefault().getImageRegistry();

        // The registry key is prefix + folder + name with no separator. For example, folder "misc"
        // and file "a" give the key "PE_INSPECTOR_ICON_misca" and the file path
        // "icons/misc/a.gif".
        imagePath = IMAGE_REGISTRY_PREFIX + (folder != null ? folder : EMPTY_STRING) + imageFile;
        Image image = imr.get(imagePath);
        if (image != null)
            return image;

        // This overload only looks up ".gif" files under "icons/", and it appends the extension
        // itself.
        imagePath = IMAGE_REGISTRY_PATH + (folder != null ? folder + "/" : EMPTY_STRING) + imageFile + ".gif";   //$NON-NLS-1$
		ImageDescriptor imageDescriptor = InspectorActivator.getImageDescriptor(imagePath);
		image = imageDescriptor.createImage();
		imr.put(IMAGE_REGISTRY_PREFIX + (folder != null ? folder : EMPTY_STRING) + imageFile, image);
		
		// Reads the image back from the registry, so the caller gets exactly what the registry
		// holds for the key.
		return imr.get(IMAGE_REGISTRY_PREFIX + (folder != null ? folder : EMPTY_STRING) + imageFile);
	}
	
	
	/**
	 * Loads and return the image with the given name. The image file path must
	 * be a plugin implicit-relative name, like 'icons/misc/oschedule.gif', which
	 * means the 'icons/...' path relative to the Inspector plugin 
	 * @param imageFile - image file path in the Inspector plugin implicit-relative
	 *      name.
	 * @return Image
	 */
	public static Image getSharedImage(String imageFile)
	{
		// The key is PLUGIN_ID followed by the given path, with no extension added. Because the
		// prefix differs, these keys never collide with the ones from the overload above.
		ImageRegistry imr = InspectorActivator.getDefault().getImageRegistry();

		Image image = imr.get(InspectorActivator.PLUGIN_ID + imageFile);
        if (image != null)
            return image;
        
		ImageDescriptor imageDescriptor = InspectorActivator.getImageDescriptor(imageFile);
		image = imageDescriptor.createImage();
		imr.put(InspectorActivator.PLUGIN_ID + imageFile,image);
		
		return imr.get(InspectorActivator.PLUGIN_ID + imageFile);
	}
	
}
