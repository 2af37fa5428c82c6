/*
 * Wraps a DOM element and offers lookup, text extraction and serialization over it. The String,
 * byte[] and InputStream constructors funnel into the InputSource constructor, which parses the
 * whole document and keeps its document element. The Element constructor wraps an existing node,
 * and each lookup result is returned that way. tag and tags search all descendants, while child
 * and children look only at direct children; both filter through the static convert helpers.
 * toString rebuilds XML text from the wrapped element with an Android XmlSerializer, optionally
 * indented.
 */
package com.brilatra.IRIS;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class XmlDom
{
    /**
     * Left null when a DocumentBuilder cannot be created.
     */
    private Element root;

    public Element getElement() {
        return root;
    }

    public XmlDom( Element root ) {
        this.root = root;
    }

    public XmlDom( String xml ) throws SAXException {
        // The text is already decoded, so the parser reads its characters and applies no encoding
        // named in the XML declaration.
        this( new InputSource( new StringReader( xml ) ) );
    }

    /**
     * Bytes reach the parser undecoded, so the encoding in the XML declaration, if any, applies.
     */
    public XmlDom( byte[] xml ) throws SAXException {
        this( new ByteArrayInputStream(xml) );
    }

    public XmlDom( InputStream xml ) throws SAXException {
        this( new InputSource( xml ) );
    }

    public XmlDom( InputSource xml ) throws SAXException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Refuse DTDs where the parser supports it, so external entities are never resolved
        try
        {
            documentBuilderFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        }
        catch( ParserConfigurationException e ) {}
        try
        {
            // A ParserConfigurationException here is swallowed, leaving root null. An IOException
            // is rethrown as SAXException so callers handle one exception type.
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse( xml );
            root = document.getDocumentElement();
        }
        catch( ParserConfigurationException e ) {}
        catch( IOException e ) { throw new SAXException(e); }
    }

    /**
     * Searches all descendants in document order, not the element itself, and wraps the first
     * match, or returns null.
     */
    public XmlDom tag( String qualifiedName )
    {
        NodeList nodes = root.getElementsByTagName( qualifiedName );
        return nodes!=null && nodes.getLength()>0 ? new XmlDom( (Element)nodes.item(0) ) : null;
    }

    /**
     * Goes through tags, so the whole filtered list is built before its first entry is taken.
     */
    public XmlDom tag( String qualifiedName, String attrName, String attrValue )
    {
        List<XmlDom> nodes = tags( qualifiedName, attrName, attrValue );
        return nodes.size()==0 ? null : nodes.get(0);
    }

    public List<XmlDom> tags( String qualifiedName )
    {
        return tags( qualifiedName, null, null );
    }

    public XmlDom child( String qualifiedName )
    {
        return child( qualifiedName, null, null );
    }

    public XmlDom child( String qualifiedName, String attrName, String attrValue )
    {
        List<XmlDom> nodes = children( qualifiedName, attrName, attrValue );
        return nodes.size()==0 ? null : nodes.get(0);
    }

    public List<XmlDom> children( String qualifiedName )
    {
        return children( qualifiedName, null, null );
    }

    /**
     * Scans only direct children. Text, comments and other non-element nodes are dropped, and
     * elements must match the tag name and any attribute filter. For <list><item
     * id="7"/><item/></list>, children("item","id","7") returns one element.
     */
    public List<XmlDom> children( String qualifiedName, String attrName, String attrValue )
    {
        return convert( root.getChildNodes(), qualifiedName, attrName, attrValue );
    }

    public List<XmlDom> tags( String qualifiedName, String attrName, String attrValue )
    {
        // The tag name is passed to convert as null because getElementsByTagName has already
        // matched it.
        return convert( root.getElementsByTagName(qualifiedName), null, attrName, attrValue );
    }

    private static List<XmlDom> convert( NodeList nodes, String qualifiedName, String attrName, String attrValue )
    {
        List<XmlDom> results = new ArrayList<XmlDom>();

        for( int i=0; i<nodes.getLength(); i++ )
        {
            Node node = nodes.item(i);
            XmlDom item = convert( node, qualifiedName, attrName, attrValue );
            if( item!=null )
                results.add( item );
        }

        return results;
    }

    /**
     * Returns the element wrapped when it passes each non-null filter, else null. With only
     * attrName, the attribute must exist; with attrValue as well, the attribute's value must equal
     * attrValue exactly.
     */
    private static XmlDom convert( Node node, String qualifiedName, String attrName, String attrValue )
    {
        switch( node.getNodeType() )
        {
            default: return null;
            case Node.ELEMENT_NODE:
                Element element = (Element)node;

                if( qualifiedName!=null )
                    if( !qualifiedName.equals( element.getTagName() ) )
                        return null;

                if( attrName!=null )
                    if( !element.hasAttribute( attrName ) )
                        return null;

                if( attrValue!=null )
                    if( !attrValue.equals( element.getAttribute( attrName ) ) )
                        return null;

                return new XmlDom( element );
        }
    }

    /**
     * Text of the first direct child with this tag, or null when there is none.
     */
    public String text( String qualifiedName )
    {
        XmlDom xml = child( qualifiedName );
        if( xml==null ) return null;
        return xml.text();
    }

    public String attr( String qualifiedName )
    {
        // DOM returns an empty string, not null, for a missing attribute.
        return root.getAttribute( qualifiedName );
    }

    @Override
    public String toString ()
    {
        return toString( 0 );
    }

    /**
     * space is the number of blanks per nesting level; 0 or less gives compact output with no
     * added line breaks.
     */
    public String toString( int space )
    {
        return serialize( root, space );
    }

    private String serialize( Element node, int space )
    {
        try
        {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument( "utf-8", null );
            // For space 2 the indent unit is two blanks, which writeSpace repeats once per level.
            String tab = null;
            if( space > 0 )
            {
                char[] chars = new char[ space ];
                Arrays.fill( chars, ' ' );
                tab = new String( chars );
            }
            serialize( root, serializer, 0, tab );
            serializer.endDocument();
            return writer.toString();
        }
        catch( Exception e )
        {
            // Any serializer failure is printed and turns into a null result rather than an
            // exception.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Emits a newline plus level copies of tab, or nothing when indentation is off.
     */
    private void writeSpace( XmlSerializer serializer, int level, String tab ) throws Exception
    {
        if( tab==null ) return;

        serializer.text( "\n" );
        for( int i=0; i<level; i++ )
            serializer.text( tab );
    }

    /**
     * With exactly one child, its raw value is returned untrimmed: <a> x </a> gives " x ".
     * Otherwise the trimmed text and untrimmed CDATA of the direct children are concatenated and
     * nested elements are skipped. So <a> x <![CDATA[ y ]]></a> gives "x y ", and an empty element
     * gives an empty string.
     */
    public String text()
    {
        NodeList children = root.getChildNodes();
        if( children.getLength()==1 ) return children.item(0).getNodeValue();
        StringBuilder results = new StringBuilder();
        for( int i=0; i<children.getLength(); i++ )
            results.append( text( children.item(i) ) );
        return results.toString();
    }

    private String text( Node node )
    {
        String text = null;

        switch( node.getNodeType() )
        {
            case Node.CDATA_SECTION_NODE:
                text = node.getNodeValue();
                break;

            case Node.TEXT_NODE:
                text = node.getNodeValue();
                if( text!=null )
                    text = text.trim();
                break;
        }

        return text==null ? "" : text;
    }

    /**
     * Writes the node's tag and attributes with an empty namespace, then its children recursively.
     * Text children are written trimmed, so whitespace-only text between elements vanishes and the
     * indentation from writeSpace takes its place. CDATA stays CDATA, and comments and other node
     * types are not written.
     */
    private void serialize( Element node, XmlSerializer serializer, int level, String tab ) throws Exception
    {
        String tag = node.getTagName();

        writeSpace( serializer, level, tab );
        serializer.startTag("",tag);

        if( node.hasAttributes() )
        {
            NamedNodeMap attrs = node.getAttributes();
            for( int i=0; i<attrs.getLength(); i++ )
            {
                Attr attr = (Attr)attrs.item( i );
                serializer.attribute( "", attr.getName(), attr.getValue() );
            }
        }

        if( node.hasChildNodes() )
        {
            NodeList children = node.getChildNodes();
            int nodeCount = 0;

            for( int i=0; i<children.getLength(); i++ )
            {
                Node child = children.item(i);

                switch( child.getNodeType() )
                {
                    case Node.TEXT_NODE:
                        serializer.text( text(child) );
                        break;

                    case Node.CDATA_SECTION_NODE:
                        serializer.cdsect( text(child) );
                        break;

                    case Node.ELEMENT_NODE:
                        serialize( (Element)child, serializer, level+1, tab );
                        nodeCount++;
                        break;
                }
            }

            // The closing tag moves to its own indented line only when the element had element
            // children, so <c>v</c> stays on one line.
            if( nodeCount>0 ) writeSpace( serializer, level, tab );
        }

        serializer.endTag("",tag);
    }
}
