/*
 * Copies values from an object's ViewInsert-marked fields and no-argument methods into child
 * views, by calling a named setter on each child. Classes and setters are found by reflection and
 * kept in static caches, so each class is scanned once and each setter is looked up once.
 * insertValuesToView stores a ViewHolder in the view's tag, and the holder finds every child once.
 * Each later fill reads the values and invokes the setters on those children.
 */
package pl.zennevik.listelement;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zennevik.annotations.listelement.ViewInsert;

public class ViewInsertProcessor {
  private static final String TAG = "ViewInsertProcessor";
  /**
   * Holds annotated fields per class, declared ones only, so inherited fields are not read.
   */
  private static Map<Class, List<Data<Field>>> fieldCache = new HashMap<>();
  private static Map<Class, List<Data<Method>>> methodCache = new HashMap<>();
  /**
   * Resolved setters are keyed by class, name and argument type. An entry may be null when no
   * class up the chain has the setter.
   */
  private static Map<ClassMethod, Method> classMethodCache = new HashMap<>();

  /**
   * Scans once per class. Setters are resolved during the scan, so a missing one is logged then
   * and not on each fill.
   */
  private static List<Data<Field>> getListElementFields(Class clazz) {
    if (fieldCache.containsKey(clazz)) {
      return fieldCache.get(clazz);
    }
    List<Data<Field>> dataList = new ArrayList<>();
    for (Field field : clazz.getDeclaredFields()) {
      if (field.isAnnotationPresent(ViewInsert.class)) {
        ViewInsert viewInsert = field.getAnnotation(ViewInsert.class);
        ClassMethod classMethod = checkForDefaultValues(viewInsert, field.getType());
        cacheClassMethod(classMethod);
        // Lets private fields be read.
        field.setAccessible(true);
        dataList.add(new Data<>(classMethod, field));
      }
    }
    fieldCache.put(clazz, dataList);
    return dataList;
  }

  /**
   * An annotation class equal to ViewInsert.class means unset: the argument falls back to the
   * member's type and the target falls back to TextView, and asString forces CharSequence.
   * Example: an int field with asString and method setText looks for setText(CharSequence) on
   * TextView.
   */
  private static ClassMethod checkForDefaultValues(ViewInsert viewInsert, Class cls) {
    ClassMethod cm = new ClassMethod(viewInsert);
    if (cm.argumentClass.equals(ViewInsert.class)) {
      cm.argumentClass = cls;
    }
    if (cm.methodClass.equals(ViewInsert.class)) {
      cm.methodClass = TextView.class;
    }
    if (viewInsert.asString()) {
      cm.argumentClass = CharSequence.class;
    }
    return cm;
  }

  /**
   * Works like the field scan, but for declared methods, which are later invoked with no
   * arguments.
   */
  private static List<Data<Method>> getListElementMethods(Class clazz) {
    if (methodCache.containsKey(clazz)) {
      return methodCache.get(clazz);
    }
    List<Data<Method>> dataList = new ArrayList<>();
    for (Method method : clazz.getDeclaredMethods()) {
      if (method.isAnnotationPresent(ViewInsert.class)) {
        ViewInsert viewInsert = method.getAnnotation(ViewInsert.class);
        ClassMethod classMethod = checkForDefaultValues(viewInsert, method.getReturnType());
        cacheClassMethod(classMethod);
        method.setAccessible(true);
        dataList.add(new Data<>(classMethod, method));
      }
    }
    methodCache.put(clazz, dataList);
    return dataList;
  }

  @SuppressWarnings("unchecked")
  public static <T> List<Data<Object>> getListElementValuesForObject(T object, Class<T> clazz) {
    List<Data<Object>> dataList = new ArrayList<>();
    List<Data<Field>> fields = getListElementFields(clazz);
    List<Data<Method>> methods = getListElementMethods(clazz);
    for (Data<Field> data : fields) {
      try {
        // With asString, a null value stays null, which the setter gets as it is.
        Object obj = data.data.get(object);
        if (data.cm.asString && obj != null) {
          obj = obj.toString();
        }
        dataList.add(new Data<>(data.cm, obj));
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    for (Data<Method> data : methods) {
      try {
        try {
          Object obj = data.data.invoke(object);
          if (data.cm.asString && obj != null) {
            obj = obj.toString();
          }
          dataList.add(new Data<>(data.cm, obj));
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    return dataList;
  }

  /**
   * Ids come in the same fields-then-methods order, and duplicates stay in the list.
   */
  public static List<Integer> getListIdForClass(Class clazz) {
    List<Integer> ids = new ArrayList<>();
    for (Data<Field> data : getListElementFields(clazz)) {
      ids.add(data.cm.id);
    }
    for (Data<Method> data : getListElementMethods(clazz)) {
      ids.add(data.cm.id);
    }
    return ids;
  }

  @SuppressWarnings("unchecked")
  public static <T> void insertValuesToView(View v, T object) {
    ViewHolder holder;
    if (v.getTag() instanceof ViewHolder) {
      holder = (ViewHolder) v.getTag();
    } else {
      holder = new ViewHolder(v, object.getClass());
      v.setTag(holder);
    }
    holder.insertData(object);
  }

  public static <T> View getFilledView(int layout, T object, Context ctx) {
    // The layout is inflated with no parent, so the layout root's own layout parameters are not
    // attached.
    View v = LayoutInflater.from(ctx).inflate(layout, null);
    insertValuesToView(v, object);
    return v;
  }

  public static void applyObjectToMethod(ClassMethod classMethod, Object object, Object value) {
    // The setter is resolved before the null check. A null target means the layout has no child
    // with that id, and that value is skipped.
    Method method = cacheClassMethod(classMethod);
    if (object == null) {
      return;
    }
    try {
      method.invoke(object, value);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * On a failed lookup it logs, then retries on a copy pointing at methodClass's superclass and
   * caches that result under the original key as well. The walk ends when the superclass is null.
   * Using a copy leaves cm, which is a map key, unchanged.
   */
  private static Method cacheClassMethod(ClassMethod cm) {
    if (cm.methodClass == null) {
      return null;
    }
    if (!classMethodCache.containsKey(cm)) {
      try {
        Method method = cm.methodClass.getMethod(cm.methodName, cm.argumentClass);
        classMethodCache.put(cm, method);
        return method;
      } catch (NoSuchMethodException e) {
        Log.e(TAG, String.format("Unable to find method %s in class %s for argument %s", cm.methodName,
            cm.methodClass.getSimpleName(), cm.argumentClass.getSimpleName()));
        classMethodCache.put(cm, cacheClassMethod(new ClassMethod(cm).setMethodClass(cm.methodClass.getSuperclass())));
      }
    }
    return classMethodCache.get(cm);
  }

  public static class Data<T> {

    ClassMethod cm;
    T data;

    public Data(ClassMethod cm, T data) {
      this.data = data;
      this.cm = cm;
    }
  }

  /**
   * equals and hashCode use only the target class, argument class and name, so annotations that
   * differ only in id or asString share one resolved setter. The target must be non-null, which
   * cacheClassMethod checks before using one as a key.
   */
  private static class ClassMethod {
    int id;
    Class methodClass;
    String methodName;
    Class argumentClass;
    boolean asString;

    ClassMethod(ClassMethod cm) {
      id = cm.id;
      asString = cm.asString;
      methodClass = cm.methodClass;
      argumentClass = cm.argumentClass;
      methodName = cm.methodName;
    }

    ClassMethod(int id, Class methodClass, String methodName, Class argumentClass) {
      this.id = id;
      this.methodClass = methodClass;
      this.methodName = methodName;
      this.argumentClass = argumentClass;

    }

    ClassMethod(ViewInsert viewInsert) {
      this.asString = viewInsert.asString();
      this.id = viewInsert.id();
      this.methodName = viewInsert.method();
      this.methodClass = viewInsert.targetClass();
      this.argumentClass = viewInsert.argumentClass();
    }

    /**
     * Returns this for chaining. Change only a copy, since a ClassMethod already used as a key
     * would hash differently.
     */
    public ClassMethod setMethodClass(Class methodClass) {
      this.methodClass = methodClass;
      return this;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ClassMethod that = (ClassMethod) o;

      if (!methodClass.equals(that.methodClass)) return false;
      if (!argumentClass.equals(that.argumentClass)) return false;
      return methodName.equals(that.methodName);

    }

    @Override
    public int hashCode() {
      int result = methodClass.hashCode();
      result = 31 * result + argumentClass.hashCode();
      result = 31 * result + methodName.hashCode();
      return result;
    }
  }

  /**
   * Maps each annotated id to its child view, looked up once. A missing child maps to null and is
   * skipped when filling.
   */
  public static class ViewHolder<T> extends RecyclerView.ViewHolder {
    public int position;
    public Map<Integer, View> map = new HashMap<>();
    private Class<T> clazz;

    public ViewHolder(View v, Class<T> clazz) {
      super(v);
      this.clazz = clazz;
      List<Integer> ids = ViewInsertProcessor.getListIdForClass(clazz);
      for (Integer id : ids) {
        map.put(id, v.findViewById(id));
      }
    }

    public void insertData(final T object) {
      insertData(object, null, 0);
    }

    /**
     * A non-null listener replaces the item's click listener with one that reports this object and
     * position. With null, any earlier click listener stays.
     */
    public void insertData(final T object, final OnListClickListener<T> listener, final int position) {
      List<Data<Object>> data = ViewInsertProcessor.getListElementValuesForObject(object, clazz);
      this.position = position;
      for (Data<Object> objectData : data) {
        ViewInsertProcessor.applyObjectToMethod(objectData.cm, map.get(objectData.cm.id), objectData.data);
      }
      if (listener != null) {
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            listener.onItemClick(object, position, v);
          }
        });
      }
    }
  }
}
