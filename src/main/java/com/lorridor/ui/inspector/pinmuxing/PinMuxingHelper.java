/*
 * Opens the inspector on a CPU pin's routing or electrical settings. The pin's project is searched
 * for an enabled PinSettings component, and one is created from the active CPU's component
 * repository if none is found. The pin name, the page type and a derived property symbol are
 * stored as data on that component under fixed keys, and the inspector is then pointed at it. When
 * the inspector reports the component, every active custom page that accepts notifications is told
 * that the custom data changed.
 */
package com.lorridor.ui.inspector.pinmuxing;

import com.lorridor.configuration.debug.PEDebug;
import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.IComponent;
import com.lorridor.core.PEApi;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.db.CpuPin;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepositoryCenter;
import com.lorridor.debug.Logging;
import com.lorridor.ui.inspector.IInspectorPluginViewer;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.events.InspectorViewAdapter;
import com.lorridor.ui.inspector.ui.IInspectorCustomPage;
import com.lorridor.ui.inspector.ui.IInspectorCustomPageNotification;
import com.lorridor.utils.NonNull;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;

public class PinMuxingHelper {

  @NonNull
  public static final String INSPECTOR_PIN_MUXING_TYPE_ROUTING = "routing"; //$NON-NLS-1$
  @NonNull
  public static final String INSPECTOR_PIN_MUXING_TYPE_ELECTRICAL = "electrical"; //$NON-NLS-1$
  /**
   * Data keys written by editRoutingComponent; the TYPE key holds either the routing or the
   * electrical value above.
   */
  @NonNull
  public static final String INSPECTOR_PIN_MUXING_TYPE = "INSPECTOR_PIN_MUXING_TYPE"; //$NON-NLS-1$
  @NonNull
  public static final String INSPECTOR_PIN_MUXING_SOURCE = "INSPECTOR_PIN_MUXING_SOURCE"; //$NON-NLS-1$
  @NonNull
  public static final String INSPECTOR_PIN_MUXING_SOURCE_SYMBOL = "INSPECTOR_PIN_MUXING_SOURCE_SYMBOL"; //$NON-NLS-1$
  /**
   * Bean type matched case-insensitively against project beans, and also the name used for the
   * repository lookup.
   */
  @NonNull
  public static final String COMPONENT_ROUTING = "PinSettings"; //$NON-NLS-1$

  public static void editPinElectricalProperties(CpuPin pin) {
    Bean routingComponent = getPinMuxingComponent(pin);
    if (routingComponent != null) {
      editRoutingComponent(routingComponent, pin.getName(), INSPECTOR_PIN_MUXING_TYPE_ELECTRICAL);
    }
  }

  public static void editPinRouting(CpuPin pin) {
    Bean routingComponent = getPinMuxingComponent(pin);
    if (routingComponent != null) {
      editRoutingComponent(routingComponent, pin.getName(), INSPECTOR_PIN_MUXING_TYPE_ROUTING);
    }
  }

  /**
   * Returns null with no dialog when the pin has no project, or when the active CPU lacks the pins
   * model. Returns null after an error dialog when no component could be found or created.
   */
  private static Bean getPinMuxingComponent(CpuPin pin) {
    IPEProject proj = pin.getProject();
    if (proj == null)
      return null;
    CPU cpu = proj.getActiveCpu();
    if (cpu == null || !cpu.isPinsModelSupported())
      return null;
    ArrayList<Bean> beans = proj.getBeans();
    Bean routingComponent = null;
    for (Bean b : beans) {
      if (COMPONENT_ROUTING.equalsIgnoreCase(b.getType()) && b.isComponentEnabled()) {
        routingComponent = b;
        break;
      }
    }

    // Disabled matching beans are skipped, so a project holding only a disabled one gets a new
    // component added.
    if (routingComponent == null) {
      IComponentRepositoryCenter compRepoCenter = PEApi.getPEApplicationNonNull().getComponentRepositoryCenter();
      IComponentReference compRef = compRepoCenter.findNonProcessorComponentRef(
          "", cpu.getComponentRepository(), PinMuxingHelper.COMPONENT_ROUTING, ""); //$NON-NLS-1$ //$NON-NLS-2$
      if (compRef != null) {
        routingComponent = proj.addBeanAction(compRef, null);
      }

      if (routingComponent == null) {
        MessageDialog.openError(PEApi.getDefault().getDisplay().getActiveShell(), 
            "Error", MessageFormat.format("Cannot create component {0}", PinMuxingHelper.COMPONENT_ROUTING));
      }
    }
    return routingComponent;
  }

  /**
   * The data is set before the inspector is switched, so it is already present when the pages are
   * notified.
   */
  public static void editRoutingComponent(IComponent routingComponent, String source, String typeKey) {
    routingComponent.setData(PinMuxingHelper.INSPECTOR_PIN_MUXING_SOURCE, source);
    routingComponent.setData(PinMuxingHelper.INSPECTOR_PIN_MUXING_TYPE, typeKey);
    routingComponent.setData(PinMuxingHelper.INSPECTOR_PIN_MUXING_SOURCE_SYMBOL, 
        getPropertySymbolForPin(routingComponent, source));
    final IInspectorPluginViewer inspectorView = InspectorActivator.getDefault().getInspectorView();
    if (inspectorView == null)
      return;
    // One-shot listener: notifies the active custom pages once the inspector shows the component
    final InspectorViewAdapter inspChangeListener = new InspectorViewAdapter() {
      @Override
      public void componentChanged(Object newComponent) {
        // Removing itself first stops later component changes from notifying the pages again.
        inspectorView.removeDataChangeListener(this);
        for (final IInspectorCustomPage page : inspectorView.getInspector().getActiveCustomPages()) {
          if (page instanceof IInspectorCustomPageNotification) {
            final IInspectorCustomPageNotification pageNotif = (IInspectorCustomPageNotification) page;
            // SafeRunner contains an exception from one page, so the remaining pages are still
            // notified.
            SafeRunner.run(new SafeRunnable() {
              public void run() throws Exception {
                pageNotif.componentCustomDataChanged();
              }
            });
          }
        }
      }
    };
    inspectorView.addDataChangeListener(inspChangeListener);
    Object inspOwner = inspectorView.getInspector().getInspectorsOwner();
    // When the inspector already shows this component, the listener is called directly instead,
    // which also removes it.
    if (inspOwner != routingComponent) {
      inspectorView.setInspectorData(routingComponent);
    } else {
      inspChangeListener.componentChanged(routingComponent);
    }
  }

  public static String getPropertySymbolForPin(IComponent routingComponent, String source) {
    // Example: source "PTA[3]/B" becomes "PTA_3]_B" after the first two replacements and
    // "PTA_3__B" after the third.
    String symbol = source.replace('/', '_');
    symbol = symbol.replace('[', '_');
    symbol = symbol.replace(']', '_');

    // Only in this debug mode is the symbol checked against the component's properties; a missing
    // property is logged, and the symbol is still returned.
    if (PEDebug.isFSLdebug()) {
      if (routingComponent.findBySymbol(symbol) == null) {
        Logging.logDebug ("Cannot find property for pin "+source, "com.freescale.lorridor.ui.inspector"); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }

    return symbol;
  }

}
