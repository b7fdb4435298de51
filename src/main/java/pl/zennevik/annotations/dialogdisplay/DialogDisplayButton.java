/*
 * Runtime-retained annotation describing a dialog button: its label as text or a resource id, its
 * positive, negative or neutral kind, and its order.
 */
package pl.zennevik.annotations.dialogdisplay;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

/**
 * No target is declared, so it can be placed on any declaration.
 */
@Retention(RetentionPolicy.RUNTIME)
@SupportedAnnotationTypes("pl.zennevik.annotations.dialogdisplay")
@SupportedSourceVersion(SourceVersion.RELEASE_7)
public @interface DialogDisplayButton {
    String text() default "";
    int textId() default 0;
    ButtonType type() default ButtonType.NEUTRAL;
    int order() default 0;
    /**
     * Defaults to -1 when no listener id is given.
     */
    int idForListener() default -1;
    enum ButtonType {POSITIVE, NEGATIVE, NEUTRAL}
}
