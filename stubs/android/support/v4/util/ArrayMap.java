// Stand-in for the support library's ArrayMap (not served on Maven Central).
package android.support.v4.util;

/**
 * Unlike the library's ArrayMap, this is not a java.util.Map.
 */
public class ArrayMap<K, V> extends SimpleArrayMap<K, V> {
}
