package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class constructs ORMapping objects by reading a mapping file
 */
class XMLORMappingLoader {
    //the TaggedMappingSet which will hold the list of Object-ORMapping mappings
    private TaggedMappingSet mappingSet = null;
    //the XML mapping document system identifier (URL)
    private String mappingSourceURL = null;

    //enables/disables verbose output
    private final static boolean debug = false;

    /**
     * file initialization constructor
     */
    private XMLORMappingLoader(URL _mappingFile) throws Exception {
        // Each loader instance parses exactly one mapping document; load() discards the instance
        // and keeps only the resulting set.
        this.mappingSet = new TaggedMappingSet();
        // Every TaggedMapping built from this document records this URL as its mapping source.
        this.mappingSourceURL = _mappingFile.toString();
        try {
            SAXBuilder builder = null;
            Document doc = null;

            //always validate the mapping document
            builder = new SAXBuilder();
            // Validation makes the parser enforce the DTD, so a document that does not match it
            // fails in build() before read() ever runs.
            builder.setValidation(true);
            //set the DTD resolver for the builder
            builder.setEntityResolver(new MyDTDResolver("/db_or_mapping.dtd"));


            //build the document from the URL stream
            doc = builder.build(_mappingFile.openStream());

            //process the document
            read(doc);
        } catch (JDOMException jdome) {
            // The JDOMException wrapper is stripped so callers see the underlying cause, such as
            // an I/O or SAX error; a JDOMException with no cause is rethrown unchanged.
            throw (jdome.getCause() != null) ? (Exception) jdome.getCause() : jdome;
        }
    }

    /**
     * Returns the mapping collection
     */
    private TaggedMappingSet getMappingSet() {
        return this.mappingSet;
    }

    /**
     * Reads the mapping file at the specified URL
     *
     * @param _mappingFile the mapping file URL
     * @return a TaggedMappingSet
     */
    static TaggedMappingSet load(URL _mappingFile) throws Exception {
        // A fresh loader is created per call, so repeated loads never share or merge mapping sets.
        XMLORMappingLoader self = new XMLORMappingLoader(_mappingFile);
        return self.getMappingSet();
    }

    /**
     * Command line test method
     */
    public static void main(String[] args) throws Exception {
        // The first command line argument is taken as a file path; with no arguments this throws
        // ArrayIndexOutOfBoundsException.
        TaggedMappingSet mappings = load(new File(args[0]).toURL());
        Logger.debug(DBModule.logCategory, mappings.toString());
    }

    private void read(Document doc) throws Exception {
        Element mappingsElement = doc.getRootElement();
        // The root element is checked by name even though the document is validated, so a document
        // valid against another root is still rejected.
        if (!mappingsElement.getName().equals("mappings"))
            throw new Exception("Inavlid format. Root element : expected value <mappings> but found <" + mappingsElement.getName() + ">");

        //process the class elements
        Iterator iter = mappingsElement.getChildren("mapping").iterator();
        // Mappings are registered in document order, since each readClass call adds one entry to
        // the set.
        while (iter.hasNext())
            readClass((Element) iter.next());
    }


    /**
     * A null element yields the default; otherwise a missing attribute gives false, not the
     * default, because Boolean.valueOf(null) is false. Any value other than "true" in any letter
     * case also gives false.
     */
    private boolean readBool(Element _e, String _boolAttr, boolean _default) {
        boolean p = _default;
        if (_e != null) {
            p = Boolean.valueOf(_e.getAttributeValue(_boolAttr
            )).booleanValue();
        }
        return p;
    }

    private void readClass(Element _e) throws Exception {
        //create a new TaggedMapping object and initialize it
        TaggedMapping taggedEntry = new TaggedMapping();
        // The source URL and the map entry are attached before fields are read, because readField
        // reaches the entry through the TaggedMapping.
        taggedEntry.setMappingSource(this.mappingSourceURL);
        ORMapEntry mappingEntry = new ORMapEntry();
        taggedEntry.setMapEntry(mappingEntry);

        // Attributes that are absent come back as null and are stored as null; only pk_class is
        // guarded.
        String className = _e.getAttributeValue("class");
        String tag = _e.getAttributeValue("tag");
        mappingEntry.setClassName(className);
        taggedEntry.setTag(tag);
        mappingEntry.setTableName(_e.getAttributeValue("table"));

        //PK class
        String pkClassName = _e.getAttributeValue("pk_class");
        // Without pk_class the entry keeps whatever PK class name ORMapEntry starts with.
        if (pkClassName != null) {
            mappingEntry.setPKClassName(pkClassName);
        }

        //DAO class
        taggedEntry.setDAOClass(_e.getAttributeValue("dao_class"));

        //process the fields
        Iterator iter = _e.getChildren("field").iterator();
        // A mapping with no field elements ends up with an empty, non-null field array.
        ArrayList fieldList = new ArrayList(1);
        while (iter.hasNext())
            fieldList.add(readField((Element) iter.next(), taggedEntry));

        //set the fields
        mappingEntry.setFields((ORFieldInfo[]) fieldList.toArray(new ORFieldInfo[]{}));

        //register the mapping
        mappingSet.addMapping(taggedEntry);
    }

    /**
     * A field takes the first matching child among basic_type, nested_type, complex_type and
     * complex_collection_type, in that order. If none is present, the reference branch fails with
     * a NullPointerException.
     */
    private ORFieldInfo readField(Element _e, TaggedMapping _owningTaggedEntry) throws Exception {
        ORMapEntry mapEntry = _owningTaggedEntry.getMapEntry();
        String fieldId = _e.getAttributeValue("id");
        // is_key is false when the attribute is absent or not "true".
        boolean is_key = readBool(_e, "is_key", false);

        //read the get/set methods
        String get_method = _e.getChildTextTrim("get_method");
        // getChildTextTrim returns null when the child element is missing, so a missing accessor
        // is passed on as null.
        String set_method = _e.getChildTextTrim("set_method");

        String column = null;
        ORFieldInfo.TypeInfo type = null;

        Element basicEl = null;
        if ((basicEl = _e.getChild("basic_type")) != null) {
            column = basicEl.getAttributeValue("column");
            // With no column attribute, the column name defaults to the field id; for example
            // field id "price" maps to column "price".
            if (column == null) column = fieldId;
            //READ the basic type specifics
            type = new ORFieldInfo.BasicTypeInfo(basicEl.getTextTrim(), column);
        } else {
            Element nestedEl = null;
            if ((nestedEl = _e.getChild("nested_type")) != null) {
                //READ the entire nested structure
                String nestedTableColumn = nestedEl.getAttributeValue("column");
                //READ the sub elements nodes
                List nodeElements = nestedEl.getChildren();
                // si tracks the next free slot. Every child of nested_type fills one, so the array
                // is exactly full after the loop.
                int si = 0;
                ORFieldInfo.NestedTypeInfo.Node nodes[] = new ORFieldInfo.NestedTypeInfo.Node[nodeElements.size()];
                for (Iterator nodesIter = nodeElements.iterator(); nodesIter.hasNext();) {
                    Element nodeEl = (Element) nodesIter.next();
                    String nodeName = nodeEl.getName();
                    String node_id = nodeEl.getAttributeValue("node_id");
                    String node_class = nodeEl.getAttributeValue("class");
                    String node_get_method = nodeEl.getChildTextTrim("get_method");
                    // Only "intermediate_node" is treated as intermediate; a child with any other
                    // element name is built as a leaf node.
                    if (nodeName.equals("intermediate_node")) {
                        //a intermediate node
                        //read the node
                        nodes[si++] = new ORFieldInfo.NestedTypeInfo.IntermediateNode(node_id, node_class, node_get_method);
                    } else {
                        //a leaf node
                        //read the node set_method
                        String node_set_method = nodeEl.getChildTextTrim("set_method");
                        //read the node
                        nodes[si++] = new ORFieldInfo.NestedTypeInfo.LeafNode(node_id, node_class, node_get_method, node_set_method);
                    }
                }
                // The nested type is tied to the owning class name, which readClass set before
                // reading any fields.
                type = new ORFieldInfo.NestedTypeInfo(mapEntry.getClassName(), nestedTableColumn, nodes);
            } else {
                //an object reference type
                String referredTypeClassName = null;
                String containerClass = null;
                Element refTypeNode = null;
                // The multi-reference flag is set only when complex_type is absent, and it decides
                // both the type class and the casts below.
                boolean isMultiReference = false;
                //check if we have a single reference
                if ((refTypeNode = _e.getChild("complex_type")) == null) {
                    //then try for its counter part
                    refTypeNode = _e.getChild("complex_collection_type");
                    //update flag
                    isMultiReference = true;
                }
                //read the element mapping ref
                Element childMapRefEl = refTypeNode.getChild("element_mapref");
                // The referred class and the optional tag are recorded as a field mapping
                // reference on the owning entry, so the link can be resolved later by class and
                // tag.
                referredTypeClassName = childMapRefEl.getAttributeValue("class");

                //register the field mapping reference
                _owningTaggedEntry.addFieldMappingRef(fieldId, referredTypeClassName, childMapRefEl.getAttributeValue("tag"));

                //read any container class specification
                if (isMultiReference) {
                    // A missing container_class is passed as null.
                    containerClass = refTypeNode.getChildTextTrim("container_class");
                    type = new ORFieldInfo.MultipleEntryTypeInfo(referredTypeClassName, containerClass);
                } else {
                    type = new ORFieldInfo.SingleEntryTypeInfo(referredTypeClassName);
                }

                //read the binding elements
                Iterator bindIter = refTypeNode.getChild("key_bindings").getChildren("key_binding").iterator();
                // key_bindings is dereferenced directly, so a reference type without it fails with
                // a NullPointerException. Each binding adds one parent-to-child key pair to the
                // relation.
                while (bindIter.hasNext()) {
                    Element bindEl = (Element) bindIter.next();

                    String parentKeyField = bindEl.getAttributeValue("parent_field");
                    String childKeyField = bindEl.getAttributeValue("child_field");
                    // These casts match because type was created in the same branch on the same
                    // flag.
                    if (isMultiReference)
                        ((ORFieldInfo.MultipleEntryTypeInfo) type).addRelation(parentKeyField, childKeyField);
                    else
                        ((ORFieldInfo.SingleEntryTypeInfo) type).addRelation(parentKeyField, childKeyField);

                }
            }
        }
        //create the field info object
        return new ORFieldInfo(mapEntry, fieldId, get_method, set_method, is_key, type);
    }
}
