/*
 * Stand-in for Firebase Performance's @AddTrace, which no registry serves in a fitting version.
 * Performance tracing is not rebuilt: the annotation only marks the method.
 */
package com.google.firebase.perf.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface AddTrace {
    String name();
}
