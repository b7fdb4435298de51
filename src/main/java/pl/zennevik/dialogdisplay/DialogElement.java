/*
 * Holds one annotated field of the edited object with its annotation, its string value and the
 * view built for it. The constructor makes the field accessible and takes a snapshot of its value.
 * After DialogDisplayProcessor assigns the view, applyCallback reads the view back into value and
 * converts that string to the field's type before setting it on the object. A shared map turns six
 * primitive types into their wrappers for this conversion and for type checks elsewhere.
 */
package pl.zennevik.dialogdisplay;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import pl.zennevik.annotations.dialogdisplay.DialogDisplayField;

/**
 * POJO to simplify passing around elements of the form. Automated the callback setting too
 */
class DialogElement<T> {
    private static final String TAG = "DialogElement";
    private static final Map<Class, Class> primitiveToObject = new HashMap<>();
    static {
        primitiveToObject.put(boolean.class, Boolean.class);
        primitiveToObject.put(int.class, Integer.class);
        primitiveToObject.put(double.class, Double.class);
        primitiveToObject.put(float.class, Float.class);
        primitiveToObject.put(char.class, Character.class);
        primitiveToObject.put(short.class, Short.class);
    }

    T object;
    DialogDisplayField ann;
    Field callback;
    String value;
    View view;

    public DialogElement(Field field, T object) {
        this.object = object;
        ann = field.getAnnotation(DialogDisplayField.class);
        callback = field;

        try {
            // Opening access here is what lets the later reflective reads and writes of private
            // fields succeed, both in DialogDisplayUtils and in applyCallback.
            field.setAccessible(true);
            Object obj = field.get(object);
            value = obj == null ? null : obj.toString();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain text views and switches are written back only if their annotation sets editField.
     */
    public boolean isEditable() {
        return ann.editField() || ann.autoTextComplete().isUsed();
    }

    /**
     * Conversion uses the wrapper's static valueOf(String). For an int field, the text "12"
     * becomes Integer 12, which Field.set unboxes, and blank text becomes "0" and so 0.
     */
    public void applyCallback() {
        storeValue();

        Class cl = callback.getType();
        if (primitiveToObject.containsKey(cl)) {
            cl = primitiveToObject.get(cl);
        }

        Object setVal;

        if (cl.equals(String.class) || cl.equals(CharSequence.class)) {
            setVal = value;
        } else if (cl.equals(Character.class)) {
            // Character has no valueOf(String): the first character is stored, and blank text
            // gives '0' like the other types.
            setVal = value.length() == 0 ? '0' : value.charAt(0);
        } else {
            if (value.length() == 0) {
                value = "0";
            }
            try {
                Method m = cl.getMethod("valueOf", String.class);
                setVal = m.invoke(null, value);
            } catch (Exception e) {
                throw new RuntimeException(
                        String.format("Class %s should implement static method valueOf(String)",
                                cl));
            }
        }
        try {
            callback.set(object, setVal);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void storeValue() {
        if (view instanceof Spinner) {
            // Spinner items are Strings, as set by setSpinnerData. Its empty-field entry at index 0
            // stores null.
            value = ann.autoTextComplete().spinnerEmptyFieldId() != 0 && ((Spinner) view).getSelectedItemPosition() == 0
                    ? null : (String)((Spinner) view).getSelectedItem();
        } else if (view instanceof CompoundButton) {
            // Switch state is stored as "true" or "false", which Boolean.valueOf converts back.
            value = String.valueOf(((CompoundButton) view).isChecked());
        } else {
            value = ((TextView) view).getText().toString();
        }
    }

    /**
     * Returns the wrapper for a mapped primitive and any other class unchanged, so callers need
     * only compare against wrapper classes.
     */
    public static Class getObjectClass(Class<?> cl) {
        Class ref = primitiveToObject.get(cl);
        return ref == null ? cl : ref;
    }
}
