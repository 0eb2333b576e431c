/*
 * Type checks and conversions for Object values: asInteger truncates a Double, so 3.9 gives 3,
 * passes an Integer through and returns null for any other type.
 */
package com.wellato.logger.util;

public class ValueCasts {

    public static Boolean asBoolean(Object value)
    {
        // Checks the type only, not the value; a null argument throws NullPointerException, as it
        // does in asInteger.
        return value.getClass()==Boolean.class;
    }

    public static boolean toPrimitiveBoolean(Object value)
    {
        return (Boolean)value;
    }

    public static Integer asInteger(Object value) {

        if (value.getClass()==Double.class) {
            Double valueAsDouble = (Double) value;
            if (valueAsDouble != null) {
                return valueAsDouble.intValue();
            }
        }
        else if (value.getClass()==Integer.class){
            return (Integer) value;
        }
        return null;
    }

 }
