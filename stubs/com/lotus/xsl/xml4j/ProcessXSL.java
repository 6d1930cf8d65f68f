// Stand-in for LotusXSL's XML4J parser liaison (not served by any registry).
package com.lotus.xsl.xml4j;

import com.lotus.xsl.XMLParserLiaisonDefault;

public class ProcessXSL extends XMLParserLiaisonDefault {
}
