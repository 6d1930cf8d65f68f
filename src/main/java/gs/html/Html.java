/*
 * Builds the fixed opening and closing markup for generated pages; header inserts the title as
 * given and links the same stylesheet that style returns.
 */
package gs.html;

public class Html 
{ 
  public static String header(String title) 
  {
    return "<HTML>\n<HEAD><TITLE>" + title + "</TITLE>\n" 
			+ "<link rel='stylesheet' type='text/css' href='/Grading/styles.css'>"
			+ "</HEAD>\n<BODY BGCOLOR=white>";
  }
  public static String footer() 
  {
    return "</BODY></HTML>";
  }
  public static String style() 
  {
    return "<link rel='stylesheet' type='text/css' href='/Grading/styles.css'>";
  }
}
