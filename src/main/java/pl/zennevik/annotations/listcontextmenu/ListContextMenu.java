/*
 * Runtime-retained annotation for types that gives a context menu's entries as literal strings, as
 * int ids, or as a single array id; each defaults to empty or 0.
 */
package pl.zennevik.annotations.listcontextmenu;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@SupportedAnnotationTypes("pl.zennevik.annotations.listcontextmenu")
@SupportedSourceVersion(value = SourceVersion.RELEASE_7)
public @interface ListContextMenu {
	String[] list() default {};
	int[] idList() default {};
	int arrayId() default 0;
}
