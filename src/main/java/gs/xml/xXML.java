package gs.xml;

import com.ibm.xml.parser.TXDocument;
import com.ibm.xml.parsers.TXDOMParser;

import java.io.CharArrayReader;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class xXML
{

  public Document giveMeEmptyDocument() throws Exception
  {
    TXDocument txd = new com.ibm.xml.parser.TXDocument();
    txd.setVersion("1.0");
    return txd;
  }

  /**
   * A Document holds one document element, so a second call throws DOMException.
   */
  public Element makeMeRoot(Document doc, String stringNode) throws Exception
  {
       Element node = doc.createElement(stringNode);
       doc.appendChild(node);
       return node;
  }

  // Adds a node to the end
  public Element addMyNode(Document doc, Element node, String stringNode) throws Exception
  {
       Element newnode = doc.createElement(stringNode);
       node.appendChild(newnode);
       return newnode;
  }

  // Adds a node to the end of the document root
  public Element addMyNode(Document doc, String stringNode) throws Exception
  {
       // With no root yet, rootNode is null and the append throws NullPointerException.
       Node	rootNode = doc.getDocumentElement();

       Element newnode = doc.createElement(stringNode);
       rootNode.appendChild(newnode);

       return newnode;
  }

  // Adds an element holding a text node to the end of node
  public Element addMyTextNode(Document doc, Element node, String stringNode, String val) throws Exception
  {
       Element newnode = doc.createElement(stringNode);
       newnode.appendChild(doc.createTextNode(val));
       node.appendChild(newnode);

       return newnode;
  }

//-----------------------------------------------------------------------------
    public Document addMySubTree(Document doc, Element node, String xml) throws Exception
    {
      // Returns null for no input. Otherwise returns the separately parsed document, whose root is
      // deep-copied under node.
      if(xml == null || xml.equals(""))
      {
        return null;
      }

CharArrayReader car = new java.io.CharArrayReader(xml.toCharArray());

        TXDOMParser parser2 = new com.ibm.xml.parsers.TXDOMParser();
        parser2.parse( new InputSource(car ) );

        Document doc2 = parser2.getDocument();
        Node node2 = doc2.getDocumentElement();
        if (node2 != null) {
            node.appendChild(node2.cloneNode(true));
        }
        return doc2;
    }

//-----------------------------------------------------------------------------

  public String getXSLFile(Document doc, String page) throws Exception
  {
    // Only a missing page element is caught below and gives null. A missing layouts or current
    // element throws from searchBranch.
    Element element = searchBranch(doc, doc.getDocumentElement(), "layouts"+"/"+"current/"+page);
    String s ;
    try {
	s = element.getAttribute("xfile");
    }catch (Exception e) {
 	// if there is no layout override, then go here.
	System.out.println("Returning default xslfile name");
 	return null;
    }
    return s;
  }

  public String getXSLFile2(Document doc, String page) throws Exception
  {
	String s;
	Element n = doc.getDocumentElement();
    try {
	// Tries layouts/current/page, then layouts/page. A miss in the first path moves on to the
	// second.
	Element element = searchBranch(doc, n, "layouts"+"/"+"current/"+page);
	s = element.getAttribute("xfile");
    }catch (Exception e) {
 	try {
		Element element = searchBranch(doc, n, "layouts"+"/"+page);
		s = element.getAttribute("xfile");
	} catch (Exception f) {
 			throw new Exception ("No layouts found for this page.");
	}
 	// if there is no layout override, then go here.
    }
    return s;
  }




  // Starting at the given Element, get the Element indicated by
  // path
  public Element searchBranch(Document doc, Element node, String path) throws Exception
  {
      // Each step takes the first element of that name anywhere below, not only a direct child, as
      // in "layouts/current/x". A missing last step returns null; a missing earlier step throws
      // NullPointerException.
      Node current = node;
      StringTokenizer stoken = new StringTokenizer(path,"/", false);
      while(stoken.hasMoreTokens())
      {
          String c = stoken.nextToken();
          current = ((Element)current).getElementsByTagName(c).item(0);
      }
      return (Element) current;
  }



  //The purpose of this method is to retrieve a group of Elements contained in the
  // searchTag parameter throughout the XML hierarchy.  It steps through the XML navigating
  //to the parentTag (passed in as second parameter) and then retrieves all of the searchTag
  // from the parent node.

	public NodeList getElements(Document doc, String parentTag, String searchTag)
		throws Exception
	{
	  // Walks siblings by node name from the document element, descending to the first child at
	  // each step. A name never found runs to null and throws NullPointerException.
	  Node current = doc.getDocumentElement();
	  Node parentNode = current;

	  StringTokenizer stoken = new StringTokenizer(parentTag,"/", false);
	  while(stoken.hasMoreTokens()) //Should not have to reset the current position
	  {
		String c = stoken.nextToken();
		while (!current.getNodeName().equals(c))
		{
		  current = current.getNextSibling();
		}

		parentNode = current;
		current = current.getFirstChild();
	  }

	  // Returns all descendants named searchTag, not just children.
	  return ((Element)parentNode).getElementsByTagName(searchTag);
	}

	public Element get(Document doc, String desiredElement)
		throws Exception
	{
		return (Element) doc.getElementsByTagName(desiredElement).item(0);
	}

  public Element getFirst(Document doc, String desiredElement)
    throws Exception
  {
	  // Same sibling walk as getElements, returning the node matched by the last step.
	  Node current = doc.getDocumentElement();
      Node parentNode = current;

      StringTokenizer stoken = new StringTokenizer(desiredElement,"/", false);
      while(stoken.hasMoreTokens()) //Should not have to reset the current position
      {
          String c = stoken.nextToken();
          while (!current.getNodeName().equals(c))
          {
             current = current.getNextSibling();
          }

          parentNode = current;
          current = current.getFirstChild();
      }

      return (Element) parentNode;
  }

  //Retreive a specific element from a parent
  public String getVal(Element element, String tagName)
    throws Exception
  {
    // Throws NullPointerException if the tag is absent or has no child. The value is null when the
    // first child is an element.
    return element.getElementsByTagName(tagName).item(0).getFirstChild().getNodeValue();
  }

  //Retreive a specific element from a parent
  public String getTxt(Element element, String tagName)
    throws Exception
  {
    return element.getElementsByTagName(tagName).item(0).getFirstChild().getNodeValue();
  }

//Retreive a specific element from a parent
  public int getInt(Element element, String tagName)
    throws Exception
  {
    // An absent tag throws here; an empty element or non-integer text gives 0.
    Node n = element.getElementsByTagName(tagName).item(0).getFirstChild();
    try{
       return Integer.parseInt(n.getNodeValue());
    }catch(Exception e){
       return 0;
       }
    }

// Retrieve an entire tree
    public String getTreeVal(Element element, String tagName)
    throws Exception
    {
        System.out.println("/%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%getTreeVal%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%"); 
        // Only the first match is serialised, and the output is also printed to standard output.
        Node n = element.getElementsByTagName(tagName).item(0);
        DOMWriter w2 = new DOMWriter(true,false);
        w2.print(n);
        System.out.println(w2.getout());
        return w2.getout();
    }

}
