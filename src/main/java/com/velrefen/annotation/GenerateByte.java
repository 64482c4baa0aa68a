/*
 * A field annotation, readable at runtime and inherited, that gives a field its position in a byte
 * sequence and its size.
 */
package com.velrefen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于字节长度用到的注解
 * @see InterfaceParam
 */
@Inherited
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GenerateByte {
    /**
     * Position of the field in the generated sequence.
     */
    int order();
    /**
     * Size of the field; when not given it is 1.
     */
    int size() default 1;
}
