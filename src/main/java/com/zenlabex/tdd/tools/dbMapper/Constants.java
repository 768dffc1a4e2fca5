package com.zenlabex.tdd.tools.dbMapper;

/**
 * Constants shared by the O-R mapping classes.
 */
interface Constants {
    /**
     * Wrapper classes indexed by the basic type codes that ORFieldInfo.getTypeCodeInfo gives;
     * code 0 is no basic type.
     */
    Class FIELD_TYPE_WRAPPER_CLASSES[] = { null, String.class, Integer.class, Short.class,
        Character.class, Byte.class, Long.class, Float.class, Double.class, Boolean.class };
}
