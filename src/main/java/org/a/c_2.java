package org.a;

import org.jsoup.nodes.Document;

/**
 The core public access point to the jsoup functionality.
 */
public class c_2 {

    /**
     Parse HTML into a document with an empty base URI.

     @param html HTML to parse
     @return the parsed document
     */
    public static Document a(String html) {
        return org.jsoup.parser.Parser.parse(html, "");
    }


    /**
     * Parsing is delegated to the given parser; html and baseUri are passed on unchanged.
     */
    public static Document a(String html, String baseUri, org.jsoup.parser.Parser parser) {
        return parser.parseInput(html, baseUri);
    }


    public static a_2 b(String url) {
        return org.a.a.c_2.b(url);
    }


}
