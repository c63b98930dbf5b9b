/*
 * Runtime-retained marker for handler methods; the finder accepts only marked methods that have
 * exactly one parameter.
 */
package com.drateto.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
}
