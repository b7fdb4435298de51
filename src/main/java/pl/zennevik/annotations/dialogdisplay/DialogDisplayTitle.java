/*
 * Runtime-retained marker annotation for fields; it has no elements, so only its presence carries
 * meaning.
 */
package pl.zennevik.annotations.dialogdisplay;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

/**
 * The FIELD target limits it to fields, so placing it on a class or a method fails to compile.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@SupportedAnnotationTypes("pl.zennevik.annotations.dialogdisplay")
@SupportedSourceVersion(SourceVersion.RELEASE_7)
public @interface DialogDisplayTitle {
}
