/*
 * Registry of ORMapEntry objects keyed by class name, so an entry can be found by a Class or by
 * its name. add replaces any entry with the same name and returns the replaced entry, or null.
 * addAll copies another registry's entries in and overrides entries whose names clash. getAll and
 * toString go through the entries in the HashMap's unspecified order.
 */
package com.zenlabex.tdd.tools.dbMapper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

/** Facilitates to keep all ORMapEntry objects for the dbMapper */

public class ORMappingInfo {
	private HashMap mapObjs = null;

	public ORMappingInfo() {
		mapObjs = new HashMap();
	}

	public ORMapEntry add(ORMapEntry mapEntry) {
		String key = mapEntry.getClassName();
		return (ORMapEntry) mapObjs.put(key, mapEntry);
	}

	public void addAll(ORMappingInfo mappingInfo) {
		mapObjs.putAll(mappingInfo.mapObjs);
	}

	/**
	 * Class.getName gives the binary name, so a nested class is found only if its entry was added
	 * under the name with the dollar sign.
	 */
	public ORMapEntry get(Class c) {
		return (ORMapEntry) mapObjs.get(c.getName());
	}

	public ORMapEntry get(String className) {
		return (ORMapEntry) mapObjs.get(className);
	}

	public ORMapEntry[] getAll() {
		return (ORMapEntry[]) mapObjs.values().toArray(new ORMapEntry[0]);
	}

	public String toString() {
		StringWriter swr = new StringWriter();
		PrintWriter pwr = new PrintWriter(swr);
		pwr.println("------------Begin Dumping Map objects -------------");
		pwr.println("# of mapping classes : " + mapObjs.size());
		pwr.println();
		Iterator iter = mapObjs.values().iterator();
		while(iter.hasNext()) {
			ORMapEntry mapObj = (ORMapEntry)iter.next();
			pwr.println("[BEGIN] class : " + mapObj.getClassName());
			pwr.println(mapObj);
			pwr.println("[END  ] class : " + mapObj.getClassName());
		}
		pwr.println();
		pwr.println("------------End Dumping Map objects -------------");
		pwr.println();
		pwr.flush();
		pwr.close();
		return swr.toString();
	}

}
