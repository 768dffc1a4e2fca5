package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves DTD references for XML parsers: entities with a public id are
 * loaded from the configured DTD resource, others from their system id.
 */

class MyDTDResolver implements EntityResolver
{
    /**
     * Name of the DTD file that must be used by the XML parser to validate
     * the input XML file.
     */
    String dtdFile = null;

    /**
     * The DTD name is resolved as a class resource relative to this class's package unless it
     * begins with a slash.
     */
    MyDTDResolver( String dtdFile )
        {
            this.dtdFile = dtdFile;
        }

    public InputSource resolveEntity( String publicId,
      String systemId )
        {
            InputSource inpSource = null;
            URL url = null;

            try {
                if( publicId != null )
                {
                    // Any public id selects the configured DTD, whatever its value, so a single
                    // DTD serves every document.
                    url = getClass().getResource( dtdFile );
                }
                else
                {
                    // An invalid system id throws MalformedURLException, an IOException, and null
                    // is returned.
                    url = new URL( systemId );
                }

                // A missing resource leaves url null; it is reported like any other I/O failure.
                if( url == null )
                    throw new FileNotFoundException( dtdFile );
                inpSource = new InputSource( url.toString() );

                Logger.debug( "DTD URL = " + url );

                inpSource.setByteStream( url.openStream() );
            } catch( IOException inpEx ) {

                Logger.error( "Cannot locate DTD <" + dtdFile + ">. Reason: ",
                    inpEx );
            }

            // Null tells the parser to resolve the entity on its own.
            return inpSource;
        }
}
