// Stand-in for IBM XML4J's TXDocument (not served by any registry): a xerces document that, as
// XML4J did, takes nodes made in another document.
package com.ibm.xml.parser;

import org.apache.xerces.dom.DocumentImpl;

public class TXDocument extends DocumentImpl {
  public TXDocument() {
    setErrorChecking(false);
  }

  public void setVersion(String version) {
    setXmlVersion(version);
  }
}
