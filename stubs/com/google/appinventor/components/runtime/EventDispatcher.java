// Stand-in for App Inventor's runtime (the host that loads this extension; no registry here serves it).
package com.google.appinventor.components.runtime;

public final class EventDispatcher {

    private EventDispatcher() {
    }

    /** Hands the event to the Form that the component was made on. */
    public static boolean dispatchEvent(Component component, String eventName, Object... args) {
        return component.getDispatchDelegate().dispatchEvent(component, eventName, args);
    }
}
