/*
 * Serializes DOM nodes to XML text through a JAXP Transformer. Each print call appends to one
 * shared buffer, and getout() returns everything written so far.
 */
package gs.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
  * Writes nodes as XML text, kept for getout().
  */
public class DOMWriter
{
  /**
   * This buffer is never cleared, so output from separate print calls runs together.
   */
  StringWriter out = new StringWriter();
  boolean canonical;

  /**
   * The second argument is ignored.
   */
  public DOMWriter(boolean canonical, boolean unused)
  {
    this.canonical = canonical;
  }

  public void print(Node node) throws Exception
  {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    // In canonical mode the XML declaration is left out.
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, canonical ? "yes" : "no");
    t.transform(new DOMSource(node), new StreamResult(out));
  }

  public String getout()
  {
    return out.toString();
  }
}
