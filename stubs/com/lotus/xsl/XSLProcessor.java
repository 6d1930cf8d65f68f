// Stand-in for LotusXSL's XSLProcessor (not served by any registry): parses files and runs
// XSL transforms through JAXP.
package com.lotus.xsl;

import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XSLProcessor {
  private final XMLParserLiaisonDefault liaison;

  public XSLProcessor(XMLParserLiaisonDefault liaison) {
    this.liaison = liaison;
  }

  public Document parseXML(String path, int unused) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setValidating(liaison.m_use_validation);
    return factory.newDocumentBuilder().parse(new File(path));
  }

  public void process(Document xml, Document xsl, String resultns, PrintWriter out) throws Exception {
    TransformerFactory.newInstance().newTransformer(new DOMSource(xsl))
        .transform(new DOMSource(xml), new StreamResult(out));
  }
}
