/*
 * Describes one mapped field of the class named by an ORMapEntry and finds, by reflection, the
 * accessor methods used to read and write it. Each field carries one type-info object, and the
 * constructor rejects anything else: a plain column value, a single related object, a container of
 * related objects, or a value reached through a chain of nested getters. Accessor names default to
 * bean-style get/set names built from the field name, and the Method objects are looked up on
 * first request and cached. Nested fields skip this and resolve their own chain through
 * NestedTypeInfo.initializeNodes, which must run before their nodes' methods are read.
 */
package com.zenlabex.tdd.tools.dbMapper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ORFieldInfo implements Constants {

    /**
     * Supplies the class name on which the getter and setter are looked up.
     */
    private ORMapEntry mapEntry;
    private String fieldName;

    /**
     * Cached by the first getGetMethod call; it stays null for nested fields.
     */
    private Method getMethod = null;
    /**
     * Stays null for nested fields, because the constructor returns before assigning it.
     */
    private String getMethodName = null;
    private Method setMethod = null;
    private String setMethodName = null;
    private boolean isKey = false;

    /**
     * Held as Object, but the constructor admits only the four type-info classes; the is...Type
     * checks and the casting getters below dispatch on it.
     */
    private Object typeInfo = null;


    public ORFieldInfo(ORMapEntry mapEntry, String name, String getMethodName, String setMethodName, boolean isKey, Object typeInfo) throws Exception {
        this.mapEntry = mapEntry;
        this.fieldName = name;
        this.isKey = isKey;
        this.typeInfo = typeInfo;
        if(typeInfo== null || 
                !(typeInfo instanceof BasicTypeInfo || 
                  typeInfo instanceof NestedTypeInfo ||
                  typeInfo instanceof SingleEntryTypeInfo ||
                  typeInfo instanceof MultipleEntryTypeInfo)) {
            throw new Exception("Null or invalid type info. typeInfo="+typeInfo);
        }
        // Returning here leaves getMethodName and setMethodName null; nested fields take their
        // accessors from the nodes of their NestedTypeInfo instead.
        if(isNestedType()) {
            //we will handle nested type differently.
            return;
        }
        // A null name means the default bean name is used, e.g. field "age" gives "getAge".
        if(getMethodName==null) {
            getMethodName = generateGetMethodName(name);
        }
        this.getMethodName = getMethodName;
        if(setMethodName==null) {
            setMethodName = generateSetMethodName(name);
        }
        this.setMethodName = setMethodName;
    }

    /**
     * Upper-cases only the first character and keeps the rest as is, so "firstName" gives
     * "getFirstName" and "x" gives "getX"; an empty name makes substring(0,1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String generateGetMethodName(String fieldName) {
        String methodNamePart = fieldName.substring(0,1).toUpperCase();
        if(fieldName.length()>1) {
            methodNamePart += fieldName.substring(1);
        }
        return "get" + methodNamePart;
    }

    /**
     * Same rule as generateGetMethodName with a "set" prefix, e.g. "age" gives "setAge".
     */
    public static String generateSetMethodName(String fieldName) {
        String methodNamePart = fieldName.substring(0,1).toUpperCase();
        if(fieldName.length()>1) {
            methodNamePart += fieldName.substring(1);
        }
        return "set" + methodNamePart;
    }

    /**
     * Throws ClassCastException unless isBasicType is true; the other three casting getters follow
     * the same rule for their own kinds.
     */
    public BasicTypeInfo getBasicTypeInfo() {
        return (BasicTypeInfo)typeInfo;
    }

    public Method getGetMethod() throws Exception {
        // A cached method skips the reflection lookup; for nested fields getMethod is never set,
        // so null is returned.
        if(getMethod!=null || isNestedType()) {
            return getMethod;
        }
        // Looks up a public no-argument method, inherited ones included, on the mapped class; a
        // missing class or method surfaces as ClassNotFoundException or NoSuchMethodException.
        getMethod = Class.forName(mapEntry.getClassName()).getMethod(getMethodName);
        return getMethod;
    }

    public String getGetMethodName() { return getMethodName; }

    public MultipleEntryTypeInfo getMultipleEntryTypeInfo() {
        return (MultipleEntryTypeInfo)typeInfo;
    }

    public String getName() { return fieldName; }

    public NestedTypeInfo getNestedTypeInfo() {
        return (NestedTypeInfo)typeInfo;
    }

    public Method getSetMethod() throws Exception {
        // As with the getter, the cache and the nested case both return early, the nested case
        // with null.
        if(setMethod!=null || isNestedType()) {
            return setMethod;
        }
        Class mapEntryClass = Class.forName(mapEntry.getClassName());
        Class paramClass = null;
        // The setter parameter class depends on the kind: the primitive or wrapper class for basic
        // fields, the related class for single entries, and the container (a named class or an
        // array of the entry class) for multiple entries.
        if(isBasicType()) {
            paramClass = getBasicTypeInfo().getFieldClass();
        } else if(isSingleEntryType()) {
            paramClass = getSingleEntryTypeInfo().getFieldClass();
        } else if(isMultipleEntryType()) {
            paramClass = getMultipleEntryTypeInfo().getContainerClass();
        }
        // Class.getMethod matches parameter types exactly, so a setter declared with a supertype
        // of paramClass is not found.
        setMethod = mapEntryClass.getMethod(setMethodName,
                                         new Class[] {paramClass});
        return setMethod;
    }

    public String getSetMethodName() { return setMethodName; }

    public SingleEntryTypeInfo getSingleEntryTypeInfo() {
        return (SingleEntryTypeInfo)typeInfo;
    }

    /**
     * Result holder for getTypeCodeInfo; a type code of 0 with a null class means the name is not
     * a basic type.
     */
    static class TypeCodeInfo {
        int typeCode;
        Class typeClass;
    }

    static String stringTypeStr = "String";
    static String intTypeStr = "int";
    static String integerTypeStr = "Integer";
    static String doubleTypeStr = "double";
    static String DoubleTypeStr = "Double";
    static String longTypeStr = "long";
    static String LongTypeStr = "Long";
    static String booleanTypeStr = "boolean";
    static String BooleanTypeStr = "Boolean";
    static String floatTypeStr = "float";
    static String FloatTypeStr = "Float";
    static String byteTypeStr = "byte";
    static String ByteTypeStr = "Byte";
    static String shortTypeStr = "short";
    static String ShortTypeStr = "Short";
    static String characterTypeStr = "char";
    static String CharacterTypeStr = "Character";
    /**
     * Case-sensitive match on the simple name. A primitive and its wrapper share one type code but
     * differ in class, so "int" yields Integer.TYPE and "Integer" yields Integer.class, both with
     * code 2.
     */
    static TypeCodeInfo getTypeCodeInfo(String type) {
        TypeCodeInfo typeCodeInfo = new TypeCodeInfo();
        typeCodeInfo.typeCode = 0;
        typeCodeInfo.typeClass = null;
        // Drops any package prefix, so "java.lang.Long" becomes "Long"; with no dot, lastIndexOf
        // gives -1 and the whole string is kept.
        String typeName = type.substring(type.lastIndexOf('.')+1);
        if(typeName.equals(stringTypeStr)) {
            typeCodeInfo.typeCode = 1;
            typeCodeInfo.typeClass = String.class;
        } else if(typeName.equals(intTypeStr)) {
            typeCodeInfo.typeCode = 2;
            typeCodeInfo.typeClass = Integer.TYPE;
        } else if(typeName.equals(integerTypeStr)) {
            typeCodeInfo.typeCode = 2;
            typeCodeInfo.typeClass = Integer.class;
        } else if(typeName.equals(doubleTypeStr)) {
            typeCodeInfo.typeCode = 8;
            typeCodeInfo.typeClass = Double.TYPE;
        } else if(typeName.equals(DoubleTypeStr)) {
            typeCodeInfo.typeCode = 8;
            typeCodeInfo.typeClass = Double.class;
        } else if(typeName.equals(longTypeStr)) {
            typeCodeInfo.typeCode = 6;
            typeCodeInfo.typeClass = Long.TYPE;
        } else if(typeName.equals(LongTypeStr)) {
            typeCodeInfo.typeCode = 6;
            typeCodeInfo.typeClass = Long.class;
        } else if(typeName.equals(booleanTypeStr)) {
            typeCodeInfo.typeCode = 9;
            typeCodeInfo.typeClass = Boolean.TYPE;
        } else if(typeName.equals(BooleanTypeStr)) {
            typeCodeInfo.typeCode = 9;
            typeCodeInfo.typeClass = Boolean.class;
        } else if(typeName.equals(floatTypeStr)) {
            typeCodeInfo.typeCode = 7;
            typeCodeInfo.typeClass = Float.TYPE;
        } else if(typeName.equals(FloatTypeStr)) {
            typeCodeInfo.typeCode = 7;
            typeCodeInfo.typeClass = Float.class;
        } else if(typeName.equals(byteTypeStr)) {
            typeCodeInfo.typeCode = 5;
            typeCodeInfo.typeClass = Byte.TYPE;
        } else if(typeName.equals(ByteTypeStr)) {
            typeCodeInfo.typeCode = 5;
            typeCodeInfo.typeClass = Byte.class;
        } else if(typeName.equals(shortTypeStr)) {
            typeCodeInfo.typeCode = 3;
            typeCodeInfo.typeClass = Short.TYPE;
        } else if(typeName.equals(ShortTypeStr)) {
            typeCodeInfo.typeCode = 3;
            typeCodeInfo.typeClass = Short.class;
        } else if(typeName.equals(characterTypeStr)) {
            typeCodeInfo.typeCode = 4;
            typeCodeInfo.typeClass = Character.TYPE;
        } else if(typeName.equals(CharacterTypeStr)) {
            typeCodeInfo.typeCode = 4;
            typeCodeInfo.typeClass = Character.class;
        }
        // Names outside the list fall through with code 0, which the callers treat as rejection.
        return typeCodeInfo;

    }

    public boolean isBasicType() {
        return typeInfo instanceof BasicTypeInfo;
    }

    public boolean isKey() { return isKey; }

    public boolean isMultipleEntryType() {
        return typeInfo instanceof MultipleEntryTypeInfo;
    }

    public boolean isNestedType() {
        return typeInfo instanceof NestedTypeInfo;
    }

    public boolean isSingleEntryType() {
        return typeInfo instanceof SingleEntryTypeInfo;
    }

    public String toString() {
        return  "Field :"+fieldName    +
                ":" +isKey +
                ":" +getMethodName +
                ":" +setMethodName +
                ":" +typeInfo;
    }

    /**
     * The common type of the four field type infos.
     */
    public interface TypeInfo {}

    public static class BasicTypeInfo implements TypeInfo {
        private String colName;
        //fieldType is a type code, also used as index into FIELD_TYPE_WRAPPER_CLASSES
        int fieldType = 0;
        /**
         * Primitive or wrapper class from getTypeCodeInfo; a setter for this field must take
         * exactly this class.
         */
        Class fieldClass = null;

        public BasicTypeInfo(String type, String colName) throws Exception {
            //derive the type code and class from the type name
            TypeCodeInfo typeCodeInfo = getTypeCodeInfo(type);
            this.fieldType = typeCodeInfo.typeCode;
            // 0 is the code getTypeCodeInfo returns for an unrecognised name, so non-basic types
            // fail here rather than later.
            if(fieldType==0) {
                throw new Exception("Type "+type+" is not of basic type");
            }
            this.fieldClass = typeCodeInfo.typeClass;
            this.colName = colName;
        }
        public String getColName() { return colName; }
        public Class getFieldClass() { return fieldClass; }
        public Class getFieldWrapperClass() throws Exception {
            return FIELD_TYPE_WRAPPER_CLASSES[fieldType];
        }
        public int getType () { return fieldType; }
        /**
         * Class.getName gives "int" for a primitive but "java.lang.Integer" for the wrapper, so
         * the string shows which one was declared.
         */
        public String getTypeStr() { return fieldClass.getName(); }
        public String toString() {
            return "BasicTypeInfo{type="+getTypeStr()+" : column="+colName+"}";
        }
    }

    public static class SingleEntryTypeInfo implements TypeInfo {
        String fieldTypeStr = null;
        /**
         * Maps a child column name to a column name; it is created lazily, so it stays null until
         * addRelation is first called.
         */
        Map relations = null;

        public SingleEntryTypeInfo(String type) {
            this.fieldTypeStr = type;
        }
        public void addRelation(String childColName, String colName) {
            if(relations==null) {
                relations = Collections.synchronizedMap(new HashMap(1));
            }
            // A second relation for the same child column replaces the first.
            relations.put(childColName, colName);
        }
        /**
         * Loads the class by name on each call; the name must be fully qualified for Class.forName
         * to find it.
         */
        public Class getFieldClass() throws Exception {
            return Class.forName(fieldTypeStr);
        }
        public String getRelation(String childColName) {
            return relations==null ? null :
                (String)relations.get(childColName);
        }
        /**
         * Returns the live entry set of the relation map, or null rather than an empty set when no
         * relation was added.
         */
        public Collection getRelations() {
            return relations==null ? null : relations.entrySet();
        }

        public String getTypeStr() { return fieldTypeStr; }
        public String toString() {
            return "SingleEntryTypeInfo{type="+getTypeStr()+", relation="+relations+"}";
        }
    }

    public static class MultipleEntryTypeInfo implements TypeInfo {
        String fieldTypeStr = null;
        String containerTypeStr = null;
        Class containerClass = null;
        Map relations = null;

        public MultipleEntryTypeInfo(String type, String containerType) {
            this.fieldTypeStr = type;
            this.containerTypeStr = containerType;
        }
        public void addRelation(String childColName, String colName) {
            if(relations==null) {
                relations = Collections.synchronizedMap(new HashMap(1));
            }
            relations.put(childColName, colName);
        }
        public Class getContainerClass() throws Exception {
            //containerType could be either List or Array
            if(containerClass==null) {
                // A name ending in "]" marks an array container, and the element type comes from
                // the entry type string, not from the container string; for example, entry type
                // "Item" gives Item[] through the class of a zero-length array.
                if(containerTypeStr.endsWith("]")) {
                    containerClass = Array.newInstance(getEntryClass(),
                                                       0).getClass();
                } else {
                    // Otherwise the container string must be a loadable class name, such as a List
                    // interface or implementation.
                    containerClass = Class.forName(containerTypeStr);
                }
            }
            return containerClass;
        }
        public String getContainerTypeStr() { return containerTypeStr; }
        public Class getEntryClass() throws Exception {
            return Class.forName(fieldTypeStr);
        }
        public String getEntryTypeStr() { return fieldTypeStr; }
        public String getRelation(String childColName) {
            return relations==null ? null :
                (String)relations.get(childColName);
        }
        public Collection getRelations() {
            return relations==null ? null : relations.entrySet();
        }

        public String toString() {
            return "MultipleEntryTypeInfo{entryType="+getEntryTypeStr()+
                ", containerType="+getContainerTypeStr()+
                ", relation="+relations+"}";
        }
    }

    //Node can either be an IntermediateNode or LeafNode
    //IntermediateNodes are used to navigate to the leaf node
    //For eg., <=> <Student>.<Address>.<City>.<Name>, in which
    //Address and City are IntermediateNodes and Name is the LeafNode.
    public static class NestedTypeInfo implements TypeInfo {
        /**
         * Holds the intermediate nodes in path order, followed by one leaf node at the end.
         */
        List nodeList=null;
        private String colName;
        /**
         * The class on which the first node's getter is looked up.
         */
        private String mappedClassName;
        /**
         * Set only after every node's methods resolve, so a failed initialisation is tried again
         * on the next call.
         */
        boolean isInitialized = false;
        public NestedTypeInfo(String clName, String colName, Node[] nodes)
        throws Exception {
            this.mappedClassName = clName;
            this.colName = colName;
            if(colName == null) {
                throw new Exception("Null column name is not allowed for nested attribute.");
            }
            // Two nodes is the minimum: one intermediate step and the leaf.
            if(nodes==null || nodes.length<2) {
                throw new Exception("Atleast one intermediate and one leaft node should be specified");
            }
            nodeList = Collections.synchronizedList(new ArrayList(nodes.length));
            // The casts enforce the shape: a leaf anywhere before the end, or a non-leaf at the
            // end, throws ClassCastException.
            for(int ii=0; ii<nodes.length-1; ii++) {
                nodeList.add((IntermediateNode)nodes[ii]);
            }
            nodeList.add((LeafNode)nodes[nodes.length-1]);
        }
        public String getColName() {return colName;}
        /**
         * This accessor and the two below first call initializeNodes, so the nodes they read carry
         * resolved Method objects; the type code and type string come from the leaf, the last list
         * entry.
         */
        public List getNodes() throws Exception {
            initializeNodes();
            return nodeList;
        }
        public int getType() throws Exception {
            initializeNodes();
            return ((Node)nodeList.get(nodeList.size()-1)).getTypeCode();
        }
        public String getTypeStr() throws Exception {
            initializeNodes();
            return ((Node)nodeList.get(nodeList.size()-1)).getTypeStr();
        }
        /**
         * Walks the chain from the mapped class. Each node's getter is looked up on the current
         * class, and then that node's class becomes the current class for the next node. For
         * Student.Address.City.Name, getAddress is found on Student, getCity on Address, and
         * getName and setName on City.
         */
        public void initializeNodes() throws Exception {
            if(isInitialized) {
                return;
            }
            Class nodeClass = Class.forName(mappedClassName);
            for(Iterator noditr = nodeList.iterator();noditr.hasNext();) {
                AbstractNode absNode = (AbstractNode)noditr.next();
                if(!absNode.isLeafNode()) {
                    // Intermediate classes are loaded by name here, while the leaf's class was
                    // already fixed from its basic type in the LeafNode constructor.
                    absNode.nodeClass = Class.forName(absNode.nodeClassName);
                } else {
                    LeafNode leafNode = (LeafNode)absNode;
                    // The leaf's setter lives on the class of the previous node and takes the
                    // leaf's basic class, primitive or wrapper, as its only parameter.
                    leafNode.nodeSetMethod = nodeClass.getMethod(leafNode.nodeSetMethodName, new Class[] {leafNode.nodeClass});
                }
                // Getters are looked up with no parameters, so each step must be a no-argument
                // method.
                absNode.nodeGetMethod = nodeClass.getMethod(absNode.nodeGetMethodName, new Class[] {});
                nodeClass = absNode.nodeClass;
            }
            isInitialized = true;
        }
        public String toString() {
            return "NestedTypeInfo{column="+colName+" : nodes="+nodeList.toString()+"}";
        }
        /**
         * Shared state of one path step: the declared class name and getter name, plus the class
         * and getter method that initializeNodes fills in.
         */
        abstract static class AbstractNode implements Node {
            String nodeClassName=null;
            protected Class nodeClass = null;
            String nodeGetMethodName = null;
            Method nodeGetMethod = null;
            AbstractNode(String fieldName, String nodeClsName, String getMethodName) {
                this.nodeClassName = nodeClsName;
                // Without an explicit getter name, the bean-style default is built from the field
                // name.
                if(getMethodName==null) {
                    this.nodeGetMethodName = generateGetMethodName(fieldName);
                } else {
                  this.nodeGetMethodName = getMethodName;
                }
            }
            public abstract boolean isLeafNode();
            public abstract int getTypeCode();
            public String getTypeStr() { return nodeClassName; }
            /**
             * Null until the owning NestedTypeInfo has run initializeNodes.
             */
            public Method getGetMethod() throws Exception { return nodeGetMethod; }
            public String getGetMethodName() { return nodeGetMethodName; }
            public Class getNodeClass() throws Exception { return nodeClass; }
            public abstract Method getSetMethod()  throws Exception;
            public abstract String getSetMethodName();
        }
        public static class IntermediateNode extends AbstractNode {
            public IntermediateNode(String fieldName, String nodeClsName, String getMethodName) {
                super(fieldName, nodeClsName, getMethodName);
            }
            public boolean isLeafNode() { return false ; }
            /**
             * 0 is the code meaning "not a basic type"; only leaves carry a real type code.
             */
            public int getTypeCode() { return 0; }
            /**
             * Intermediate steps are only read through, never written, so no setter is kept for
             * them.
             */
            public Method getSetMethod()  throws Exception {
                throw new Exception("Set method is not stored for intermediate nodes.");
            }
            public String getSetMethodName() { return null; }
            public String toString() {
                return "IntermediateNode: class="+nodeClassName+
                    " getMethod="+nodeGetMethodName;
            }
        }
        public static class LeafNode extends AbstractNode {
            int nodeTypeCode = 0;
            String nodeSetMethodName = null;
            Method nodeSetMethod = null;
            public LeafNode(String fieldName, String nodeClsName, String getMethodName, String setMethodName)
            throws Exception {
                super(fieldName, nodeClsName, getMethodName);
                // The leaf's declared class name must be a basic type; its class is taken from the
                // type table rather than loaded by name, so "int" becomes the primitive int class.
                TypeCodeInfo typeCodeInfo = getTypeCodeInfo(nodeClsName);
                nodeTypeCode = typeCodeInfo.typeCode;
                if(nodeTypeCode==0) {
                    throw new Exception("Leaf node type "+
                                        nodeClsName+" is not of basic type");
                }
                nodeClass = typeCodeInfo.typeClass;
                // Defaults to the bean-style setter name, e.g. field "name" gives "setName".
                if(setMethodName==null) {
                    this.nodeSetMethodName = generateSetMethodName(fieldName);
                } else {
                    this.nodeSetMethodName = setMethodName;
                }
            }
            public boolean isLeafNode() { return true ; }
            public int getTypeCode() { return nodeTypeCode; }
            /**
             * Null until initializeNodes has resolved it.
             */
            public Method getSetMethod() throws Exception { return nodeSetMethod; }
            public String getSetMethodName() { return nodeSetMethodName; }
            public String toString() {
                return "LeafNode: class="+nodeClassName+
                    " getMethodName="+nodeGetMethodName+
                    " setMethodName="+nodeSetMethodName+
                    " typeCode="+nodeTypeCode;
            }
        }
        public interface Node {
            public boolean isLeafNode();
            public int getTypeCode();
            public String getTypeStr();
            public Method getGetMethod() throws Exception;
            public String getGetMethodName();
            public Class getNodeClass() throws Exception;
            public Method getSetMethod()  throws Exception;
            public String getSetMethodName();
        }
    }

}
