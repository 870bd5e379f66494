// Stand-in for the support library's Fragment (not served on Maven Central): hands on to the framework Fragment.
package android.support.v4.app;

/**
 * Unlike the support library's, this extends the framework Fragment.
 */
public class Fragment extends android.app.Fragment {
}
