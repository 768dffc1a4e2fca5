/*
 * Reads an XML configuration, checked against a DTD, that describes data sources and mapping
 * contexts, then builds each context's mapper lazily on request. The init methods create one
 * shared instance; load parses the file, and read fills dataSourceMap and dbMapperMap with raw
 * entries only. createDefaultMapper goes through getORDBMapper, which joins the mappings from the
 * context's O-R mapping files with a data source created on first use. Parsed mapping files and
 * connection info files are cached by URL, so contexts naming the same file share one parsed copy.
 * validate walks every context, tests each data source once and checks each map entry against
 * database metadata.
 */
package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.sql.DatabaseMetaData;
import java.util.AbstractList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

///////////////////////////////////////////////////////////////////////////////


public class DBModule {


  /**
   * One or_mapping_file element of a context: its path, whether its refs form an include list or
   * an exclude list, and the refs themselves; mappingRefSet stays null when the list element is
   * absent or has no mapping children.
   */
  static class ORMappingFile {
    String fileName = null;
    boolean isIncludeListSpecified = false;
    MappingRef mappingRefSet[] = null;
  }

  /**
   * One mapping context as read from the config; mapper and defaultDAO start null, are filled by
   * getORDBMapper and insertMapping, and are set back to null if building the context fails.
   */
  static class DBMapperEntry {
    String id = null;
    String dataSourceId = null;
    ORMappingFile orMappingFiles[] = null;
    DefaultMapper mapper = null;
    DAOInterface defaultDAO = null;
  }

  /**
   * info holds one of the four inner config kinds, chosen in readDataSource by the name of the
   * first child element; ds is built from info on the first getDataSource call and reused after
   * that.
   */
  static class DataSourceEntry {
    class BasicDataSourceInfo {
      String connInfoFile = null;
      int maxConnections;
    }

    class ConnectionPool {
      String connInfoFile = null;
      int initialCapacity;
      int capacityIncrement;
      int maxCapacity;
    }

    class CustomDataSource {
      String className = null;
      Properties props = null;
    }

    class JNDIDataSource {
      String jndiLocation = null;
    }

    String id = null;
    Object info = null;
    DataSource ds = null;
  }

  /**
   * A class name plus tag naming one mapping; a null tag matches only a null tag, through
   * myStrEquals.
   */
  static class MappingRef {
    String className = null;
    String tag = null;
  }

  // --------------------------------------------------------------------------

  private static DBModule sharedInstance = null;
  /**
   * Static, so it is shared by every instance; read overwrites it with the logging element's
   * category attribute, which is null if that attribute is absent.
   */
  static String logCategory = "dbMapper";
  /**
   * Base directory for relative file names in getFileURL; only init(String, String) changes it,
   * every other path keeps ".".
   */
  String startingDir = ".";

  /**
   * dbMapperMap is keyed by context id and dataSourceMap by data source id; read creates both, so
   * they stay null for a module made by the no-argument init.
   */
  private HashMap dbMapperMap = null;
  private HashMap dataSourceMap = null;
  /**
   * Both caches are keyed by the resolved URL string and created on the first insertion.
   */
  private HashMap orMappingFileMap = null;
  private HashMap connInfoMap = null;

  //----------------------------------------------------------------------------
  private DBModule() {
    // The constructor is private, so instances come only from the init methods.
    Logger.debug("Constructing singelton DBModule object.");
  }

  //----------------------------------------------------------------------------
  // Create data source.
  private DataSource createBasicDataSource(
      DataSourceEntry.BasicDataSourceInfo bdsInfo) throws Exception {
    // The connection info is shared with any other data source whose file resolves to the same
    // URL, because getDBConnectionInfo caches it.
    DBConnectionInfo connInfo = getDBConnectionInfo(bdsInfo.connInfoFile);
    return new BasicDataSource(connInfo, bdsInfo.maxConnections);
  }

  //----------------------------------------------------------------------------
  private DataSource createConnectionPool(
      DataSourceEntry.ConnectionPool poolInfo) throws Exception {
    DBConnectionInfo connInfo = getDBConnectionInfo(poolInfo.connInfoFile);
    return new ConnectionPoolDataSource(connInfo, poolInfo.initialCapacity,
                                        poolInfo.capacityIncrement,
                                        poolInfo.maxCapacity);
  }

  private DataSource createCustomDataSource(DataSourceEntry.CustomDataSource cds)
      throws Exception {

    // The custom class needs a public constructor taking Properties; props is null when the config
    // gave no property children.
    Class cls = Class.forName(cds.className);
    Constructor cons = cls.getConstructor(Properties.class);
    return (DataSource) cons.newInstance(cds.props);
  }


  public synchronized DefaultMapper createDefaultMapper(String mappingContextId) throws
      Exception {
    // The cast holds because getORDBMapper only ever stores a DefaultMapper in the entry.
    return (DefaultMapper) getORDBMapper(mappingContextId);
  }


  private DataSource createJNDIDataSource(DataSourceEntry.JNDIDataSource jds)
      throws Exception {

    // Loaded by name and built through its String constructor with the configured JNDI location.
    Class cls = Class.forName("com.zenlabex.tdd.tools.dbMapper.JNDIDataSource");
    Constructor cons = cls.getConstructor(String.class);
    return (DataSource) cons.newInstance(jds.jndiLocation);
  }

  //----------------------------------------------------------------------------
  private DBConnectionInfo getDBConnectionInfo(String connInfoFile) throws
      Exception {
    DBConnectionInfo connInfo = null;
    // A file that resolves to neither a file nor a resource is refused by name.
    URL url = getFileURL(connInfoFile);
    if (url == null) {
      throw new Exception("Connection info file <" + connInfoFile + "> not found.");
    }
    // Keying by the URL string lets two different names for the same file share one
    // DBConnectionInfo.
    String surl = url.toString();
    // The lookup is assigned inside the condition; a cache miss or a cache that does not exist yet
    // both lead to loading.
    if ( (connInfoMap == null) ||
        ( (connInfo = (DBConnectionInfo) connInfoMap.get(surl)) ==
         null)) {
      connInfo = new DBConnectionInfo(url);
      if (connInfoMap == null) {
        connInfoMap = new HashMap(1);
      }
      connInfoMap.put(surl, connInfo);
    }
    return connInfo;
  }

  //----------------------------------------------------------------------------
  private DataSource getDataSource(String dataSourceId) throws Exception {
    DataSourceEntry dataSourceEntry = null;
    if ( (dataSourceMap == null) ||
        ( (dataSourceEntry = (DataSourceEntry) dataSourceMap.get(dataSourceId)) ==
         null)) {
      throw new Exception("No DataSource with given name <" + dataSourceId +
                          ">.");
    }
    // Once built, the same DataSource serves every later call, including calls from other contexts
    // that name this id.
    if (dataSourceEntry.ds != null) {
      return dataSourceEntry.ds;
    }
    // The branch follows the runtime type of info; if none matches, ds stays null and null is
    // returned.
    if (dataSourceEntry.info instanceof DataSourceEntry.BasicDataSourceInfo) {
      dataSourceEntry.ds = createBasicDataSource(
          (DataSourceEntry.BasicDataSourceInfo) dataSourceEntry.info);
    }
    else if (dataSourceEntry.info instanceof DataSourceEntry.ConnectionPool) {
      dataSourceEntry.ds = createConnectionPool(
          (DataSourceEntry.ConnectionPool) dataSourceEntry.info);
    }
    else if (dataSourceEntry.info instanceof DataSourceEntry.CustomDataSource) {
      dataSourceEntry.ds = createCustomDataSource(
          (DataSourceEntry.CustomDataSource) dataSourceEntry.info);
    }
    else if (dataSourceEntry.info instanceof DataSourceEntry.JNDIDataSource) {
      dataSourceEntry.ds = createJNDIDataSource(
          (DataSourceEntry.JNDIDataSource) dataSourceEntry.info);
    }
    return dataSourceEntry.ds;
  }

  //----------------------------------------------------------------------------
  URL getFileURL(String fileName) throws Exception {
    URL url = null;
    // Absolute names are tried on disk and then as a class-path resource as given. Relative names
    // are joined to startingDir for both tries, e.g. startingDir "." and "map.xml" give the file
    // ./map.xml, then the resource "./map.xml", which Class.getResource resolves against
    // DBModule's package.
    if (isFileNameAsolute(fileName)) {
      File file = new File(fileName);
      if (file.exists()) {
        url = file.toURL();
      }
      else {
        url = DBModule.class.getResource(fileName);
      }
    }
    else {
      File file = new File(startingDir, fileName);
      if (file.exists()) {
        url = file.toURL();
      }
      else {
        url = DBModule.class.getResource(startingDir + "/" + fileName);
      }
    }
    Logger.debug("File name " + fileName + " is resolved to URL=" + url);
    // The result is null when neither the file nor the resource exists.
    return url;
  }

  //----------------------------------------------------------------------------
  private ORDBMapper getORDBMapper(String mappingContextId) throws Exception {
    DBMapperEntry mapperEntry = null;
    // An unknown context id, or a module with no config loaded, ends here with an exception.
    if ( (dbMapperMap == null) ||
        ( (mapperEntry = (DBMapperEntry) dbMapperMap.get(mappingContextId)) ==
         null)) {
      throw new Exception("No ORDBMapper with given name <" + mappingContextId +
                          ">.");
    }
    if (mapperEntry.mapper != null) {
      return mapperEntry.mapper;
    }
    // The mapper is stored before the mapping info is built, because insertMapping passes
    // mapperEntry.mapper to the DAO constructors. If a later step throws, the half-built mapper
    // and its default DAO are dropped, so the next call builds the context anew.
    mapperEntry.mapper = new DefaultMapper();
    ORMappingInfo mappingInfo = null;
    DataSource ds = null;
    try {
      // Mapping info is built before the data source is looked up, so mapping errors are reported
      // even when the data source would also fail.
      mappingInfo = getORMappingInfo(mapperEntry);
      ds = getDataSource(mapperEntry.dataSourceId);
    }
    catch (Exception e) {
      mapperEntry.mapper = null;
      mapperEntry.defaultDAO = null;
      throw e;
    }

    // Both are set only after both lookups succeeded, so a returned mapper is always complete.
    mapperEntry.mapper.setDataSource(ds);
    mapperEntry.mapper.setORMappingInfo(mappingInfo);

    return mapperEntry.mapper;
  }

  //----------------------------------------------------------------------------
  private ORMappingInfo getORMappingInfo(DBMapperEntry mapperEntry) throws
      Exception {

    // mappingMap maps each class name to the TaggedMapping chosen for this context; insertMapping
    // uses it to report duplicates, and the check below uses it to resolve field references.
    ORMappingInfo mappingInfo = new ORMappingInfo();
    HashMap mappingMap = new HashMap();
    // Build the accumulated-orm-mapping-List.
    for (int i = 0; i < mapperEntry.orMappingFiles.length; i++) {
      ORMappingFile orFile = mapperEntry.orMappingFiles[i];
      // Add those mappings specified explicitly in mapping list
      // or in other words, if the list specified explicitly, just add those,
      // if no list specified just add all of them.
      TaggedMappingSet mappingSet = getTaggedMappingSet(orFile.fileName);
      // Include mode adds only the listed mappings; an include element with no mapping children
      // leaves mappingRefSet null, so this file contributes nothing.
      if (orFile.isIncludeListSpecified) {
        // Add only those specified in list.
        for (int j = 0; orFile.mappingRefSet != null && j < orFile.mappingRefSet.length; j++) {
          MappingRef mapRef = orFile.mappingRefSet[j];
          TaggedMapping taggedMap = mappingSet.getMapping(mapRef.className,
              mapRef.tag);
          // A listed class and tag pair that the file does not define stops the whole context.
          if (taggedMap == null) {
            throw new Exception("Mapping <class=" + mapRef.className + ",tag=" +
                                mapRef.tag +
                                "> included in mapping context " +
                                mapperEntry.id +
                                " is not defined in specified O-R " +
                                "mapping file "+orFile.fileName );
          }
          insertMapping(taggedMap, mappingInfo, mappingMap, mapperEntry);
        }
        continue;
      }

      // if here, isIncludeMappingFlag=false,
      // i.e., we add excluding those specified.
      Collection allMap = mappingSet.getAllMappings();
      Iterator mapIter = allMap.iterator();
      // Add this mapEnry-consDAO pair if the MapEntry-class is not included
      // in the mapping-ref list
      while (mapIter.hasNext()) {
        TaggedMapping taggedMap = (TaggedMapping) mapIter.next();
        if (!isMappingInMapRefList(taggedMap.getMapEntry().getClassName(),
                                   taggedMap.getTag(), orFile.mappingRefSet)) {
          insertMapping(taggedMap, mappingInfo, mappingMap, mapperEntry);
        }
      }
    } // end for each o-r mapping file

    // Validate field mapping ref's in the mapping-info.
    Collection tmSet = mappingMap.values();
    Iterator tmIter = tmSet.iterator();
    while (tmIter.hasNext()) {
      TaggedMapping taggedMap = (TaggedMapping) tmIter.next();
      AbstractList fieldRefList = taggedMap.getFieldMappingRefList();
      if (fieldRefList == null) {
        continue;
      }
      for (int i = 0; i < fieldRefList.size(); i++) {
        FieldMappingReference fmRef = (FieldMappingReference) fieldRefList.get(
            i);
        // The lookup is by class name alone, which works because insertMapping allows one mapping
        // per class.
        TaggedMapping refVal = (TaggedMapping) mappingMap.get(fmRef.getClassName());

        if ( ( (refVal == null) ||
              !myStrEquals(refVal.getTag(), fmRef.getTag()))) {
          throw new Exception("Unresolved field mapping refence.\n"
                              + "Mapping context " + mapperEntry.id + "\n"
                              + "Field =(fieldName=" + fmRef.getFieldName()
                              + ", mapping<class=" + taggedMap.getMapEntry().getClassName() +
                              ",tag=" + taggedMap.getTag() + ">" + ", file="+taggedMap.getMappingSource() + ")\n"
                              + " refers to mapping<class=" + fmRef.getClassName() +
                              ",tag=" + fmRef.getTag() + ">"
                              + " which is not defined for this mapping context.");
        }
      }
    }
    return mappingInfo;
  }

  //----------------------------------------------------------------------------
  private TaggedMappingSet getTaggedMappingSet(String orFileName) throws
      Exception {
    TaggedMappingSet mappingSet = null;
    URL url = getFileURL(orFileName);
    String surl = url.toString();
    if ( (orMappingFileMap == null) ||
        ( (mappingSet = (TaggedMappingSet) orMappingFileMap.get(surl)) ==
         null)) {
      // The file is parsed only on a cache miss; later lookups return the same TaggedMappingSet
      // object.
      mappingSet = XMLORMappingLoader.load(url);
      if (orMappingFileMap == null) {
        orMappingFileMap = new HashMap(1);
      }
      orMappingFileMap.put(surl, mappingSet);
    }
    return mappingSet;
  }

  //----------------------------------------------------------------------------
  public static synchronized DBModule init() {
    // This variant loads no config, so both maps stay null: validate then throws and
    // createDefaultMapper finds no context.
    if (sharedInstance == null) {
      sharedInstance = new DBModule();
    }
    return sharedInstance;
  }

  //----------------------------------------------------------------------------
  public static synchronized DBModule init(String configFileName) throws
      Exception {
    // Uses "." as the starting directory.
    return init(".", configFileName);
  }

  //----------------------------------------------------------------------------
  public static synchronized DBModule init(String startingResourceDir, String configFileName) throws
      Exception {
    // The arguments are used only on the first call that loads. Later calls return the existing
    // instance, whatever config they name; a failed load keeps no instance.
    if (sharedInstance == null) {
      DBModule module = new DBModule();
      module.startingDir = startingResourceDir;
      module.load(configFileName);
      sharedInstance = module;
    }
    return sharedInstance;
  }

  //----------------------------------------------------------------------------
  public static synchronized DBModule init(URL configFileURL) throws Exception {
    // startingDir stays ".", so relative names inside this config resolve against "." and not
    // against the config's own location.
    if (sharedInstance == null) {
      DBModule module = new DBModule();
      module.load(configFileURL);
      sharedInstance = module;
    }
    return sharedInstance;
  }

  //----------------------------------------------------------------------------
  private void insertMapping(TaggedMapping taggedMap, ORMappingInfo mappingInfo,
                             HashMap mappingMap, DBMapperEntry mapperEntry) throws
      Exception {
    // A non-null return from mappingInfo.add is treated as an existing entry for the class, and
    // the error shows both mappings.
    String className = taggedMap.getMapEntry().getClassName();
    ORMapEntry mapEntry = taggedMap.getMapEntry();
    if (mappingInfo.add(mapEntry) != null) {
      TaggedMapping oldTaggedMap = (TaggedMapping) mappingMap.get(className);
      throw new Exception("A mapping for class " + className +
                          " is already defined for this mapping context.\n"
                          +
                          "  Current mapping " + taggedMap + "\n"
                          +
                          "  Old mapping " + oldTaggedMap + "\n"
                          );
    }
    // Without a DAO class, every such mapping in the context shares one DefaultDAOImpl, created
    // once and bound to mapperEntry.mapper. A named DAO class is built with its DefaultMapper
    // constructor if it has one, else its no-argument constructor, else an exception is thrown.
    String daoClassName = taggedMap.getDAOClass();
    if (daoClassName == null) {
      if (mapperEntry.defaultDAO == null) {
        mapperEntry.defaultDAO = new DefaultDAOImpl(mapperEntry.mapper);
      }
      mapEntry.setDAO(mapperEntry.defaultDAO);
    }
    else {
      Class daoClass = Class.forName(daoClassName);
      Constructor cons = null;
      try {
        // getConstructor throws when no such public constructor exists; the exception is swallowed
        // so the no-argument form can be tried.
        cons = daoClass.getConstructor(DefaultMapper.class);
      }
      catch (Exception e) {}
      if (cons == null) {
        try {
          cons = daoClass.getConstructor();
        }
        catch (Exception e) {}
        // user DAOInteface implementation can be instantiate with empty constructor.
        if (cons == null) {
          throw new Exception("User DAO class " + daoClassName +
                              "does not have a matching constructor.");
        }
        mapEntry.setDAO((DAOInterface)cons.newInstance());
      }
      else {
        mapEntry.setDAO( (DAOInterface) cons.newInstance(mapperEntry.mapper));
      }
    }
    // Recorded only after the DAO is set; if DAO creation throws, the entry already added to
    // mappingInfo is dropped along with the whole context by getORDBMapper.
    mappingMap.put(className, taggedMap);
  }

  //----------------------------------------------------------------------------
  boolean isFileNameAsolute(String fileName) {
    // Drive letters such as "C:" count as absolute. An empty name throws; a one-character name
    // such as "a" is relative.
    char ch1 = fileName.charAt(0);
    // For example "/conf/a.xml" and "\\conf" are absolute, while "conf/a.xml" is relative.
    if (!( (ch1 == '/') ||
           (ch1 == '\\') ||
           (fileName.length() > 1 && fileName.charAt(1) == ':')) ) {
      return false;
    }
    return true;
  }

  //----------------------------------------------------------------------------
  private boolean isMappingInMapRefList(String className, String tag, MappingRef mapRefList[]) {
    // No refs match nothing, so in exclude mode every mapping is kept.
    if (mapRefList == null) {
      return false;
    }
    for (int i=0; i < mapRefList.length; i++) {
      // Class names are compared with equals; tags are compared with myStrEquals, so two null tags
      // match.
      if (className.equals(mapRefList[i].className) &&
          myStrEquals(tag, mapRefList[i].tag)) {
        return true;
      }
    }
    return false;
  }

  //----------------------------------------------------------------------------
  private void load(String configFileFileName) throws Exception {
    // Resolved the same way as every other file, against startingDir on disk or on the class path.
    URL url = getFileURL(configFileFileName);
    load(url);
  }

  //----------------------------------------------------------------------------
  private void load(URL configFileUrl) throws Exception {
    try {
      Document doc = null;
      SAXBuilder builder = new SAXBuilder();
      // The parser validates against the DTD, and the resolver is handed the path "/dbmapper.dtd"
      // to supply it.
      builder.setValidation(true);
      builder.setEntityResolver(new MyDTDResolver("/dbmapper.dtd"));
      InputStream in = configFileUrl.openStream();
      try {
        doc = builder.build(in);
      }
      finally {
        // The stream is closed even when parsing throws.
        in.close();
      }
      read(doc);
    }
    catch (JDOMException e) {
      // A JDOMException is replaced by its cause when it has one, so callers see the underlying
      // error, such as a validation or I/O failure.
      Exception e2 = e;
      if (e.getCause() != null) {
        e2 = (Exception) e.getCause();
      }
      throw e2;
    }
  }

  private boolean myStrEquals(String s1, String s2) {
    // Null-safe equality: two nulls are equal, and null never equals a non-null string.
    return (s1 == null) ? (s2==null) : s1.equals(s2);
  }

  //----------------------------------------------------------------------------
  private void read(Document doc) throws Exception {
    Element elemRoot = doc.getRootElement();
    // The root element must be named "root"; any other name stops loading before a map is filled.
    if (!elemRoot.getName().equals("root")) {
      throw new Exception(
          "Inavlid format. Root element : expected value <root> but found <" +
          elemRoot.getName() + ">");
    }
    // obtain the logging category for logging
    Element list = elemRoot.getChild("logging");
    if (list != null) {
      logCategory = list.getAttributeValue("category");
    }

    // read data sources for each db mapper
    dataSourceMap = new HashMap(1);
    list = elemRoot.getChild("data_sources");
    List children = list.getChildren("data_source");
    Iterator iter = children.iterator();
    while (iter.hasNext()) {
      Element dse = (Element) iter.next();
      readDataSource(dse);
    }

    // read db mappers
    dbMapperMap = new HashMap(1);
    list = elemRoot.getChild("mapping_contexts");
    children = list.getChildren("mapping_context");
    iter = children.iterator();
    while (iter.hasNext()) {
      Element mapCtx = (Element) iter.next();
      readDBMapper(mapCtx);
    }
  }

  //----------------------------------------------------------------------------
  private void readDBMapper(Element mapCtx) throws Exception {
    DBMapperEntry mapperEntry = new DBMapperEntry();
    mapperEntry.id = mapCtx.getAttributeValue("id");
    mapperEntry.dataSourceId = mapCtx.getAttributeValue("data_source_id");

    // read or mapping files, and they are or in this order.
    Element list = mapCtx.getChild("or_mapping_files");
    List children = list.getChildren("or_mapping_file");
    // The array is sized to the child count and filled in document order, which getORMappingInfo
    // keeps.
    mapperEntry.orMappingFiles = new ORMappingFile[children.size()];
    Iterator iter = children.iterator();
    int i = 0;
    while (iter.hasNext()) {
      Element mapFile = (Element) iter.next();
      mapperEntry.orMappingFiles[i] = new ORMappingFile();
      readMappingFile(mapFile, mapperEntry.orMappingFiles[i]);
      i++;
    }

    // A later context with the same id replaces the earlier one in the map.
    dbMapperMap.put(mapperEntry.id, mapperEntry);
  }

  //----------------------------------------------------------------------------
  private void readDataSource(Element dse) throws Exception {
    DataSourceEntry dataSourceEntry = new DataSourceEntry();
    dataSourceEntry.id = dse.getAttributeValue("id");

    // Only the first child element decides the data source type; any further children are ignored.
    Element confElem = (Element) dse.getChildren().get(0);
    String confType = confElem.getName();
    if (confType.equals("basic_data_source")) {
      DataSourceEntry.BasicDataSourceInfo info = dataSourceEntry.new
          BasicDataSourceInfo();
      info.connInfoFile = confElem.getAttributeValue("connection_info_file");
      // parseInt throws NumberFormatException when the attribute is missing or not a decimal
      // integer.
      info.maxConnections = Integer.parseInt(confElem.getAttributeValue("max_connections"));
      dataSourceEntry.info = info;
    }
    else if (confType.equals("connection_pool")) {
      DataSourceEntry.ConnectionPool info = dataSourceEntry.new ConnectionPool();
      info.connInfoFile = confElem.getAttributeValue("connection_info_file");
      info.initialCapacity = Integer.parseInt(confElem.getAttributeValue("initial_capacity"));
      info.capacityIncrement = Integer.parseInt(confElem.getAttributeValue("capacity_increment"));
      info.maxCapacity = Integer.parseInt(confElem.getAttributeValue("max_capacity"));
      dataSourceEntry.info = info;
    }
    else if (confType.equals("custom_data_source")) {
      DataSourceEntry.CustomDataSource info = dataSourceEntry.new
          CustomDataSource();
      info.className = confElem.getAttributeValue("class");
      Properties props = null;
      List propsList = confElem.getChildren("property");
      // With no property children, props stays null and is passed as null to the custom
      // constructor.
      if (propsList.size() > 0) {
        props = new Properties();
        Iterator iter = propsList.iterator();
        while (iter.hasNext()) {
          Element propElem = (Element) iter.next();
          props.setProperty(propElem.getAttributeValue("name"),
                            propElem.getAttributeValue("value"));
        }
      }
      info.props = props;
      dataSourceEntry.info = info;
    }
    else if (confType.equals("jndi_data_source")) {
      DataSourceEntry.JNDIDataSource info = dataSourceEntry.new
          JNDIDataSource();
      info.jndiLocation = confElem.getAttributeValue("jndi_location");
      dataSourceEntry.info = info;
    }
    // A later data source with the same id replaces the earlier one.
    dataSourceMap.put(dataSourceEntry.id, dataSourceEntry);
  }

  //----------------------------------------------------------------------------
  private void readMappingFile(Element mapFile, ORMappingFile orMapFile) throws
      Exception {
    orMapFile.fileName = mapFile.getAttributeValue("path");
    orMapFile.isIncludeListSpecified = false;

    // An includes element wins and any excludes element is then ignored; with neither, the flag
    // stays false and refs stay null, so every mapping in the file is used.
    Element mapTag = mapFile.getChild("includes_mapping_set");
    if (mapTag != null) {
      orMapFile.isIncludeListSpecified = true;
    }
    else {
      mapTag = mapFile.getChild("excludes_mapping_set");
    }
    if (mapTag != null) {
      List maps = mapTag.getChildren("mapping");
      // An empty list leaves mappingRefSet null, which means nothing in include mode and no
      // exclusions in exclude mode.
      if (maps.size() > 0) {
        orMapFile.mappingRefSet = new MappingRef[maps.size()];
        Iterator iter = maps.iterator();
        int j = 0;
        while (iter.hasNext()) {
          Element map = (Element) iter.next();
          orMapFile.mappingRefSet[j] = new MappingRef();
          orMapFile.mappingRefSet[j].className = map.getAttributeValue("class");
          orMapFile.mappingRefSet[j].tag = map.getAttributeValue("tag");
          j++;
        }
      }
    }
  }

  //----------------------------------------------------------------------------
  public void validate(boolean validateDroppedMappings) throws Exception {

    // dbMapperMap is null only when no config was loaded.
    if (dbMapperMap == null) {
      throw new Exception("No ORDB mappers specified in the mapping file.");
    }
    ORDBMapper mapper = null;

    // The clone tracks which data sources have not been tested yet, so a data source shared by
    // several contexts gets one connection test.
    HashMap unvisitedDS = (HashMap) dataSourceMap.clone();
    Iterator mapperIter = dbMapperMap.values().iterator();
    while (mapperIter.hasNext()) {
      DBMapperEntry mapperEntry = (DBMapperEntry) mapperIter.next();
      String mappingContextId = mapperEntry.id;
      // Builds the mapper if needed, so any mapping error for this context is thrown here.
      mapper = getORDBMapper(mappingContextId);
      Logger.info("");
      Logger.info("============================================");
      Logger.info("Validating OR db mapper <"+mappingContextId+">");
      String dataSourceId = mapperEntry.dataSourceId;
      DataSource dataSource = getDataSource(dataSourceId);

      // Validate the mapper's data source unless it has already been validated
      if (unvisitedDS.remove(dataSourceId) != null) {
        Logger.info("##########################################");
        Logger.info("Validating data-source <"+dataSourceId+">");
        Logger.info("  Data-source type = " + dataSource.getClass().getName());
        Logger.debug("  Data-source info = " + dataSource.toString());
        DBConnection connection = null;
        // A failed connection test is only logged, so validation goes on to the mapping check
        // below.
        try {
          Logger.info("Creating a data-source connection....");
          connection = dataSource.getConnection();
          Logger.info("Releasing the data-source connection...");
          dataSource.releaseConnection(connection);
        }
        catch (Exception e) {
          Logger.info("Error: ", e);
        }
        Logger.info("##########################################");
      }
      else {
        Logger.info("Data-source <" + dataSourceId +
                            "> is already validated.");
      }

      // Validate the db-mapper's ORMapping.
      DBConnection connection = null;
      DatabaseMetaData dbmd = null;
      // A second connection is taken to read metadata; a null connection aborts validation of all
      // remaining contexts.
      connection = dataSource.getConnection();
      if (connection == null) {
        throw new Exception(
            "Can not connect to database. See log trace for details.");
      }
      dbmd = connection.getMetaData();
      Logger.info("********************************************");
      Logger.info("Validating OR mappings for mapping context " + mappingContextId);
      // Each map entry checks itself against the mapper and the database metadata, inside brackets
      // in the log.
      ORMapEntry[] mapEntries = mapper.getORMappingInfo().getAll();
      try {
        for (int i = 0; i < mapEntries.length; i++) {
          Logger.info("[");
          mapEntries[i].validate(mapper, dbmd);
          Logger.info("]");
        }
      }
      finally {
        // The connection is released through the mapper, not the data source it came from, also
        // when validating an entry throws.
        mapper.releaseConnection(connection);
      }
      Logger.info("********************************************");

      Logger.info("============================================");
      Logger.info("");
      Logger.info("");
    }
  }

}
/////////////////////////////////////////////////////////////////////////////
