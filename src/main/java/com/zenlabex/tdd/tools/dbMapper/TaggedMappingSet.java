package com.zenlabex.tdd.tools.dbMapper;

import java.util.Collection;
import java.util.HashMap;

class TaggedMappingSet{
	HashMap mappingSet = null;

	TaggedMappingSet(){
		mappingSet = new HashMap(1);	
	}
	
	void addMapping(TaggedMapping mapping) throws Exception{
		String mapKey = mapping.getMapEntry().getClassName();
		String tag = mapping.getTag();
		// The key is className + "-" + tag. A null tag becomes the text "null", which is what
		// getMapping(className) looks up.
		TaggedMapping tmp = (TaggedMapping)mappingSet.put(mapKey+ "-" + tag, mapping);//Only tag can be ignored, not className.
		// put has already replaced the earlier mapping, so it is put back before this throws.
		if(tmp != null){
			mappingSet.put(mapKey+ "-" + tag, tmp);
			throw new Exception("A mapping for class " + mapKey + " is already defined with same tag " + tag +
								" in this mapping source URL " + mapping.getMappingSource());
		}
	}	

    Collection getAllMappings(){
		return mappingSet.values();
	}

	TaggedMapping getMapping(String className){
		return getMapping(className, null);
	}
	
	TaggedMapping getMapping(String className, String tag){
		return (TaggedMapping)mappingSet.get(className + "-" + tag);		
	}
	
	public String toString(){
		return "Mappings " + mappingSet.toString();
	}
}
