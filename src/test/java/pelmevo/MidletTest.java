/*
 * Starts MicroEmulator headless with the MIDlet and points it at a local Portal HTTP server, then
 * drives each menu job by filling the MIDlet's fields and calling commandAction directly, as the
 * user's key presses would. Each check polls the displayed screen until the expected title or text
 * appears, because the jobs answer on their own threads. All tests share one MIDlet instance and
 * one account. open() logs in again every time with the static password, so tests can run in any
 * order, and balances are compared only within a single test.
 */
package pelmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import portal.Portal;

/**
 * Each job through the MIDlet as MicroEmulator runs it, against the portal
 * stand-in, read where a user sees it.
 */
public class MidletTest {

    /**
     * USER is the account that is logged in, and OTHER is the target of credit transfers. Portal
     * answers "Unknown user" unless OTHER is a line in its accounts file.
     */
    static final String USER = "retailer1", OTHER = "retailer2";
    /** The account's password and PIN, as the tests that change them leave them */
    static String password = "secret1", pin = "1234";
    /**
     * The one instance MicroEmulator started. firstScreen is captured in start() before any test
     * moves the display, so the first-start check holds whichever test runs first.
     */
    static Midlet midlet;
    static Displayable firstScreen;

    @BeforeClass
    public static void start() throws Exception {
        // Binding port 0 makes the OS pick a free port. The socket is closed right away so Portal
        // can bind that number.
        ServerSocket socket = new ServerSocket(0);
        String port = String.valueOf(socket.getLocalPort());
        socket.close();
        // Returns once the server is listening. It reads stubs/accounts.txt relative to the
        // working directory, so the tests must run from the project root.
        Portal.main(new String[]{port});
        // The MIDlet's requests go to Common.getUrl()'s fixed host. Sending them through this
        // proxy port lands them on Portal, which serves the /mobile_api/ path whatever the host.
        // This must be set before the MIDlet opens its first connection.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // The system class loader makes the MIDlet's class the one on the test classpath, which
        // the cast on the next line relies on.
        Headless.main(new String[]{"--usesystemclassloader", "pelmevo.Midlet"});
        midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        // A null title and empty text match the first screen the MIDlet sets.
        firstScreen = await(null, "");
    }

    /**
     * Null until the MIDlet has set a screen, which await() skips.
     */
    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** What the current screen shows: an Alert's text, or a Form's StringItems a line each */
    static String text(Displayable screen) {
        if (screen instanceof Alert) {
            return ((Alert) screen).getString();
        }
        StringBuilder text = new StringBuilder();
        // The instanceof test in the loop condition makes non-Form screens, such as a List, give
        // "". TextFields are left out, so only results and messages are matched.
        for (int i = 0; screen instanceof Form && i < ((Form) screen).size(); i++) {
            if (((Form) screen).get(i) instanceof StringItem) {
                text.append(((StringItem) ((Form) screen).get(i)).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Waits for the jobs' threads and the display until the current screen has the title, if one is given, and shows the text */
    static Displayable await(String title, String expected) throws InterruptedException {
        // Polls every 20 ms for at most 10 seconds. It returns the first screen whose title
        // matches, if one was given, and whose text contains expected. An empty expected matches
        // any screen.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Displayable screen = current();
            if (screen != null && (title == null || title.equals(screen.getTitle())) && text(screen).contains(expected)) {
                return screen;
            }
        }
        // fail throws, so the null return is never reached.
        fail("expected " + title + " showing '" + expected + "', saw " + current().getTitle() + " showing '" + text(current()) + "'");
        return null;
    }

    static String awaitText(String expected) throws InterruptedException {
        return text(await(null, expected));
    }

    /** Logs in through Settings, then picks an entry of the main menu */
    static void open(String entry) throws Exception {
        // Each call logs in again. This way a test works after one that changed the password or
        // left the display elsewhere.
        midlet.getSettingsForm();
        midlet.tfUsername.setString(USER);
        midlet.tfPassword.setString(password);
        midlet.commandAction(midlet.cmdContinue, current());
        // Waits for the saved message before pressing the next command, so cmdMainForm is not sent
        // to an older screen.
        awaitText("Settings saved successfully");
        midlet.commandAction(midlet.cmdMainForm, current());
        List menu = (List) await("Main Menu", "");
        // Matches the label exactly. If no label matches, the previous selection stays and cmdOK
        // opens that entry instead.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(entry)) {
                menu.setSelectedIndex(i, true);
            }
        }
        midlet.commandAction(midlet.cmdOK, menu);
    }

    /** The balance that Check Balance shows */
    static long balance() throws Exception {
        open("Check Balance");
        String text = awaitText("Current balance: ");
        // For "Current balance: 4950\n" this takes the text after ": " and trim drops the newline
        // that text() added, giving 4950.
        return Long.parseLong(text.substring(text.indexOf(": ") + 2).trim());
    }

    static void mobileRecharge(String number, String confirm, String amount) throws Exception {
        open("Mobile Recharge");
        // Index 1 of both choice groups. The Reports test expects these to appear as circle 12 and
        // operator RV.
        midlet.cgCircles.setSelectedIndex(1, true);
        midlet.cgOperators.setSelectedIndex(1, true);
        midlet.tfNumber.setString(number);
        midlet.tfcNumber.setString(confirm);
        midlet.tfAmount.setString(amount);
        midlet.commandAction(midlet.cmdRecharge, current());
    }

    /** Recharges the number and gives the Recharge Id that the portal answers */
    static String recharge(String number) throws Exception {
        mobileRecharge(number, number, "10");
        // From "Success, Recharge Id 1003, balance 4940" the group gives "1003".
        Matcher id = Pattern.compile("Recharge Id (\\d+)").matcher(awaitText("Success, Recharge Id"));
        assertTrue(id.find());
        return id.group(1);
    }

    @Test
    public void firstStartShowsSettingsAndLoginSavesTheAccount() throws Exception {
        assertEquals("Settings", firstScreen.getTitle());
        // Logging in through open() saves the account. Clearing the fields and restarting then
        // shows that startApp reads them back and skips Settings.
        open("Help");
        midlet.strUsername = null;
        midlet.strPassword = null;
        midlet.startApp();
        await("Main Menu", "");
        assertEquals(USER, midlet.strUsername);
        assertEquals(password, midlet.strPassword);
    }

    @Test
    public void mobileRechargeTakesTheAmountOffTheBalanceThatCheckBalanceShows() throws Exception {
        // If the balance was 5000 before the recharge, it must be 4950 after.
        long before = balance();
        mobileRecharge("1234567890", "1234567890", "50");
        awaitText("Success, Recharge Id");
        assertEquals(before - 50, balance());
    }

    @Test
    public void dthRecharge() throws Exception {
        open("DTH Recharge");
        midlet.cgDTHOperators.setSelectedIndex(5, true);
        midlet.tfDTHNumber.setString("1234567");
        midlet.tfcDTHNumber.setString("1234567");
        midlet.tfDTHAmount.setString("200");
        midlet.commandAction(midlet.cmdDTHRecharge, current());
        awaitText("Success, Recharge Id");
    }

    @Test
    public void postpaidBill() throws Exception {
        open("Postpaid Bills");
        midlet.cgOperators.setSelectedIndex(2, true);
        midlet.tfNumber.setString("1000000002");
        midlet.tfcNumber.setString("1000000002");
        midlet.tfAmount.setString("300");
        midlet.commandAction(midlet.cmdPPRecharge, current());
        awaitText("Success, Recharge Id");
    }

    @Test
    public void reportsListTheLastRechargeFirst() throws Exception {
        String id = recharge("1000000001");
        open("Reports");
        String report = awaitText("Last 5 Recharge Transactions");
        // Expects the newest recharge first as row 1, with the Recharge Id just before circle 12
        // at the end of the row.
        assertTrue(report, report.contains("\n1 | RV | 1000000001 | 10 | Success | "));
        assertTrue(report, report.contains(" | " + id + " | 12\n"));
    }

    @Test
    public void searchReportsFindTheRechargesToANumber() throws Exception {
        String id = recharge("1000000003");
        // A second number in the same account, which the search by the first number must leave
        // out.
        recharge("1000000004");
        open("Search Reports");
        midlet.tfSMNumber.setString("1000000003");
        midlet.commandAction(midlet.cmdNumberSearch, current());
        String found = awaitText("Search result");
        assertTrue(found, found.contains(" | 1000000003 | 10 | Success | "));
        assertTrue(found, found.contains(" | " + id + " | "));
        assertTrue(found, !found.contains("1000000004"));
    }

    @Test
    public void creditTransferCreditsAndDebitsTheOtherAccount() throws Exception {
        long before = balance();
        // Type 0 credits OTHER and type 1 debits OTHER. From 5000 the balance goes to 4900, then
        // back to 5000. The debit cannot fail for lack of funds, because the credit has just given
        // OTHER 100.
        for (int type = 0; type < 2; type++) {
            open("Credit Transfer");
            midlet.tfTCUserId.setString(OTHER);
            midlet.cgTransType.setSelectedIndex(type, true);
            midlet.tfTCAmount.setString("100");
            midlet.tfTCRAmount.setString("100");
            // Uses the current PIN, which changePin may have replaced.
            midlet.tfTPinotp.setString(pin);
            midlet.commandAction(midlet.cmdTransfer, current());
            awaitText(type == 0 ? "Credited 100 to " + OTHER : "Debited 100 from " + OTHER);
            assertEquals(type == 0 ? before - 100 : before, balance());
        }
    }

    @Test
    public void changePasswordKeepsTheNewOneInTheRecordStore() throws Exception {
        open("Change Password");
        midlet.tfCPC.setString(password);
        // The &, # and space check Common.urlEncode. Unescaped, & would split the query, # would
        // end it, and the space would break the request line.
        midlet.tfCPN.setString("new &#pass 1");
        midlet.tfCPCN.setString("new &#pass 1");
        midlet.commandAction(midlet.cmdChangePass, current());
        awaitText("success");
        // Updated at once so that every later open() logs in with the new password.
        password = "new &#pass 1";
        // Clearing the field and restarting shows that the new password was written to the record
        // store.
        midlet.strPassword = null;
        midlet.startApp();
        assertEquals(password, midlet.strPassword);
        // Logging in with the new password proves that Portal accepted it.
        balance();
    }

    @Test
    public void changePin() throws Exception {
        open("Change Pin");
        midlet.tfCPC.setString(pin);
        midlet.tfCPN.setString("4321");
        midlet.tfCPCN.setString("4321");
        midlet.commandAction(midlet.cmdChangePin, current());
        awaitText("PIN changed successfully");
        // Later transfers send this PIN.
        pin = "4321";
    }

    @Test
    public void complainOnARechargeShowsPendingInComplainStatus() throws Exception {
        String id = recharge("1000000005");
        open("Complain");
        midlet.tfRDId.setString(id);
        midlet.commandAction(midlet.cmdReportDispute, current());
        awaitText("Complaint filed for Recharge Id " + id);
        open("Complain Status");
        midlet.tfRDId.setString(id);
        midlet.commandAction(midlet.cmdCheckDispute, current());
        awaitText("Complaint for Recharge Id " + id + ": Pending");
    }

    @Test
    public void pancardRequestIsFoundUnderPancardStatus() throws Exception {
        open("Pancard Request");
        midlet.etCustName.setString("Ram Kumar");
        midlet.etFatherName.setString("Shyam Kumar");
        midlet.etDateOfBirth.setString("01-01-1990");
        midlet.etMobile.setString("1000000006");
        midlet.etMessage.setString("new card");
        midlet.commandAction(midlet.cmdPanReq, current());
        awaitText("PAN card request sent");
        open("Pancard Status");
        midlet.tfSMNumber.setString("1000000006");
        midlet.commandAction(midlet.cmdPanSearch, current());
        // A new request gets row 1 and status Pending, found by its mobile number.
        assertTrue(awaitText("Search result").contains("1 | Ram Kumar | 1000000006 | Pending | "));
    }

    @Test
    public void settingsFromTheMenuShowTheAccountAndGoBack() throws Exception {
        open("Settings");
        Displayable settings = await("Settings", "");
        assertEquals(USER, midlet.tfUsername.getString());
        // Back from Settings reached through the menu returns to the menu rather than staying on
        // Settings.
        midlet.commandAction(midlet.cmdBack, settings);
        await("Main Menu", "");
    }

    @Test
    public void help() throws Exception {
        open("Help");
        await("Help", "Recharge application has two modules");
    }

    @Test
    public void logoutGoesBackToSettings() throws Exception {
        open("Logout");
        await("Settings", "");
        // left on Settings without a login, the next start shows Settings again
        Display.getDisplay(midlet).setCurrent(new Form("Closed"));
        await("Closed", "");
        midlet.startApp();
        await("Settings", "");
    }

    @Test
    public void handlersRefuseWhatTheyCheck() throws Exception {
        // Each call breaks one more rule than the next: empty fields, a 5-digit number, an
        // unmatched confirmation and a zero amount. This checks that each rule gives its own
        // message.
        mobileRecharge("", "", "");
        awaitText("Please fill all the fields");
        mobileRecharge("98765", "98765", "10");
        awaitText("Mobile number must be 10 digits");
        mobileRecharge("1234567890", "1234567891", "10");
        awaitText("Mobile no not confirmed");
        mobileRecharge("1234567890", "1234567890", "0");
        awaitText("Amount must be greater than zero. Try again.");

        open("Credit Transfer");
        midlet.tfTCUserId.setString(OTHER);
        midlet.tfTCAmount.setString("100");
        // Differs from the 100 above, so the amounts-not-matched check is what answers.
        midlet.tfTCRAmount.setString("10");
        midlet.tfTPinotp.setString(pin);
        midlet.commandAction(midlet.cmdTransfer, current());
        awaitText("Amount and Re-enter amount not matched");

        open("Change Password");
        midlet.tfCPC.setString(password);
        midlet.tfCPN.setString("new1");
        midlet.tfCPCN.setString("new2");
        midlet.commandAction(midlet.cmdChangePass, current());
        awaitText("New password and confirm new password not matched");

        midlet.getSettingsForm();
        midlet.tfUsername.setString(USER);
        // A wrong password must give an Error screen rather than the saved message.
        midlet.tfPassword.setString("wrong");
        midlet.commandAction(midlet.cmdContinue, current());
        await("Error", "Username or password is incorrect");
    }
}
