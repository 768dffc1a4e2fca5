/*
 * Groups a mapping entry with the tag, DAO class name and mapping source it was read with, plus
 * references from its fields to other class mappings. The reference list is created by the first
 * addFieldMappingRef call, so getFieldMappingRefList returns null until then. TaggedMappingSet
 * keys these objects by the entry's class name joined with the tag.
 */
package com.zenlabex.tdd.tools.dbMapper;

import java.util.ArrayList;

class TaggedMapping{
	ORMapEntry mapEntry = null;
	String tag = null;
	String daoClass = null;
	String mappingSource = null;
	ArrayList mappingRefList = null;
	
	
	
	/**
	 * Each call appends a new reference, even for a field name already listed; fMapping is stored
	 * as the class name of the referenced mapping.
	 */
	void addFieldMappingRef(String fName, String fMapping, String fTag){
		if(mappingRefList == null){ mappingRefList = new ArrayList();	}
		FieldMappingReference ref = new FieldMappingReference();
		ref.setFieldName(fName);
		ref.setClassName(fMapping);
		ref.setTag(fTag);
		
		mappingRefList.add(ref);
	}
	
	String getDAOClass(){
		return this.daoClass;
	}
	
	ArrayList getFieldMappingRefList(){
		return this.mappingRefList;
	}
	
	ORMapEntry getMapEntry(){
		return this.mapEntry;
	}
	
	String getMappingSource(){
		return mappingSource;
	}
	
	String getTag(){
		return tag;
	}
	
	void setDAOClass(String s){
		this.daoClass = s;
	}
	
	void setMapEntry(ORMapEntry m){
		this.mapEntry = m; 
	}
	
	void setMappingSource(String mSource){
		this.mappingSource = mSource;
	}
	
	void setTag(String s){
		this.tag = s;
	}	
	
	public String toString(){
		
		StringBuffer sbuff = new StringBuffer("TaggedMapping {");
		sbuff.append("\n").append("Mapping source = ")
		     .append(mappingSource).append("\n");
		sbuff.append("Tag = ").append(tag).append("\n");
		sbuff.append("MapEntry = ").append(mapEntry).append("\n");
		sbuff.append("DAOClass = ").append(daoClass).append("\n");
		sbuff.append("Field Mapping References ").append(mappingRefList).append("\n");
		sbuff.append("}");
		return sbuff.toString();
	}
	
}
