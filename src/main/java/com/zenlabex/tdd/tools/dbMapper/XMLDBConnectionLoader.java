/*
 * Fills a DBConnectionInfo from an XML connection file through SAX callbacks. load must run first:
 * it stores the target object, then parses with namespace processing and DTD validation, and
 * MyDTDResolver supplies the DTD. During the parse, startElement clears the text buffer,
 * characters appends element text, and endElement copies the trimmed text into the setter matching
 * the element's local name. The name attribute of connection_info becomes the database name.
 */
package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

import java.io.CharArrayWriter;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

	class XMLDBConnectionLoader extends DefaultHandler
	{
			private static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

			private DBConnectionInfo	dbInfo			= null;
			/**
			 * Holds the text of the element being read; it is cleared at every start tag.
			 */
			private CharArrayWriter 	contents		= new CharArrayWriter(); 

						
			public void characters(char[] ch,int start,int length) throws SAXException
			{
				contents.write(ch, start, length);
			}

		 
			/**
			 * Elements are matched by local name, which the parser supplies because namespace
			 * processing is on; other elements are ignored.
			 */
			public void endElement(String namespaceURI,String sName,String qName) throws SAXException
			{	

				if(sName.equals("driver")) {
				  dbInfo.setDriver(contents.toString().trim());
				}
				
				if(sName.equals("url")) {
				  dbInfo.setDBUrl(contents.toString().trim());
				}
				
				if(sName.equals("user_name")) {
				   dbInfo.setUserName(contents.toString().trim());
				}
				
				if(sName.equals("password")) {
				   dbInfo.setPassword(contents.toString().trim());
				}
		 }

			public void warning(SAXParseException e) throws SAXException
			{
					Logger.warn(DBModule.logCategory,e.getMessage());
			}

			/**
			 * Recoverable errors, including validation failures, are logged and then end the whole
			 * process with status -1 rather than being thrown.
			 */
			public void error(SAXParseException e) throws SAXException
			{
					Logger.error(DBModule.logCategory,e.getMessage());
					Logger.error(DBModule.logCategory,"Details: ",e);
					System.exit(-1);
			}

			
		    void load(URL url,DBConnectionInfo dbInfo) throws Exception
		    {
		  		this.dbInfo = dbInfo;
			  	XMLReader xmlReader = (XMLReader) Class.forName(DEFAULT_PARSER_NAME).newInstance();
				xmlReader.setFeature("http://xml.org/sax/features/namespaces",true);
				xmlReader.setFeature("http://xml.org/sax/features/validation",true);
				// external general entities are not resolved; the DTD itself is still loaded for validation
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities",false);
				xmlReader.setContentHandler(this);
				xmlReader.setErrorHandler(this);
				xmlReader.setEntityResolver(new MyDTDResolver("/db_connection.dtd"));
				xmlReader.parse(url.toString());	
			}
			
			 public void startElement(String namespaceURI,String sName,String qName,Attributes alist) throws SAXException
			{
					contents.reset();
				
					if(sName.equals("connection_info")) {
						dbInfo.setDBName(alist.getValue("name"));
					}
					
			}
			
	}
