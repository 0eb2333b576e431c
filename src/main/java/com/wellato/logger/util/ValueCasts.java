package com.wellato.logger.util;

public class ValueCasts {

    /**
     * Reports only whether the value is exactly a Boolean; a null value throws
     * NullPointerException.
     */
    public static Boolean asBoolean(Object value)
    {
        return value.getClass()==Boolean.class;
    }

    /**
     * Unboxes the value; anything but a Boolean throws ClassCastException.
     */
    public static boolean toPrimitiveBoolean(Object value)
    {
        boolean valueAsPrimitiveBoolean = (boolean)((Boolean)value);
        return valueAsPrimitiveBoolean;
    }

    /**
     * Doubles truncate toward zero (3.9 gives 3, -3.9 gives -3); any other type gives null.
     */
    public static Integer asInteger(Object value) {

        if (value.getClass()==Double.class) {
            Double valueAsDouble = (Double) value;
            if (valueAsDouble != null) {
                int valueAsInteger = valueAsDouble.intValue();
                return valueAsInteger;
            }
        }
        else if (value.getClass()==Integer.class){
            Integer valueAsInteger = (Integer) value;
            return valueAsInteger;
        }
        return null;
    }

 }
