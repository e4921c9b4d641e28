/*
 * Moves values between plain objects, maps and form views by reflection. AsEntity fills a new
 * instance by calling setX methods with map entries keyed by a form of the field name, and
 * AsObjectMap and AsSimpleMap go the other way through isX or getX getters. The FormationMap
 * variants look up views by id and read CheckBox or EditText values through getData into maps
 * keyed by the matching name. The remaining methods read public fields or one named field
 * directly. Failures are printed and then skipped or turned into a null or default result.
 */
package bratelin.core.util;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import bratelin.core.bean.KeyValuePair;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对实体类的自动处理辅助类
 */
public class EntityUtil {

	/**
	 * 将一个Map转为实体类
	 * 
	 * @param map
	 *            数据集合
	 *            	key,字段名称(首字母大写)
						value,字段值
	 * @param entityClass
	 *            实体类类型 注意，里面的字段名称一定要先大写，才能找到相应的setXX方法
	 * @return 返回相应实体类
	 */
	public static <T> T AsEntity(Map<String, ?> map, Class<T> entityClass) {

		// Needs an accessible no-argument constructor; if newInstance fails, the exception is
		// printed and the result is null.
		try {
			T obj = entityClass.newInstance();
			// getDeclaredFields covers only fields declared in this class, while getMethods lists
			// public methods including inherited ones.
			Field[] fs = entityClass.getDeclaredFields();
			Method[] mds = entityClass.getMethods();
			for (Field f : fs) {
				// The key made from the field name is both the map key looked up and the suffix of
				// the setter searched for.
				String key = StringUtil.FirstLetterToUpperCase(f.getName());
				Method md = null;
				// The first public method with that name wins, so overloads are not told apart by
				// parameter types.
				for (Method m : mds) {
					if (m.getName().equals("set" + key)) {
						md = m;
						break;
					}
				}
				if (md != null) {
					// A missing key gives null, which isInstance rejects, so the setter is not
					// called and the field keeps its default.
					Object value = map.get(key);
					// 获得当前方法的所有参数类型
					Class<?>[] paramTypes = md.getParameterTypes();
					int sum = 0;
					if (paramTypes != null && paramTypes.length > 0) {
						Object[] param = new Object[paramTypes.length];
						for (int i = 0; i < paramTypes.length; i++) {
							// A primitive parameter takes its wrapper: an element read from a new
							// array of that type is boxed, e.g. Integer for int.
							Class<?> argType = paramTypes[i].isPrimitive() ? Array.get(
									Array.newInstance(paramTypes[i], 1), 0).getClass() : paramTypes[i];
							// 只有值能传给该参数类型时才传入
							if (argType.isInstance(value)) {
								param[i] = value;
								sum++;
							}
						}
						// The setter runs only if the value fits every parameter. With setAge(int)
						// and map value Integer 5, argType is Integer and age becomes 5, while a
						// Long 5 is skipped.
						if (sum == paramTypes.length)
							md.invoke(obj, param);
					}
				}
			}
			return obj;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Reached only after a caught exception.
		return null;
	}

	/**
	 * 将实体类转为一个Map&lt;String, Object&gt;
	 */
	public static Map<String, ?> AsObjectMap(Object obj) {
		if (obj == null)
			return null;
		Field[] fs = obj.getClass().getDeclaredFields();
		Method[] mds = obj.getClass().getMethods();
		Map<String, Object> map = new HashMap<String, Object>();
		for (Field f : fs) {
			String key = StringUtil.FirstLetterToUpperCase(f.getName());
			String fun = "";
			// For each method isX is tested before getX, but since both branches break, whichever
			// matching name comes first in getMethods order wins.
			for (Method m : mds) {
				if (m.getName().equals("is" + key)) {
					fun = "is" + key;
					break;
				}
				if (m.getName().equals("get" + key)) {
					fun = "get" + key;
					break;
				}
			}
			// Fields with no public getter are left out of the map.
			if (StringUtil.isNullOrEmpty(fun))
				continue;
			Method md;
			try {
				md = obj.getClass().getMethod(fun);
				// Values are stored as returned, null included.
				map.put(key, md.invoke(obj));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 将实体类转为一个简单的Map&lt;String, String&gt;
	 */
	public static Map<String, String> AsSimpleMap(Object obj) {
		if (obj == null)
			return null;
		Field[] fs = obj.getClass().getDeclaredFields();
		Method[] mds = obj.getClass().getMethods();
		Map<String, String> map = new HashMap<String, String>();
		for (Field f : fs) {
			String key = StringUtil.FirstLetterToUpperCase(f.getName());
			String fun = "";
			for (Method m : mds) {
				if (m.getName().equals("is" + key)) {
					fun = "is" + key;
					break;
				}
				if (m.getName().equals("get" + key)) {
					fun = "get" + key;
					break;
				}
			}
			Method md;
			try {
				// When no getter was found fun is empty, so getMethod throws NoSuchMethodException
				// and the field is skipped after the trace is printed.
				md = obj.getClass().getMethod(fun);
				// The getter runs twice, once for the null check and once for toString, and a null
				// result is stored as a null value.
				map.put(key, md.invoke(obj) == null ? null : md.invoke(obj)
						.toString());
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 格式化成Map&lt;string, string&gt;数据集
	 * 
	 * @param activity
	 *            当前Activity
	 * @param key
	 *            与各控件相对应的key
	 * @param resId
	 *            控件ID数组
	 * @return
	 */
	public static Map<String, String> FormationMap(Activity activity,
			String[] key, int[] resId) {
		Map<String, String> param = new HashMap<String, String>();
		// Any null argument gives an empty map, not null.
		if (resId == null || key == null || activity == null) {
			return param;
		}
		int sum = 0;
		// Only pairs present in both arrays are read: with 3 keys and 2 ids, sum is 2 and the
		// third key is ignored.
		if (key.length > resId.length) {
			sum = resId.length;
		} else {
			sum = key.length;
		}
		Object param_value;
		for (int i = 0; i < sum; i++) {
			param_value = getData(activity.findViewById(resId[i]));
			// A missing view or an unsupported control stores the key with null, and a CheckBox
			// stores "true" or "false".
			param.put(key[i], param_value == null ? null : param_value
					.toString());
		}
		return param;
	}

	/**
	 * 格式化成Map&lt;string, string&gt;数据集
	 * 
	 * @param view
	 *            当前View
	 * @param key
	 *            与各控件相对应的key
	 * @param resId
	 *            控件ID数组
	 * @return
	 */
	public static Map<String, String> FormationMap(View view, String[] key,
			int[] resId) {
		Map<String, String> param = new HashMap<String, String>();
		if (resId == null || key == null || view == null) {
			return param;
		}
		int sum = 0;
		if (key.length > resId.length) {
			sum = resId.length;
		} else {
			sum = key.length;
		}
		Object param_value;
		for (int i = 0; i < sum; i++) {
			param_value = getData(view.findViewById(resId[i]));
			param.put(key[i], param_value == null ? null : param_value
					.toString());
		}
		return param;
	}

	/**
	 * 格式化成Map&lt;string, object&gt;数据集
	 * 
	 * @param activity
	 *            当前Activity
	 * @param key
	 *            与各控件相对应的key
	 * @param resId
	 *            控件ID数组
	 * @return
	 */
	public static Map<String, Object> FormationObjectMap(Activity activity,
			String[] key, int[] resId) {
		Map<String, Object> param = new HashMap<String, Object>();
		if (resId == null || key == null || activity == null) {
			return param;
		}
		int sum = 0;
		if (key.length > resId.length) {
			sum = resId.length;
		} else {
			sum = key.length;
		}
		View view;
		for (int i = 0; i < sum; i++) {
			view = activity.findViewById(resId[i]);
			// The raw value is stored, so an EditText gives an Editable and a CheckBox a Boolean,
			// not strings.
			param.put(key[i], getData(view));
		}
		return param;
	}

	/**
	 * 格式化成Map&lt;string, object&gt;数据集
	 * 
	 * @param view
	 *            当前View
	 * @param key
	 *            与各控件相对应的key
	 * @param resId
	 *            控件ID数组
	 * @return
	 */
	public static Map<String, Object> FormationObjectMap(View view,
			String[] key, int[] resId) {
		Map<String, Object> param = new HashMap<String, Object>();
		if (resId == null || key == null || view == null) {
			return param;
		}
		int sum = 0;
		if (key.length > resId.length) {
			sum = resId.length;
		} else {
			sum = key.length;
		}
		View child;
		for (int i = 0; i < sum; i++) {
			child = view.findViewById(resId[i]);
			param.put(key[i], getData(child));
		}
		return param;
	}

	/**
	 * 通过反射，将实体类转换为键值对集合
	 * 
	 * @param entity
	 *            实体类型
	 * @return 相应键值数据
	 */
	public static List<KeyValuePair<String, ?>> asListKeyValuePair(Object entity) {
		List<KeyValuePair<String, ?>> alKeyValuePair = new ArrayList<KeyValuePair<String, ?>>();
		// getFields() returns public fields, including inherited ones. A field whose value is null
		// is left out.
		Field[] field = entity.getClass().getFields();
		for (int i = 0; i < field.length; i++) {
			try {
				field[i].setAccessible(true);
				Object value = field[i].get(entity);
				// Each value is stored as its toString text, keyed by the field name exactly as
				// declared.
				if (value != null)
					alKeyValuePair.add(new KeyValuePair<String, String>(field[i]
							.getName(), value.toString()));
				// 以类的属性名称为key， 以类属性相对应为Values值
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return alKeyValuePair;
	}

	/**
	 * 用一个公共方法得到所有控件对应的值
	 */
	public static Object getData(View view) {
		Object value = null;
		if (view == null) {
			return value;
		}
		// CheckBox is tested before EditText, and any other view gives null.
		if (view instanceof CheckBox) {
			value = ((CheckBox) view).isChecked();
		} else if (view instanceof EditText) {
			// getText returns an Editable, not a String.
			value = ((EditText) view).getText();
		}
		return value;
	}

	/**
	 * 控件所对应的值,并取一个字符串结果
	 * 
	 * @param view
	 *            控件
	 * @return 所对应的文本信息
	 */
	public static String getStringData(View view) {
		// The view must be a CheckBox or EditText. Otherwise getData returns null and toString
		// throws NullPointerException.
		return getData(view).toString();
	}

	/**
	 * 通过变量名字找到相应的值
	 * 
	 * @param object
	 *            对象
	 * @param fieldName
	 *            变量名称
	 * @return 返回相应的变量值
	 */
	public static <T> T getValueByName(Object object, String fieldName,
			T default_Value) {
		try {
			// getDeclaredField looks only at the object's own class, so an inherited field throws
			// NoSuchFieldException and the default is returned.
			Field field = object.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			Object value = field.get(object);
			// A null field value also yields the default. The cast is unchecked, so a wrong T
			// shows up as ClassCastException at the caller.
			if (value != null) {
				return (T) value;
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return default_Value;
	}
}
