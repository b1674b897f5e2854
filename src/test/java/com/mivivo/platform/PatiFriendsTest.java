/*
 * Checks PatiFriends' device services one by one as the game calls them: photo pick and crop,
 * device and account info, contacts, location, reverse geocoding, links and app launch, SMS, MMS
 * and e-mail, KakaoTalk links, nickname rules and saving to the album. Activities started for a
 * result are taken from the shadow and answered with receiveResult, which passes the result back
 * to the activity, and outcomes then appear in calls through GameTest's proxy. Device state is set
 * through Robolectric shadows, a contacts provider defined here and a Geocoder shadow.
 */
package com.mivivo.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.telephony.SmsManager;

import com.ixberel.ilovepasta4gsp.GameTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** PatiFriends' device services as the game's native side calls them. */
public class PatiFriendsTest extends GameTest {
    private PatiFriends pf;

    @Before
    public void instance() {
        pf = PatiFriends.getInstance();
    }

    /**
     * Throws if nothing was started for a result, failing the test at that point.
     */
    private Intent nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * receiveResult looks up the request code the activity used for this intent, so
     * onActivityResult sees that code.
     */
    private void answer(Intent request, int result, Intent data) {
        shadowOf(activity).receiveResult(request, result, data);
    }

    @Test
    public void selectedPhotoIsCroppedToProfileJpg() {
        pf.selectPhoto(120, 80);
        Intent pick = nextForResult();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // Answering the pick with a content Uri makes PatiFriends start a crop of that same Uri at
        // the requested 120 by 80 output size.
        answer(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextForResult();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        assertEquals(120, crop.getIntExtra("outputX", 0));
        assertEquals(80, crop.getIntExtra("outputY", 0));
        // The crop answers with a bitmap in the "data" extra, which must end up as a non-empty
        // profile.jpg in the files directory.
        answer(crop, Activity.RESULT_OK, new Intent().putExtra("data",
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(new File(activity.getFilesDir(), "profile.jpg").length() > 0);

        pf.selectPhoto(100, 100);
        // A canceled pick reports false, after the earlier crop's true.
        answer(nextForResult(), Activity.RESULT_CANCELED, null);
        assertEquals("[onSelectPhotoResult[true], onSelectPhotoResult[false]]", calls.toString());
    }

    @Test
    public void deviceAndAccount() throws Exception {
        AccountManager am = AccountManager.get(activity);
        // Of two accounts of different types, only the com.google one is returned as the e-mail
        // address.
        shadowOf(am).addAccount(new Account("pasta lover", "com.kakao"));
        shadowOf(am).addAccount(new Account("me@mail.com", "com.google"));
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("M1");
        assertEquals("me@mail.com", pf.getEmailAddress());
        // The OS version is "Android" plus the release string, and the model is the manufacturer
        // and model joined by a slash.
        assertEquals("Android15", pf.getOSVersion());
        assertEquals("Maker/M1", pf.getDeviceModel());
        assertEquals("1.0", pf.getCurrentAppVersion());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With mounted storage the path ends in a slash; with removed storage it is the empty
        // string.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/",
                pf.getExternalStroagePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", pf.getExternalStroagePath());
    }

    /** Phone and e-mail rows of one contact id merge into one {name, phone[], email[]}. */
    @Test
    public void contactsMergeByContactId() throws Exception {
        // Registers the provider under the contacts authority so PatiFriends' queries reach it.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        JSONArray list = new JSONArray(pf.getContactList());
        List<String> contacts = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            contacts.add(list.get(i).toString());
        }
        Collections.sort(contacts);
        // Kim's two phone rows and one e-mail row share id 1 and merge into one object, with the
        // phones in row order. Lee and Park each carry only the list they have, and no key appears
        // for an empty list.
        assertEquals("[{\"name\":\"Kim\",\"phone\":[\"010-1\",\"010-3\"],\"email\":[\"kim@a.com\"]}, "
                + "{\"name\":\"Lee\",\"phone\":[\"010-2\"]}, {\"name\":\"Park\",\"email\":[\"park@a.com\"]}]",
                contacts.toString());
    }

    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            // Phone queries get the phone rows, and any other Uri gets the e-mail rows.
            if (uri.equals(Phone.CONTENT_URI)) {
                addRow(c, "1", "Kim", "010-1");
                addRow(c, "2", "Lee", "010-2");
                addRow(c, "1", "Kim", "010-3");
            } else {
                addRow(c, "1", "Kim", "kim@a.com");
                addRow(c, "3", "Park", "park@a.com");
            }
            return c;
        }
        /** Answers each asked column by its name; data4 is an e-mail's label, not the contact's name. */
        private static void addRow(MatrixCursor c, String id, String name, String data) {
            MatrixCursor.RowBuilder row = c.newRow();
            row.add("contact_id", id).add("display_name", name).add("data1", data).add("data4", "work");
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Location fix(String provider, double lat, double lng, float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        return l;
    }

    /** The most accurate last known fix among the enabled providers; false when there is none. */
    @Test
    public void locationIsTheMostAccurateEnabledFix() {
        LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        double[] at = new double[2];
        // Before any provider is set up there is no fix, so the call returns false.
        assertFalse(pf.getLocation(at));
        shadowOf(lm).setProviderEnabled("network", true);
        // A smaller accuracy value wins, so network at 20 beats gps at 50 and passive at 80. gps
        // is never enabled here, yet the later check shows its fix is still used.
        shadowOf(lm).setLastKnownLocation("gps", fix("gps", 1, 2, 50));
        shadowOf(lm).setLastKnownLocation("network", fix("network", 3, 4, 20));
        shadowOf(lm).setLastKnownLocation("passive", fix("passive", 5, 6, 80));
        assertTrue(pf.getLocation(at));
        assertArrayEquals(new double[] {3, 4}, at, 0);
        shadowOf(lm).setProviderEnabled("network", false);
        // With network disabled, the next best fix, gps at 1, 2, is returned.
        assertTrue(pf.getLocation(at));
        assertArrayEquals(new double[] {1, 2}, at, 0);
    }

    @Implements(Geocoder.class)
    public static class FoundAddresses {
        /**
         * Static so the test can change the answer between calls; the shadow hands back this very
         * list.
         */
        static List<Address> found;
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) { return found; }
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, and returns quietly on timeout so the
     * assertion reports the failure.
     */
    private void awaitCalls(int n) throws InterruptedException {
        for (int i = 0; i < 250 && calls.size() < n; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    @Config(shadows = FoundAddresses.class)
    public void revGeoCodingAnswersCityOrNull() throws Exception {
        Address seoul = new Address(Locale.ENGLISH);
        seoul.setLocality("Seoul");
        seoul.setCountryName("South Korea");
        FoundAddresses.found = Collections.singletonList(seoul);
        pf.revGeoCoding(7, 37.5, 127.0);
        // Waits for the first callback before changing found, so the second call cannot pick up
        // the first answer.
        awaitCalls(1);
        FoundAddresses.found = Collections.emptyList();
        pf.revGeoCoding(8, 0, 0);
        awaitCalls(2);
        // A found address reports locality and country after the echoed id; an empty list reports
        // a single null.
        assertEquals("[onRevGeoCodingResult[7, Seoul, South Korea], onRevGeoCodingResult[8, null]]",
                calls.toString());
    }

    private void addActivity(ComponentName c, IntentFilter filter) {
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    @Test
    public void webPageAndInstalledAppOnly() {
        pf.startWebPage("http://127.0.0.1/news");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/news", web.getDataString());

        pf.launchAnotherApplication("com.other.game");
        // Nothing starts while the package has no launcher activity; once one is registered, that
        // component is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(main, launcher);
        pf.launchAnotherApplication("com.other.game");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void smsMmsAndEmail() throws Exception {
        pf.sendSMS("01012345678", "hello");
        TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("01012345678", sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
        // A second send follows before either result arrives, and the results are then delivered
        // in reverse order. Each maps to its own callback: the second's cancel gives false, the
        // first's OK gives true.
        pf.sendSMS("01099999999", "again"); // each send hears only its own result
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_CANCELED);
        sent.getSentIntent().send(Activity.RESULT_OK);
        idle();

        // sendMMS returns true once it starts the SEND intent, which carries the number in the
        // "address" extra; an OK answer then reports true.
        assertTrue(pf.sendMMS("010", "subj", "look", "content://media/external/images/media/9"));
        Intent mms = nextForResult();
        assertEquals(Intent.ACTION_SEND, mms.getAction());
        assertEquals("010", mms.getStringExtra("address"));
        answer(mms, Activity.RESULT_OK, null);
        assertEquals("[onSendSMSResult[false], onSendSMSResult[true], onSendMMSResult[true]]", calls.toString());

        pf.sendEmail("cs@pasta.com", "Q", "text");
        // E-mail goes through a chooser wrapping the mail intent, whose recipients are a
        // one-element array.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"cs@pasta.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void kakaoLinkOnlyWhenKakaoTalkResolvesIt() {
        // Returns false while no activity handles kakaolink VIEW intents.
        assertFalse(pf.sendKakaoLink("http://127.0.0.1/p", "Play now", "파스타"));

        IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
        link.addDataScheme("kakaolink");
        addActivity(new ComponentName("com.kakao.talk", "com.kakao.talk.Link"), link);
        assertTrue(pf.sendKakaoLink("http://127.0.0.1/p", "Play now", "파스타"));
        // The link carries the message, the URL, this app's package id and version, and the given
        // app name as query parameters.
        Uri sent = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("kakaolink", sent.getScheme());
        assertEquals("Play now", sent.getQueryParameter("msg"));
        assertEquals("http://127.0.0.1/p", sent.getQueryParameter("url"));
        assertEquals("com.ixberel.ilovepasta4gsp", sent.getQueryParameter("appid"));
        assertEquals("1.0", sent.getQueryParameter("appver"));
        assertEquals("파스타", sent.getQueryParameter("appname"));
    }

    /** Letters, digits and Hangul only; each character counts 2, Hangul 3; 6 to 18. */
    @Test
    public void nicknameCharactersAndLengths() {
        // Worked lengths: "Ab1" is 3 times 2 = 6, the minimum, and "ab" is 4. "가나" is 6.
        // "abcdefghi" is 18, while "abcdefghij" is 20. Six Hangul make 18, and adding a letter
        // makes 20.
        assertEquals("ok", pf.checkNicknameValidity("Ab1"));
        assertEquals("nickname short", pf.checkNicknameValidity("ab"));
        assertEquals("ok", pf.checkNicknameValidity("가나"));
        assertEquals("ok", pf.checkNicknameValidity("abcdefghi"));
        assertEquals("nickname long", pf.checkNicknameValidity("abcdefghij"));
        assertEquals("ok", pf.checkNicknameValidity("가나다라마바"));
        assertEquals("nickname long", pf.checkNicknameValidity("가나다라마바a"));
        // Punctuation and bare jamo such as ㄱ are rejected as invalid characters.
        assertEquals("invalid nickname", pf.checkNicknameValidity("a!"));
        assertEquals("invalid nickname", pf.checkNicknameValidity("ㄱㄴㄷ"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageToAlbum() throws Exception {
        // Writes a real JPEG into the cache directory for addImageToAlbum to read.
        File jpg = new File(activity.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(pf.addImageToAlbum(jpg.getPath()));
        // A successful add inserts into the external images table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // A path with no file behind it returns false.
        assertFalse(pf.addImageToAlbum(new File(activity.getCacheDir(), "none.jpg").getPath()));
    }
}
