package gs.xml;

import org.w3c.dom.Document;

/**
  * Interface DOMParserWrapper --- parses an XML source into a DOM Document,
  * hiding which parser does the work.
  */
public interface DOMParserWrapper{
	/**
	 * Any parser failure surfaces as a plain Exception.
	 */
	public Document parse(String xmlString) throws Exception;
}
