// Stand-in for the Xerces sample dom.DOMWriter (not served by any registry): prints a node's
// XML to standard output.
package dom;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class DOMWriter {
  public DOMWriter(String encoding, boolean canonical) {
  }

  public void print(Node node) throws Exception {
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(System.out));
  }
}
