/*
 * Reads and writes the app's user settings in one private SharedPreferences file named "UserPref".
 * Each getter on the outer class returns a field bound to one key, together with the default
 * returned while that key is absent. edit() hands out a UserPrefEditor_ whose methods of the same
 * names return writable fields for those keys. Reads and writes meet only through the key strings,
 * so a key must be spelled the same in both halves. The keys and defaults match the UserPref
 * declarations.
 */
package com.fenlevex.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class UserPref_
        extends SharedPreferencesHelper {

    /**
     * The file name is fixed, so every instance built from any Context of the app sees the same
     * values. MODE_PRIVATE limits the file to this app.
     */
    public UserPref_(Context context_) {
        super(context_.getSharedPreferences("UserPref", Context.MODE_PRIVATE));
    }

    /**
     * Each call makes a new editor on the same preferences. Values put through its fields are
     * stored only when apply() is called on that editor.
     */
    public UserPrefEditor_ edit() {
        return new UserPrefEditor_(getSharedPreferences());
    }

    /**
     * Its get() returns "" for a key that was never written, so an unset username cannot be told
     * apart from an empty one.
     */
    public StringPrefField username() {
        return stringField("username", "");
    }

    /**
     * Reads 0 until a user id is stored.
     */
    public LongPrefField userid() {
        return longField("userid", ((long) 0));
    }

    /**
     * Empty string when no token has been saved.
     */
    public StringPrefField accessToken() {
        return stringField("accessToken", "");
    }

    public LongPrefField guestUserId() {
        return longField("guestUserId", ((long) 0));

    }

    /**
     * The cookie domain and path are kept under two separate keys, and each defaults to "".
     */
    public StringPrefField accessTokenCookieDomain() {
        return stringField("accessTokenCookieDomain", "");

    }

    public StringPrefField accessTokenCookiePath() {
        return stringField("accessTokenCookiePath", "");

    }

    public StringPrefField identity() {
        return stringField("identity", "");

    }

    public StringPrefField email() {
        return stringField("email", "");

    }

    public StringPrefField password() {
        return stringField("password", "");

    }

    /**
     * Reads 0 until a bot game id is stored.
     */
    public LongPrefField botGameId() {
        return longField("botGameId", ((long) 0));

    }


    public StringPrefField loginMethod() {
        return stringField("loginMethod", "");
    }

    public StringPrefField facebookAccesstoken() {
        return stringField("facebookAccesstoken", "");
    }

    /**
     * The default is true, so an unset key reads as true.
     */
    public BooleanPrefField randomizedPassword() {
        return booleanField("randomizedPassword", true);
    }

    public StringPrefField clientState() {
        return stringField("clientState", "");
    }

    public StringPrefField receipt() {
        return stringField("receipt", "");
    }

    public StringPrefField receiptSignature() {
        return stringField("receiptSignature", "");
    }

    public StringPrefField processedQuestions() {
        return stringField("processedQuestions", "");
    }

    /**
     * The four notification settings each use their own key and read false until written.
     */
    public BooleanPrefField isNotified() {
        return booleanField("isNotified", false);
    }

    public BooleanPrefField isNotificationSound() {
        return booleanField("isNotificationSound", false);
    }

    public BooleanPrefField isNotificationVibration() {
        return booleanField("isNotificationVibration", false);
    }

    public BooleanPrefField isNotificationLight() {
        return booleanField("isNotificationLight", false);
    }

    /**
     * Reads true by default, unlike isIndividualQuestionsPreferred below, which reads false.
     */
    public BooleanPrefField isLifelinesOnPreferred() {
        return booleanField("isLifelinesOnPreferred", true);
    }

    public BooleanPrefField isIndividualQuestionsPreferred() {
        return booleanField("isIndividualQuestionsPreferred", false);
    }

    /**
     * The default is cast to long because the key is stored as a long. A read returns -4 until a
     * value is put.
     */
    public LongPrefField rateApp() {
        return longField("rateApp", ((long) -4));
    }

    /**
     * Stored as an int, and 0 while unset.
     */
    public IntPrefField roundsPlayedInBotGame() {
        return intField("roundsPlayedInBotGame", 0);
    }

    /**
     * This and lifeLineExtraTimePrize both fall back to 5.
     */
    public IntPrefField lifeLineFiftyFiftyPrize() {
        return intField("lifeLineFiftyFiftyPrize", 5);
    }

    public IntPrefField lifeLineExtraTimePrize() {
        return intField("lifeLineExtraTimePrize", 5);
    }

    /**
     * Read from the same file as the other keys, even though its getter sits after the int fields.
     */
    public StringPrefField serverUrl() {
        return stringField("serverUrl", "");
    }

    /**
     * Reads true unless false has been stored.
     */
    public BooleanPrefField analyticsEnabled() {
        return booleanField("analyticsEnabled", true);
    }

    public BooleanPrefField convertUserABTestShouldChooseUsername() {
        return booleanField("convertUserABTestShouldChooseUsername", false);
    }

    /**
     * Reads false until a logout stores true.
     */
    public BooleanPrefField loggedOut() {
        return booleanField("loggedOut", false);
    }

    /**
     * The default is true, so a fresh install reads as already asked.
     */
    public BooleanPrefField facebookAssociationAsked() {
        return booleanField("facebookAssociationAsked", true);
    }

    /**
     * Extends EditorHelper typed with itself, so each field's put returns this editor and calls
     * can chain. For example, edit().userid().put(5L).accessToken().put("t").apply() writes both
     * keys in one apply.
     */
    public static final class UserPrefEditor_
            extends EditorHelper<UserPrefEditor_> {

        /**
         * Package-private, so outside this package edit() is the way to obtain an editor.
         */
        UserPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Writes the key that username() at the top of the outer class reads. Both strings must
         * stay identical.
         */
        public StringPrefEditorField<UserPrefEditor_> username() {
            return stringField("username");
        }

        /**
         * Stores a long, which longField("userid", 0) reads back.
         */
        public LongPrefEditorField<UserPrefEditor_> userid() {
            return longField("userid");
        }

        public StringPrefEditorField<UserPrefEditor_> accessToken() {
            return stringField("accessToken");
        }

        public LongPrefEditorField<UserPrefEditor_> guestUserId() {
            return longField("guestUserId");
        }

        public StringPrefEditorField<UserPrefEditor_> accessTokenCookieDomain() {
            return stringField("accessTokenCookieDomain");
        }

        public StringPrefEditorField<UserPrefEditor_> accessTokenCookiePath() {
            return stringField("accessTokenCookiePath");
        }

        public StringPrefEditorField<UserPrefEditor_> identity() {
            return stringField("identity");
        }

        public StringPrefEditorField<UserPrefEditor_> email() {
            return stringField("email");
        }

        public StringPrefEditorField<UserPrefEditor_> password() {
            return stringField("password");
        }

        public LongPrefEditorField<UserPrefEditor_> botGameId() {
            return longField("botGameId");
        }

        public StringPrefEditorField<UserPrefEditor_> loginMethod() {
            return stringField("loginMethod");
        }

        public StringPrefEditorField<UserPrefEditor_> facebookAccesstoken() {
            return stringField("facebookAccesstoken");
        }

        /**
         * Writing false here changes what randomizedPassword() reads, since the default there is
         * true.
         */
        public BooleanPrefEditorField<UserPrefEditor_> randomizedPassword() {
            return booleanField("randomizedPassword");
        }

        public StringPrefEditorField<UserPrefEditor_> clientState() {
            return stringField("clientState");
        }

        public StringPrefEditorField<UserPrefEditor_> receipt() {
            return stringField("receipt");
        }

        public StringPrefEditorField<UserPrefEditor_> receiptSignature() {
            return stringField("receiptSignature");
        }

        public StringPrefEditorField<UserPrefEditor_> processedQuestions() {
            return stringField("processedQuestions");
        }

        /**
         * Each notification flag writes its own boolean key and matches a reader of the same name.
         */
        public BooleanPrefEditorField<UserPrefEditor_> isNotified() {
            return booleanField("isNotified");
        }

        public BooleanPrefEditorField<UserPrefEditor_> isNotificationSound() {
            return booleanField("isNotificationSound");
        }

        public BooleanPrefEditorField<UserPrefEditor_> isNotificationVibration() {
            return booleanField("isNotificationVibration");
        }

        public BooleanPrefEditorField<UserPrefEditor_> isNotificationLight() {
            return booleanField("isNotificationLight");
        }

        public BooleanPrefEditorField<UserPrefEditor_> isLifelinesOnPreferred() {
            return booleanField("isLifelinesOnPreferred");
        }

        public BooleanPrefEditorField<UserPrefEditor_> isIndividualQuestionsPreferred() {
            return booleanField("isIndividualQuestionsPreferred");
        }

        /**
         * Puts a long under "rateApp", which overrides the -4 default on later reads.
         */
        public LongPrefEditorField<UserPrefEditor_> rateApp() {
            return longField("rateApp");
        }

        /**
         * The int editors must write ints, because the readers use intField for these keys.
         */
        public IntPrefEditorField<UserPrefEditor_> roundsPlayedInBotGame() {
            return intField("roundsPlayedInBotGame");
        }

        public IntPrefEditorField<UserPrefEditor_> lifeLineFiftyFiftyPrize() {
            return intField("lifeLineFiftyFiftyPrize");
        }

        public IntPrefEditorField<UserPrefEditor_> lifeLineExtraTimePrize() {
            return intField("lifeLineExtraTimePrize");
        }

        /**
         * Writes the key read by serverUrl(), whose default is "".
         */
        public StringPrefEditorField<UserPrefEditor_> serverUrl() {
            return stringField("serverUrl");
        }

        public BooleanPrefEditorField<UserPrefEditor_> analyticsEnabled() {
            return booleanField("analyticsEnabled");
        }

        public BooleanPrefEditorField<UserPrefEditor_> convertUserABTestShouldChooseUsername() {
            return booleanField("convertUserABTestShouldChooseUsername");
        }

        public BooleanPrefEditorField<UserPrefEditor_> loggedOut() {
            return booleanField("loggedOut");
        }

        /**
         * The last editor field. Like all the others, it takes effect only after apply().
         */
        public BooleanPrefEditorField<UserPrefEditor_> facebookAssociationAsked() {
            return booleanField("facebookAssociationAsked");
        }

    }

}
