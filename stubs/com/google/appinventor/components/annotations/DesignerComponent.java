// Stand-in for App Inventor's runtime (the host that loads this extension; no registry here serves it).
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
    ComponentCategory category();

    String description() default "";

    String iconName() default "";

    boolean nonVisible() default false;

    int version() default 1;
}
