// Stand-in for the support library's ActionBar (not served on Maven Central): hands on to the framework ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public CharSequence getTitle() {
        return bar.getTitle();
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayHomeAsUpEnabled(boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }
}
