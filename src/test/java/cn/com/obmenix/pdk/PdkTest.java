/*
 * Robolectric tests of the PDK entry points against a PstoreProvider registered under the contract
 * authority and a LocationServer. Each test stores the rows the host would hold with hostRow and
 * calls one reader, writer or launcher. It then checks the returned value, the intent that was
 * started, or the row written back, read through lastHostRow. Asynchronous location answers are
 * gathered in Answers and waited for with await; SSO outcomes are gathered in Auth. The later
 * tests cover error paths: a missing or signed-out host, oversized fields, absent URLs or
 * coordinates, and unknown request codes.
 */
package cn.com.obmenix.pdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import cn.com.obmenix.models.Link;
import cn.com.obmenix.models.User;
import cn.com.obmenix.models.gaode.AddressQueryResult;
import cn.com.obmenix.models.gaode.CoordinateConversionResult;
import cn.com.obmenix.models.gaode.CoordinateResult;
import cn.com.obmenix.pdk.auth.AuthListener;
import cn.com.obmenix.pdk.auth.Oauth2AccessToken;
import cn.com.obmenix.pdk.auth.PstoreAuth;
import cn.com.obmenix.pdk.auth.sso.SsoHandler;
import cn.com.obmenix.pdk.constants.PstoreConstants;
import cn.com.obmenix.pdk.exception.PstoreAuthException;
import cn.com.obmenix.pdk.exception.PstoreException;
import cn.com.obmenix.pdk.utils.BadgeUtils;
import cn.com.obmenix.pstore.PstoreProvider;
import com.lanmeto.anyshare.testing.TestServer;
import locserver.LocationServer;
import pstore.contract.PstoreContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * K1: the PDK against the Pstore host stand-ins: the host's content provider (PstoreProvider, rows put in as
 * the host would keep them) and the loopback location service (LocationServer), one test per entry-point family.
 */
@RunWith(RobolectricTestRunner.class)
public class PdkTest {
    /**
     * Every resolver call here goes through this application, so it reaches the provider that
     * registerHost attaches.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Only the location tests start a server; tearDown stops it when it is set.
     */
    private LocationServer location;

    @Before
    public void registerHost() {
        // Runs before each test, so each one starts with the provider attached under
        // PstoreContract.AUTHORITY.
        Robolectric.setupContentProvider(PstoreProvider.class, PstoreContract.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        // Null unless a location test started a server, so the other tests skip stop.
        if (location != null) {
            location.stop();
        }
        // Runs after every test, whether or not it used the location server.
        TestServer.resetRouter();
    }

    /**
     * Arguments alternate column and value: ("a", "1", "b", "2") inserts {a=1, b=2}. Every value
     * is stored as a String, and an odd count throws ArrayIndexOutOfBoundsException at the last
     * column.
     */
    private void hostRow(Uri uri, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        context.getContentResolver().insert(uri, values);
    }

    private ContentValues lastHostRow(Uri uri) {
        // Queries the whole table and closes the cursor through try-with-resources; an empty table
        // fails the assertion.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            ContentValues row = new ContentValues();
            for (String column : cursor.getColumnNames()) {
                // Only the row the cursor returns first is copied, whatever order the provider
                // uses. Each column is read as a string, so callers compare strings or rely on
                // ContentValues conversions such as getAsInteger.
                row.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            return row;
        }
    }

    private void installHost() {
        PackageInfo host = new PackageInfo();
        host.packageName = PstoreConstants.PSTORE_PACKAGE;
        // A package with the host's name is what the SSO tests install; the missing-host case runs
        // before this call.
        shadowOf(context.getPackageManager()).installPackage(host);
    }

    private static void await(List<?> answers) throws InterruptedException {
        // The deadline is 10 seconds. Each round runs pending main-looper tasks, so callbacks
        // posted there can fill the list, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails with "no answer" if the deadline passes with the list still empty.
        assertFalse("no answer", answers.isEmpty());
    }

    /** Collects what a location call reports. */
    private static class Answers implements GaodeLocationService.AddressCallback, GaodeLocationService.CoordinateCallback {
        /**
         * Synchronized because callbacks may add to it from another thread while await reads it.
         */
        final List<Object> got = Collections.synchronizedList(new ArrayList<>());

        /**
         * Results and error messages share one list in arrival order; tests cast the first element
         * to what they expect.
         */
        public void onAddressResult(AddressQueryResult result, String responseJason) {
            got.add(result);
        }

        public void onCoordinateResult(CoordinateConversionResult result, String responseJason) {
            got.add(result);
        }

        public void onError(String message) {
            got.add(message);
        }
    }

    private static class Auth implements AuthListener {
        /**
         * Stays null unless the matching callback fires; onCancel records nothing.
         */
        Oauth2AccessToken token;
        PstoreException error;

        public void onSuccess(Oauth2AccessToken accessToken) {
            token = accessToken;
        }

        public void onError(PstoreException e) {
            error = e;
        }

        public void onCancel() {
        }
    }

    @Test
    public void userInfoIsReadFromTheHost() {
        hostRow(PstoreContract.UserInfoContract.CONTENT_URI, "raw",
                "{\"id\":7,\"username\":\"alice\",\"realname\":\"Alice Liu\",\"deptName\":\"Archive\",\"roles\":[]}",
                PstoreContract.UserInfoContract.ACCOUNT, "alice", PstoreContract.UserInfoContract.ID_CARD, "110101199001011234");

        // getUser parses the JSON in the raw column, so the name and department come only from it;
        // account and ID number are read from their own columns.
        User user = UserInfoReader.getUser(context);
        assertEquals("Alice Liu", user.getRealname());
        assertEquals("Archive", user.getDeptName());
        assertEquals("alice", UserInfoReader.getAccount(context));
        assertEquals("110101199001011234", UserInfoReader.getIdcard(context));
    }

    @Test
    public void currentAddressComesFromTheLocationServiceTheHostNames() throws Exception {
        // The conversion and address URLs come from the running server and are stored in the
        // location row, where GaodeLocationService looks them up.
        location = LocationServer.start(0);
        hostRow(PstoreContract.LocationInfoContract.CONTENT_URI, "longitude", "116.3975", "latitude", "39.9087",
                "coordinate_conversion_url", location.conversionUrl(), "address_query_url", location.addressUrl());
        // getLocationInfo hands back stored values unchanged; the latitude is still a string.
        assertEquals("39.9087", ConfigMapReader.getLocationInfo(context).get("latitude"));

        Answers answers = new Answers();
        new GaodeLocationService(context).queryCurrentAddress(answers);
        // The address query answers asynchronously, so the test waits for the first callback.
        await(answers.got);

        // The first answer must be an AddressQueryResult; an error message in its place would fail
        // the cast.
        AddressQueryResult address = (AddressQueryResult) answers.got.get(0);
        assertEquals("0", address.getStatus());
        // the stored point, shifted by the conversion, then named by the address query
        assertEquals("39.915N 116.404E", address.getResult().get(0).getFormattedAddress());
        assertEquals("116.404", address.getResult().get(0).getLocation().getLng());
    }

    @Test
    public void serverTimeIsReadFromTheHost() {
        hostRow(PstoreContract.ServerSyncTimeContract.CONTENT_URI, TimeInfoReader.COLUMN_TIME_MILLIS, "1714552215000",
                TimeInfoReader.COLUMN_TIME_FORMAT, "yyyy-MM-dd HH:mm:ss");

        // The stored millisecond string is parsed to a long; the format string comes back
        // unchanged.
        assertEquals(1714552215000L, TimeInfoReader.getTimeMillis(context));
        assertEquals("yyyy-MM-dd HH:mm:ss", TimeInfoReader.getTimeFormat(context));
    }

    @Test
    public void linksOpenOtherAppsAndCarryTheirAnswersBack() {
        // The link is JSON in the raw column; the port is a JSON number and comes back as an int.
        hostRow(PstoreContract.LinkInfoContract.CONTENT_URI, "raw", "{\"ip\":\"pstore.example\",\"port\":8443,\"flavor\":\"pstore\"}");
        Link link = LinkReader.getLink(context);
        assertEquals("pstore.example", link.getIp());
        assertEquals(8443, link.getPort());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Bundle> results = new ArrayList<>();
        LinkToApps.ResultCallback callback = new LinkToApps.ResultCallback() {
            public void onError(PstoreException error) {
            }

            public void onCancel() {
            }

            public void onComplete(Bundle data) {
                results.add(data);
            }
        };
        // openTodo must return true once it starts an activity for result. Its arguments land in
        // the data URI as host, id and title, as the next assertion spells out.
        assertTrue(LinkToApps.openTodo(activity, "oa", "42", "Review", callback));
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("todo://oa?id=42&title=Review", sent.intent.getDataString());
        // toBundle reads the query parameters of that URI back into a Bundle, the reverse of what
        // openTodo built.
        Bundle received = LinkToApps.IntentParser.toBundle(sent.intent);
        assertEquals("42", received.getString("id"));
        assertEquals("Review", received.getString("title"));

        // The result is matched by the request code openTodo used, and the reply's extras reach
        // onComplete as a Bundle.
        LinkToApps.handleResult(sent.requestCode, Activity.RESULT_OK, new Intent().putExtra("done", true), callback);
        assertTrue(results.get(0).getBoolean("done"));

        // With a null callback the check activity is read through getNextStartedActivity, not the
        // for-result variant.
        LinkToCheckApps.checkVehicle(activity, "A12345", "02", "VIN9", null);
        // The plate and VIN come back under lpn and vin and the target under host; the third
        // argument is not checked.
        Bundle check = LinkToCheckApps.IntentParser.parseCheckIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals("vehicle", check.getString("host"));
        assertEquals("A12345", check.getString("lpn"));
        assertEquals("VIN9", check.getString("vin"));
    }

    @Test
    public void ssoHandsTheClientToTheHostAndReturnsItsToken() {
        // Both steps precede a successful authorize: the host package installed and its login flag
        // stored as true.
        installHost();
        hostRow(PstoreContract.CONTENT_URI_PSTORE, PstoreContract.LoginState.IS_PSTORE_LOGGED, "true");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SsoHandler sso = new SsoHandler(activity, new PstoreAuth(activity, "doc-client", "s3cret"));
        Auth auth = new Auth();

        sso.authorize(auth);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // The launch goes to the host's SsoActivity with command type 3, read with a default of 0
        // so a missing extra fails.
        assertEquals("cn.com.obmenix.activity.SsoActivity", sent.intent.getComponent().getClassName());
        assertEquals("doc-client", sent.intent.getStringExtra("client_id"));
        assertEquals(context.getPackageName(), sent.intent.getStringExtra("packagename"));
        assertEquals(3, sent.intent.getIntExtra("_pstore_command_type", 0));

        // the host's answer, as its SSO screen returns it
        long expires = System.currentTimeMillis() + 3600000;
        // expires was set one hour ahead, matching the expires_in of 3600 seconds sent beside it.
        // Feeding the reply through onActivityResult with the same request code completes
        // authorize.
        sso.onActivityResult(sent.requestCode, Activity.RESULT_OK, new Intent().putExtra("uid", "alice")
                .putExtra("access_token", "T0K3N").putExtra("expires_in", "3600").putExtra("expires_time", String.valueOf(expires)));
        assertNull(auth.error);
        assertEquals("T0K3N", auth.token.getToken());
        // The token's expiry must equal the expires_time extra exactly.
        assertEquals(expires, auth.token.getExpiresTime());
        assertTrue(auth.token.isSessionValid());
    }

    @Test
    public void pushMessagesArriveOnTheSourceAction() {
        // The action is built from this app's package name, and the receiver below listens on that
        // action.
        String action = PushMessage.buildNewMessageAction(context.getPackageName());
        final List<PushMessage> got = new ArrayList<>();
        // Registered with RECEIVER_NOT_EXPORTED; the test's own sendBroadcast still reaches it.
        context.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                got.add(PushMessage.fromIntent(intent));
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        PushMessage sent = PushMessage.createWithMessage("m1", context.getPackageName(), "Meeting", "Room 3 at 10:00",
                "2024-05-01 09:00", "app://msg/1", "Notice", "Today", 0);

        context.sendBroadcast(new Intent(action).putExtra(PushMessage.EXTRA_PUSH_MESSAGE, sent));
        // Robolectric delivers the broadcast when the main looper runs, so the looper must idle
        // before got is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Room 3 at 10:00", got.get(0).getMessage());
        assertTrue(got.get(0).isUnread());

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed, or createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);
        // The round trip is compared by toString, so only what toString prints is checked.
        assertEquals(sent.toString(), PushMessage.CREATOR.createFromParcel(parcel).toString());
        parcel.recycle();
    }

    @Test
    public void badgeCountGoesToTheHost() {
        // The badge broadcast is the last intent sent, so the test reads the final entry.
        BadgeUtils.sendBadgeUpdate(context, 7);

        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("pstore.service.action.BADGE_UPDATE", badge.getAction());
        assertEquals("cn.com.obmenix.pstore", badge.getPackage());
        // The count and the package travel as query parameters of the data URI, both as strings.
        assertEquals("7", badge.getData().getQueryParameter("badge"));
        assertEquals(context.getPackageName(), badge.getData().getQueryParameter("pkg"));
    }

    @Test
    public void operateLogAndAppStateAreWrittenToTheHost() {
        // insertLogWithPackage must return true. CODE_TWO is stored as "2" in operate_type_code,
        // and the last argument goes into operate_condition.
        assertTrue(OperateLogWriter.insertLogWithPackage(context, "docapp", "upload", OperateLogWriter.OperateCodes.CODE_TWO,
                OperateLogWriter.ResultCodes.SUCCESS, OperateLogWriter.LogTypeCodes.LOG_TYPE_SECONDARY, "report.pdf"));
        ContentValues log = lastHostRow(PstoreContract.OperationLogContract.CONTENT_URI);
        assertEquals("docapp", log.getAsString("app_key"));
        // The package column holds this app's package name, taken from the context rather than
        // passed in.
        assertEquals(context.getPackageName(), log.getAsString("package_name"));
        assertEquals("2", log.getAsString("operate_type_code"));
        assertEquals("report.pdf", log.getAsString("operate_condition"));

        // disable writes this app's state row. The state is read back as an integer, which
        // ContentValues converts from its string, and isDisabled judges it.
        AppRegistry.disable(context);
        ContentValues state = lastHostRow(PstoreContract.AppStateMonitorContract.CONTENT_URI);
        assertEquals(context.getPackageName(), state.getAsString(PstoreContract.AppStateMonitorContract.PACKAGE));
        assertTrue(AppRegistry.isDisabled(state.getAsInteger(PstoreContract.AppStateMonitorContract.STATE)));
    }

    @Test
    public void crashReportIsSavedUnderTheHostTimeAndLogged() throws Exception {
        // The host time decides the report's file name, and the account column appears in its
        // text.
        hostRow(PstoreContract.ServerSyncTimeContract.CONTENT_URI, TimeInfoReader.COLUMN_TIME_MILLIS, "1714552215000",
                TimeInfoReader.COLUMN_TIME_FORMAT, "yyyy-MM-dd HH:mm:ss");
        hostRow(PstoreContract.UserInfoContract.CONTENT_URI, "account", "alice");
        CrashHandler crashHandler = CrashHandler.getInstance();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // init installs the handler as the process-wide default, which the next line checks.
        crashHandler.init(context, "docapp", "release 7.0", "pstore.example:8443");
        assertSame(crashHandler, Thread.getDefaultUncaughtExceptionHandler());
        // uncaughtException ends the process once the report is handled; the handling alone. Its toast thread
        // fails off a real device, and the application's own handler would end the process too: catch that here.
        final List<Throwable> toastThread = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> toastThread.add(e));
        // handleException is private, so it is reached by reflection, and invoke returns its
        // result boxed as a Boolean.
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        try {
            assertTrue((Boolean) handle.invoke(crashHandler, new IllegalStateException("disk full")));
            // Waits at most 100 rounds of 20 ms, about 2 seconds, for the toast thread to fail,
            // and stops as soon as it has.
            for (int i = 0; i < 100 && toastThread.isEmpty(); i++) {
                Thread.sleep(20);
            }
        } finally {
            // Restores the earlier default handler even if an assertion above fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        // The name uses the host's time, not the clock: CR_, then that time as yyyy-MM-dd-HH-mm-ss
        // in the default time zone, then .txt.
        String name = "CR_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(1714552215000L) + ".txt";
        File report = new File(Environment.getExternalStorageDirectory(), "obmenix/pstore/cr/" + context.getPackageName() + "/" + name);
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // The report must hold the exception line, the account from the host row and the server
        // string given to init.
        assertTrue(text.contains("java.lang.IllegalStateException: disk full"));
        assertTrue(text.contains("ACCOUNT = alice"));
        assertTrue(text.contains("pstore.example:8443"));
        // Handling the crash also writes an operation log row whose details include the exception
        // message.
        ContentValues log = lastHostRow(PstoreContract.OperationLogContract.CONTENT_URI);
        assertEquals("docapp", log.getAsString("app_key"));
        assertTrue(log.getAsString("details").contains("disk full"));
    }

    // ---- rules and error paths ----

    @Test
    public void ssoReportsAMissingOrSignedOutHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Auth auth = new Auth();
        // installHost has not run yet, and this PstoreAuth has a client id but no secret.
        new SsoHandler(activity, new PstoreAuth(activity, "doc-client")).authorize(auth);
        assertEquals(PstoreAuthException.ERROR_PLATFORM_NOT_INSTALLED, ((PstoreAuthException) auth.error).getErrorCode());

        installHost();
        hostRow(PstoreContract.CONTENT_URI_PSTORE, PstoreContract.LoginState.IS_PSTORE_LOGGED, "false");
        auth = new Auth();
        new SsoHandler(activity, new PstoreAuth(activity, "doc-client")).authorize(auth);
        assertEquals(PstoreAuthException.ERROR_PLATFORM_NOT_LOGIN, ((PstoreAuthException) auth.error).getErrorCode());
        // Neither failed attempt may start an activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void ssoReportsAHostWithoutItsSsoScreen() {
        installHost();
        hostRow(PstoreContract.CONTENT_URI_PSTORE, PstoreContract.LoginState.IS_PSTORE_LOGGED, "true");
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no declared activity resolves, so the host's SSO screen cannot be found.
        shadowOf(context).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Auth auth = new Auth();

        new SsoHandler(activity, new PstoreAuth(activity, "doc-client")).authorize(auth);
        // The missing screen is reported through onError with this error type, not thrown.
        assertEquals("SSO_ACTIVITY_NOT_FOUND", ((PstoreAuthException) auth.error).getErrorType());
    }

    @Test
    public void operateLogRefusesOversizedFieldsNamingThem() {
        StringBuilder longName = new StringBuilder();
        // Appends 12 characters until the length passes 255: 21 appends give 252, 22 give 264.
        while (longName.length() <= 255) {
            longName.append("com.example.");
        }
        try {
            OperateLogWriter.insertLog(context, "docapp", longName.toString(), "upload", 1, 0, 1, null);
            fail();
        } catch (RuntimeException e) {
            // The message must name the field that is too long.
            assertTrue(e.getMessage(), e.getMessage().contains("packageName"));
        }
        try {
            // An empty appKey is refused the same way, and the message names appKey.
            OperateLogWriter.insertExceptionLog(context, "", "details");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("appKey"));
        }
        try (Cursor cursor = context.getContentResolver().query(PstoreContract.OperationLogContract.CONTENT_URI, null, null, null, null)) {
            // Neither refused call may leave a row behind.
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void locationServiceNeedsBothAddressesAndReportsAFailedConversion() throws Exception {
        try {
            // With no location row there are no service URLs, so the constructor throws.
            new GaodeLocationService(context);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Error: get gaode service urls failed.", e.getMessage());
        }
        location = LocationServer.start(0);
        // Empty coordinates with valid URLs let the constructor succeed while the stored point
        // cannot be parsed.
        hostRow(PstoreContract.LocationInfoContract.CONTENT_URI, "longitude", "", "latitude", "",
                "coordinate_conversion_url", location.conversionUrl(), "address_query_url", location.addressUrl());
        GaodeLocationService service = new GaodeLocationService(context);

        Answers answers = new Answers();
        CoordinateResult bad = new CoordinateResult();
        // x is not a number; the conversion answers through onError with the status code in the
        // message.
        bad.setX("east");
        bad.setY("39.9");
        service.convertCoordinates(Collections.singletonList(bad), answers);
        // The conversion answers asynchronously, so it is awaited.
        await(answers.got);
        assertEquals("Convert failed, status code: 1", answers.got.get(0));

        Answers unknown = new Answers();
        service.queryCurrentAddress(unknown);
        // No await: the parse failure must be reported before queryCurrentAddress returns, and the
        // message shows the empty values.
        assertEquals("NumberFormatException: longitude=,latitude=", unknown.got.get(0));
    }

    @Test
    public void currentAddressWithoutAStoredPointIsReportedAsAnError() throws Exception {
        location = LocationServer.start(0);
        // The row has no longitude or latitude columns at all, so the message shows null for both.
        hostRow(PstoreContract.LocationInfoContract.CONTENT_URI,
                "coordinate_conversion_url", location.conversionUrl(), "address_query_url", location.addressUrl());

        Answers answers = new Answers();
        new GaodeLocationService(context).queryCurrentAddress(answers);
        // This failure is also reported before the call returns.
        assertEquals("NumberFormatException: longitude=null,latitude=null", answers.got.get(0));
    }

    @Test
    public void linkResultsAreMatchedByRequestCodeAndScheme() {
        try {
            // Request code 1 was never issued here; handleResult throws and names it, even with a
            // null callback.
            LinkToApps.handleResult(1, Activity.RESULT_OK, new Intent(), null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unknown requestCode: 1", e.getMessage());
        }
        try {
            // toBundle rejects any scheme but its own; an http URI throws IllegalArgumentException
            // naming the scheme.
            LinkToApps.IntentParser.toBundle(new Intent(Intent.ACTION_VIEW, Uri.parse("http://oa?id=1")));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Illegal scheme: http", e.getMessage());
        }
        final List<PstoreException> errors = new ArrayList<>();
        // RESULT_OK with an error extra still goes to onError; reaching onComplete fails the test.
        LinkToCheckApps.handleResult(LinkToCheckApps.REQUEST_CODE_PERSON, Activity.RESULT_OK,
                new Intent().putExtra("error", new PstoreException("no such person")), new LinkToCheckApps.ResultCallback() {
                    public void onCancel() {
                    }

                    public void onComplete(Bundle data) {
                        fail();
                    }

                    public void onError(PstoreException e) {
                        errors.add(e);
                    }
                });
        // The exception's message survives the trip through the intent extra.
        assertEquals("no such person", errors.get(0).getMessage());
    }
}
