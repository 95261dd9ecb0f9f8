// Stand-in for the lidroid view-injection annotation (written from its callers): the field gets
// findViewById(value) in ViewUtils.inject.
package com.lidroid.xview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int value();
}
