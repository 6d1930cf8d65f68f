// Stand-in for IBM XML4J's TXDOMParser (not served by any registry): the xerces DOM parser.
package com.ibm.xml.parsers;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;

public class TXDOMParser extends DOMParser {
  // as XML4J's documents did, the parsed document takes nodes made in another document
  public Document getDocument() {
    Document d = super.getDocument();
    if (d instanceof CoreDocumentImpl) ((CoreDocumentImpl) d).setErrorChecking(false);
    return d;
  }
}
