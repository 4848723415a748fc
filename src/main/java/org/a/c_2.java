package org.a;

import org.jsoup.nodes.g;

/**
 The core public access point to the jsoup functionality.
 */
public class c_2 {

    /**
     Parse HTML into a document with an empty base URI.

     @param html HTML to parse
     @return the parsed document
     */
    public static g a(String html) {
        return org.a.c.g.b(html, "");
    }


    /**
     * Parsing is delegated to the given parser; html and baseUri are passed on unchanged.
     */
    public static g a(String html, String baseUri, org.a.c.g parser) {
        return parser.a(html, baseUri);
    }


    public static a_2 b(String url) {
        return org.a.a.c_2.b(url);
    }


}
