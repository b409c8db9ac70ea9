/*
 * Marks a field, parameter or method with the String values it may take.
 */
package com.netease.nrtc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents the String values a setting takes.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface StringDef {
    // SOURCE retention means the compiler discards the annotation, so it cannot be read at
    // runtime.
    String[] value();
}
