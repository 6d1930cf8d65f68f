// Stand-in for LotusXSL's XMLParserLiaisonDefault (not served by any registry): only what GrdSys touches.
package com.lotus.xsl;

public class XMLParserLiaisonDefault {
  public boolean m_use_validation = true;
}
