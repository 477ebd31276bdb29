/*
 * Turns image paths into thumbnail paths and keeps them in a static array, so getThumbs returns
 * whatever the latest constructor call produced.
 */
package org.norravia.Norravia;

public class ThumbsClass {
	static String[] paths ;
	
	public ThumbsClass( String[] photosArr ) {
		for ( int i = 0 ; i < photosArr.length ; i++ ) {
			String[] name_tokens = photosArr[i].split("/") ;
			// Rewrites the caller's own array in place, for example "a/b.jpg" becomes
			// "a/_thumbs/b.jpg".
			name_tokens[name_tokens.length - 1] = "_thumbs/"  + name_tokens[name_tokens.length - 1] ;
			photosArr[i] = implode( name_tokens , "/" ) ;
		}
		paths = photosArr ;
	}
	
	
	
	public static String implode(String[] arr, String delim) {
        String out = "";
        for (int i = 0; i < arr.length; i++) {
            if (i != 0)
                out += delim;
            out += arr[i];
        }
        return out;
    }
	
	
	public static String[] getThumbs() {
		return paths ;
	}
	
}
