// Stand-in for the support library's ActionBar (not served on Maven Central): hands on to the framework ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** The title. */
    public CharSequence a() {
        return bar.getTitle();
    }

    /** Sets the title. */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** Shows the home icon. */
    public void a(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    /** Shows home as an up arrow. */
    public void b(boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }
}
