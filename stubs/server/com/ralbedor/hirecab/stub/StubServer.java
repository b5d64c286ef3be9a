// A stand-in for the app's server, for the tests and the README's start: it answers the forms the
// app POSTs to CommonConstants.SERVER_URL + <name>, keeping riders, codes, tokens and bookings in
// memory. Bookings and their drivers come from a JSON data file, as the app never creates them.
package com.ralbedor.hirecab.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    static final int CANCELLED = 4, COMPLETED = 9;

    private final Map<String, JsonObject> riders = new HashMap<>();
    private final List<JsonObject> bookings = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public StubServer(File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(in).getAsJsonObject();
            if (data.has("riders"))
                for (JsonElement r : data.getAsJsonArray("riders"))
                    riders.put(r.getAsJsonObject().get("phone").getAsString(), r.getAsJsonObject());
            for (JsonElement b : data.getAsJsonArray("bookings"))
                bookings.add(b.getAsJsonObject());
        }
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The forms received at that endpoint, in order. */
    public synchronized List<Map<String, String>> requests(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, new ArrayList<>()));
    }

    /** The one-time code last sent to that phone, as its text message would bring it. */
    public synchronized String otp(String phone) {
        return otps.get(phone);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // The app's UrlEncodedFormEntity names no charset and encodes in ISO-8859-1.
        String charset = type != null && type.contains("charset=")
                ? type.substring(type.indexOf("charset=") + 8).trim() : "ISO-8859-1";
        Map<String, String> form = new LinkedHashMap<>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        for (int c; (c = in.read()) != -1; ) bytes.write(c);
        String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(form);
        byte[] reply = answer(endpoint, form).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JsonObject answer(String endpoint, Map<String, String> form) {
        String phone = form.getOrDefault("ent_phone", "");
        JsonObject rider = riders.get(phone);
        switch (endpoint) {
            case "sign_up":
                if (rider != null) return err(1, "Phone number is already registered");
                rider = new JsonObject();
                rider.addProperty("phone", phone);
                rider.addProperty("fname", form.get("ent_fname"));
                rider.addProperty("lname", form.get("ent_lname"));
                rider.addProperty("email", form.get("ent_email"));
                rider.addProperty("image", "");
                riders.put(phone, rider);
                return withOtp(err(0, "Signed up"), phone);
            case "login":
                if (rider == null) return err(2, "No rider with this phone number");
                JsonObject login = withOtp(err(0, "Code sent"), phone);
                login.add("user", user(rider));
                return login;
            case "validate_otp":
                if (rider == null) return err(2, "No rider with this phone number");
                if (!form.getOrDefault("ent_otp", "").equals(otps.get(phone)))
                    return err(3, "Wrong verification code");
                otps.remove(phone);
                String token = String.format("%032x", new java.math.BigInteger(128, random));
                tokens.put(phone, token);
                JsonObject valid = err(0, "Phone verified");
                JsonObject user = user(rider);
                user.addProperty("token", token);
                valid.add("user", user);
                return valid;
        }
        if (rider == null || !form.getOrDefault("ent_token", "").equals(tokens.get(phone)))
            return err(4, "Session is not valid, please log in again");
        JsonObject booking = null;
        for (JsonObject b : bookings)
            if (b.get("bid").getAsString().equals(form.get("ent_bid")) && b.get("phone").getAsString().equals(phone))
                booking = b;
        switch (endpoint) {
            case "insert_card_details":
                if ("2".equals(form.get("ent_payment_type"))) {
                    JsonObject card = new JsonObject();
                    for (String key : new String[] {"card_num", "month", "year", "cvv"})
                        card.addProperty(key, form.get("ent_" + key));
                    rider.add("card", card);
                } else if ("1".equals(form.get("ent_payment_type"))) {
                    rider.addProperty("paypal", form.get("ent_oauth"));
                } else return err(7, "Unknown payment type");
                return err(0, "Payment details saved");
            case "get_my_bookings":
            case "get_my_upcoming_bookings":
            case "get_my_completed_bookings":
                JsonArray list = new JsonArray();
                for (JsonObject b : bookings) {
                    int state = b.get("state").getAsInt();
                    boolean upcoming = b.get("is_future").getAsInt() == 1 && state != CANCELLED;
                    if (b.get("phone").getAsString().equals(phone)
                            && (endpoint.equals("get_my_bookings")
                            || endpoint.equals("get_my_upcoming_bookings") && upcoming
                            || endpoint.equals("get_my_completed_bookings") && state == COMPLETED)) {
                        JsonObject copy = b.deepCopy();
                        copy.remove("driver");
                        list.add(copy);
                    }
                }
                JsonObject found = err(0, list.size() + " bookings");
                found.add("bookings", list);
                return found;
            case "logout":
                tokens.remove(phone);
                return err(0, "Logged out");
        }
        if (!Arrays.asList("cancel_booking", "get_booking_details", "rate_driver").contains(endpoint))
            return err(8, "Unknown request " + endpoint);
        if (booking == null) return err(5, "No such booking for this rider");
        switch (endpoint) {
            case "cancel_booking":
                if (booking.get("is_future").getAsInt() != 1 || booking.get("state").getAsInt() == CANCELLED)
                    return err(6, "Booking is not upcoming");
                booking.addProperty("state", CANCELLED);
                booking.addProperty("cancel_reason", form.get("ent_reason"));
                booking.addProperty("cancel_reason_type", form.get("ent_reason_type"));
                return err(0, "Booking cancelled");
            case "get_booking_details":
                JsonObject driver = booking.getAsJsonObject("driver").deepCopy();
                for (String key : new String[] {"bid", "distance", "amount", "cab_type"})
                    driver.add(key, booking.get(key));
                JsonObject details = err(0, "Booking details");
                details.add("drivers", driver);
                return details;
            default:
                booking.addProperty("rating", form.get("ent_rating"));
                return err(0, "Thanks for rating");
        }
    }

    private JsonObject withOtp(JsonObject reply, String phone) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(phone, otp);
        reply.addProperty("otp", otp);
        return reply;
    }

    private static JsonObject user(JsonObject rider) {
        JsonObject user = new JsonObject();
        for (String key : new String[] {"phone", "fname", "lname", "email", "image"})
            user.add(key, rider.get(key));
        return user;
    }

    private static JsonObject err(int code, String msg) {
        JsonObject err = new JsonObject(), reply = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("msg", msg);
        reply.add("err", err);
        return reply;
    }
}
