/*
 * Runtime-retained field annotation describing how a field appears in a dialog: its position,
 * label and hint as text or a resource id, input kind and checks, colours, and nested boolean and
 * autocomplete options.
 */
package pl.zennevik.annotations.dialogdisplay;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@SupportedAnnotationTypes("pl.zennevik.annotations.dialogdisplay")
@SupportedSourceVersion(SourceVersion.RELEASE_7)
public @interface DialogDisplayField {
    /**
     * The only element with no default, so every use must set it; as a double, 1.5 fits between 1
     * and 2.
     */
    double order();
    int textId() default 0;
    String text() default "";
    String hint() default "";
    int hintId() default 0;
    boolean subTitle() default false;
    boolean email() default false;
    boolean nonEmpty() default false;
    int textColorId() default 0;
    int textColor() default 0;
    /**
     * Defaults to -1 when no maximum is given.
     */
    int maxLength() default -1;
    boolean isNumber() default false;
    boolean isDouble() default false;

    DialogDisplayBoolean booleanFields() default @DialogDisplayBoolean;

    boolean isHtml() default false;
    boolean editField() default false;
    String inputValidation() default "";
    int errorMessageId() default 0;
    String errorMessage() default "";
    int addTitle() default 0;
    /**
     * The nested flags set isUsed to false, so autocomplete stays off unless a field sets it.
     */
    AutoTextCompleteFlags autoTextComplete() default  @AutoTextCompleteFlags( isUsed = false);

}
