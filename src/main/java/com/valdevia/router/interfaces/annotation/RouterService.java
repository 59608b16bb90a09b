package com.valdevia.router.interfaces.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service implementation for unnamed.ServiceLocator: it is registered under each of
 * {@link #interfaces}, the highest {@link #priority} winning; with {@link #singleton} one instance
 * is shared by every lookup.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RouterService {
    Class<?>[] interfaces();

    boolean singleton() default false;

    int priority() default 0;
}
