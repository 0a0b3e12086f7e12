/* Stand-in for the Enhance SDK's injection marker annotation; it marks methods and does nothing. */
package com.fgl.enhance.injection.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Inject {
    InsertionLocation insertion();

    InjectionMethod method();
}
