/*
 * Reads rows of the layouts table through query.queryData and turns them into DOM elements or a
 * stylesheet file name. Each query treats page as a prefix, since the SQL appends '%' to it before
 * the LIKE match. getLayout and availableLayouts both build one child per row, named after the
 * row's page column and carrying layoutname as xname and file as xfile, the attribute that xXML's
 * getXSLFile methods read.
 */
package gs.xml;

import gs.db.query;
import gs.util.Util;

import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class dbXML2 extends xXML{

    String COURSE = "all";

    /**
     * Returns the file of the first matching row, null when no row matches, or "" when that column
     * is null.
     */
    public static String getXSLFile(String page) throws Exception{

        ResultSet dd = query.queryData("SELECT file from layouts WHERE  page like ?||'%'", page);
	String s =  null;
        if (dd.next()) {
            s = (Util.null2str(dd.getString("file")));
	}
        return  s;
    }





    public Element getLayout(Document doc, String uid, String page) throws Exception{
	String s;
        Element root = doc.createElement("current");
        // Only rows for the course held in COURSE ("all") are included, under a root named
        // current.
        ResultSet dd = query.queryData("SELECT * from layouts WHERE course=? AND page like ?||'%'", COURSE, page);
        while (dd.next()) {
            s =(Util.null2str(dd.getString("file")));
            String elementName = (Util.null2str(dd.getString("layoutname")));
            Element element =doc.createElement(Util.null2str(dd.getString("page")));
            element.setAttribute("xname", elementName);
            element.setAttribute("xfile", s);
            root.appendChild(element);
	}
        return root;

    }

    public Element availableLayouts(Document doc, String page) throws Exception{
	String s;
        Element root = doc.createElement("layouts");
        // Unlike getLayout, this includes rows from every course, under a root named layouts.
        ResultSet dd = query.queryData("SELECT DISTINCT * from layouts  WHERE page like ?||'%'", page);
	String elementName;
        while (dd.next()) {
            elementName = (Util.null2str(dd.getString("layoutname")));
            s = (Util.null2str(dd.getString("file")));
           Element element =doc.createElement(Util.null2str(dd.getString("page")));
            element.setAttribute("xname", elementName);
            element.setAttribute("xfile", s);
            root.appendChild(element);
        }
        return root;

    }

}
