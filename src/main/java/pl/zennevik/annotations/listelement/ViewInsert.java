/*
 * Runtime-retained annotation naming a required view id plus an optional method (default
 * "setText"), a flag, and argument and target classes defaulting to ViewInsert.class.
 */
package pl.zennevik.annotations.listelement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInsert {
	
    int id();
    boolean asString() default false;
    Class argumentClass() default ViewInsert.class;
    Class targetClass() default ViewInsert.class;
    String method() default "setText";
}
