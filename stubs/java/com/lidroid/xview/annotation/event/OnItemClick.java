// Stand-in for the lidroid event annotation (written from its callers): the method
// m(AdapterView<?>, View, int, long) becomes the item-click listener of each view id in value.
package com.lidroid.xview.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnItemClick {
	int[] value();
}
