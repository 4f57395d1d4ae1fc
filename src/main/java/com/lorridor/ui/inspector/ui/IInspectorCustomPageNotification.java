package com.lorridor.ui.inspector.ui;

/**
 * Optional interface that custom inspector pages may implement in order
 * to receive various notifications
 */
public interface IInspectorCustomPageNotification {
    /**
     * Component's custom data has changed but the inspector page hasn't been refreshed from the data yet
     */
    void componentCustomDataChanged();
}
