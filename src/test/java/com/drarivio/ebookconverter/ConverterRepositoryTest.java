/*
 * Checks when ConverterRepository reports feedback as due. The test works through the "Start",
 * "Good" and "feedback" strings in the "settings" preferences. In these tests each new repository
 * raises Start by one and each onGoodRating raises Good by one, as the stored "6" and "18" after
 * four starts show. shouldShowFeedback also needs two good ratings and markPrompted in the current
 * session.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the feedback prompt is due: the start counter, the good ratings and the feedback flag. */
@RunWith(RobolectricTestRunner.class)
public class ConverterRepositoryTest {
    private final ConverterApp app = (ConverterApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences("settings", 0);

    /** One start: two good ratings and a prompt, then whether feedback would be shown. */
    private boolean dueOnNextStart() {
        ConverterRepository repository = new ConverterRepository(ConverterApp.getAppId(), app);
        repository.onGoodRating();
        repository.onGoodRating();
        repository.markPrompted();
        return repository.shouldShowFeedback();
    }

    @Test
    public void promptsOnEveryThirdStartWithMoreThanTenGoodRatingsAndNoFeedback() {
        // Start goes to 3, 4, 5 and 6 while Good is 10, 12, 14 and 16 at each start. Only the
        // fourth start, the one at 6 with more than ten, is expected to be due.
        settings.edit().putString("Start", "2").putString("Good", "10").commit();
        assertFalse("10 good ratings are not enough", dueOnNextStart());
        assertFalse(dueOnNextStart());
        assertFalse(dueOnNextStart());
        assertTrue(dueOnNextStart());
        assertEquals("6", settings.getString("Start", null));
        assertEquals("18", settings.getString("Good", null));
        // With feedback set to "1", the next starts reach 7, 8 and 9, and even the start at 9 is
        // not due.
        settings.edit().putString("feedback", "1").commit();
        dueOnNextStart();
        dueOnNextStart();
        assertFalse("feedback given", dueOnNextStart());
    }

    @Test
    public void feedbackNeedsTwoGoodRatingsThisSessionAndAPrompt() {
        // Good starts above ten, so only this session's conditions are tested. Prompting first and
        // then rating twice works as well as rating first and then prompting.
        settings.edit().putString("Start", "2").putString("Good", "11").commit();
        ConverterRepository repository = new ConverterRepository(ConverterApp.getAppId(), app);
        repository.markPrompted();
        repository.onGoodRating();
        assertFalse(repository.shouldShowFeedback());
        repository.onGoodRating();
        assertTrue(repository.shouldShowFeedback());

        // Start is reset to 2 so the next repository is again on a third start.
        settings.edit().putString("Start", "2").commit();
        ConverterRepository next = new ConverterRepository(ConverterApp.getAppId(), app);
        next.onGoodRating();
        next.onGoodRating();
        assertFalse("not marked prompted", next.shouldShowFeedback());
        next.markPrompted();
        assertTrue(next.shouldShowFeedback());
    }
}
