/*
 * Fills a path template's %s placeholders with values read by reflection from a request object's
 * fields. getStringWithParams collects the fields of the class and all its superclasses, picks
 * values in the order of the given names, URL-encodes the String ones, and formats the template.
 */
package com.brareno.android.tournament.webservices;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class URLParamManager {

	public static <T extends Request> String getStringWithParams(String urlString, T request, String[] orderedParamNames) throws Exception {
		// Null or empty names, or a class with no fields, return the template unchanged.
		if (orderedParamNames != null && orderedParamNames.length > 0) {
			List<Field> fields = new ArrayList<Field>();
			gatherALLFields(request.getClass(), fields);
			if (fields.size() > 0) {
				Object[] fieldValues = getOrderedFieldValues(request, fields, orderedParamNames);
				for (int i = 0; i < fieldValues.length; i++) {
					// Only Strings are encoded, so a date of "x y" becomes "x+y"; other values,
					// null included, are formatted as they are.
					if (fieldValues[i] instanceof String) {
						fieldValues[i] = URLEncoder.encode((String)fieldValues[i], Operation.PARAM_ENCODING);
					}
				}
				urlString = callStringFormat(urlString, fieldValues);
			}
		}
		return urlString;
	}
	
	private static void gatherALLFields(Class<?> theClass, List<Field> fields) {
		// Subclass fields are added before superclass fields, and the walk stops once
		// getSuperclass returns null.
		Field[] currentClassFields = theClass.getDeclaredFields();
		for (Field f:currentClassFields) {
			fields.add(f);
		}
		if (theClass.getSuperclass() != null) {
			gatherALLFields(theClass.getSuperclass(), fields);
		}
	}
	
	private static Object[] getOrderedFieldValues(Object request, List<Field> fields, String[] orderedParamNames) throws Exception {
        Object[] fieldValues = new Object[] {};
        int counter = 0;

        for (String s : orderedParamNames) {
            for (Field f : fields) {
                if (f.getName().equals(s)) {
                    f.setAccessible(true);
                    // The result array is sized to the name count only once a name matches; if
                    // nothing matches, it stays empty.
                    if (fieldValues.length == 0) {
                        fieldValues = new Object[orderedParamNames.length];
                    }

                    fieldValues[counter] = f.get(request);
                    counter++;
                }
            }
        }
        return fieldValues;
    }
	
	private static String callStringFormat(String formatString, Object[] params) throws Exception {
		// Equivalent to String.format(formatString, params); a failure inside format arrives
		// wrapped in an InvocationTargetException.
		Method methodToInvoke = String.class.getMethod("format", String.class, Object[].class);
		return (String)methodToInvoke.invoke(null, formatString, params);
	}
}
