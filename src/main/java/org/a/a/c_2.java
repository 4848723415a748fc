package org.a.a;

import org.a.a_2;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.util.Map;

/**
 * The a_2 connection, carried out by jsoup's Connection.
 */
public class c_2 implements a_2 {

    private Connection connection;

    public static a_2 b(String url) {
        return new org.a.a.c_2().a(url);
    }

    public a_2 a(String url) {
        connection = Jsoup.connect(url);
        return this;
    }

    public a_2 a(int millis) {
        connection.timeout(millis);
        return this;
    }

    /**
     * The map is sent as request headers.
     */
    public a_2 a(Map<String, String> data) {
        connection.headers(data);
        return this;
    }

    public Document a() throws IOException {
        return connection.get();
    }

    public a_2 a(boolean value) {
        connection.followRedirects(value);
        return this;
    }

    public a_2 b(boolean value) {
        connection.ignoreContentType(value);
        return this;
    }
}
