/*
 * Stand-in for the recharge portal's mobile_api, which can't be had here: a
 * small working replacement on the JDK's HTTP server. Accounts are read at
 * start from stubs/accounts.txt (username password PIN balance, one a line);
 * balances, recharges, complaints and PAN card requests live in memory.
 * Usage: java -cp target/classes portal.Portal PORT, and start the MIDlet
 * with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package portal;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Portal {

    static final String ACCOUNTS = "stubs/accounts.txt";

    /** The operator codes of Midlet's mobile, DTH and postpaid tables */
    static final Set<String> OPERATORS = new HashSet<String>(Arrays.asList(
            "RV", "RA", "RI", "RB", "TB", "RU", "TU", "RR", "RG", "RD", "TD", "TI", "RN", "TN", "RC", "RM", "VG", "VC",
            "DA", "DB", "DS", "DD", "DT", "DV",
            "PA", "PB", "PI", "PD", "PV", "PR"));

    static final String[] RECHARGE_FIELDS = {"operator", "number", "amount", "date", "status", "rechargeid", "circle"};
    static final String[] PANCARD_FIELDS = {"custname", "mobile", "status", "date"};

    static class Account {
        String password, pin;
        long balance;
        /** Each recharge holds RECHARGE_FIELDS, oldest first */
        final List<String[]> recharges = new ArrayList<String[]>();
        /** Each request holds PANCARD_FIELDS */
        final List<String[]> pancards = new ArrayList<String[]>();
    }

    final Map<String, Account> accounts = new HashMap<String, Account>();
    /** Complaint status by Recharge Id */
    final Map<String, String> complaints = new HashMap<String, String>();
    int lastId = 1000;

    public static void main(String[] args) throws IOException {
        Portal portal = new Portal();
        BufferedReader reader = new BufferedReader(new FileReader(ACCOUNTS));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 4) {
                Account account = new Account();
                account.password = fields[1];
                account.pin = fields[2];
                account.balance = Long.parseLong(fields[3]);
                portal.accounts.put(fields[0], account);
            }
        }
        reader.close();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/mobile_api/", portal::handle);
        server.start();
        System.out.println("Portal stand-in on port " + args[0] + ", " + portal.accounts.size() + " accounts");
    }

    void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String call = uri.getPath().substring("/mobile_api/".length());
        if (call.endsWith("/")) {
            call = call.substring(0, call.length() - 1);
        }
        Map<String, String> query = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int equals = pair.indexOf('=');
                query.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
        byte[] body = answer(call, query).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
    }

    String answer(String call, Map<String, String> query) {
        Account account = accounts.get(query.get("username"));
        boolean signedIn = account != null && account.password.equals(query.get("pwd"));
        if (call.equals("authentication")) {
            return String.valueOf(signedIn);
        }
        if (!signedIn) {
            return "Invalid username or password";
        }
        if (call.equals("balance")) {
            return String.valueOf(account.balance);
        } else if (call.equals("api")) {
            return recharge(account, query);
        } else if (call.equals("getTransaction")) {
            List<String[]> last = new ArrayList<String[]>();
            for (int i = account.recharges.size() - 1; i >= 0 && last.size() < 5; i--) {
                last.add(account.recharges.get(i));
            }
            return xml("transactions", "transaction", RECHARGE_FIELDS, last);
        } else if (call.equals("getsearchrecord3")) {
            List<String[]> found = new ArrayList<String[]>();
            for (int i = account.recharges.size() - 1; i >= 0; i--) {
                if (account.recharges.get(i)[1].equals(query.get("mobile"))) {
                    found.add(account.recharges.get(i));
                }
            }
            return xml("transactions", "transaction", RECHARGE_FIELDS, found);
        } else if (call.equals("addBalance")) {
            return transfer(account, query.get("pin"), query, true);
        } else if (call.equals("revertBalance")) {
            return transfer(account, query.get("OPT"), query, false);
        } else if (call.equals("change_pwd")) {
            if (!account.password.equals(query.get("oldpwd"))) {
                return "Old password is incorrect";
            }
            account.password = query.get("newpwd");
            return "success";
        } else if (call.equals("change_pin")) {
            if (!account.pin.equals(query.get("oldpin"))) {
                return "Old PIN is incorrect";
            }
            account.pin = query.get("newpin");
            return "PIN changed successfully";
        } else if (call.equals("complain1")) {
            String id = query.get("recharge_id");
            if (find(account, id) == null) {
                return "No recharge with Id " + id;
            }
            if (complaints.containsKey(id)) {
                return "A complaint is already filed for Recharge Id " + id;
            }
            complaints.put(id, "Pending");
            return "Complaint filed for Recharge Id " + id + ", status Pending";
        } else if (call.equals("complainstatus")) {
            String id = query.get("recharge_id");
            String status = find(account, id) == null ? null : complaints.get(id);
            return status == null ? "No complaint filed for Recharge Id " + id : "Complaint for Recharge Id " + id + ": " + status;
        } else if (call.equals("pancardRequest")) {
            String id = String.valueOf(++lastId);
            account.pancards.add(new String[]{query.get("custname"), query.get("mobile"), "Pending",
                new SimpleDateFormat("yyyy-MM-dd").format(new Date())});
            return "PAN card request sent, request id " + id;
        } else if (call.equals("getpancardstatus")) {
            List<String[]> found = new ArrayList<String[]>();
            for (String[] request : account.pancards) {
                if (request[1].equals(query.get("mobile"))) {
                    found.add(request);
                }
            }
            return xml("pancards", "pancard", PANCARD_FIELDS, found);
        }
        return "Unknown call " + call;
    }

    String recharge(Account account, Map<String, String> query) {
        String operator = query.get("operatorcode");
        if (!OPERATORS.contains(operator)) {
            return "Unknown operator code " + operator;
        }
        long amount = amount(query.get("amount"));
        if (amount <= 0) {
            return "Invalid amount";
        }
        if (amount > account.balance) {
            return "Insufficient balance: " + account.balance;
        }
        account.balance -= amount;
        String id = String.valueOf(++lastId);
        account.recharges.add(new String[]{operator, query.get("number"), String.valueOf(amount),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "Success", id, query.get("circlecode")});
        return "Success, Recharge Id " + id + ", balance " + account.balance;
    }

    /** Credit moves the amount from the account to OthersId, debit from OthersId back to the account */
    String transfer(Account account, String pin, Map<String, String> query, boolean credit) {
        if (!account.pin.equals(pin)) {
            return "Invalid PIN";
        }
        String othersId = query.get("OthersId");
        Account other = accounts.get(othersId);
        if (other == null || other == account) {
            return "Unknown user " + othersId;
        }
        long amount = amount(query.get("amount"));
        Account from = credit ? account : other;
        if (amount <= 0) {
            return "Invalid amount";
        }
        if (amount > from.balance) {
            return "Insufficient balance: " + from.balance;
        }
        from.balance -= amount;
        (credit ? other : account).balance += amount;
        return (credit ? "Credited " + amount + " to " : "Debited " + amount + " from ") + othersId + ", balance " + account.balance;
    }

    static long amount(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static String[] find(Account account, String rechargeId) {
        for (String[] recharge : account.recharges) {
            if (recharge[5].equals(rechargeId)) {
                return recharge;
            }
        }
        return null;
    }

    /** A root element holding one element per row, with no whitespace between elements */
    static String xml(String root, String item, String[] fields, List<String[]> rows) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">");
        for (String[] row : rows) {
            xml.append('<').append(item).append('>');
            for (int i = 0; i < fields.length; i++) {
                String value = row[i] == null ? "" : row[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                xml.append('<').append(fields[i]).append('>').append(value).append("</").append(fields[i]).append('>');
            }
            xml.append("</").append(item).append('>');
        }
        return xml.append("</").append(root).append('>').toString();
    }
}
