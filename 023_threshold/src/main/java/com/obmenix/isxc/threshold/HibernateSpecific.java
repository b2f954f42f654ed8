package com.obmenix.isxc.threshold;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For documentation purposes. Any constructor, method or field annotated with @HibernateSpecific should be understood to be an
 * implementation detail of persistence.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.FIELD })
public @interface HibernateSpecific {
	// The value is free text. With SOURCE retention, neither the annotation nor its value is
	// visible at runtime.
	String value() default "";
}
