// Stand-in for IBM XML4J's TXDOMParser (not served by any registry): the xerces DOM parser.
package com.ibm.xml.parsers;

import org.apache.xerces.parsers.DOMParser;

public class TXDOMParser extends DOMParser {
}
