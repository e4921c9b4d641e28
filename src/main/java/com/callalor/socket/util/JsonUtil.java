/*
 * Builds a flat JSON object from a bean by reflection. For each field declared on the bean's own
 * class it looks for a public method whose name, ignoring case, is "get" or "is" plus the field
 * name, invokes it, and writes the field name as the key. Primitive values are written bare; all
 * others go through String.valueOf and are quoted with backslashes and quotes escaped.
 */
package com.callalor.socket.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class JsonUtil {
	public static String beanToJson(Object bean) {
		String s = null;
		try {
			StringBuffer sb = null;
			Class c = bean.getClass();
			// Inherited fields are skipped, and the JVM does not guarantee field order, so key
			// order may vary.
			Field[] list = c.getDeclaredFields();
			sb = new StringBuffer();
			sb.append("{");
			for (int i = 0; i < list.length; i++) {
				// 修饰符
				String mod = Modifier.toString(list[i].getModifiers());
				// 类型
				Class<?> type = list[i].getType();
				// 方法
				Method[] methods = c.getMethods();
				Method method = null;
				// 查找与字段对应的get方法
				boolean has = false;
				for (int j = 0; j < methods.length; j++) {
					if (methods[j].getName().toLowerCase()
							.equals("get" + list[i].getName().toLowerCase())
							|| methods[j].getName().toLowerCase()
									.equals("is" + list[i].getName().toLowerCase())){// 找到对应的get方法
						method = methods[j];
						has = true;
						break;
					}
				}
				if (has) {
					// json
					// "字段名":字段值,
					sb.append("\"");
					sb.append(list[i].getName());
					sb.append("\"");
					sb.append(":");
					if (type.equals(boolean.class)
							|| type.equals(int.class)
							|| type.equals(long.class) 
							|| type.equals(float.class)
							|| type.equals(double.class) 
							|| type.equals(byte.class)
							|| type.equals(short.class) 
							|| type.equals(char.class)) {
						// A primitive is written as its plain text, e.g. "IsMultiClient":true or
						// "ItemId":5.
						sb.append(method.invoke(bean));
					} else {
						// 字符串值需转义反斜杠和引号
						sb.append("\"");
						// A null value becomes the quoted text "null", not JSON null, and a nested
						// object is written as its toString inside quotes.
						sb.append(String.valueOf(method.invoke(bean))
								.replace("\\", "\\\\").replace("\"", "\\\""));
						sb.append("\"");
					}
					sb.append(",");
					// After each matched field the trailing comma is dropped and the brace closed,
					// e.g. {"ItemId":5, becomes {"ItemId":5}; later unmatched fields leave s as it
					// was.
					s = sb.substring(0, sb.length() - 1);
					s = s + "}";
				} else if (s == null) {
					s="{}";
				}

			}
			if (s == null) {
				s = "{}";
			}
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	

	public static void main(String[] args) {

		System.out.println((byte)0x80);
	}
}
