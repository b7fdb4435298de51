/*
 * Callbacks for the outcomes of an annotation-built dialog, receiving the edited object on accept.
 */
package pl.zennevik.dialogdisplay;

public interface AnnotationDialogListener<T> {
	void onDialogAccepted(T wrapper);
	void onDialogNeutral();
	void onDialogCancelled();
	void onDialogDismissed();
}
