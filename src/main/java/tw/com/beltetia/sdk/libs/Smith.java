/*
 * Wraps one reflected field of one object. The constructor searches for the field from the
 * object's class up through its superclasses and makes it accessible once. get and set then read
 * and write the field, and get casts to T without a check.
 */
package tw.com.beltetia.sdk.libs;

import java.lang.reflect.Field;

/**
 * 讀寫物件(含父類別)的私有欄位
 */
public class Smith<T> {

	private Object obj;
	private Field field;

	public Smith(Object obj, String fieldName) throws NoSuchFieldException {
		this.obj = obj;
		for (Class<?> c = obj.getClass(); c != null && field == null; c = c.getSuperclass()) {
			try {
				field = c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// 往父類別找
			}
		}
		// Reached only when no class in the chain declares the name.
		if (field == null)
			throw new NoSuchFieldException(fieldName);
		field.setAccessible(true);
	}

	@SuppressWarnings("unchecked")
	public T get() throws IllegalAccessException {
		return (T) field.get(obj);
	}

	public void set(T value) throws IllegalAccessException {
		field.set(obj, value);
	}
}
