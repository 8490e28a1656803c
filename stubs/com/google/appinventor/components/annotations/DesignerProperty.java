// Stand-in for App Inventor's runtime (the host that loads this extension; no registry here serves it).
package com.google.appinventor.components.annotations;

public @interface DesignerProperty {
    String defaultValue() default "";

    String editorType();
}
