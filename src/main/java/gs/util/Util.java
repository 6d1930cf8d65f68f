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

}
