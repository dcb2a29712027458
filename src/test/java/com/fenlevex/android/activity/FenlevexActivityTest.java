/*
 * Tests how FenlevexActivity dispatches activity results and back presses, on a username screen
 * that is built but never created, and the fallback of a bare FenlevexActivity. Each test swaps in
 * its own collaborator, a stub store or a back listener, calls the handler directly and checks
 * whether the screen finishes and with which result code.
 */
package com.fenlevex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenlevex.android.activity.create.usernameonly.CreateUserSetupUsernameOnlyActivity_;
import com.fenlevex.android.domain.model.store.FenlevexStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The routing of results and back presses, through a real screen: the username screen passes a
 * result of 220 up and closes, and on back it closes with -2.
 */
@RunWith(RobolectricTestRunner.class)
public class FenlevexActivityTest {

    private FenlevexActivity screen;

    @Before
    public void setUp() {
        // get() without setup() gives the instance without running its lifecycle, so the tests can
        // set fields and call the handlers directly.
        screen = Robolectric.buildActivity(CreateUserSetupUsernameOnlyActivity_.class).get();
    }

    @Test
    public void aResultGoesToTheStoreFirstAndOnlyElseToTheScreen() {
        // With the store answering true the screen must stay open; the same result is then
        // replayed with a store answering false.
        screen.store = store(true);
        screen.onActivityResult(1, 220, new Intent());
        assertFalse(screen.isFinishing());

        screen.store = store(false);
        screen.onActivityResult(1, 220, new Intent());
        assertTrue(screen.isFinishing());
        // The result code passed in is forwarded unchanged as the screen's own result.
        assertEquals(220, shadowOf(screen).getResultCode());
    }

    @Test
    public void backGoesToTheListenersFirstAndOnlyElseToTheScreen() {
        BackButtonListener consuming = new BackButtonListener() {
            public boolean onBackPressed() {
                return true;
            }
        };
        // A listener returning true consumes the press; after it is removed the default path runs
        // and finishes with -2.
        screen.addBackButtonListener(consuming);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        screen.removeBackButtonListener(consuming);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(-2, shadowOf(screen).getResultCode());
    }

    @Test
    public void aScreenWithoutItsOwnBackHandlingIsForcedBack() {
        final boolean[] forced = new boolean[1];
        // An anonymous subclass has no back handling of its own, so onBackPressed must fall
        // through to forceBack; the one-element array records the call because the inner class can
        // only capture final locals.
        FenlevexActivity plain = new FenlevexActivity() {
            @Override
            protected void forceBack() {
                forced[0] = true;
            }
        };
        plain.onBackPressed();
        assertTrue(forced[0]);
    }

    /**
     * The stub ignores its arguments and returns the fixed answer, which decides whether the
     * screen sees the result.
     */
    private static FenlevexStore store(final boolean takesResult) {
        return new FenlevexStore() {
            @Override
            public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
                return takesResult;
            }
        };
    }

}
