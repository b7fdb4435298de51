/*
 * Runtime-retained options for showing a boolean value, nested in a dialog field's annotation by
 * default. The left and right labels can each be given as literal text or as a string resource id.
 */
package pl.zennevik.annotations.dialogdisplay;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@SupportedAnnotationTypes("pl.zennevik.annotations.dialogdisplay")
@SupportedSourceVersion(SourceVersion.RELEASE_7)
public @interface DialogDisplayBoolean {
    boolean asRadio() default false;

    String left() default "";

    int leftId() default 0;

    String right() default "";

    int rightId() default 0;


}
