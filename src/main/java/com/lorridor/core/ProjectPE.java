package com.lorridor.core;

import com.lorridor.core.PEinterface.IPEBeanEventsListener;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.PEProjectEventsAdapter;
import com.lorridor.core.PEinterface.PEProjectSynchronousEventsAdapter;
import com.lorridor.core.db.CpuPin;
import com.lorridor.core.defs.Types;
import com.lorridor.core.repositories.ComponentReference;
import com.lorridor.core.repositories.IComponentReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A PE project: configurations (one active), CPUs and components of one Eclipse project, loaded from and
 * saved to its PE project file ({@link #FILE_NAME} at the root of the Eclipse project).
 * <p>
 * The file is plain XML:
 * <pre>
 * &lt;peproject mode="1" frozen="false" nextId="10"&gt;
 *   &lt;configuration id="1" name="Debug" active="true" cpu="Cpu"&gt; options, lists &lt;/configuration&gt;
 *   &lt;cpu id="2" name="Cpu" type="DM4-128" family="DemoMCU" repository="DemoMCU"&gt;
 *     &lt;pin name="PTA0"/&gt; ... &lt;clocks&gt;...&lt;/clocks&gt; lists &lt;/cpu&gt;
 *   &lt;component id="3" name="AD1" type="ADC" enabled="true" genCode="gcmALWAYS_WRITE"
 *       description=".." shared=".." unsupported="false" lightErrorSupport="false" lightErrorsIgnored="false"&gt;
 *     &lt;comment&gt;&lt;line&gt;text&lt;/line&gt;&lt;/comment&gt;
 *     &lt;option key="LicensedUI" value="yes"/&gt;
 *     &lt;variable name="PEx_ActiveDoxygenHelpSubDir" value="${ProjectDir}/doc/AD1.html"/&gt;
 *     &lt;list id="properties" name="Properties"&gt; items, see InspList &lt;/list&gt;
 *   &lt;/component&gt;
 * &lt;/peproject&gt;
 * </pre>
 * The <code>&lt;clocks&gt;</code> element of a CPU is described in <code>TimingItem</code>. In the values
 * of variables, <code>${ProjectDir}</code> stands for the project folder.
 */
public class ProjectPE implements IPEProject, IAdaptable {

	/** Name of the PE project file at the root of the Eclipse project. */
	public static final String FILE_NAME = "project.pe"; //$NON-NLS-1$

	private static final QualifiedName BUILD_TOOL_PROPERTY = new QualifiedName("com.lorridor.core", "buildTool"); //$NON-NLS-1$ //$NON-NLS-2$
	/** Option of a configuration naming its build tool (compiler). */
	public static final String OPTION_BUILD_TOOL = "BuildTool"; //$NON-NLS-1$

	private final IFile projectFile;
	private final File file;
	private final String name;
	private int mode = MODE_NORMAL;
	private boolean frozen;
	private long nextId = 1;
	private final List<Configuration> configurations = new CopyOnWriteArrayList<Configuration>();
	private Configuration activeConfiguration;
	private final List<CPU> cpus = new CopyOnWriteArrayList<CPU>();
	private final ArrayList<Bean> beans = new ArrayList<Bean>();
	private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
	private final List<PEProjectEventsAdapter> listeners = new CopyOnWriteArrayList<PEProjectEventsAdapter>();
	private final IUndoContext undoContext;
	private volatile boolean dirty;
	private volatile boolean creating = true;
	private volatile boolean structureLoaded;
	private volatile boolean generating;

	/**
	 * A project whose PE project file is in the workspace.
	 * @param projectFile the PE project file
	 */
	public ProjectPE(IFile projectFile) {
		this.projectFile = projectFile;
		this.file = projectFile.getLocation() == null ? null : projectFile.getLocation().toFile();
		this.name = projectFile.getProject().getName();
		this.undoContext = new ObjectUndoContext(this, name);
	}

	/**
	 * A project whose PE project file is outside a workspace.
	 * @param file the PE project file
	 */
	public ProjectPE(File file) {
		this.projectFile = null;
		this.file = file.getAbsoluteFile();
		final File folder = this.file.getParentFile();
		this.name = folder == null ? file.getName() : folder.getName();
		this.undoContext = new ObjectUndoContext(this, name);
	}

	/**
	 * @return the project name (the name of the Eclipse project)
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the folder of the project, <code>null</code> when unknown
	 */
	public File getProjectFolder() {
		return file == null ? null : file.getParentFile();
	}

	// ---------------------------------------------------------------- loading and saving

	/**
	 * Reads the PE project file.
	 * @throws IOException when the file cannot be read or is not a PE project file
	 */
	public void load() throws IOException {
		final InputStream in;
		if (projectFile != null) {
			try {
				in = projectFile.getContents(true);
			} catch (CoreException e) {
				throw new IOException(e.getMessage(), e);
			}
		} else
			in = new FileInputStream(file);
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the project from the XML of a PE project file.
	 * @param in the XML
	 * @throws IOException when the stream cannot be read or is not a PE project file
	 */
	public void load(InputStream in) throws IOException {
		final Document doc;
		try {
			doc = new SAXBuilder().build(in);
		} catch (JDOMException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (!"peproject".equals(doc.getRootElement().getName())) //$NON-NLS-1$
			throw new IOException("Not a PE project file: " + (file != null ? file : name)); //$NON-NLS-1$
		loadFrom(doc.getRootElement());
		dirty = false;
		creating = false;
	}

	/**
	 * Replaces the whole content of the project by the one described in the element. An object of the
	 * previous content whose id, class and type are found again is kept and read anew (its listeners get
	 * {@link IPEBeanEventsListener#CHANGE_RELOAD_ALL}); the other previous objects become deleted. The
	 * problem markers are updated.
	 */
	private void loadFrom(Element root) {
		structureLoaded = false;
		final Map<Long, Comp> old = new HashMap<Long, Comp>();
		for (Comp c : getAllComps())
			old.put(c.getCompID(), c);
		final List<Comp> reused = new ArrayList<Comp>();
		configurations.clear();
		cpus.clear();
		synchronized (beans) {
			beans.clear();
		}
		activeConfiguration = null;
		try {
			mode = Integer.parseInt(root.getAttributeValue("mode", "1")); //$NON-NLS-1$ //$NON-NLS-2$
			frozen = Boolean.parseBoolean(root.getAttributeValue("frozen")); //$NON-NLS-1$
			nextId = Long.parseLong(root.getAttributeValue("nextId", "1")); //$NON-NLS-1$ //$NON-NLS-2$
			for (Object o : root.getChildren("configuration")) { //$NON-NLS-1$
				final Element e = (Element)o;
				Configuration config = (Configuration)reuse(old, reused, e, Configuration.class);
				if (config == null)
					config = new Configuration(this, e.getAttributeValue("name")); //$NON-NLS-1$
				readComp(config, e);
				config.setCpuName(e.getAttributeValue("cpu")); //$NON-NLS-1$
				configurations.add(config);
				if (Boolean.parseBoolean(e.getAttributeValue("active"))) //$NON-NLS-1$
					activeConfiguration = config;
			}
			if (activeConfiguration == null && !configurations.isEmpty())
				activeConfiguration = configurations.get(0);
			for (Object o : root.getChildren("cpu")) { //$NON-NLS-1$
				final Element e = (Element)o;
				CPU cpu = (CPU)reuse(old, reused, e, CPU.class);
				if (cpu == null)
					cpu = new CPU(this, e.getAttributeValue("name"), e.getAttributeValue("type")); //$NON-NLS-1$ //$NON-NLS-2$
				readComp(cpu, e);
				cpu.setCpuFamily(e.getAttributeValue("family")); //$NON-NLS-1$
				cpu.setComponentRepository(e.getAttributeValue("repository")); //$NON-NLS-1$
				for (Object p : e.getChildren("pin")) //$NON-NLS-1$
					cpu.addPin(new CpuPin(cpu, ((Element)p).getAttributeValue("name"))); //$NON-NLS-1$
				final Element clocks = e.getChild("clocks"); //$NON-NLS-1$
				cpu.setClockDescription(clocks == null ? null : (Element)clocks.clone());
				cpus.add(cpu);
			}
			fire(Event.PARTIALLY_LOADED);
			for (Object o : root.getChildren("component")) { //$NON-NLS-1$
				final Element e = (Element)o;
				Bean bean = (Bean)reuse(old, reused, e, Bean.class);
				if (bean == null)
					bean = new Bean(this, e.getAttributeValue("name"), e.getAttributeValue("type")); //$NON-NLS-1$ //$NON-NLS-2$
				readComp(bean, e);
				synchronized (beans) {
					beans.add(bean);
				}
			}
		} finally {
			structureLoaded = true;
		}
		for (Comp c : old.values())
			c.setComponentDeleted();
		for (Comp c : reused)
			c.fireBeanChanged(IPEBeanEventsListener.CHANGE_RELOAD_ALL);
		ProjectManager.getDefault().getErrorManager().updateMarkers(this);
	}

	/**
	 * @return the previous object of the element's id when it has the given class and the element's type,
	 * emptied for reading it anew; <code>null</code> when there is none
	 */
	private static Comp reuse(Map<Long, Comp> old, List<Comp> reused, Element e, Class<? extends Comp> cls) {
		final String id = e.getAttributeValue("id"); //$NON-NLS-1$
		final Comp c = id == null ? null : old.get(Long.valueOf(id));
		if (c == null || c.getClass() != cls
				|| (cls != Configuration.class && !String.valueOf(c.getType()).equals(e.getAttributeValue("type")))) //$NON-NLS-1$
			return null;
		old.remove(c.getCompID());
		c.resetForReload();
		c.setNameInternal(e.getAttributeValue("name")); //$NON-NLS-1$
		reused.add(c);
		return c;
	}

	/**
	 * Reads what all objects have: id, name, state, comment, options, script variables and item lists.
	 */
	private void readComp(Comp comp, Element e) {
		final String id = e.getAttributeValue("id"); //$NON-NLS-1$
		if (id != null)
			comp.setCompID(Long.parseLong(id));
		else
			comp.setCompID(nextId++);
		comp.setEnabledInternal(!"false".equals(e.getAttributeValue("enabled"))); //$NON-NLS-1$ //$NON-NLS-2$
		comp.setUnsupported(Boolean.parseBoolean(e.getAttributeValue("unsupported"))); //$NON-NLS-1$
		comp.setLightErrorSupport(Boolean.parseBoolean(e.getAttributeValue("lightErrorSupport"))); //$NON-NLS-1$
		comp.setLightErrorsIgnoredInternal(Boolean.parseBoolean(e.getAttributeValue("lightErrorsIgnored"))); //$NON-NLS-1$
		comp.setSharedReference(e.getAttributeValue("shared")); //$NON-NLS-1$
		if (comp instanceof Bean) {
			comp.header = new BeanHeader(comp instanceof CPU, e.getAttributeValue("description")); //$NON-NLS-1$
			final String genCode = e.getAttributeValue("genCode"); //$NON-NLS-1$
			((Bean)comp).setGenCodeModeInternal(genCode == null ? Types.TGenCodeMode.gcmALWAYS_WRITE : Types.TGenCodeMode.valueOf(genCode));
		}
		final Element comment = e.getChild("comment"); //$NON-NLS-1$
		if (comment != null) {
			final List<?> lines = comment.getChildren("line"); //$NON-NLS-1$
			final String[] text = new String[lines.size()];
			for (int i = 0; i < text.length; i++)
				text[i] = ((Element)lines.get(i)).getText();
			comp.setCommentInternal(text);
		}
		for (Object o : e.getChildren("option")) //$NON-NLS-1$
			comp.options.put(((Element)o).getAttributeValue("key"), ((Element)o).getAttributeValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
		for (Object o : e.getChildren("variable")) //$NON-NLS-1$
			comp.scriptVariables.put(((Element)o).getAttributeValue("name"), ((Element)o).getAttributeValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
		for (Object o : e.getChildren("list")) { //$NON-NLS-1$
			final Element listElement = (Element)o;
			final InspList list = new InspList(comp, listElement.getAttributeValue("id"), listElement.getAttributeValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
			list.load(listElement);
			comp.addInspList(list);
		}
	}

	/**
	 * Writes what {@link #readComp(Comp, Element)} reads.
	 */
	private static Element writeComp(String elementName, Comp comp) {
		final Element e = new Element(elementName);
		e.setAttribute("id", Long.toString(comp.getCompID())); //$NON-NLS-1$
		e.setAttribute("name", comp.getName()); //$NON-NLS-1$
		if (comp.getType() != null && !(comp instanceof Configuration))
			e.setAttribute("type", comp.getType()); //$NON-NLS-1$
		if (!(comp instanceof Configuration) && !(comp instanceof CPU))
			e.setAttribute("enabled", Boolean.toString(comp.isComponentEnabled())); //$NON-NLS-1$
		if (comp instanceof Bean && !(comp instanceof CPU))
			e.setAttribute("genCode", ((Bean)comp).getGenCodeMode().name()); //$NON-NLS-1$
		if (comp.header != null && comp.header.getDescription() != null)
			e.setAttribute("description", comp.header.getDescription()); //$NON-NLS-1$
		if (comp.getSharedComponentReference() != null)
			e.setAttribute("shared", comp.getSharedComponentReference().toString()); //$NON-NLS-1$
		if (comp.isUnsupported())
			e.setAttribute("unsupported", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		if (comp.isLightErrorSupport())
			e.setAttribute("lightErrorSupport", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		if (comp.isLightErrorsIgnored())
			e.setAttribute("lightErrorsIgnored", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		final String[] comment = comp.getComment();
		if (comment != null) {
			final Element c = new Element("comment"); //$NON-NLS-1$
			for (String line : comment)
				c.addContent(new Element("line").setText(line)); //$NON-NLS-1$
			e.addContent(c);
		}
		for (Map.Entry<String, String> option : comp.options.entrySet())
			e.addContent(new Element("option").setAttribute("key", option.getKey()).setAttribute("value", option.getValue())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (Map.Entry<String, String> var : comp.scriptVariables.entrySet())
			e.addContent(new Element("variable").setAttribute("name", var.getKey()).setAttribute("value", var.getValue())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (InspList list : comp.getInspLists()) {
			final Element l = new Element("list").setAttribute("id", list.getId()).setAttribute("name", list.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			list.save(l);
			e.addContent(l);
		}
		return e;
	}

	/**
	 * @return the whole project as the root element of a PE project file
	 */
	public Element toElement() {
		final Element root = new Element("peproject"); //$NON-NLS-1$
		root.setAttribute("mode", Integer.toString(mode)); //$NON-NLS-1$
		root.setAttribute("frozen", Boolean.toString(frozen)); //$NON-NLS-1$
		root.setAttribute("nextId", Long.toString(nextId)); //$NON-NLS-1$
		for (Configuration config : configurations) {
			final Element e = writeComp("configuration", config); //$NON-NLS-1$
			if (config == activeConfiguration)
				e.setAttribute("active", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			if (config.getCpuName() != null)
				e.setAttribute("cpu", config.getCpuName()); //$NON-NLS-1$
			root.addContent(e);
		}
		for (CPU cpu : cpus) {
			final Element e = writeComp("cpu", cpu); //$NON-NLS-1$
			if (cpu.getCpuFamily() != null)
				e.setAttribute("family", cpu.getCpuFamily()); //$NON-NLS-1$
			if (cpu.getComponentRepository() != null)
				e.setAttribute("repository", cpu.getComponentRepository().toString()); //$NON-NLS-1$
			int index = 0;
			for (CpuPin pin : cpu.getPins())
				e.addContent(index++, new Element("pin").setAttribute("name", pin.getName())); //$NON-NLS-1$ //$NON-NLS-2$
			if (cpu.getClockDescription() != null)
				e.addContent(index, (Element)cpu.getClockDescription().clone());
			root.addContent(e);
		}
		for (Bean bean : getBeansCopy())
			root.addContent(writeComp("component", bean)); //$NON-NLS-1$
		return root;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		// the file operations report through a child monitor: the given one has its task begun here
		final SubMonitor progress = SubMonitor.convert(monitor, "Saving " + name, 2); //$NON-NLS-1$
		generating = true;
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// line feeds, as the example project files have (JDOM's default is CR LF)
			new XMLOutputter(Format.getPrettyFormat().setLineSeparator("\n")).output(new Document(toElement()), bytes); //$NON-NLS-1$
			progress.worked(1);
			if (projectFile != null) {
				final InputStream in = new ByteArrayInputStream(bytes.toByteArray());
				if (projectFile.exists())
					projectFile.setContents(in, IResource.KEEP_HISTORY, progress.newChild(1));
				else
					projectFile.create(in, true, progress.newChild(1));
			} else {
				final OutputStream out = new FileOutputStream(file);
				try {
					bytes.writeTo(out);
				} finally {
					out.close();
				}
			}
			dirty = false;
		} catch (IOException | CoreException e) {
			PEApi.log(IStatus.ERROR, "Cannot save the PE project " + name + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		} finally {
			generating = false;
			monitor.done();
		}
		fire(Event.SAVED);
	}

	// ---------------------------------------------------------------- state

	/**
	 * Marks the project changed (dirty), tells the listeners and updates the problem markers. Changes made
	 * while the project is being loaded are part of the loading and do not count.
	 */
	void setChanged() {
		if (!structureLoaded)
			return;
		dirty = true;
		fire(Event.CHANGED);
		ProjectManager.getDefault().getErrorManager().updateMarkers(this);
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public int promptToSaveOnClose() {
		return dirty ? ISaveablePart2.DEFAULT : ISaveablePart2.NO;
	}

	@Override
	public int getPEmode() {
		return mode;
	}

	@Override
	public boolean isCodeGenerationFrozen() {
		return frozen;
	}

	/**
	 * @return <code>true</code> until the project has been loaded for the first time
	 */
	public boolean isProjectCreating() {
		return creating;
	}

	/**
	 * @return <code>false</code> while the project's objects are being (re)loaded
	 */
	public boolean isStructureLoaded() {
		return structureLoaded;
	}

	/**
	 * @return <code>true</code> while the project writes its output (the PE project file)
	 */
	public boolean isProjectGenerating() {
		return generating;
	}

	@Override
	public IFile getProjectFile() {
		return projectFile;
	}

	@Override
	public Object getData(String key) {
		return data.get(key);
	}

	@Override
	public void setData(String key, Object value) {
		if (value == null)
			data.remove(key);
		else
			data.put(key, value);
	}

	/**
	 * @return the undo context of the project's operations
	 */
	public IUndoContext getUndoContext() {
		return undoContext;
	}

	// ---------------------------------------------------------------- objects

	@Override
	public CPU getActiveCpu() {
		final Configuration config = activeConfiguration;
		if (config != null && config.getCpuName() != null)
			for (CPU cpu : cpus)
				if (config.getCpuName().equals(cpu.getName()))
					return cpu;
		return cpus.isEmpty() ? null : cpus.get(0);
	}

	/**
	 * @return the CPUs of the project
	 */
	public List<CPU> getCpus() {
		return new ArrayList<CPU>(cpus);
	}

	@Override
	public ArrayList<Bean> getBeans() {
		return beans;
	}

	/**
	 * @return a copy of the project's components
	 */
	public ArrayList<Bean> getBeansCopy() {
		synchronized (beans) {
			return new ArrayList<Bean>(beans);
		}
	}

	List<Comp> getAllComps() {
		final List<Comp> all = new ArrayList<Comp>(configurations);
		all.addAll(cpus);
		all.addAll(getBeansCopy());
		return all;
	}

	@Override
	public Comp getComp(long id) {
		for (Comp c : getAllComps())
			if (c.getCompID() == id)
				return c;
		return null;
	}

	@Override
	public Bean addBeanAction(IComponentReference reference, Object extra) {
		if (!(reference instanceof ComponentReference))
			return null;
		final Element template = (Element)((ComponentReference)reference).getTemplate().clone();
		doPEoperation("Add component " + template.getAttributeValue("type")); //$NON-NLS-1$ //$NON-NLS-2$
		template.removeAttribute("id"); //$NON-NLS-1$
		String beanName = extra != null ? extra.toString() : template.getAttributeValue("name", template.getAttributeValue("type")); //$NON-NLS-1$ //$NON-NLS-2$
		if (extra == null && findComp(beanName) != null) {
			int i = 1;
			while (findComp(beanName + i) != null)
				i++;
			beanName = beanName + i;
		}
		template.setAttribute("name", beanName); //$NON-NLS-1$
		final Bean bean = new Bean(this, beanName, template.getAttributeValue("type")); //$NON-NLS-1$
		readComp(bean, template);
		synchronized (beans) {
			beans.add(bean);
		}
		setChanged();
		return bean;
	}

	private Comp findComp(String compName) {
		for (Comp c : getAllComps())
			if (compName.equals(c.getName()))
				return c;
		return null;
	}

	// ---------------------------------------------------------------- configurations

	@Override
	public Configuration getConfiguration(String configName) {
		for (Configuration c : configurations)
			if (c.getName().equals(configName))
				return c;
		return null;
	}

	@Override
	public Configuration[] getConfigurations() {
		return configurations.toArray(new Configuration[0]);
	}

	/**
	 * @return the active configuration, <code>null</code> only while a removed active configuration has
	 * not been replaced by {@link #synchronizePEProject(IProgressMonitor)}
	 */
	public Configuration getActiveConfiguration() {
		return activeConfiguration;
	}

	/**
	 * Makes the configuration the active one and tells the listeners.
	 */
	void setActiveConfiguration(Configuration config) {
		if (config == activeConfiguration || !configurations.contains(config))
			return;
		final Configuration oldConfig = activeConfiguration;
		final CPU oldCpu = getActiveCpu();
		activeConfiguration = config;
		final CPU newCpu = getActiveCpu();
		setChanged();
		if (oldConfig != null)
			oldConfig.fireBeanChanged(IPEBeanEventsListener.CHANGE_REFRESH);
		config.fireBeanChanged(IPEBeanEventsListener.CHANGE_REFRESH);
		if (oldCpu != newCpu) {
			if (oldCpu != null)
				oldCpu.fireBeanChanged(IPEBeanEventsListener.CHANGE_REFRESH);
			if (newCpu != null)
				newCpu.fireBeanChanged(IPEBeanEventsListener.CHANGE_REFRESH);
		}
		fire(Event.INITIAL_CONFIGURATION_CHANGED);
	}

	@Override
	public void addConfigurationAction() {
		doPEoperation("Add configuration"); //$NON-NLS-1$
		int i = configurations.size() + 1;
		while (getConfiguration("Configuration" + i) != null) //$NON-NLS-1$
			i++;
		final Configuration template = activeConfiguration;
		final Element e;
		if (template != null)
			e = writeComp("configuration", template); //$NON-NLS-1$
		else
			e = new Element("configuration"); //$NON-NLS-1$
		e.removeAttribute("id"); //$NON-NLS-1$
		final Configuration config = new Configuration(this, "Configuration" + i); //$NON-NLS-1$
		readComp(config, e);
		config.setCpuName(template != null ? template.getCpuName() : null);
		configurations.add(config);
		if (activeConfiguration == null)
			activeConfiguration = config;
		setChanged();
	}

	/**
	 * Removes a configuration; a removed active configuration is replaced by
	 * {@link #synchronizePEProject(IProgressMonitor)}. The last configuration of a project is kept.
	 * @param configuration the configuration to remove
	 */
	public void removeConfiguration(Configuration configuration) {
		if (configurations.size() <= 1 || !configurations.remove(configuration))
			return;
		if (activeConfiguration == configuration)
			activeConfiguration = null;
		configuration.setComponentDeleted();
		setChanged();
	}

	/**
	 * Brings the project to a consistent state after removals: a project without an active
	 * configuration gets its first one activated.
	 * @param monitor progress monitor
	 */
	public void synchronizePEProject(IProgressMonitor monitor) {
		monitor.beginTask("Synchronizing " + name, 1); //$NON-NLS-1$
		try {
			if (activeConfiguration == null && !configurations.isEmpty())
				setActiveConfiguration(configurations.get(0));
			monitor.worked(1);
		} finally {
			monitor.done();
		}
		fire(Event.CHANGED);
	}

	/**
	 * Stores the build tool (option {@link #OPTION_BUILD_TOOL}) of the active configuration as a persistent
	 * property of the Eclipse project, where the project's builders read it.
	 */
	@Override
	public void setBuildToolsByConfiguration() {
		final Configuration config = activeConfiguration;
		final String tool = config == null ? null : config.getOptionsEntryString(OPTION_BUILD_TOOL);
		if (projectFile != null && projectFile.getProject().isOpen())
			try {
				projectFile.getProject().setPersistentProperty(BUILD_TOOL_PROPERTY, tool);
			} catch (CoreException e) {
				PEApi.log(IStatus.ERROR, "Cannot set the build tool of " + name, e); //$NON-NLS-1$
			}
	}

	// ---------------------------------------------------------------- undo

	/**
	 * Records the state of the project as an operation on the project's undo context in the operation
	 * history: undoing it brings back this state (and so takes back every change made after it), redoing
	 * it brings back the state the undo replaced.
	 */
	@Override
	public void doPEoperation(String undoLabel) {
		final SnapshotOperation op = new SnapshotOperation(undoLabel, toElement());
		op.addContext(undoContext);
		getOperationHistory().add(op);
	}

	/**
	 * @return the operation history of the workbench (the shared one of the platform)
	 */
	public static IOperationHistory getOperationHistory() {
		return OperationHistoryFactory.getOperationHistory();
	}

	/**
	 * Replaces the project's content by a recorded state, when the listeners allow a reload.
	 */
	private boolean restore(Element state) {
		for (PEProjectEventsAdapter l : listeners)
			if (!l.projectQueryReload(this, null))
				return false;
		loadFrom((Element)state.clone());
		dirty = true;
		fire(Event.RELOADED);
		fire(Event.CHANGED);
		return true;
	}

	private final class SnapshotOperation extends AbstractOperation {
		private Element before;
		private Element after;

		SnapshotOperation(String label, Element before) {
			super(label);
			this.before = before;
		}

		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			// Recorded after the fact; the changes are made by the caller.
			return Status.OK_STATUS;
		}

		@Override
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			final Element current = toElement();
			if (!restore(before))
				return Status.CANCEL_STATUS;
			after = current;
			return Status.OK_STATUS;
		}

		@Override
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			final Element current = toElement();
			if (after == null || !restore(after))
				return Status.CANCEL_STATUS;
			before = current;
			return Status.OK_STATUS;
		}

		@Override
		public boolean canRedo() {
			return after != null;
		}
	}

	// ---------------------------------------------------------------- events

	@Override
	public void addListener(PEProjectEventsAdapter listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void removeListener(PEProjectEventsAdapter listener) {
		listeners.remove(listener);
	}

	private enum Event { CHANGED, PARTIALLY_LOADED, RELOADED, SAVED, INITIAL_CONFIGURATION_CHANGED }

	/**
	 * Calls the listeners: synchronous ones at once, the others on the display thread when a workbench runs.
	 */
	private void fire(final Event event) {
		for (final PEProjectEventsAdapter l : listeners) {
			final Runnable call = new Runnable() {
				@Override
				public void run() {
					switch (event) {
					case CHANGED:
						l.projectChanged(ProjectPE.this);
						break;
					case PARTIALLY_LOADED:
						l.projectPartiallyLoaded(ProjectPE.this);
						break;
					case RELOADED:
						l.projectReloaded(ProjectPE.this);
						break;
					case SAVED:
						l.projectSaved(ProjectPE.this);
						break;
					case INITIAL_CONFIGURATION_CHANGED:
						l.initialConfigurationChanged(ProjectPE.this);
						break;
					}
				}
			};
			if (l instanceof PEProjectSynchronousEventsAdapter || !PlatformUI.isWorkbenchRunning())
				call.run();
			else {
				final Display display = PlatformUI.getWorkbench().getDisplay();
				if (display.getThread() == Thread.currentThread())
					call.run();
				else
					display.asyncExec(call);
			}
		}
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this))
			return adapter.cast(this);
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
