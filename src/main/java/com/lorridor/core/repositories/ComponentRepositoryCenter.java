package com.lorridor.core.repositories;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The component repositories shipped in the bundle: <code>com/lorridor/core/repositories/&lt;id&gt;.xml</code>,
 * each a <code>&lt;repository&gt;</code> element holding <code>&lt;component type=".." name=".."
 * vendor=".." version=".." cpu="false"&gt;</code> templates in the format of the PE project file.
 */
public class ComponentRepositoryCenter implements IComponentRepositoryCenter {

	private final Map<String, Element> repositories = new HashMap<String, Element>();

	@Override
	public IComponentReference findNonProcessorComponentRef(String vendor, Object repository, String componentType, String version) {
		final Element repo = repository == null ? null : getRepository(repository.toString());
		if (repo == null)
			return null;
		for (Object o : repo.getChildren("component")) { //$NON-NLS-1$
			final Element e = (Element)o;
			if (Boolean.parseBoolean(e.getAttributeValue("cpu"))) //$NON-NLS-1$
				continue;
			if (componentType.equalsIgnoreCase(e.getAttributeValue("type")) //$NON-NLS-1$
					&& matches(vendor, e.getAttributeValue("vendor")) //$NON-NLS-1$
					&& matches(version, e.getAttributeValue("version"))) //$NON-NLS-1$
				return new ComponentReference(e);
		}
		return null;
	}

	private static boolean matches(String wanted, String value) {
		return wanted == null || wanted.length() == 0 || wanted.equals(value);
	}

	/**
	 * @param id repository id
	 * @return the root element of the repository, <code>null</code> when the bundle has no such repository
	 */
	private synchronized Element getRepository(String id) {
		if (repositories.containsKey(id))
			return repositories.get(id);
		Element root = null;
		try (InputStream in = ComponentRepositoryCenter.class.getResourceAsStream(id + ".xml")) { //$NON-NLS-1$
			if (in != null)
				root = new SAXBuilder().build(in).getRootElement();
		} catch (JDOMException | IOException e) {
			throw new IllegalStateException("Broken component repository " + id, e); //$NON-NLS-1$
		}
		repositories.put(id, root);
		return root;
	}
}
