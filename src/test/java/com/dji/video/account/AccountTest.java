/*
 * Exercises the register and login screens under Robolectric against a local account server
 * created for each test and stopped after it. Raw sockets and a small HttpServer supply replies
 * the normal server never gives. addUser posts directly to the server's register path, fromTour
 * opens a screen from the tour's last page, and submit types the two fields and presses the
 * screen's button. After answer(...) the tests read message() or the login preferences. The tests
 * cover success from the tour and from settings, wrong passwords, reused emails, a percent sign,
 * non-numeric and silent replies, the order of the field checks, and the warning for each
 * broadcast answer code.
 */
package com.dji.video.account;

import static com.dji.video.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dji.video.LightbrigeActivity;
import com.dji.video.R;
import com.dji.video.settings.AccoutsActivityDialog;
import com.dji.video.settings.NewAccoutRegisterActivity;
import com.dji.video.settings.NewAccoutsActivity;
import com.dji.video.settings.SettingsActivity;
import com.dji.video.welcome.WelcomeTipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Both values pass the field checks; PASSWORD has seven characters, while the five-character
     * "abc12" below is rejected.
     */
    private static final String USER = "pilot@example.com", PASSWORD = "secret1";
    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        // Each test gets its own server from server(), so users registered in one test can be told
        // apart from another's, and stop ends it.
        server = server();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The default shared preferences, where login stores PhantomLogined and PhantomUserName.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Registers USER at the stand-in directly, as another phone would have. */
    private void addUser() throws Exception {
        addUser(PASSWORD);
    }

    private void addUser(String password) throws Exception {
        // Posts the same form fields the app sends to the server's register path on the loopback
        // address.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/ios/register").openConnection();
        c.setDoOutput(true);
        // Only the password is URL-encoded, so "20%Deal" is sent as "20%25Deal" and decoded by the
        // server back to what was typed.
        c.getOutputStream().write(("user=" + USER + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8)
                + "&timestamp=1&nonce=n&signature=s")
                .getBytes(StandardCharsets.UTF_8));
        // The server's body for a successful registration is "0".
        assertEquals("0", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The tour on its last page with Register (true) or Login clicked: the screen that opens. */
    private static <T extends Activity> ActivityController<T> fromTour(WelcomeTipActivity tour, boolean register, Class<T> screen) {
        // Two Next clicks reach the tour page that holds the Register and Login buttons.
        tour.findViewById(R.id.WelcomeNextTip).performClick();
        tour.findViewById(R.id.WelcomeNextTip).performClick();
        tour.findViewById(register ? R.id.WelcomeRegister : R.id.WelcomeLogin).performClick();
        Intent opened = shadowOf(tour).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The screen is built with the intent the tour started, so it gets whatever extras the
        // tour put in.
        return Robolectric.buildActivity(screen, opened).setup();
    }

    /** The screen's result goes back to the tour, which must close into the link screen. */
    private static void tourClosesIntoLinkScreen(WelcomeTipActivity tour, ActivityController<? extends Activity> screen) {
        Activity a = screen.get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The screen is torn down before its result is delivered to the tour.
        screen.pause().stop().destroy();
        // The screen's own intent is the one the tour started, so it serves as the request for
        // receiveResult.
        shadowOf(tour).receiveResult(a.getIntent(), Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertTrue(tour.isFinishing());
        assertEquals(LightbrigeActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        // A successful register or login must record both the logged-in flag and the email.
        assertTrue(prefs().getBoolean("PhantomLogined", false));
        assertEquals(USER, prefs().getString("PhantomUserName", ""));
    }

    private static void submit(Activity screen, String email, String password) {
        // The register screen has its own field ids and a button found by its label text, while
        // both login screens share the accounts_ ids.
        boolean register = screen instanceof NewAccoutRegisterActivity;
        type(screen, register ? R.id.accounts_register_email_edit : R.id.accounts_email_edit, email);
        type(screen, register ? R.id.accounts_register_password_edit : R.id.accounts_password_edit, password);
        if (register) click(screen, R.string.lay_register);
        else screen.findViewById(R.id.accounts_login).performClick();
    }

    @Test
    public void registerFromTheTourThenTheSameEmailAgain() {
        WelcomeTipActivity tour = Robolectric.buildActivity(WelcomeTipActivity.class).setup().get();
        ActivityController<NewAccoutRegisterActivity> screen = fromTour(tour, true, NewAccoutRegisterActivity.class);
        submit(screen.get(), USER, PASSWORD);
        answer(screen.get());
        tourClosesIntoLinkScreen(tour, screen);

        // A fresh register screen with the same email and another password must report the email
        // as taken.
        NewAccoutRegisterActivity again = Robolectric.buildActivity(NewAccoutRegisterActivity.class).setup().get();
        submit(again, USER, "other12");
        answer(again);
        assertEquals(text(R.string.The_email_is_used), message());
    }

    @Test
    public void loginFromTheTour() throws Exception {
        addUser();
        WelcomeTipActivity tour = Robolectric.buildActivity(WelcomeTipActivity.class).setup().get();
        ActivityController<NewAccoutsActivity> screen = fromTour(tour, false, NewAccoutsActivity.class);
        // A wrong password first, then the right one on the same screen, shows that a failed
        // attempt leaves the screen usable.
        submit(screen.get(), USER, "wrong12");
        answer(screen.get());
        assertEquals(text(R.string.User_name_or_password_error), message());
        submit(screen.get(), USER, PASSWORD);
        answer(screen.get());
        tourClosesIntoLinkScreen(tour, screen);
    }

    /** A password holding '%' reaches the server as typed. */
    @Test
    public void passwordWithPercentSign() throws Exception {
        addUser("20%Deal");
        NewAccoutsActivity screen = Robolectric.buildActivity(NewAccoutsActivity.class).setup().get();
        submit(screen, USER, "20%Deal");
        answer(screen);
        assertEquals(text(R.string.Successful), message());
    }

    /** A reply that is not a number (an error page) shows the request error and closes the progress dialog. */
    @Test
    public void replyThatIsNotANumber() throws Exception {
        // Port 0 takes any free port; the page answers 200 with HTML, so the request succeeds but
        // the body is not a number.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            byte[] b = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        page.start();
        try {
            // proxy points the app's requests at this page's port.
            proxy(page.getAddress().getPort());
            NewAccoutsActivity screen = Robolectric.buildActivity(NewAccoutsActivity.class).setup().get();
            submit(screen, USER, PASSWORD);
            answer(screen);
            // A non-numeric reply gives the same warning as a timeout.
            assertEquals(text(R.string.Request_timed_out), message());
        } finally {
            page.stop(0);
        }
    }

    /** Takes about ten seconds: the read timeout of the app's HTTP requests. */
    @Test
    public void serverThatDoesNotAnswerShowsTheTimeout() throws Exception {
        // The socket listens but never accepts or replies, so the connection opens through the
        // backlog and only the read timeout ends the request.
        try (ServerSocket silent = new ServerSocket(0)) {
            proxy(silent.getLocalPort());
            NewAccoutsActivity screen = Robolectric.buildActivity(NewAccoutsActivity.class).setup().get();
            submit(screen, USER, PASSWORD);
            answer(screen);
            assertEquals(text(R.string.Request_timed_out), message());
        }
    }

    @Test
    public void accountFromSettings() throws Exception {
        addUser();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(settings, "account_title");
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccoutsActivityDialog.class.getName(), opened.getComponent().getClassName());
        ActivityController<AccoutsActivityDialog> account = Robolectric.buildActivity(AccoutsActivityDialog.class, opened).setup();
        AccoutsActivityDialog screen = account.get();

        // The forgot-password link opens its URL with ACTION_VIEW.
        screen.findViewById(R.id.forgotPassword_textview).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(text(R.string.forgotPasswordURL)), web.getData());

        submit(screen, USER, PASSWORD);
        answer(screen);
        assertEquals(text(R.string.Successful), message());
        // A successful login from settings shows Successful and closes the account dialog.
        assertTrue(screen.isFinishing());
        account.pause().stop().destroy();

        // A new account dialog is expected to show the saved email. Back must start
        // SettingsActivity, whose account_title summary then shows the email.
        AccoutsActivityDialog again = Robolectric.buildActivity(AccoutsActivityDialog.class).setup().get();
        assertEquals(USER, ((TextView) again.findViewById(R.id.accounts_email_edit)).getText().toString());
        again.onBackPressed();
        assertEquals(SettingsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        SettingsActivity back = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(USER, back.getPreferenceManager().findPreference("account_title").getSummary());

        AccoutsActivityDialog third = Robolectric.buildActivity(AccoutsActivityDialog.class).setup().get();
        // The create-user link on the account dialog opens the register screen.
        third.findViewById(R.id.create_user_textview).performClick();
        assertEquals(NewAccoutRegisterActivity.class.getName(),
                shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    /** Register opened from the account screen in the tour hands its result back through that screen. */
    @Test
    public void registerFromTheAccountScreenInTheTour() {
        // The WelcomeKey extra marks the account dialog as opened from the tour; it must stay open
        // after the create-user click and wait for the register result.
        Intent welcome = new Intent(RuntimeEnvironment.getApplication(), AccoutsActivityDialog.class).putExtra("WelcomeKey", "welcome_tip");
        AccoutsActivityDialog account = Robolectric.buildActivity(AccoutsActivityDialog.class, welcome).setup().get();
        account.findViewById(R.id.create_user_textview).performClick();
        assertFalse(account.isFinishing());
        Intent opened = shadowOf(account).getNextStartedActivity();
        ActivityController<NewAccoutRegisterActivity> register = Robolectric.buildActivity(NewAccoutRegisterActivity.class, opened).setup();
        submit(register.get(), USER, PASSWORD);
        answer(register.get());
        assertEquals(Activity.RESULT_OK, shadowOf(register.get()).getResultCode());
        // Once the register result reaches the account dialog, it finishes with RESULT_OK itself,
        // passing success on towards the tour.
        shadowOf(account).receiveResult(opened, Activity.RESULT_OK, shadowOf(register.get()).getResultIntent());
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
    }

    /** No name and password log in without the server: these get the field checks like any other. */
    @Test
    public void noBuiltInAccount() {
        // Neither name is an email, so each pair fails the email check and PhantomLogined stays
        // false.
        String[][] typed = {{"dji", "1234"}, {"demo", "TEST_PASSWORD_PLACEHOLDER"}};
        Class<?>[] screens = {AccoutsActivityDialog.class, NewAccoutsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            submit(screen, typed[i][0], typed[i][1]);
            assertEquals(text(R.string.The_email_is_illegal), message());
            assertFalse(prefs().getBoolean("PhantomLogined", false));
        }
    }

    /** The warnings each screen shows, network first, then the fields in the order they are checked. */
    @Test
    public void noNetworkAndFieldChecks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the real network can be restored after each screen's offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Checked in this order: empty email, email without a domain, empty password, then a
        // five-character password.
        String[][] fields = {{"", PASSWORD}, {"pilot", PASSWORD}, {USER, ""}, {USER, "abc12"}};
        int[] warnings = {R.string.The_email_is_required, R.string.The_email_is_illegal, R.string.The_password_is_required, 0};
        Class<?>[] screens = {NewAccoutRegisterActivity.class, NewAccoutsActivity.class, AccoutsActivityDialog.class};
        for (Class<?> c : screens) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup();
            Activity screen = controller.get();
            // Offline, even valid fields give the no-network warning, so the network check comes
            // first.
            shadowOf(cm).setActiveNetworkInfo(null);
            submit(screen, USER, PASSWORD);
            assertEquals(text(R.string.The_network_is_not_connected), message());
            shadowOf(cm).setActiveNetworkInfo(network);
            // For the short password, the register screen says illegal and the two login screens
            // say incorrect.
            warnings[3] = c == NewAccoutRegisterActivity.class ? R.string.The_password_is_illegal : R.string.The_password_is_incorrect;
            for (int i = 0; i < fields.length; i++) {
                submit(screen, fields[i][0], fields[i][1]);
                assertEquals(c.getSimpleName() + " " + i, text(warnings[i]), message());
            }
            assertFalse(screen.isFinishing());
            controller.pause().stop().destroy();
        }
    }

    /** The server's answer codes that the screens tell apart, as LoginTask broadcasts them. */
    @Test
    public void eachAnswerCodeShowsItsWarning() {
        // The codes go out as the "android.intent.action.cloundreslut" broadcast with the
        // CloundResultKey extra. -1 and 1001 both map to Request_timed_out, and the unknown code
        // 42 gives Register_Failed on the register screen and Unknown_error on the others.
        int[] codes = {-1, 1000, 1001, 1002, 1003, 2000, 3000, 42};
        int[] warnings = {R.string.Request_timed_out, R.string.Authentication_failure, R.string.Request_timed_out,
                R.string.Parameters_are_incomplete_or_illegal, R.string.Duplicate_nonce, R.string.The_email_is_used,
                R.string.User_name_or_password_error, 0};
        Class<?>[] screens = {NewAccoutRegisterActivity.class, NewAccoutsActivity.class, AccoutsActivityDialog.class};
        for (Class<?> c : screens) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup();
            warnings[7] = c == NewAccoutRegisterActivity.class ? R.string.Register_Failed : R.string.Unknown_error;
            for (int i = 0; i < codes.length; i++) {
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent("android.intent.action.cloundreslut").putExtra("CloundResultKey", codes[i]));
                // Idling the main looper delivers the broadcast and runs the screen's handling
                // before the message is read.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(c.getSimpleName() + " " + codes[i], text(warnings[i]), message());
            }
            controller.pause().stop().destroy();
        }
    }
}
