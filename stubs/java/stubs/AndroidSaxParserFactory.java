/*
 * Hands every parser and feature call to one JDK factory made namespace-aware at construction;
 * setNamespaceAware on this factory changes only its own flag.
 */
package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for the device's SAX parser under Robolectric, which hands the JDK's parser to
 * SAXParserFactory.newInstance(). Android's parser processes namespaces by default, so the app's
 * handlers read element names from localName; the JDK's gives an empty localName unless it is
 * namespace-aware. This factory is the JDK's, namespace-aware as on the device. The build names it
 * in the javax.xml.parsers.SAXParserFactory property for the tests and the start.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        jdk.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jdk.getFeature(name);
    }
}
