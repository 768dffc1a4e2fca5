package com.zenlabex.tdd.tools.dbMapper;

/**
 * This is an internal class holding the field name, class name and tag of
 * a field mapping.
 */

class FieldMappingReference
{
    /**
     * Name of the field in the class bound to table column.
     */
    String fieldName = null;

    /**
     * Name of the class for which this is a field.
     */
    String className = null;

    /**
     * This tag is the field tag.
     */
    String tag = null;

    /**
     * Accessor used to retrieve the className.
     */
    String getClassName() { return className; }

    /**
     * Accessor used to retrieve the field name.
     */
    String getFieldName() { return fieldName; }

    /**
     * Accessor used to retrieve the tag.
     */
    String getTag() { return tag; }

    /**
     * Mutator used to modify the className.
     */
    void setClassName( String className )
    {
        this.className = className;
    }

    /**
     * Mutator used to modify the field name.
     */
    void setFieldName( String fieldName )
    {
        this.fieldName = fieldName;
    }

    /**
     * Mutator used to modify the tag.
     */
    void setTag( String tag )
    {
        this.tag = tag;
    }

    public String toString()
    {
        // Null fields print as the text null.
        return new StringBuffer( "FieldMappingReference: (" ).append( fieldName ).
          append( ", " ).append( className ).append(", " ).append( tag ).append( ")" ).
          toString();
    }
}
