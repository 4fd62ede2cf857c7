/*
 * Stand-in for the member and game-account back office that the app calls at api_domain, which
 * cannot be had here. It keeps members, game accounts, deposits and withdrawals in memory, loaded
 * first from a JSON data file (stubs/api-data.json), and answers each call from what it was sent.
 * The SMS gateway is not rebuilt: a message that it would send is printed on the console.
 * HashKey is accepted and not checked.
 *
 * Start: mvn compile exec:java  (data file and port: -Dexec.args="stubs/api-data.json 8088")
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer implements HttpHandler {

    /** The port that api_domain in src/main/res/values/strings.xml names. */
    public static final int PORT = 8088;

    static class Account {
        String idn, gameName, loginId, password;
    }

    static class Member {
        String idn, memberId, password, phone, email;
        List<Account> accounts = new ArrayList<>();

        Account account(String idn) {
            for (Account account : accounts) {
                if (account.idn.equals(idn)) {
                    return account;
                }
            }
            return null;
        }
    }

    static class Deposit {
        String memberIdn;
        double amount;
        boolean split;
    }

    static class Withdrawal {
        String memberIdn, createDate, loginId, amount, bank, holderName, holderNumber;
        String status = "Pending", remark = "";
    }

    final JSONArray settings, banks, games;
    final List<Member> members = new ArrayList<>();
    final Map<String, Deposit> deposits = new HashMap<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int lastIdn = 1000;

    ApiServer(JSONObject data) throws JSONException {
        settings = data.getJSONArray("Settings");
        banks = data.getJSONArray("Banks");
        games = data.getJSONArray("Games");
        JSONArray given = data.getJSONArray("Members");
        for (int i = 0; i < given.length(); i++) {
            JSONObject m = given.getJSONObject(i);
            addMember(m.getString("MobileNumber"), m.getString("Email"), m.getString("MemberID"), m.getString("Password"));
        }
    }

    /** Starts the stand-in on this machine's loopback address, with the members of the data file. */
    public static HttpServer start(int port, String dataFile) throws IOException, JSONException {
        String data = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new ApiServer(new JSONObject(data)));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        start(port, args.length > 0 ? args[0] : "stubs/api-data.json");
        System.out.println("Member API stand-in listening on http://localhost:" + port + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), query(exchange.getRequestURI().getRawQuery()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Values arrive as the app writes them: %XX is decoded, and '+' (of base64) stays '+'. */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    synchronized JSONObject answer(String path, Map<String, String> q) throws JSONException {
        try {
            switch (path) {
                case "App_Setting.ashx":
                    return reply("200", "OK", settings);
                case "App_BankListing.ashx":
                    return reply("200", "OK", banks);
                case "App_PlayNowListing.ashx":
                    return reply("200", "OK", games);
                case "Member_Register.ashx":
                    return register(param(q, "MobileNumber"), q.getOrDefault("Email", ""));
                case "Member_Login2.ashx":
                    return login(param(q, "MemberID"), param(q, "Password"));
                case "Member_ForgotPassword.ashx":
                    return forgotPassword(param(q, "MobileNumber"));
                case "Member_GameAccount.ashx":
                    return gameAccounts(param(q, "MemberIDN"));
                case "Deposit_AddNew.ashx":
                    return addDeposit(param(q, "MemberIDN"), param(q, "Amount"));
                case "Deposit_GameUpload.ashx":
                    return splitDeposit(param(q, "MemberIDN"), param(q, "DepositIDN"),
                            param(q, "Member_GameAccountIDN"), param(q, "Amount"));
                case "Withdraw_AddNew2.ashx":
                    return addWithdrawal(q);
                case "Withdraw_Listing.ashx":
                    return listWithdrawals(param(q, "MemberIDN"));
                default:
                    return null;
            }
        } catch (IllegalArgumentException e) {
            return reply("400", e.getMessage(), null);
        }
    }

    JSONObject register(String phone, String email) throws JSONException {
        if (memberByPhone(phone) != null) {
            return reply("409", "Mobile number " + phone + " is already registered", null);
        }
        Member member = addMember(phone, email, null, randomText(6));
        sms(phone, "Your Member ID is " + member.memberId + " and your password is " + member.password);
        return reply("200", "Registered. Your Member ID and password have been sent by SMS to " + phone, null);
    }

    JSONObject login(String memberId, String password) throws JSONException {
        for (Member member : members) {
            if (member.memberId.equals(memberId) && member.password.equals(password)) {
                JSONObject detail = new JSONObject().put("IDN", member.idn).put("MemberID", member.memberId)
                        .put("MobileNumber", member.phone).put("Email", member.email);
                return reply("200", "OK", new JSONArray().put(detail));
            }
        }
        return reply("401", "Member ID or password is incorrect", null);
    }

    JSONObject forgotPassword(String phone) throws JSONException {
        Member member = memberByPhone(phone);
        if (member == null) {
            return reply("404", "Mobile number " + phone + " is not registered", null);
        }
        sms(phone, "Your Member ID is " + member.memberId + " and your password is " + member.password);
        return reply("200", "Your password has been sent by SMS to " + phone, null);
    }

    JSONObject gameAccounts(String memberIdn) throws JSONException {
        Member member = member(memberIdn);
        if (member == null) {
            return unknownMember(memberIdn);
        }
        JSONArray detail = new JSONArray();
        for (Account account : member.accounts) {
            detail.put(new JSONObject().put("Member_GameAccountIDN", account.idn).put("GameName", account.gameName)
                    .put("LoginID", account.loginId).put("Password", account.password));
        }
        return reply("200", "OK", detail);
    }

    JSONObject addDeposit(String memberIdn, String amount) throws JSONException {
        if (member(memberIdn) == null) {
            return unknownMember(memberIdn);
        }
        Deposit deposit = new Deposit();
        deposit.memberIdn = memberIdn;
        deposit.amount = amount(amount);
        String depositIdn = nextIdn();
        deposits.put(depositIdn, deposit);
        return reply("201", "Deposit of " + amount + " received", new JSONArray().put(new JSONObject().put("DepositIDN", depositIdn)));
    }

    JSONObject splitDeposit(String memberIdn, String depositIdn, String accountList, String amountList) throws JSONException {
        Deposit deposit = deposits.get(depositIdn);
        if (deposit == null || !deposit.memberIdn.equals(memberIdn)) {
            return reply("404", "Deposit " + depositIdn + " is not this member's", null);
        }
        if (deposit.split) {
            return reply("409", "Deposit " + depositIdn + " has already been split over games", null);
        }
        String[] accountIdns = base64(accountList).split(",");
        String[] amounts = base64(amountList).split(",");
        if (accountIdns.length != amounts.length) {
            return reply("400", "Each game account needs one amount", null);
        }
        Member member = member(memberIdn);
        double total = 0;
        for (int i = 0; i < accountIdns.length; i++) {
            if (member.account(accountIdns[i]) == null) {
                return reply("404", "Game account " + accountIdns[i] + " is not this member's", null);
            }
            total += amount(amounts[i]);
        }
        if (total != deposit.amount) {
            return reply("400", "The game amounts add up to " + total + ", not to the deposit of " + deposit.amount, null);
        }
        deposit.split = true;
        return reply("201", "Deposit of " + deposit.amount + " split over your games", null);
    }

    JSONObject addWithdrawal(Map<String, String> q) throws JSONException {
        String memberIdn = param(q, "MemberIDN");
        Member member = member(memberIdn);
        if (member == null) {
            return unknownMember(memberIdn);
        }
        Account account = member.account(param(q, "Member_GameAccountIDN"));
        if (account == null) {
            return reply("404", "Game account " + q.get("Member_GameAccountIDN") + " is not this member's", null);
        }
        Withdrawal withdrawal = new Withdrawal();
        withdrawal.memberIdn = memberIdn;
        withdrawal.loginId = account.loginId;
        withdrawal.amount = param(q, "RequestAmount");
        amount(withdrawal.amount);
        withdrawal.bank = param(q, "BankTypeName");
        withdrawal.holderName = param(q, "BankHolderName");
        withdrawal.holderNumber = param(q, "BankHolderNumber");
        withdrawal.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        withdrawals.add(withdrawal);
        return reply("201", "Withdrawal of " + withdrawal.amount + " from " + account.loginId + " is pending", null);
    }

    JSONObject listWithdrawals(String memberIdn) throws JSONException {
        if (member(memberIdn) == null) {
            return unknownMember(memberIdn);
        }
        JSONArray detail = new JSONArray();
        for (int i = withdrawals.size() - 1; i >= 0; i--) {
            Withdrawal w = withdrawals.get(i);
            if (w.memberIdn.equals(memberIdn)) {
                detail.put(new JSONObject().put("CreateDate", w.createDate).put("GameID", w.loginId)
                        .put("RequestAmount", w.amount).put("Status", w.status).put("Remark", w.remark));
            }
        }
        return reply("200", "OK", detail);
    }

    /** A new member gets one game account, with its own login, for each game of the list. */
    Member addMember(String phone, String email, String memberId, String password) throws JSONException {
        Member member = new Member();
        member.idn = nextIdn();
        member.memberId = memberId != null ? memberId : "GX" + member.idn;
        member.password = password;
        member.phone = phone;
        member.email = email;
        for (int i = 0; i < games.length(); i++) {
            Account account = new Account();
            account.idn = nextIdn();
            account.gameName = games.getJSONObject(i).getString("Name");
            account.loginId = member.memberId.toLowerCase() + "g" + (i + 1);
            account.password = randomText(8);
            member.accounts.add(account);
        }
        members.add(member);
        return member;
    }

    Member member(String idn) {
        for (Member member : members) {
            if (member.idn.equals(idn)) {
                return member;
            }
        }
        return null;
    }

    Member memberByPhone(String phone) {
        for (Member member : members) {
            if (member.phone.equals(phone)) {
                return member;
            }
        }
        return null;
    }

    JSONObject unknownMember(String memberIdn) throws JSONException {
        return reply("404", "Member " + memberIdn + " not found", null);
    }

    static JSONObject reply(String code, String message, JSONArray detail) throws JSONException {
        JSONObject reply = new JSONObject().put("ResponeCode", code).put("ResponeMessage", message);
        return detail == null ? reply : reply.put("Detail", detail);
    }

    static String param(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " is required");
        }
        return value;
    }

    static double amount(String value) {
        try {
            double amount = Double.parseDouble(value);
            if (amount >= 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new IllegalArgumentException(value + " is not an amount");
    }

    static String base64(String value) {
        return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
    }

    String nextIdn() {
        return String.valueOf(++lastIdn);
    }

    String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    static void sms(String phone, String message) {
        System.out.println("SMS to " + phone + ": " + message);
    }
}
