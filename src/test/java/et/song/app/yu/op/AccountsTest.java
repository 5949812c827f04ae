/*
 * Drives MainActivity through account flows in Robolectric: registering, resetting a forgotten
 * password, logging in and out, and rejecting bad input. Each path in answers is given the JSON
 * reply its requests receive. requestsTo gives the form fields sent to a path, and waitFor, settle
 * and shown from AppTestBase time the checks against the screen that is displayed. codeStep and
 * newPassword run the code and password steps, which registration and password reset share.
 */
package et.song.app.yu.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import et.song.app.yu.op.view.FragmentForgetPwdStep1;
import et.song.app.yu.op.view.FragmentForgetPwdStep2;
import et.song.app.yu.op.view.FragmentGroup;
import et.song.app.yu.op.view.FragmentLogin;
import et.song.app.yu.op.view.FragmentMy;
import et.song.app.yu.op.view.FragmentRegStep1;
import et.song.app.yu.op.view.FragmentRegStep2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register, log in and out, forgotten password, and the checks on their screens. */
public class AccountsTest extends AppTestBase {
    /**
     * A ret starting with "-" is treated as a refusal. These three bodies cover accept, refuse,
     * and accept with a token and name.
     */
    private static final String OK = "{\"ret\":\"0\"}";
    private static final String FAIL = "{\"ret\":\"-1\"}";
    private static final String TOKEN = "{\"ret\":\"dG9rZW4\",\"user\":\"Bob\"}";
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() {
        // Both lists are refused so that reaching the home screen sends nothing further.
        answers.put("/deviceList", FAIL);
        answers.put("/impowerList", FAIL);
        answers.put("/sendCode", OK);
        answers.put("/checkCode", OK);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // %032x pads to 32 hex digits, because BigInteger drops leading zero bytes of the digest.
        return String.format("%032x", new BigInteger(1, d));
    }

    private EditText edit(int id) {
        return main.findViewById(id);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void home() throws Exception {
        // Waits for the group screen and exactly one impowerList request, then checks that the
        // token and name from TOKEN were saved.
        waitFor(() -> shown(main) instanceof FragmentGroup && requestsTo("/impowerList").size() == 1);
        settle();
        assertEquals("dG9rZW4", save().getString("user_token"));
        assertEquals("Bob", save().getString("user_name"));
    }

    /**
     * The caller must already have ticked the agreement box where the screen needs it, or
     * nextButton sends no checkCode.
     */
    private void codeStep(Class<?> next) throws Exception {
        edit(R.id.userEdit).setText("bob");
        tap(R.id.checkButton);
        waitFor(() -> requestsTo("/sendCode").size() == 1);
        assertEquals("bob", requestsTo("/sendCode").get(0).get("user"));
        edit(R.id.checkEdit).setText("1234");
        tap(R.id.nextButton);
        waitFor(() -> next.isInstance(shown(main)));
        Map<String, String> check = requestsTo("/checkCode").get(0);
        assertEquals("bob", check.get("user"));
        assertEquals("1234", check.get("code"));
    }

    /**
     * The same password is typed twice so the equality check passes. The server must get its MD5,
     * not the plain text.
     */
    private void newPassword(String path) throws Exception {
        edit(R.id.passwordEdit).setText("secret");
        edit(R.id.passwordAgainEdit).setText("secret");
        tap(R.id.finishButton);
        home();
        assertEquals("bob", requestsTo(path).get(0).get("user"));
        assertEquals(md5("secret"), requestsTo(path).get(0).get("pwd"));
    }

    /** Register through both steps; regUser gets the MD5 password and the answer logs in. */
    @Test
    public void registers() throws Exception {
        answers.put("/regUser", TOKEN);
        tap(R.id.registerButton);
        assertTrue(shown(main) instanceof FragmentRegStep1);
        tap(R.id.copyrightCheckBox);
        codeStep(FragmentRegStep2.class);
        newPassword("/regUser");
    }

    /** A refused registration says so and stays; an answer that comes while the app is stopped logs in on return. */
    @Test
    public void registrationFailsOrAnswersLate() throws Exception {
        answers.put("/regUser", FAIL);
        tap(R.id.registerButton);
        tap(R.id.copyrightCheckBox);
        codeStep(FragmentRegStep2.class);
        edit(R.id.passwordEdit).setText("secret");
        edit(R.id.passwordAgainEdit).setText("secret");
        tap(R.id.finishButton);
        String failed = context().getString(R.string.str_txt_err_reg);
        // This waits for the refusal toast, and the screen must stay on step 2.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof FragmentRegStep2);

        answers.put("/regUser", TOKEN);
        // The click is not idled, so the reply can arrive after the activity is paused and
        // stopped.
        main.findViewById(R.id.finishButton).performClick();
        controller.pause().stop();
        waitFor(() -> requestsTo("/regUser").size() == 2);
        settle();
        // After restart the saved login must still lead to the home screen.
        controller.start().resume();
        home();
    }

    /** Forgotten password through both steps; forgetPwd gets the MD5 password and logs in. */
    @Test
    public void resetsForgottenPassword() throws Exception {
        answers.put("/forgetPwd", TOKEN);
        tap(R.id.forgetButton);
        assertTrue(shown(main) instanceof FragmentForgetPwdStep1);
        codeStep(FragmentForgetPwdStep2.class);
        newPassword("/forgetPwd");
    }

    /** Leaving step 2 before forgetPwd answers keeps the screen left, and the token is still saved. */
    @Test
    public void resetAnswerAfterBack() throws Exception {
        answers.put("/forgetPwd", TOKEN);
        tap(R.id.forgetButton);
        codeStep(FragmentForgetPwdStep2.class);
        edit(R.id.passwordEdit).setText("secret");
        edit(R.id.passwordAgainEdit).setText("secret");
        // Back is called directly without idling, so the reply to forgetPwd arrives after leaving
        // step 2.
        main.findViewById(R.id.finishButton).performClick();
        ((FragmentForgetPwdStep2) shown(main)).Back();
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> requestsTo("/forgetPwd").size() == 1);
        settle();
        assertTrue(shown(main) instanceof FragmentForgetPwdStep1);
        // The token is saved even though step 1 stays on screen.
        assertEquals("dG9rZW4", save().getString("user_token"));
    }

    /** Log in with remember ticked, then My > exit empties the token and refills the login. */
    @Test
    public void logsInAndOut() throws Exception {
        answers.put("/login", TOKEN);
        edit(R.id.userEdit).setText("bob");
        edit(R.id.passwordEdit).setText("secret");
        tap(R.id.radioButton);
        tap(R.id.loginButton);
        home();
        assertEquals("bob", requestsTo("/login").get(0).get("user"));
        assertEquals(md5("secret"), requestsTo("/login").get(0).get("pwd"));
        tap(R.id.myToggleButton);
        assertTrue(shown(main) instanceof FragmentMy);
        tap(R.id.exitButton);
        // Exit empties the token but keeps the user name and password, because remember was
        // ticked.
        assertEquals("", save().getString("user_token"));
        assertTrue(shown(main) instanceof FragmentLogin);
        assertEquals("bob", edit(R.id.userEdit).getText().toString());
        assertEquals("secret", edit(R.id.passwordEdit).getText().toString());
        assertTrue(((CheckBox) main.findViewById(R.id.radioButton)).isChecked());
    }

    /** Checks: wrong password stays on login, no agreement sends no checkCode, unequal passwords send nothing. */
    @Test
    public void refusesBadInput() throws Exception {
        answers.put("/login", FAIL);
        edit(R.id.userEdit).setText("bob");
        edit(R.id.passwordEdit).setText("wrong");
        tap(R.id.loginButton);
        String wrong = context().getString(R.string.str_txt_err_password);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof FragmentLogin);

        // The user and code fields are filled but the agreement box is not, so only the agreement
        // toast may appear and checkCode stays empty.
        tap(R.id.registerButton);
        edit(R.id.userEdit).setText("bob");
        edit(R.id.checkEdit).setText("1234");
        tap(R.id.nextButton);
        settle();
        assertEquals(context().getString(R.string.str_txt_err_agree), ShadowToast.getTextOfLatestToast());
        assertTrue(requestsTo("/checkCode").isEmpty());

        // Ticking the box and tapping next reuses the text already in the fields.
        tap(R.id.copyrightCheckBox);
        tap(R.id.nextButton);
        waitFor(() -> shown(main) instanceof FragmentRegStep2);
        edit(R.id.passwordEdit).setText("secret");
        // Differing in one letter's case is enough to send nothing. The second field is cleared
        // and shows the mismatch hint.
        edit(R.id.passwordAgainEdit).setText("secreT");
        tap(R.id.finishButton);
        settle();
        assertTrue(requestsTo("/regUser").isEmpty());
        assertEquals("", edit(R.id.passwordAgainEdit).getText().toString());
        assertEquals(context().getString(R.string.str_hint_password_not_equ), edit(R.id.passwordAgainEdit).getHint().toString());
    }
}
