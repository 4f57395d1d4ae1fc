package com.lorridor.core.PEinterface;

/**
 * Listener of project events that is called at once, in the thread that caused the event.
 */
public class PEProjectSynchronousEventsAdapter extends PEProjectEventsAdapter {
}
