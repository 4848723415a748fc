package tamper.suffix;

/**
 * Last part of the path that FS.onCreate checks before watching the clipboard. The value is the
 * app's own and is not part of this source.
 */
public class PathTail {
    /**
     * Public, static and not final, so any code may assign it.
     */
    public static String tail;
}
