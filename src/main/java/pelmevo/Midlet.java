/*
 * Runs a MIDP client that logs in to an HTTP API and sends top-up, bill, balance, report,
 * transfer, complaint and pancard requests as GET query strings. The username and password sit in
 * the last two records of a private record store, which startApp reads to choose between the main
 * menu and the settings form. Each builder method rebuilds one screen and replaces the shared text
 * field, status item and Command fields that commandAction and the worker threads read, so a
 * screen must be built before its fields are used. Requests run on new threads through
 * sendRequest, getReport or getPanReport, and their text ends up in an alert or in siStatus.
 */
package pelmevo;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.kxml.kdom.Document;
import org.kxml.kdom.Element;
import org.kxml.parser.XmlParser;

/**
 * Serves as the one CommandListener for every form, list and alert it builds, so every soft-key
 * press arrives in commandAction(Command, Displayable) and is told apart only by which Command
 * field it is.
 */
public class Midlet extends MIDlet implements CommandListener,
        ItemCommandListener {

    /**
     * Set in startApp and used from both the UI callback thread and the worker threads started in
     * commandAction to switch screens.
     */
    private Display display;
    /**
     * commandAction compares these by reference, so each field must hold the exact Command object
     * that is attached to the screen being shown. Every builder creates a fresh instance and
     * stores it here, overwriting the one from the previous screen; cmdBack in particular is
     * replaced by nearly every builder, and all Back presses lead to the same main menu.
     */
    Command cmdContinue, cmdDCRecharge, cmdChangePIN, cmdSettings, cmdExit,
            cmdOK, cmdBack, cmdRecharge, cmdDTHRecharge, cmdPPRecharge,
            cmdTransfer,cmdReportDispute, cmdCheckDispute, cmdChangePass,cmdChangePin,cmdChangeMobile,
            cmdMainForm,
            cmdNumberSearch,cmdPanSearch, cmdPanReq;
    /**
     * Rebuilt by the form builders; cgOperators is shared by the mobile and postpaid forms, and
     * cgCircles by the mobile and DTH forms, so its selected index always refers to the last built
     * screen.
     */
    ChoiceGroup cgOperators, cgCircles, cgDTHOperators, cgTransType, cgUsertype;
    Form settingsForm, ReportForm, SearchMobileForm;
    /**
     * Replaced by each builder, so worker threads read whichever instance belongs to the latest
     * screen. tfAmount, tfNumber and tfcNumber are shared by the mobile and postpaid forms, tfCPC,
     * tfCPN and tfCPCN by the four change forms, tfSMNumber by both search forms, and tfRDId by
     * both complaint forms.
     */
    TextField tfKeyword, tfNo, tfPIN, tfAmount, tfTPinotp, tfNumber,
            tfUsername, tfPassword, tfcNumber, tfPin, tfDTHNumber, tfDTHAmount,
            tfcDTHNumber, tfDTHPin,tfRDId,tfTCUserId,tfTCAmount,tfTCRAmount,
            tfCPC,tfCPN,tfCPCN,tfSMNumber,etCustName,etFatherName,etDateOfBirth,etMobile,etMessage;
    /**
     * Points at the status line of whichever form was built last, because most builders assign a
     * new StringItem here. Code that writes a result must build the target form first, or the text
     * goes to an item that is no longer shown.
     */
    StringItem siStatus;
    /**
     * Opened in startApp and recreated on logout. It is expected to hold two records, username
     * then password, which most code reaches as getNextRecordID() - 2 and getNextRecordID() - 1
     * instead of fixed IDs.
     */
    private RecordStore recStore = null;
    private List lMenu;
    /**
     * True only while the Settings menu item builds the settings form, which makes getSettingsForm
     * attach Back instead of Exit.
     */
    private boolean getBackSettings = false;
    /**
     * Parallel to strCircleCodes: the index selected in cgCircles is used directly as the index
     * into the code array, so both arrays must keep the same order and length (26 each). Entry 0
     * is a placeholder.
     */
    String[] strCircles = {"Select Circle", "Gujarat","West Bengal","Kolkata","North East","Uttar Pradesh - East","Uttar Pradesh - West",
        "Andhra Pradesh", "Assam", "Bihar", "Chhattisgarh", "Chennai",  "Delhi", "Jharkhand", "Haryana", "Himachal Pradesh",
        "Jammu and Kashmir",  "Karnataka", "Kerala", "Madhya Pradesh",
        "Maharashtra and Goa (except Mumbai)", "Mumbai", "Orissa", "Punjab", "Rajasthan", "Tamil Nadu"};
    /**
     * Entry 0 is the empty string, so a request built while the placeholder circle is selected
     * carries an empty circlecode value.
     */
    String[] strCircleCodes = {"", "12", "13", "24", "26", "10", "11", "2", "6",
        "17", "27", "7", "5", "22", "20", "21", "25", "9",
        "14", "16", "4", "3", "23", "1", "18", "8"};
    /**
     * Parallel to strOperatorCodes by index, 21 entries each; recharge validation rejects index 0,
     * the placeholder.
     */
    String[] strOperators = {"Select Operator", "Vodafone", "Airtel", "Idea", "BSNL-TOPUP", "BSNL STV",
        "BSNL Recharge", "BSNL 3G", "Uninor", "Uninor Special", "Reliance CDMA", "Reliance GSM", "Tata Docomo", "TATA DOCOMO SPL", "TATA Indicom", "Videocon", "Videocon Special", "Aircel", "MTS", "Virgin GSM", "Virgin CDMA"};
    /**
     * Several display names share a code here, so codes need not be unique; only the index pairing
     * with strOperators matters.
     */
    String[] strOperatorCodes = {"", "RV", "RA", "RI", "RB", "TB", "TB",
        "TB", "RU", "TU", "RR", "RG", "RD", "TD", "TI",
        "RN", "TN", "RC", "RM", "VG", "VC"};
    /**
     * Parallel to strDTHOperatorCodes by index (7 entries each); index 0 is the placeholder
     * rejected by the DTH validation.
     */
    String[] strDTHOperators = {"Select Operator", "Airtel Digital TV", "Reliance Digital TV", "Sun Direct", "Dish TV", "Tata Sky", "Videocon D2H"};
    String[] strDTHOperatorCodes = {"", "DA", "DB", "DS", "DD", "DT", "DV"};
    /**
     * Parallel to strPPOperatorCodes by index (8 entries each); the postpaid request looks the
     * code up with cgOperators' selected index.
     */
    String[] strPPOperators = {"Select Operator", "Airtel Postpaid", "BSNL Postpaid", "Idea Postpaid", "Docomo Postpaid",
        "Vodafone Postpaid", "Reliance CDMA Postpaid", "Reliance GSM Postpaid"};
    String[] strPPOperatorCodes = {"", "PA", "PB", "PI", "PD", "PV", "PR","PR"};
    /**
     * strUsername and strPassword are filled at startup from the record store or after a
     * successful login, and every API request built in commandAction appends them as query
     * parameters.
     */
    String strUsername = null, strPassword = null, strKeyword = null,
            strServerNo = null, strUsertype;
    String[] strUsertypes = {"Select","Super Distributor", "Distributor", "Retailer"};
    String[] strUsertypesCodes = {"Select","Super%20Distributor", "Distributor", "Retailer"};

    /**
     * Rebuilt by getStatusForm each time a worker thread reports a plain-text result.
     */
    private Form StatusForm;
    /**
     * Kept as a field so a pancard search can remove the previous result rows before appending new
     * ones.
     */
    private Form SearchPanForm;
    /**
     * Program starts from this method
     */
    public void startApp() {
        // Decides the first screen from the record store contents; startApp also runs again when
        // the platform resumes the app and when Logout calls it directly.
        try {
            // The null check keeps a resume from reopening the store; after logout the store is
            // already reopened, so this block is skipped.
            if (recStore == null) {
                recStore = RecordStore.openRecordStore("recStore", true);
                // AUTHMODE_PRIVATE limits access to this MIDlet suite, and the true flag keeps the
                // store writable for login and password updates.
                recStore.setMode(RecordStore.AUTHMODE_PRIVATE, true);
            }
            display = Display.getDisplay(this);
            System.out.println("Records: " + recStore.getNumRecords());
            // Treats the user as logged in only when both records exist and the username record is
            // non-empty. Example: on first run the store is empty, two empty records get IDs 1 and
            // 2, so the next ID is 3; on the next start, 3 - 2 = 1 has size 0 and the settings
            // form opens again until a login writes the username there.
            if (recStore.getNumRecords() == 2 && recStore.getRecordSize(recStore.getNextRecordID() - 2) > 0) {
                // Read the values
                display.setCurrent(getMainForm());
                // Loading after the menu is shown is enough because the credentials are only read
                // when a menu command is handled.
                getUsernamePasswords();
            } else {
                // Placeholder records are added only for an empty store, so later setRecord calls
                // always have two IDs to overwrite; a store that already has two records with an
                // empty username goes straight to the settings form.
                if (recStore.getNumRecords() == 0) {
                    recStore.addRecord(null, 0, 0);
                    recStore.addRecord(null, 0, 0);
                }
                display.setCurrent(getSettingsForm());
            }



        } catch (Exception ex) {
            this.displayAlertForever("Error", ex.getMessage(), AlertType.ERROR);
        }
    }

    /**
     * Reads each record by first sizing a buffer with getRecordSize, then filling it with
     * getRecord, whose return value is the byte count used to build the string with the platform
     * default encoding.
     */
    private void getUsernamePasswords() {
        try {
            byte[] getData = new byte[recStore.getRecordSize(recStore.getNextRecordID() - 2)];
            String strIndex = new String(getData, 0, recStore.getRecord(recStore.getNextRecordID() - 2, getData, 0));
            strUsername = strIndex;

            getData = new byte[recStore.getRecordSize(recStore.getNextRecordID() - 1)];
            strIndex = new String(getData, 0, recStore.getRecord(recStore.getNextRecordID() - 1, getData, 0));
            strPassword = strIndex;

            getData = null;
            strIndex = null;
        } catch (Exception ex) {
            displayAlertForever("Error", ex.getMessage().toString(), AlertType.ERROR);
        }
    }
    
    /**
     * Builds a new IMPLICIT list each time it is shown; setSelectCommand makes choosing an item
     * fire cmdOK, and commandAction then dispatches on the item's text, so these strings must
     * match the comparisons there exactly.
     */
    private List getMainForm() {
        String[] strMenuItems = {"Mobile Recharge", "DTH Recharge", "Postpaid Bills", "Reports","Search Reports", "Check Balance", "Credit Transfer", "Change Password", "Change Pin","Complain", "Complain Status", "Pancard Request", "Pancard Status","Settings", "Help", "Logout"};
        lMenu = new List("Main Menu", List.IMPLICIT, strMenuItems, null);
        cmdOK = new Command("OK", Command.OK, 2);
        cmdExit = new Command("Exit", Command.EXIT, 1);
        lMenu.addCommand(cmdOK);
        lMenu.setSelectCommand(cmdOK);
        lMenu.addCommand(cmdExit);
        lMenu.setCommandListener(this);
        return lMenu;
    }

    /**
     * Builds the transfer screen; cmdTransfer in commandAction requires user ID, amount and
     * PIN/OTP, and the two amount fields must match as text.
     */
    private Form getCreditTransferForm()
    {
        Form RechargeForm = new Form("Credit Transfer");
        tfTCUserId = new TextField("Username: ", "", 10, TextField.ANY);

        // Index 0 is Credit and index 1 is Debit; the transfer thread maps index 0 to the
        // addBalance endpoint and anything else to revertBalance.
        cgTransType = new ChoiceGroup("Transaction type: ", Choice.POPUP, new String[]{"Credit","Debit"}, null);
        tfTCAmount = new TextField("Amount: ", "", 10, TextField.NUMERIC);
        tfTCRAmount = new TextField("Re-Amount: ", "", 10, TextField.NUMERIC);

        tfTPinotp = new TextField("PIN/OTP: ", "", 8, TextField.PASSWORD);


        RechargeForm.append(tfTCUserId);
        RechargeForm.append(cgTransType);
        RechargeForm.append(tfTCAmount);
        RechargeForm.append(tfTCRAmount);
        RechargeForm.append(tfTPinotp);


        cmdTransfer = new Command("Transfer", Command.OK, 2);
        cmdBack = new Command("Back", Command.BACK, 1);

        RechargeForm.addCommand(cmdTransfer);
        RechargeForm.addCommand(cmdBack);


        RechargeForm.setCommandListener(this);

        return RechargeForm;
    }

    /**
     * All five text fields must be non-empty before cmdPanReq sends anything; their trimmed text
     * goes into the request unencoded apart from the space replacement done there.
     */
    private Form getPanCardRequestForm()
    {
        Form PancardReqForm = new Form("Pancard Request");
        etCustName = new TextField("Customer Name: ", "", 50, TextField.ANY);
        etFatherName = new TextField("Father Name: ", "", 50, TextField.ANY);
        etDateOfBirth = new TextField("Date Of Birth: ", "", 15, TextField.ANY);
        etMobile = new TextField("Mobile No: ", "", 15, TextField.NUMERIC);
        etMessage = new TextField("Message: ", "", 50, TextField.ANY);

        PancardReqForm.append(etCustName);
        PancardReqForm.append(etFatherName);
        PancardReqForm.append(etDateOfBirth);
        PancardReqForm.append(etMobile);
        PancardReqForm.append(etMessage);


        cmdPanReq = new Command("Send", Command.OK, 2);
        cmdBack = new Command("Back", Command.BACK, 1);

        PancardReqForm.addCommand(cmdPanReq);
        PancardReqForm.addCommand(cmdBack);


        PancardReqForm.setCommandListener(this);

        return PancardReqForm;
    }

/**
 * Fills the shared tfCPC, tfCPN and tfCPCN fields, which cmdChangePass reads as old, new and
 * confirmation values.
 */
private Form getChangePasswordForm()
    {
        Form RechargeForm = new Form("Change Password");
        tfCPC = new TextField("Current Password: ", "", 15, TextField.PASSWORD);
        tfCPN = new TextField("New Password: ", "", 15, TextField.PASSWORD);
        tfCPCN = new TextField("Confirm New Password: ", "", 15, TextField.PASSWORD);
        
        RechargeForm.append(tfCPC);
        RechargeForm.append(tfCPN);
        RechargeForm.append(tfCPCN);
        

        cmdChangePass = new Command("Change", Command.OK, 2);
        cmdBack = new Command("Back", Command.BACK, 1);

        RechargeForm.addCommand(cmdChangePass);
        RechargeForm.addCommand(cmdBack);


        RechargeForm.setCommandListener(this);

        return RechargeForm;
    }

/**
 * Reuses the same three shared fields with an 8-character limit; cmdChangePin sends the first two
 * as oldpin and newpin.
 */
private Form getChangePinForm()
    {
        Form RechargeForm = new Form("Change Pin");
        tfCPC = new TextField("Current Pin: ", "", 8, TextField.PASSWORD);
        tfCPN = new TextField("New Pin: ", "", 8, TextField.PASSWORD);
        tfCPCN = new TextField("Confirm New Pin: ", "", 8, TextField.PASSWORD);

        RechargeForm.append(tfCPC);
        RechargeForm.append(tfCPN);
        RechargeForm.append(tfCPCN);


        cmdChangePin = new Command("Change", Command.OK, 2);
        cmdBack = new Command("Back", Command.BACK, 1);

        RechargeForm.addCommand(cmdChangePin);
        RechargeForm.addCommand(cmdBack);


        RechargeForm.setCommandListener(this);

        return RechargeForm;
    }

    private Form getChangeMobileForm()
    {
        Form RechargeForm = new Form("Change Mobile Number");
        tfCPC = new TextField("Current Mobile No.: ", "", 15, TextField.PASSWORD);
        tfCPN = new TextField("New Mobile No.: ", "", 15, TextField.PASSWORD);
        tfCPCN = new TextField("Confirm New Mobile No.: ", "", 15, TextField.PASSWORD);

        RechargeForm.append(tfCPC);
        RechargeForm.append(tfCPN);
        RechargeForm.append(tfCPCN);


        cmdChangeMobile = new Command("Change", Command.OK, 2);
        cmdBack = new Command("Back", Command.BACK, 1);

        RechargeForm.addCommand(cmdChangeMobile);
        RechargeForm.addCommand(cmdBack);


        RechargeForm.setCommandListener(this);

        return RechargeForm;
    }

    /**
     * Same three shared fields with a 15-character limit, read by the cmdChangePIN branch of
     * commandAction.
     */
    private Form getChangePINForm()
    {
        Form RechargeForm = new Form("Change PIN");
        tfCPC = new TextField("Current PIN: ", "", 15, TextField.PASSWORD);
        tfCPN = new TextField("New PIN: ", "", 15, TextField.PASSWORD);
        tfCPCN = new TextField("Confirm New PIN: ", "", 15, TextField.PASSWORD);

        RechargeForm.append(tfCPC);
        RechargeForm.append(tfCPN);
        RechargeForm.append(tfCPCN);


        cmdChangePIN = new Command("Change", Command.OK, 2);
        cmdBack = new Command("Back", Command.BACK, 1);

        RechargeForm.addCommand(cmdChangePIN);
        RechargeForm.addCommand(cmdBack);


        RechargeForm.setCommandListener(this);

        return RechargeForm;
    }
    /**
     * Shows static text only; its single Back command returns to a rebuilt main menu.
     */
    private Form getHelpForm() {
        Form RechargeForm = new Form("Help");

        StringItem siNote = new StringItem("", "Recharge application has two modules\n"
                + "\nSMS based recharge (Offline)\n"
                + "GPRS based recharge (Online)\n\n"
                + "SMS based recharge (Offline)\n"
                + "SMS based recharge works by sending SMS from your SIM card to our server number, so please make sure that you have configured PIN correctly.\n"
                + "Normal messaging charges applies for each request.\n\n"
                + "GPRS based recharge (Online)\n"
                + "GPRS based recharge users GPRS connection to communicate with our server, so please make sure that you have configured User Id or Username and Password correctly and GPRS connection should activated on your handset/number, if you don't know the User Id or Username then please contact your administrator.\n\n"
                + "GPRS/Data charges applies\n"
                + "Handling recharge disputes");

        RechargeForm.append(siNote);

        cmdBack = new Command("Back", Command.BACK, 1);
        RechargeForm.addCommand(cmdBack);
        RechargeForm.setCommandListener(this);

        return RechargeForm;
    }

    /**
     * Shows a short-lived alert for three seconds; because no next screen is given, the display
     * returns to whatever was current before the alert.
     */
    private void displayAlert(String strTitle, String strMessage, AlertType alertType) {
        Alert alert = new Alert(strTitle, strMessage, null, alertType);
        alert.setTimeout(3000);
        display.setCurrent(alert);
    }

    public void pauseApp() {
    }

    /**
     * Reached from the Exit command; notifyDestroyed tells the application manager the MIDlet has
     * finished.
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Dispatches on reference equality with the Command fields, so a press matches only if the
     * field still holds the instance attached to the current screen. Network work is done on a new
     * Thread in each branch so the HTTP call does not hold up the thread delivering commands.
     */
    public void commandAction(Command command, Displayable displayable) {

        // cmdSettings is only assigned when a failed login alert is built, so this branch is the
        // Try again path, which reopens the settings form.
        if (command == cmdSettings) {
            display.setCurrent(getSettingsForm());
            loadSettingsData();
        } else if (command == cmdExit) {
            destroyApp(true);
        } else if (command == cmdContinue) {
            try {
                // Both fields must be non-empty before any request is made; otherwise a
                // three-second warning is shown and the settings form stays current.
                if (!tfUsername.getString().equals("") && !tfPassword.getString().equals("")) {
                    display.setCurrent(getAJAXForm("Authenticating..."));
                    new Thread(new Runnable() {

                        public void run() {
                            try {

                                String url = Common.getUrl()+"mobile_api/authentication?username=" + Common.urlEncode(tfUsername.getString()) + "&pwd=" + Common.urlEncode(tfPassword.getString());
                                String strResult = sendRequest(url);
                                // Only the exact body "true" counts as success; the credentials
                                // are then written into the two existing records and copied into
                                // memory for later requests.
                                if (strResult.equals("true")) {
                                    // Overwrites rather than adds, relying on the two placeholder
                                    // records created in startApp; the ID arithmetic picks the
                                    // username record first and the password record second.
                                    recStore.setRecord(recStore.getNextRecordID() - 2, tfUsername.getString().getBytes(), 0, tfUsername.getString().getBytes().length);
                                    recStore.setRecord(recStore.getNextRecordID() - 1, tfPassword.getString().getBytes(), 0, tfPassword.getString().getBytes().length);

                                    strUsername = tfUsername.getString();
                                    strPassword = tfPassword.getString();

                                    // The new Command is stored in cmdMainForm in the same
                                    // expression, so pressing Forward on this alert matches the
                                    // cmdMainForm branch and opens the menu.
                                    displayAlertWithCmd("Success", "Settings saved successfully", AlertType.INFO, cmdMainForm = new Command("Forward", Command.OK, 1));
                                } else // false
                                {
                                    // A body containing "false" anywhere is treated as rejected
                                    // credentials; any other text, such as an HTTP status code
                                    // string like "500" or an exception message from sendRequest,
                                    // is shown as is.
                                    if (strResult.indexOf("false") != -1) {
                                        displayAlertWithCmd("Error", "Username or password is incorrect", AlertType.WARNING, cmdSettings = new Command("Try again", Command.OK, 1));

                                    } else {
                                        displayAlertWithCmd("Warning", strResult, AlertType.INFO, cmdSettings = new Command("Try again", Command.OK, 1));
                                    }
                                }
                            } catch (Exception ex) {
                                displayAlertForever("Error", ex.toString(), AlertType.ERROR);
                            }
                        }
                    }).start();
                } else {
                    displayAlert("Warning", "Please fill all the fields", AlertType.WARNING);
                }
            } catch (Exception ex) {
                displayAlertForever("Error", ex.getMessage().toString(), AlertType.ERROR);
            }
        } else if (command == cmdOK) {
            // The handler relies on the text of the selected item rather than its index, so
            // reordering the menu array does not change behaviour.
            int getIndex = lMenu.getSelectedIndex();
            String menuName = lMenu.getString(getIndex);
            if (menuName.equals("Mobile Recharge")) {
                display.setCurrent(getMobRecharge());
            }
            else if (menuName.equals("DTH Recharge")) {
                display.setCurrent(getDTHRecharge());
            } else if (menuName.equals("Postpaid Bills")) {
                display.setCurrent(getPostpaidRecharge());
            } else if (menuName.equals("Settings")) {
                // The flag is raised only while getSettingsForm runs, so this screen gets Back; it
                // is lowered again below so a later settings form opened from a failed login shows
                // Exit.
                getBackSettings = true;
                display.setCurrent(getSettingsForm());
                this.loadSettingsData();
                String messageText = null;
                try {
                    byte[] getData = new byte[recStore.getRecordSize(3)];
                    messageText = new String(getData, 0, recStore.getRecord(1, getData, 0));
                } catch (Exception ex) {
                }
                getBackSettings = false;
            } else if (menuName.equals("Help")) {
                display.setCurrent(getHelpForm());
            } else if (menuName.equals("Search Reports")) {
                display.setCurrent(getSearchMobileForm());
            } else if (menuName.equals("Check Balance")) {
                // getBalanceForm assigns a new siStatus, so it must run before setText or the
                // placeholder text would go to the previous screen's item.
                display.setCurrent(this.getBalanceForm());
                siStatus.setText("Please wait...");
                new Thread(new Runnable() {

                    public void run() {
                        // sendRequest returns the response body, an HTTP status code as text, or
                        // an exception message, and any of these is shown after the balance label.
                        String result = sendRequest(Common.getUrl()+"mobile_api/balance/?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword));
                        siStatus.setText("Current balance: " + result);
                    }
                }).start();
            }
            else if (menuName.equals("Complain")) {
                display.setCurrent(getReportDisputeForm());
            }
            else if (menuName.equals("Complain Status")) {
                display.setCurrent(getCheckDisputeForm());
            }
            else if (menuName.equals("Credit Transfer")) {
                display.setCurrent(getCreditTransferForm());
            }
            else if (menuName.equals("Change Password")) {
                display.setCurrent(getChangePasswordForm());
            }
            else if (menuName.equals("Change Pin")) {
                display.setCurrent(getChangePinForm());
            }
            else if (menuName.equals("Pancard Request")) {
                display.setCurrent(getPanCardRequestForm());
            }
            else if (menuName.equals("Change PIN")) {
                display.setCurrent(getChangePINForm());
            }
            else if (menuName.equals("Change Mobile Number")) {
                display.setCurrent(getChangeMobileForm());
            }
            else if (menuName.equals("PancardRequest")) {
                display.setCurrent(getPanCardRequestForm());
            }
            else if (menuName.equals("Pancard Status")) {
                display.setCurrent(this.getSearchPancardForm());
            }
            else if (menuName.equals("Logout")) {
                // Deleting and recreating the store wipes both credential records; startApp then
                // sees an empty store, adds two empty placeholders and shows the settings form.
                try {
                    recStore.closeRecordStore();
                    RecordStore.deleteRecordStore("recStore");

                    recStore = RecordStore.openRecordStore("recStore", true);
                    recStore.setMode(RecordStore.AUTHMODE_PRIVATE, true);

                    this.startApp();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
            else if (menuName.equals("Reports")) {
                // getReportForm sets both ReportForm and siStatus, which the worker thread then
                // uses for the result rows and the heading.
                display.setCurrent(this.getReportForm());
                siStatus.setText("Please wait...");
                new Thread(new Runnable() {

                    public void run() {
                        String url = Common.getUrl()+"mobile_api/getTransaction?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword);
                        String result = getReport(url,ReportForm);
                        // getReport returns null when parsing finished without error, so null
                        // selects the normal heading and anything else is an error text or status
                        // code.
                        siStatus.setText(result == null ? "Last 5 Recharge Transactions" : result);
                    }
                }).start();
                

            }

        }
        else if (command == cmdBack) {
            // Every Back press, from any screen, discards that screen and rebuilds the main menu.
            display.setCurrent(getMainForm());
        }
        else if (command == cmdMainForm) {
            display.setCurrent(getMainForm());
        }
        else if (command == cmdRecharge) {
            try {
                new Thread(new Runnable() {

                    public void run() {
                        // Checks run in order: operator not the placeholder, all three text fields
                        // non-empty, number exactly 10 characters, number equal to its
                        // confirmation, then amount above zero. Example: amount "0" passes the
                        // empty check but fails the last one; number "98765" fails the length
                        // check before the confirmation is compared.
                        if (cgOperators.getSelectedIndex() > 0 && !tfAmount.getString().equals("") && !tfNumber.getString().equals("") && !tfcNumber.getString().equals("")) {
                            if (tfNumber.getString().length() == 10) {
                                if (tfNumber.getString().equals(tfcNumber.getString())) {
                                    // The amount field allows an optional minus sign, so "-5"
                                    // parses and is rejected here as not above zero.
                                    if (Integer.parseInt(tfAmount.getString()) > 0) {

                                        // The circle code comes from the same index as cgCircles'
                                        // selection; number and amount are inserted as typed,
                                        // while username and password go through Common.urlEncode.
                                        String RechargeURL = Common.getUrl()+"mobile_api/api?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&operatorcode=" + strOperatorCodes[cgOperators.getSelectedIndex()] + "&number=" + tfNumber.getString() + "&amount=" + tfAmount.getString() + "&circlecode=" + strCircleCodes[cgCircles.getSelectedIndex()];
                                        // The alert has no timeout and is shown before the
                                        // request, then its text is replaced in place with the
                                        // server's reply, so the user sees the result without a
                                        // new screen.
                                        Alert alert = new Alert("Processing", "Please Wait.....", null, AlertType.INFO);
                                        alert.setTimeout(Alert.FOREVER);
                                        display.setCurrent(alert);
                                        String status = sendRequest(RechargeURL);
                                        alert.setString(status);

                                        // Clears the three inputs after any reply, successful or
                                        // not, so the same request cannot be resubmitted by
                                        // pressing Recharge again.
                                        resetMobileRechargeData();
                                    } else {
                                        displayAlert("Error", "Amount must be greater than zero. Try again.", AlertType.WARNING);
                                    }
                                } else {
                                    displayAlert("Warning", "Mobile no not confirmed", AlertType.WARNING);
                                }
                            } else {
                                displayAlert("Error", "Mobile number must be 10 digits", AlertType.WARNING);
                            }
                        } else {
                            displayAlert("Warning", "Please fill all the fields", AlertType.WARNING);
                        }
                    }
                }).start();
            } catch (Exception ex) {
                this.displayAlertForever("Error", ex.getMessage(), AlertType.ERROR);
            }
        }
        else if (command == cmdPPRecharge) {
            try {
                new Thread(new Runnable() {

                    public void run() {
                        // Uses the same validation chain as mobile recharge, reading the same
                        // shared fields that getPostpaidRecharge assigned.
                        if (cgOperators.getSelectedIndex() > 0 && !tfAmount.getString().equals("") && !tfNumber.getString().equals("") && !tfcNumber.getString().equals("")) {
                            if (tfNumber.getString().length() == 10) {
                                if (tfNumber.getString().equals(tfcNumber.getString())) {
                                    if (Integer.parseInt(tfAmount.getString()) > 0) {

                                        // Postpaid requests send circlecode as the literal * and
                                        // take the operator code from strPPOperatorCodes by the
                                        // selected index.
                                        String RechargeURL = Common.getUrl()+"mobile_api/api?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&circlecode=*&operatorcode=" + strPPOperatorCodes[cgOperators.getSelectedIndex()] + "&number=" + tfNumber.getString() + "&amount=" + tfAmount.getString();
                                        Alert alert = new Alert("Processing", "Please Wait.....", null, AlertType.INFO);
                                        alert.setTimeout(Alert.FOREVER);
                                        display.setCurrent(alert);
                                        String status = sendRequest(RechargeURL);
                                        alert.setString(status);

                                        // The postpaid form reuses tfAmount, tfNumber and
                                        // tfcNumber, so the mobile reset method clears it too.
                                        resetMobileRechargeData();
                                    } else {
                                        displayAlert("Error", "Amount must be greater than zero. Try again.", AlertType.WARNING);
                                    }
                                } else {
                                    displayAlert("Warning", "Mobile no not confirmed", AlertType.WARNING);
                                }
                            } else {
                                displayAlert("Error", "Mobile number must be 10 digits", AlertType.WARNING);
                            }
                        } else {
                            displayAlert("Warning", "Please fill all the fields", AlertType.WARNING);
                        }
                    }
                }).start();
            } catch (Exception ex) {
                this.displayAlertForever("Error", ex.getMessage(), AlertType.ERROR);
            }
        }
        else if (command == cmdNumberSearch)
        {
            // Only emptiness is checked; the numeric field limits what can be typed.
            if(!tfSMNumber.getString().equals(""))
            {                
                siStatus.setText("Please wait...");
                // The form's first three items are the note, the input field and siStatus; earlier
                // result rows sit from index 3 on. Example: after a search that added 5 rows the
                // form has 8 items, and this loop deletes index 3 five times.
                while (SearchMobileForm.size() > 3) {
                    SearchMobileForm.delete(3);
                }
                new Thread(new Runnable() {

                    public void run() {                        
                        String result = getReport(Common.getUrl()+"mobile_api/getsearchrecord3?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&mobile=" + tfSMNumber.getString(),SearchMobileForm);
                        siStatus.setText(result == null ? "Search result" : result);
                        // Clears the input after each search so the next search starts empty.
                        tfSMNumber.setString("");
                    }
                }).start();
            }
            else
            {
                displayAlert("Warning", "Please fill al the fields", AlertType.WARNING);
            }
        }
        else if (command == cmdPanSearch)
        {
            if(!tfSMNumber.getString().equals(""))
            {
                siStatus.setText("Please wait...");
                // Same clean-up as the mobile search, applied to the pancard form, which uses the
                // same three-item layout.
                while (SearchPanForm.size() > 3) {
                    SearchPanForm.delete(3);
                }
                new Thread(new Runnable() {

                    public void run() {
                        String result = getPanReport(Common.getUrl()+"mobile_api/getpancardstatus?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&mobile=" + tfSMNumber.getString(),SearchPanForm);
                        siStatus.setText(result == null ? "Search result" : result);
                        tfSMNumber.setString("");
                    }
                }).start();
            }
            else
            {
                displayAlert("Warning", "Please fill al the fields", AlertType.WARNING);
            }
        }
        else if (command == cmdDTHRecharge) {

            try {
                new Thread(new Runnable() {

                    public void run() {
                        // DTH checks differ from mobile: there is no 10-digit length rule, and the
                        // subscriber fields accept up to 15 digits.
                        if (cgDTHOperators.getSelectedIndex() > 0 && !tfDTHAmount.getString().equals("") && !tfDTHNumber.getString().equals("") && !tfcDTHNumber.getString().equals("")) {
                            if (tfDTHNumber.getString().equals(tfcDTHNumber.getString())) {
                                if (Integer.parseInt(tfDTHAmount.getString()) > 0) {

                                    // The circle index is read from the cgCircles that
                                    // getDTHRecharge created, and the operator code from
                                    // strDTHOperatorCodes by index.
                                    String RechargeURL = Common.getUrl()+"mobile_api/api?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&operatorcode=" + strDTHOperatorCodes[cgDTHOperators.getSelectedIndex()] + "&number=" + tfDTHNumber.getString() + "&pin=" + "&amount=" + tfDTHAmount.getString() + "&circlecode=" + strCircleCodes[cgCircles.getSelectedIndex()];
                                    Alert alert = new Alert("Processing", "Please Wait.....", null, AlertType.INFO);
                                    alert.setTimeout(Alert.FOREVER);
                                    display.setCurrent(alert);
                                    String status = sendRequest(RechargeURL);
                                    alert.setString(status);

                                    // Clears the DTH inputs after any reply, as the mobile flow
                                    // does for its fields.
                                    resetDTHRechargeData();
                                } else {
                                    displayAlert("Error", "Amount must be greater than zero. Try again.", AlertType.WARNING);
                                }
                            } else {
                                displayAlert("Warning", "DTH number not confirmed", AlertType.WARNING);
                            }
                        } else {
                            displayAlert("Warning", "Please fill all the fields", AlertType.WARNING);
                        }
                    }
                }).start();
            } catch (Exception ex) {
                this.displayAlertForever("Error", ex.getMessage(), AlertType.ERROR);

            }
        }
        else if (command == cmdPanReq)
        {
            // All five pancard fields must be non-empty; otherwise a warning alert appears and no
            // thread is started.
            if (!etCustName.getString().equals("") && !etFatherName.getString().equals("") && !etDateOfBirth.getString().equals("") && !etMobile.getString().equals("") && !etMessage.getString().equals(""))
            {
                this.display.setCurrent(this.getAJAXForm("Working please wait..."));

                new Thread(new Runnable() {

                    public void run() {
                        try {
                            String strResult = null;
                            String url = Common.getUrl()+"mobile_api/pancardRequest?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&custname=" + etCustName.getString().trim()+ "&fathername=" +etFatherName.getString().trim()+ "&date=" +etDateOfBirth.getString().trim()+ "&mobile=" +etMobile.getString().trim()+ "&message=" +etMessage.getString().trim();
                            // The whole URL, including the credential part, is passed through
                            // Common.replace with a space and %20 before sending.
                            String str = Common.replace(url, " ", "%20");
                            strResult = sendRequest(str);
                            // getStatusForm must be called before setText because it assigns the
                            // new siStatus that the text is written to.
                            display.setCurrent(getStatusForm());
                            siStatus.setText(strResult);
                        } catch (Exception ex) {
                           display.setCurrent(getStatusForm());
                           siStatus.setText(ex.getMessage());
                        }
                    }
                }).start();
            } else {
                displayAlert("Warning", "Please fill al the fields", AlertType.WARNING);
            }
        }
        else if (command == cmdTransfer)
        {

            if (!tfTCUserId.getString().equals("") && !tfTCAmount.getString().equals("") && !tfTPinotp.getString().equals(""))
            {
                // Amounts are compared as strings, so "100" and "0100" do not match even though
                // they are the same number.
                if(tfTCAmount.getString().equals(tfTCRAmount.getString()))
                {
                
                this.display.setCurrent(this.getAJAXForm("Working please wait..."));

                new Thread(new Runnable() {

                    public void run() {
                        try {
                            String strResult = null;
                            // Index 0 of cgTransType gives "C" and uses addBalance with the value
                            // as pin; any other index uses revertBalance with the same value sent
                            // as OPT.
                            String transtype = (cgTransType.getSelectedIndex() == 0) ? "C" : "D";
                            if (transtype.equals("C")) {                                
                                strResult = sendRequest(Common.getUrl()+"mobile_api/addBalance?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&amount=" + tfTCAmount.getString() + "&pin=" +tfTPinotp.getString()+ "&OthersId=" + tfTCUserId.getString());
                            } else {
                                strResult = sendRequest(Common.getUrl()+"mobile_api/revertBalance?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&amount=" + tfTCAmount.getString() + "&OPT=" +tfTPinotp.getString()+ "&OthersId=" + tfTCUserId.getString());
                            }
                            // Builds the status form first so siStatus points at its item; the
                            // reply or exception message is then shown there.
                            display.setCurrent(getStatusForm());
                            siStatus.setText(strResult);
                        } catch (Exception ex) {
                           display.setCurrent(getStatusForm());
                           siStatus.setText(ex.getMessage());
                        }
                    }
                }).start();
            } else {
                displayAlert("Warning", "Amount and Re-enter amount not matched", AlertType.WARNING);
            }
            } else {
                displayAlert("Warning", "Please fill al the fields", AlertType.WARNING);
            }
        }
        else if (command == cmdReportDispute)
        {
            if(!tfRDId.getString().equals(""))
            {
                this.display.setCurrent(this.getAJAXForm("Working please wait..."));               

                new Thread(new Runnable() {

                    public void run() {                        
                        try {
                            // The recharge ID is appended as typed; the numeric field keeps it to
                            // digits and an optional sign.
                            String url = Common.getUrl()+"mobile_api/complain1?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&recharge_id=" + tfRDId.getString();
                            String strResult = sendRequest(url);
                            display.setCurrent(getReportDisputeForm());
                            // The status form becomes current last, so it is the screen the user
                            // sees, and its new siStatus receives the reply.
                            display.setCurrent(getStatusForm());
                            siStatus.setText(strResult);                            
                        } catch (Exception ex) {
                            display.setCurrent(getStatusForm());
                            siStatus.setText(ex.getMessage());
                        }
                    }
                }).start();
            }
            else
            {
                displayAlert("Warning", "Please fill all the fields", AlertType.WARNING);
            }
        }
        else if (command == cmdCheckDispute)
        {
            if(!tfRDId.getString().equals(""))
            {
                this.display.setCurrent(getAJAXForm("Working please wait..."));
                new Thread(new Runnable() {

                    public void run() {
                        try {
                            String url = Common.getUrl()+"mobile_api/complainstatus?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&recharge_id=" + tfRDId.getString();
                            String strResult = sendRequest(url);
                            // Rebuilding the check form resets tfRDId to empty and replaces
                            // siStatus, so the reply appears under a cleared input.
                            display.setCurrent(getCheckDisputeForm());
                            siStatus.setText(strResult);
                        } catch (Exception ex) {
                            display.setCurrent(getCheckDisputeForm());
                            displayAlertForever("Message", ex.getMessage(), AlertType.ERROR);
                        }
                    }
                }).start();
            }
            else
            {
                displayAlert("Warning", "Please fill al the fields", AlertType.WARNING);
            }
        }
        else if (command == cmdChangePass)
        {
            if (!tfCPC.getString().equals("") && !tfCPN.getString().equals("") && !tfCPCN.getString().equals(""))
            {
                // The new value and its confirmation must match exactly before a request is sent;
                // the current password is not compared locally.
                if (tfCPN.getString().equals(tfCPCN.getString()))
                {
                    this.display.setCurrent(this.getAJAXForm("Working please wait..."));
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                String strResult = sendRequest(Common.getUrl()+"mobile_api/change_pwd?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&oldpwd=" + Common.urlEncode(tfCPC.getString()) + "&newpwd=" + Common.urlEncode(tfCPN.getString()));
                                // Only the exact body "success" updates the stored password; any
                                // other reply leaves memory and the record store unchanged.
                                if (strResult.equals("success"))
                                {
                                    strPassword = tfCPN.getString();
                                    // Writes the new password into record ID 2, which matches the
                                    // password record only while the store holds the two records
                                    // created first in a fresh store.
                                    recStore.setRecord(2, tfCPN.getString().getBytes(), 0, tfCPN.getString().getBytes().length);
                                }
                                display.setCurrent(getChangePasswordForm());
                                displayAlertForever("Response",strResult,AlertType.INFO);
                                
                            } catch (Exception ex) {
                                display.setCurrent(getChangePasswordForm());
                                displayAlertForever("Message", ex.getMessage(), AlertType.ERROR);
                            }
                        }
                    }).start();
                }
                else
                {
                    displayAlert("Warning", "New password and confirm new password not matched", AlertType.WARNING);
                }

            }
            else
            {
                displayAlert("Warning", "Please fill al the fields", AlertType.WARNING);
            }
        }
         else if (command == cmdChangePin)
        {
            if (!tfCPC.getString().equals("") && !tfCPN.getString().equals("") && !tfCPCN.getString().equals(""))
            {
                // Same check as the password flow; the old and new PINs are sent without
                // Common.urlEncode.
                if (tfCPN.getString().equals(tfCPCN.getString()))
                {
                    this.display.setCurrent(this.getAJAXForm("Working please wait..."));
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                // The reply is shown as-is in an alert, with nothing saved
                                // locally, since the PIN is never stored on the device.
                                String strResult = sendRequest(Common.getUrl()+"mobile_api/change_pin?username=" + Common.urlEncode(strUsername) + "&pwd=" + Common.urlEncode(strPassword) + "&oldpin=" + tfCPC.getString() + "&newpin=" + tfCPN.getString());
                                display.setCurrent(getChangePinForm());
                                displayAlertForever("Response",strResult,AlertType.INFO);

                            } catch (Exception ex) {
                                display.setCurrent(getChangePinForm());
                                displayAlertForever("Message", ex.getMessage(), AlertType.ERROR);
                            }
                        }
                    }).start();
                }
                else
                {
                    displayAlert("Warning", "New pin and confirm new pin not matched", AlertType.WARNING);
                }

            }
            else
            {
                displayAlert("Warning", "Please fill al the fields", AlertType.WARNING);
            }
        }
         else if (command == cmdChangePIN)
        {
            if (!tfCPC.getString().equals("") && !tfCPN.getString().equals("") && !tfCPCN.getString().equals(""))
            {
                // Follows the same validate-then-send pattern, but posts to a fixed host with
                // parameters named username, password, oldPin and newPin instead of using
                // Common.getUrl().
                if (tfCPN.getString().equals(tfCPCN.getString()))
                {
                    this.display.setCurrent(this.getAJAXForm("Working please wait..."));
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                String strResult = sendRequest("http://www.topup-portal.example/mResetPin?username=" + Common.urlEncode(strUsername) + "&password=" + Common.urlEncode(strPassword) + "&oldPin=" + tfCPC.getString() + "&newPin=" + tfCPN.getString());

                                display.setCurrent(getChangePINForm());
                                displayAlertForever("Response",strResult,AlertType.INFO);

                            } catch (Exception ex) {
                                display.setCurrent(getChangePINForm());
                                displayAlertForever("Message", ex.getMessage(), AlertType.ERROR);
                            }
                        }
                    }).start();
                }
                else
                {
                    displayAlert("Warning", "New PIN and confirm new PIN not matched", AlertType.WARNING);
                }
            }
            else
            {
                displayAlert("Warning", "Please fill al the fields", AlertType.WARNING);
            }
        }
        else if (command == cmdChangeMobile)
        {
            if (!tfCPC.getString().equals("") && !tfCPN.getString().equals("") && !tfCPCN.getString().equals(""))
            {
                if (tfCPN.getString().equals(tfCPCN.getString()))
                {
                    this.display.setCurrent(this.getAJAXForm("Working please wait..."));
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                String strResult = sendRequest("http://www.topup-portal.example/mResetPin?username=" + Common.urlEncode(strUsername) + "&password=" + Common.urlEncode(strPassword) + "&oldPin=" + tfCPC.getString() + "&newPin=" + tfCPN.getString());

                                display.setCurrent(getChangeMobileForm());
                                displayAlertForever("Response",strResult,AlertType.INFO);

                            } catch (Exception ex) {
                                display.setCurrent(getChangePINForm());
                                displayAlertForever("Message", ex.getMessage(), AlertType.ERROR);
                            }
                        }
                    }).start();
                }
                else
                {
                    displayAlert("Warning", "New mobile and confirm new mobile not matched", AlertType.WARNING);
                }
            }
            else
            {
                displayAlert("Warning", "Please fill al the fields", AlertType.WARNING);
            }
        }
    }

    /**
     * Returns a wait screen with no commands; the worker thread that was started alongside it is
     * responsible for replacing it with a result screen or alert.
     */
    private Form getAJAXForm(String strText) {
        Form frmAJAX = new Form("Please wait...");

        StringItem siMessage = new StringItem("", strText);
        // LAYOUT_NEWLINE_AFTER forces a line break after the message so any later item starts on
        // its own row.
        siMessage.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);

        frmAJAX.append(siMessage);

        return frmAJAX;
    }

    /**
     * Clears the fields shared by the mobile and postpaid forms; the operator and circle
     * selections are left as they were.
     */
    private void resetMobileRechargeData() {
        tfAmount.setString("");
        tfNumber.setString("");
        tfcNumber.setString("");
    }

    /**
     * Clears only the DTH text fields; the operator and circle choices keep their selection.
     */
    private void resetDTHRechargeData() {
        tfDTHAmount.setString("");
        tfDTHNumber.setString("");
        tfcDTHNumber.setString("");
    }

    /**
     * The alert stays until the user presses the given command, and setting this class as its
     * listener routes that press into commandAction, where it is matched against the field the
     * caller stored it in.
     */
    private void displayAlertWithCmd(String strTitle, String strMessage, AlertType alertType, Command cmdButton) {
        Alert sAlert = new Alert(strTitle, strMessage, null, alertType);
        sAlert.setTimeout(Alert.FOREVER);
        sAlert.addCommand(cmdButton);
        sAlert.setCommandListener(this);
        display.setCurrent(sAlert);
    }

    /**
     * Uses no timeout, so the alert stays until dismissed by its default command, after which the
     * display returns to the previous screen.
     */
    private void displayAlertForever(String strTitle, String strMessage, AlertType alertType) {
        Alert sAlert = new Alert(strTitle, strMessage, null, alertType);
        sAlert.setTimeout(Alert.FOREVER);
        display.setCurrent(sAlert);
    }

    /**
     * Fills the settings fields from the in-memory strUsername and strPassword; any exception is
     * swallowed, leaving the fields as they are.
     */
    private void loadSettingsData() {
        try {
            byte[] getData = new byte[recStore.getRecordSize(recStore.getNextRecordID() - 2)];
            String strIndex = new String(getData, 0, recStore.getRecord(recStore.getNextRecordID() - 2, getData, 0));
            tfUsername.setString(strUsername);
            getData = new byte[recStore.getRecordSize(recStore.getNextRecordID() - 1)];
            strIndex = new String(getData, 0, recStore.getRecord(recStore.getNextRecordID() - 1, getData, 0));
            tfPassword.setString(strPassword);

            getData = null;
            strIndex = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the search screen with exactly three items so the search handler can treat everything
     * from index 3 on as old result rows.
     */
    public Form getSearchMobileForm()
    {
        SearchMobileForm = new Form("Search Reports");

        StringItem strNote = new StringItem("", "Please enter the Mobile No to see the report.");
        tfSMNumber = new TextField("Mobile No: ", "", 15, TextField.NUMERIC);
        cmdNumberSearch = new Command("Search", Command.OK, 2);

        SearchMobileForm.append(strNote);
        SearchMobileForm.append(tfSMNumber);
        // The status item is assigned to siStatus and appended in one step, keeping it at index 2
        // of the form.
        SearchMobileForm.append(siStatus = new StringItem("", ""));

        SearchMobileForm.addCommand(cmdNumberSearch);
        cmdBack = new Command("Back", Command.BACK, 1);
        SearchMobileForm.addCommand(cmdBack);

        SearchMobileForm.setCommandListener(this);

        return SearchMobileForm;
    }

   /**
    * Mirrors the mobile search layout: note, tfSMNumber and siStatus at indexes 0 to 2, with
    * result rows appended after.
    */
   public Form getSearchPancardForm()
    {
        SearchPanForm = new Form("Search Pnacard Status");

        StringItem strNote = new StringItem("", "Enter Customer Mobile No.");
        tfSMNumber = new TextField("Customer Mobile Number: ", "", 15, TextField.NUMERIC);
        cmdPanSearch = new Command("Search", Command.OK, 2);

        SearchPanForm.append(strNote);
        SearchPanForm.append(tfSMNumber);
        SearchPanForm.append(siStatus = new StringItem("", ""));

        SearchPanForm.addCommand(cmdPanSearch);
        cmdBack = new Command("Back", Command.BACK, 1);
        SearchPanForm.addCommand(cmdBack);

        SearchPanForm.setCommandListener(this);

        return SearchPanForm;
    }

   /**
    * Replaces tfRDId and siStatus, which the cmdReportDispute thread reads for the recharge ID.
    */
   public Form getReportDisputeForm()
    {
        Form welcomeForm = new Form("Report Dispute");

        StringItem strNote = new StringItem("", "Please enter the Recharge Id to report a Recharge Complain.");
        tfRDId = new TextField("Recharge Id: ", "", 10, TextField.NUMERIC);
        siStatus = new StringItem("", "");

        cmdReportDispute = new Command("Report", Command.OK, 2);

        welcomeForm.append(strNote);
        welcomeForm.append(tfRDId);
        welcomeForm.append(siStatus);

        welcomeForm.addCommand(cmdReportDispute);
        cmdBack = new Command("Back", Command.BACK, 1);
        welcomeForm.addCommand(cmdBack);

        welcomeForm.setCommandListener(this);

        return welcomeForm;
    }

    /**
     * Shares tfRDId and siStatus with the dispute report form; whichever was built last supplies
     * the value read by the thread.
     */
    public Form getCheckDisputeForm()
    {
        Form welcomeForm = new Form("Complain Status");

        StringItem siNote = new StringItem("", "Please enter the Recharge Id to get the status of the transaction.");
        tfRDId = new TextField("Recharge Id: ", "", 10, TextField.NUMERIC);
        siStatus = new StringItem("", "");

        cmdCheckDispute = new Command("Get", Command.OK, 2);

        welcomeForm.append(siNote);
        welcomeForm.append(tfRDId);
        welcomeForm.append(siStatus);

        welcomeForm.addCommand(cmdCheckDispute);
        cmdBack = new Command("Back", Command.BACK, 1);
        welcomeForm.addCommand(cmdBack);

        welcomeForm.setCommandListener(this);

        return welcomeForm;
    }

    /**
     * Always rebuilds the login fields empty; callers that want the saved values must call
     * loadSettingsData afterwards.
     */
    public Form getSettingsForm() {
        settingsForm = new Form("Settings");
        cmdContinue = new Command("Continue", Command.OK, 2);
        settingsForm.addCommand(cmdContinue);
        tfUsername = new TextField("Username: ", "", 10, TextField.ANY);
        tfPassword = new TextField("Password: ", "", 15, TextField.PASSWORD);
        settingsForm.append(tfUsername);
        settingsForm.append(tfPassword);


        // Back is offered only when opened from the menu; at startup or after a failed login the
        // user can only continue or exit.
        if (getBackSettings) {
            cmdBack = new Command("Back", Command.BACK, 1);
            settingsForm.addCommand(cmdBack);
        } else {
            cmdExit = new Command("Exit", Command.EXIT, 1);
            settingsForm.addCommand(cmdExit);
        }
        settingsForm.setCommandListener(this);
        return settingsForm;
    }

    /**
     * Items are appended with siStatus first, then circle, operator, number, confirmation and
     * amount; the recharge thread reads these fields by reference, not by position.
     */
    private Form getMobRecharge() {
        Form RechargeForm = new Form("Mobile Recharge");

        siStatus = new StringItem("", "");
        cgOperators = new ChoiceGroup("Operator: ", Choice.POPUP, strOperators, null);
        cgCircles = new ChoiceGroup("Circle: ", Choice.POPUP, strCircles, null);
        tfAmount = new TextField("Amount: ", "", 10, TextField.NUMERIC);
        tfNumber = new TextField("Mobile No: ", "", 10, TextField.NUMERIC);
        tfcNumber = new TextField("Confirm Mobile No: ", "", 10, TextField.NUMERIC);

        StringItem siNote = new StringItem("Note: ", "We are not responsible for any wrong recharges, please double check the mobile number and amount before recharging.");

        RechargeForm.append(siStatus);
        RechargeForm.append(cgCircles);
        RechargeForm.append(cgOperators);
        RechargeForm.append(tfNumber);
        RechargeForm.append(tfcNumber);
        RechargeForm.append(tfAmount);

        RechargeForm.append(siNote);

        cmdRecharge = new Command("Recharge", Command.OK, 2);
        cmdBack = new Command("Back", Command.BACK, 1);

        RechargeForm.addCommand(cmdRecharge);
        RechargeForm.addCommand(cmdBack);

        RechargeForm.setCommandListener(this);

        return RechargeForm;
    }

    /**
     * Has no circle selector, because the postpaid request sends a fixed circle value; it still
     * replaces cgOperators and the shared amount and number fields.
     */
    private Form getPostpaidRecharge() {
        Form RechargeForm = new Form("Postpaid Bill Payment");

        siStatus = new StringItem("", "");

        cgOperators = new ChoiceGroup("Operator: ", Choice.POPUP, strPPOperators, null);
        tfAmount = new TextField("Amount: ", "", 10, TextField.NUMERIC);
        tfNumber = new TextField("Mobile No: ", "", 10, TextField.NUMERIC);
        tfcNumber = new TextField("Confirm Mobile No: ", "", 10, TextField.NUMERIC);

        StringItem siNote = new StringItem("Note: ", "We are not responsible for any wrong recharges, please double check the mobile number and amount before recharging.");

        RechargeForm.append(siStatus);
        RechargeForm.append(cgOperators);
        RechargeForm.append(tfNumber);
        RechargeForm.append(tfcNumber);
        RechargeForm.append(tfAmount);
        RechargeForm.append(siNote);


        cmdPPRecharge = new Command("Recharge", Command.OK, 2);
        cmdBack = new Command("Back", Command.BACK, 1);

        RechargeForm.addCommand(cmdPPRecharge);
        RechargeForm.addCommand(cmdBack);

        RechargeForm.setCommandListener(this);

        return RechargeForm;
    }

    /**
     * Creates its own cgCircles, so the DTH request's circle code comes from this form's
     * selection.
     */
    private Form getDTHRecharge() {
        Form RechargeForm = new Form("DTH Recharge");

        siStatus = new StringItem("", "");

        cgCircles = new ChoiceGroup("Circle: ", Choice.POPUP, strCircles, null);
        cgDTHOperators = new ChoiceGroup("Operator: ", Choice.POPUP, strDTHOperators, null);

        tfDTHAmount = new TextField("Amount: ", "", 10, TextField.NUMERIC);
        tfDTHNumber = new TextField("Subscriber No: ", "", 15, TextField.NUMERIC);
        tfcDTHNumber = new TextField("Confirm Subscriber No: ", "", 15, TextField.NUMERIC);

        StringItem strNote = new StringItem("Note: ", "We are not responsible for any wrong recharges, please double check the subscriber number and amount before recharging.");


        RechargeForm.append(siStatus);

        RechargeForm.append(cgCircles);
        RechargeForm.append(cgDTHOperators);
        RechargeForm.append(tfDTHNumber);
        RechargeForm.append(tfcDTHNumber);
        RechargeForm.append(tfDTHAmount);
        RechargeForm.append(strNote);

        cmdDTHRecharge = new Command("Recharge", Command.OK, 2);
        cmdBack = new Command("Back", Command.BACK, 1);

        RechargeForm.addCommand(cmdDTHRecharge);
        RechargeForm.addCommand(cmdBack);

        RechargeForm.setCommandListener(this);

        return RechargeForm;
    }

    /**
     * Holds only a status item, which the balance thread fills once the request returns.
     */
    private Form getBalanceForm() {
        Form RechargeForm = new Form("Current Balance");
        siStatus = new StringItem("", "");
        RechargeForm.append(siStatus);

        cmdBack = new Command("Back", Command.BACK, 1);
        RechargeForm.addCommand(cmdBack);
        RechargeForm.setCommandListener(this);

        return RechargeForm;
    }

    /**
     * Stores the form in ReportForm so the worker thread can append one StringItem per record to
     * it.
     */
    private Form getReportForm() {
        ReportForm = new Form("Recharge Report");
        siStatus = new StringItem("", "");
        ReportForm.append(siStatus);

        cmdBack = new Command("Back", Command.BACK, 1);
        ReportForm.addCommand(cmdBack);
        ReportForm.setCommandListener(this);

        return ReportForm;
    }

    /**
     * Fetches XML with GET and appends one row per record element to frmMain. Returns null when
     * every row was added, the status code as text for a non-200 reply (for example "404"), or an
     * exception's text.
     */
    private String getReport(String URL,Form frmMain) {
        HttpConnection httpConn = null;
        InputStream is = null;
        String result = null;
        try {

            httpConn = (HttpConnection) Connector.open(URL);
            httpConn.setRequestMethod(HttpConnection.GET);
            // The same User-Agent header is sent by all three request helpers.
            httpConn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            int respCode = httpConn.getResponseCode();
            if (respCode == HttpConnection.HTTP_OK) {
                is = httpConn.openInputStream();
                try {
                    String Company = null;
                    String Amount = null;
                    String RechargeDate = null;
                    String Status = null;
                    String Number = null;
                    String temp1 = null;
                    String temp2 = null;
                    // kXML reads the stream through an InputStreamReader with the platform default
                    // encoding and builds the whole DOM before any rows are added.
                    XmlParser parser = new XmlParser(new InputStreamReader(is));
                    Document document = new Document();
                    document.parse(parser);

                    Element root = document.getRootElement();
                    Element elName = null;
                    StringItem itemNo = null;
                    // i counts every child, text nodes included, and i + 1 becomes the row label,
                    // so if whitespace text sits between record elements the labels run 2, 4, 6
                    // rather than 1, 2, 3.
                    for (int i = 0; i < root.getChildCount(); i++) {
                        // 4 is the element node type
                        if (root.getType(i) == 4) {
                            Element el = root.getElement(i);

                            // Each record's first seven children must be elements in this fixed
                            // order; any exception while reading them ends in the catch below, and
                            // rows appended earlier stay on the form.
                            elName = (Element) el.getChild(0);
                            Company = elName.getText();

                            elName = (Element) el.getChild(1);
                            Number = elName.getText();

                            elName = (Element) el.getChild(2);
                            Amount = elName.getText();

                            elName = (Element) el.getChild(3);
                            RechargeDate = elName.getText();

                            elName = (Element) el.getChild(4);
                            Status = elName.getText();


                            elName = (Element) el.getChild(5);
                            temp1 = elName.getText();


                            elName = (Element) el.getChild(6);
                            temp2 = elName.getText();

                            // Status is shown before the date, unlike the read order. Example:
                            // children with texts X, 1234567890, 50, D, OK, a and b at loop index
                            // 1 give "2 | X | 1234567890 | 50 | OK | D | a | b".
                            itemNo = new StringItem("", (i + 1) + " | " + Company + " | " + Number + " | " + Amount + " | " + Status + " | " + RechargeDate+ " | " + temp1+ " | " + temp2);
                            frmMain.append(itemNo);
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                    // Returning the exception text makes the caller show it instead of the normal
                    // heading.
                    result = err.toString();
                }

            } else {
                result = String.valueOf(respCode);
            }
        } catch (Exception ex) {
            result = ex.getMessage();
        } finally {
            // Closes the stream and then the connection on every path; a failure while closing
            // replaces whatever result was set before.
            try {
                if (is != null) {
                    is.close();
                }
                if (httpConn != null) {
                    httpConn.close();
                }
            } catch (Exception ex) {
                result = ex.getMessage();
            }
        }
        return result;
    }

    /**
     * Same request and error handling as getReport, but each record needs only four element
     * children, and the row shows company, number, amount and date.
     */
    private String getPanReport(String URL,Form frmMain) {
        HttpConnection httpConn = null;
        InputStream is = null;
        String result = null;
        try {

            httpConn = (HttpConnection) Connector.open(URL);
            httpConn.setRequestMethod(HttpConnection.GET);
            httpConn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            int respCode = httpConn.getResponseCode();
            if (respCode == HttpConnection.HTTP_OK) {
                is = httpConn.openInputStream();
                try {
                    String Company = null;
                    String Amount = null;
                    String RechargeDate = null;
                    String Status = null;
                    String Number = null;
                    XmlParser parser = new XmlParser(new InputStreamReader(is));
                    Document document = new Document();
                    document.parse(parser);

                    Element root = document.getRootElement();
                    Element elName = null;
                    StringItem itemNo = null;
                    for (int i = 0; i < root.getChildCount(); i++) {
                        // 4 is the element node type
                        if (root.getType(i) == 4) {
                            Element el = root.getElement(i);

                            elName = (Element) el.getChild(0);
                            Company = elName.getText();

                            elName = (Element) el.getChild(1);
                            Number = elName.getText();

                            elName = (Element) el.getChild(2);
                            Amount = elName.getText();

                            elName = (Element) el.getChild(3);
                            RechargeDate = elName.getText();

                            // Rows use the same i + 1 label rule as getReport, so text nodes
                            // between records also shift the numbering.
                            itemNo = new StringItem("", (i + 1) + " | " + Company + " | " + Number + " | " + Amount + " | " + RechargeDate);
                            frmMain.append(itemNo);
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                    result = err.toString();
                }

            } else {
                result = String.valueOf(respCode);
            }
        } catch (Exception ex) {
            result = ex.getMessage();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (httpConn != null) {
                    httpConn.close();
                }
            } catch (Exception ex) {
                result = ex.getMessage();
            }
        }
        return result;
    }

    public void commandAction(Command command, Item item) {
    }

    /**
     * Returns the whole response body for HTTP 200, the status code as text otherwise, or an
     * exception message, which can be null; callers show or compare this one string.
     */
    public String sendRequest(String URL) {
        HttpConnection httpConn = null;
        InputStream is = null;
        String result = null;
        int chr = 0;
        try {

            httpConn = (HttpConnection) Connector.open(URL);
            httpConn.setRequestMethod(HttpConnection.GET);
            httpConn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            int respCode = httpConn.getResponseCode();
            if (respCode == HttpConnection.HTTP_OK) {
                StringBuffer sb = new StringBuffer();
                is = httpConn.openDataInputStream();
                // Reads one byte at a time and widens each byte to one char with no charset
                // decoding, so the text matches the body only for single-byte characters.
                while ((chr = is.read()) != -1) {
                    sb.append((char) chr);
                }
                result = sb.toString();
            } else {
                result = String.valueOf(respCode);
            }
        } catch (Exception ex) {
            result = ex.getMessage();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (httpConn != null) {
                    httpConn.close();
                }
            } catch (Exception ex) {
                result = ex.getMessage();
            }
        }
        return result;
    }

    /**
     * Assigns a new siStatus, so callers must call this before setText for the result to appear on
     * this screen.
     */
    private Form getStatusForm() {
        StatusForm = new Form("Status Report");
        siStatus = new StringItem("", "");
        StatusForm.append(siStatus);

        cmdBack = new Command("Back", Command.BACK, 1);
        StatusForm.addCommand(cmdBack);
        StatusForm.setCommandListener(this);

        return StatusForm;
    }
}
