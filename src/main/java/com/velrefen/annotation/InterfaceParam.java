/*
 * A runtime annotation for fields and methods that carries a value string and an order number.
 */
package com.velrefen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于生成注解用到的注解
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface InterfaceParam {
    // The value is an empty string unless one is given.
    String value() default "";

    // -1 marks that no order was given.
    int order() default -1;
}
