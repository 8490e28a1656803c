// Stand-in for App Inventor's runtime (the host that loads this extension; no registry here serves it).
package com.google.appinventor.components.runtime;

import android.app.Activity;

/**
 * A screen of the app. The blocks that handle a component's events override dispatchEvent.
 */
public class Form extends Activity implements ComponentContainer {

    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    public boolean dispatchEvent(Component component, String eventName, Object[] args) {
        return false;
    }
}
