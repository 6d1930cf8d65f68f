/*
 * Small string helpers for page output: null2str turns null into "", and escapeHtml replaces the
 * five markup-significant characters with entities, turning a<b into a&lt;b, while passing null
 * through.
 */
package gs.util;

public class Util {

    Util()
    {
    }

    public static String null2str(String s){
        if (s == null){
	    return "";
        } else {
	    return s;
        }
    }

    // escapes text before it is put into an HTML page
    public static String escapeHtml(String s) {
      if (s == null) return null;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        switch (c) {
          case '<': sb.append("&lt;"); break;
          case '>': sb.append("&gt;"); break;
          case '&': sb.append("&amp;"); break;
          case '"': sb.append("&quot;"); break;
          case '\'': sb.append("&#39;"); break;
          default: sb.append(c);
        }
      }
      return sb.toString();
    }

}
