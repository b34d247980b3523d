/*
 * Stand-in for the device's default SAXParserFactory: the device's parsers process namespaces
 * unless told not to, the JVM's do not, and every parser in xml/ reads SAX local names. Runs set
 * it with -Djavax.xml.parsers.SAXParserFactory=standin.NamespaceAwareSAXParserFactory.
 */
package standin;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory mFactory = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        mFactory.setNamespaceAware(true);
    }

    /**
     * isNamespaceAware() always gives false here, though parsers made are namespace-aware unless
     * turned off.
     */
    @Override
    public void setNamespaceAware(boolean _awareness) {
        mFactory.setNamespaceAware(_awareness);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mFactory.newSAXParser();
    }

    @Override
    public void setFeature(String _name, boolean _value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mFactory.setFeature(_name, _value);
    }

    @Override
    public boolean getFeature(String _name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mFactory.getFeature(_name);
    }
}
