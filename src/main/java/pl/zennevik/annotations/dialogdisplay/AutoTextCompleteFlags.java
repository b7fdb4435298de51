/*
 * Settings for an autocomplete input, nested in a dialog field's annotation, where it defaults to
 * unused.
 */
package pl.zennevik.annotations.dialogdisplay;

public @interface AutoTextCompleteFlags {
    boolean isUsed() default true;
    boolean isSpinner() default false;
    boolean hasTokenizer() default false;
    int spinnerEmptyFieldId() default 0;
    int threshold() default 1;
}
