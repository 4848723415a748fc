package org.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.jsoup.nodes.Document;

public interface a_2 {

    public a_2 a(String url);

    public a_2 a(int millis);

    public a_2 a(Map<String, String> data);

    /**
     * Declared to throw IOException, so callers must handle it.
     */
    public Document a() throws IOException;

    /**
     * T is the implementing type, so setters return it and calls can be chained.
     */
    public interface a_3<T extends a_3> {

        public URL a();

        public T a(URL url);

        public c_2 b();

        public T a(c_2 method);

        public T a(String name, String value);

        public boolean a(String name);

        public T b(String name);

        public T b(String name, String value);

        public Map<String, List<String>> c();

        public Map<String, String> d();

    }
    public interface d extends a_3<d> {

        public d a(int value);

        public d a(org.jsoup.parser.Parser parser);

        public d a(boolean value);

        public d b(boolean value);

        public d c(String value);

        public Proxy e();

        public int f();

        public int g();

        public boolean h();

        public boolean i();

        public boolean j();

        public boolean k();

        public SSLSocketFactory l();

        public Collection<b_2> m();

        public String n();

        public org.jsoup.parser.Parser o();

        public String p();
    }
    public interface e extends a_3<e> {

        public Document e() throws IOException;

    }

    public interface b_2 {
        public String a();

        public String b();

        public InputStream c();

        public boolean d();

        public String e();
    }
    /**
     * Request methods. The flag, read by a(), is true only for POST, PUT and PATCH, the methods
     * that carry a request body.
     */
    public enum c_2 {
        GET(false),
        POST(true),
        PUT(true),
        DELETE(false),
        PATCH(true),
        HEAD(false),
        OPTIONS(false),
        TRACE(false)
        ;

        private final boolean i;

        c_2(boolean hasBody) {
            this.i = hasBody;
        }

        public final boolean a() {
            return i;
        }
    }
    public a_2 a(boolean value);

    public a_2 b(boolean value);

}
