/*
 * Runtime-retained class annotation giving a dialog's title, either as literal text or as a string
 * resource id.
 */
package pl.zennevik.annotations.dialogdisplay;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DialogDisplay {
    String title() default "";
    int titleId() default 0;
}
