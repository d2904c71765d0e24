/*
 * Stand-in for the dealer's web API, both the legacy security host that LegacyWebServices calls and
 * the API that WebServices calls. A small HTTP server on 127.0.0.1: it keeps the accounts,
 * passwords, tokens, devices and users it is sent, and answers the rest from api-data.json beside
 * it. Errors come back in the shapes the app reads: SecurityStatus and StatusMessage for the legacy
 * calls, an HTTP error code with a StatusMessage of Status 1 for the others.
 */
package standin;

import com.elmeza.driverconnect.network.WebServices;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiStandIn {
    private static ApiStandIn sShared;

    private final HttpServer mServer;
    private final JsonObject mData;
    /** The folder of the images served under /images/, beside the data file. */
    private final Path mImages;
    private final Map<Pattern, Route> mRoutes = new LinkedHashMap<>();
    /** Accounts by their lower-case email: Password and User. */
    final Map<String, JsonObject> mAccounts = new ConcurrentHashMap<>();
    /** Account emails by the access tokens issued for them. */
    final Map<String, String> mTokens = new ConcurrentHashMap<>();
    /** The devices registered, each with the last DeviceInfo sent for it. */
    final Map<String, JsonObject> mDevices = new ConcurrentHashMap<>();

    interface Route {
        Answer answer(Call call);
    }

    /** What one request sent. */
    static class Call {
        Matcher path;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        JsonObject body;
        String deviceId;
        /** The account that the request's tokens name, or null. */
        JsonObject account;

        String group(int i) {
            return path.group(i);
        }
    }

    static class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public ApiStandIn(Path dataFile) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement account : mData.getAsJsonArray("Accounts"))
            mAccounts.put(account.getAsJsonObject().get("Email").getAsString().toLowerCase(), account.getAsJsonObject().deepCopy());
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mImages = dataFile.resolveSibling("images");
        mServer.createContext("/images/", this::serveImage);
        addRoutes();
        mServer.start();
    }

    /** Starts one stand-in for this process, and points the app's web services at it. */
    public static synchronized ApiStandIn startShared() throws IOException {
        if (sShared == null) {
            sShared = new ApiStandIn(Paths.get("stubs/server/api-data.json"));
            System.setProperty(WebServices.BASE_URL_PROPERTY, sShared.getUrl());
        }
        return sShared;
    }

    public static void main(String[] args) throws IOException {
        ApiStandIn standIn = new ApiStandIn(Paths.get(args.length > 0 ? args[0] : "stubs/server/api-data.json"));
        System.out.println("API stand-in listening at " + standIn.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The DeviceInfo last sent for the device, or null. */
    public JsonObject getDevice(String deviceId) {
        return mDevices.get(deviceId);
    }

    private void addRoutes() {
        // The legacy security calls
        route("POST Security/Authenticate/changepassword", call -> {
            JsonObject account = mAccounts.get(text(call.body, "userName").toLowerCase());
            if (account == null || !account.get("Password").getAsString().equals(text(call.body, "password")))
                return legacy(1, "The current password is incorrect.");
            String newPassword = text(call.body, "newpassword");
            if (newPassword.length() < mData.get("PasswordMinLength").getAsInt())
                return legacy(1, mData.get("PasswordComplexity").getAsString());
            account.addProperty("Password", newPassword);
            return legacy(0, null);
        });
        route("GET Security/Authenticate/sendforgotpasswordemail", call ->
                legacy(mAccounts.containsKey(call.query.getOrDefault("emailaddress", "").toLowerCase()) ? 0 : 1, null));

        route("GET modules", call -> ok("AppModules", mData.get("AppModules")));
        route("GET configuration/passwordcomplexity", call -> ok("Message", mData.get("PasswordComplexity")));
        route("GET privacypolicy", call -> ok(mData.getAsJsonObject("PrivacyPolicy")));
        route("GET version/([^/]+)", call -> {
            boolean current = compareVersions(call.group(1), mData.get("MinimumVersion").getAsString()) >= 0;
            JsonObject body = new JsonObject();
            body.add("StatusMessage", current ? status(0, "Your version is current.")
                    : status(2, "Version " + call.group(1) + " is no longer supported. Please update the app."));
            return new Answer(200, body);
        });

        route("POST devices", call -> {
            String deviceId = UUID.randomUUID().toString();
            mDevices.put(deviceId, new JsonObject());
            return ok("DeviceId", new JsonPrimitive(deviceId));
        });
        route("PUT devices/([^/]+)", call -> {
            if (!call.group(1).equals(call.deviceId) || !call.group(1).equals(call.body.get("DeviceId").getAsString()))
                throw new Refusal(403, "A device can only update itself.");
            mDevices.put(call.group(1), call.body);
            return ok(null, null);
        });

        route("POST oauth/token", call -> {
            JsonObject account = mAccounts.get(text(call.body, "username").toLowerCase());
            if (!"password".equals(text(call.body, "grant_type")) || account == null
                    || !account.get("Password").getAsString().equals(text(call.body, "password")))
                throw new Refusal(401, "The email address or password is incorrect.");
            String token = UUID.randomUUID().toString();
            mTokens.put(token, text(account, "Email").toLowerCase());
            JsonObject body = new JsonObject();
            body.addProperty("access_token", token);
            body.addProperty("refresh_token", UUID.randomUUID().toString());
            body.addProperty("token_type", "bearer");
            body.add("user_id", account.getAsJsonObject("User").get("AccountId"));
            return ok(body);
        });
        route("POST accounts", call -> {
            String email = text(call.body, "EmailAddress").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new Refusal(400, "Enter a valid email address.");
            if (text(call.body, "Password").length() < mData.get("PasswordMinLength").getAsInt())
                throw new Refusal(400, mData.get("PasswordComplexity").getAsString());
            synchronized (mAccounts) {
                if (mAccounts.containsKey(email.toLowerCase()))
                    throw new Refusal(409, "An account already exists for " + email + ".");
                JsonObject user = new JsonObject();
                user.addProperty("AccountId", Integer.toString(2000 + mAccounts.size()));
                user.addProperty("Email", email);
                user.addProperty("PreferredStoreId", -1);
                JsonObject account = new JsonObject();
                account.addProperty("Email", email);
                account.addProperty("Password", text(call.body, "Password"));
                account.add("User", user);
                mAccounts.put(email.toLowerCase(), account);
                return ok("User", user);
            }
        });
        route("GET account", call -> ok("User", requireAccount(call).get("User")));
        route("PUT account", call -> {
            JsonObject user = requireAccount(call).getAsJsonObject("User");
            if (call.body.has("PreferredStoreId") && call.body.get("PreferredStoreId").getAsInt() != -1)
                findStore(call.body.get("PreferredStoreId").getAsString());
            for (Map.Entry<String, JsonElement> field : call.body.entrySet())
                if (!field.getKey().equals("AccountId") && !field.getKey().equals("Email"))
                    user.add(field.getKey(), field.getValue());
            return ok("User", user);
        });
        route("GET account/loyalty", call -> {
            JsonObject account = requireAccount(call);
            JsonObject loyalty = new JsonObject();
            if (account.has("LoyaltyPoints"))
                loyalty.add("LoyaltyPoints", account.get("LoyaltyPoints"));
            return ok(loyalty);
        });

        route("GET vehicles/registrationoptions", call -> ok("RegistrationOptions", mData.get("RegistrationOptions")));
        route("GET vehicles/(makes|models)", call -> {
            int year = Integer.parseInt(call.query.getOrDefault("year", "0"));
            JsonArray values = new JsonArray();
            for (JsonElement element : mData.getAsJsonArray("VehicleCatalog")) {
                JsonObject entry = element.getAsJsonObject();
                JsonElement value = entry.get(call.group(1).equals("makes") ? "Make" : "Model");
                if (year >= entry.get("FirstYear").getAsInt() && year <= entry.get("LastYear").getAsInt() && !values.contains(value)
                        && (call.group(1).equals("makes") || text(entry, "Make").equals(call.query.get("make"))))
                    values.add(value);
            }
            return ok("Values", values);
        });
        route("POST vehicles/search", call -> {
            if (text(call.body, "LastName").isEmpty())
                throw new Refusal(400, "The owner's last name is required.");
            JsonArray matches = new JsonArray();
            for (JsonElement vehicle : mData.getAsJsonArray("Vehicles"))
                if (matches(vehicle.getAsJsonObject(), call.body))
                    matches.add(vehicle);
            return ok("Vehicles", matches);
        });
        route("GET vehicles/([^/]+)/invoices/([^/]+)", call -> {
            String accountId = text(requireAccount(call).getAsJsonObject("User"), "AccountId");
            for (JsonElement vehicle : mData.getAsJsonArray("Vehicles"))
                if (text(vehicle.getAsJsonObject(), "VehicleId").equals(call.group(1)) && text(vehicle.getAsJsonObject(), "OwnerAccountId").equals(accountId))
                    for (JsonElement invoice : vehicle.getAsJsonObject().getAsJsonArray("Invoices"))
                        if (text(invoice.getAsJsonObject(), "InvoiceId").equals(call.group(2)))
                            return ok(invoice.getAsJsonObject());
            throw new Refusal(404, "No such invoice.");
        });
        route("GET digitalgarage", call -> {
            // The data file gives the images' paths on this stand-in
            JsonObject garage = mData.getAsJsonObject("DigitalGarage").deepCopy();
            garage.addProperty("IconURL", getUrl() + text(garage, "IconURL"));
            for (JsonElement slide : garage.getAsJsonArray("ImageSlide"))
                slide.getAsJsonObject().addProperty("ImageURL", getUrl() + text(slide.getAsJsonObject(), "ImageURL"));
            return ok(garage);
        });

        route("GET stores", call -> {
            String[] keywords = call.query.getOrDefault("keywords", "").toLowerCase().split("\\s+");
            JsonObject place = null;
            if (call.query.containsKey("location")) {
                place = mData.getAsJsonObject("Places").getAsJsonObject(call.query.get("location").trim().toLowerCase());
                if (place == null)
                    throw new Refusal(404, "No place is known as " + call.query.get("location") + ".");
            }
            JsonArray stores = new JsonArray();
            for (JsonElement element : mData.getAsJsonArray("Stores")) {
                JsonObject store = element.getAsJsonObject().deepCopy();
                String words = (text(store, "Name") + " " + text(store, "Address") + " " + text(store, "City") + " "
                        + text(store, "Keywords")).toLowerCase();
                boolean match = true;
                for (String keyword : keywords)
                    match &= words.contains(keyword);
                if (match && place != null) {
                    double miles = miles(place, store);
                    match = miles <= Integer.parseInt(call.query.get("radius"));
                    store.addProperty("Distance", Math.round(miles * 10) / 10.0);
                }
                if (match)
                    stores.add(store);
            }
            return ok("Stores", stores);
        });
        route("GET stores/(\\d+)", call -> ok("StoreDetails", findStore(call.group(1))));
        route("GET stores/(\\d+)/geofences", call -> {
            findStore(call.group(1));
            JsonElement geofences = mData.getAsJsonObject("Geofences").get(call.group(1));
            return ok("Geofences", geofences == null ? new JsonArray() : geofences);
        });
    }

    private void route(String methodAndPath, Route route) {
        mRoutes.put(Pattern.compile(methodAndPath.replace(" ", " /")), route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = dispatch(exchange);
        } catch (Refusal refusal) {
            answer = error(refusal.status, refusal.getMessage());
        } catch (RuntimeException e) {
            answer = error(400, "The request could not be read: " + e.getMessage());
        }
        byte[] body = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveImage(HttpExchange exchange) throws IOException {
        Path file = mImages.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] image = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
        }
    }

    private Answer dispatch(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        for (Map.Entry<Pattern, Route> route : mRoutes.entrySet()) {
            Matcher matcher = route.getKey().matcher(target);
            if (!matcher.matches())
                continue;

            Call call = new Call();
            call.path = matcher;
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null)
                for (String pair : query.split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0)
                        call.query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            exchange.getRequestHeaders().forEach((name, values) -> call.headers.put(name.toLowerCase(), values.get(0)));
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                call.body = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            }
            if (!target.contains(" /Security/"))
                checkTokens(call, !target.equals("POST /devices"));
            return route.getValue().answer(call);
        }
        return error(404, "No such call: " + target);
    }

    /**
     * Checks the headers every API call carries: ApiToken, Base64 of the app id, the device id and,
     * when logged in, the account id, which is the request's account; Authorization the same;
     * Bearer an access token that this stand-in issued, whose account is the request's when
     * ApiToken names none.
     */
    private void checkTokens(Call call, boolean deviceRegistered) {
        String apiToken = call.headers.get("apitoken");
        if (apiToken == null || !apiToken.equals(call.headers.get("authorization")))
            throw new Refusal(401, "The ApiToken and Authorization headers are missing or differ.");
        String[] parts = new String(Base64.getDecoder().decode(apiToken), StandardCharsets.UTF_8).split(":");
        if (parts.length < 2 || parts.length > 3 || !parts[0].equals(mData.get("AppId").getAsString()))
            throw new Refusal(401, "The ApiToken does not name this app.");
        call.deviceId = parts[1];
        if (deviceRegistered && !mDevices.containsKey(call.deviceId))
            throw new Refusal(401, "The ApiToken names an unregistered device.");
        if (parts.length == 3) {
            call.account = findAccount(parts[2]);
            if (call.account == null)
                throw new Refusal(401, "The ApiToken names an unknown account.");
        }
        String bearer = call.headers.get("bearer");
        if (bearer != null) {
            String email = mTokens.get(bearer);
            if (email == null)
                throw new Refusal(401, "The access token is not valid.");
            if (call.account == null)
                call.account = mAccounts.get(email);
        }
    }

    /**
     * Whether the vehicle is the owner's of that last name and has every value the search gives:
     * VIN, license plate, year, make, model, and an invoice of that number.
     */
    private static boolean matches(JsonObject vehicle, JsonObject search) {
        if (!text(vehicle, "OwnerLastName").equalsIgnoreCase(text(search, "LastName").trim()))
            return false;
        for (String field : new String[] { "Vin", "LicensePlate", "Year", "Make", "Model" })
            if (search.has(field) && !text(vehicle, field).equalsIgnoreCase(text(search, field).trim()))
                return false;
        if (!search.has("InvoiceNumber"))
            return true;
        for (JsonElement invoice : vehicle.getAsJsonArray("Invoices"))
            if (text(invoice.getAsJsonObject(), "InvoiceId").equalsIgnoreCase(text(search, "InvoiceNumber").trim()))
                return true;
        return false;
    }

    private static JsonObject requireAccount(Call call) {
        if (call.account == null)
            throw new Refusal(401, "Log in first.");
        return call.account;
    }

    /** The text of the object's field, or "" without one. */
    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private JsonObject findStore(String storeId) {
        for (JsonElement store : mData.getAsJsonArray("Stores"))
            if (store.getAsJsonObject().get("StoreId").getAsString().equals(storeId))
                return store.getAsJsonObject();
        throw new Refusal(404, "No such store.");
    }

    /** The great-circle distance in miles between two objects' Latitude and Longitude. */
    static double miles(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("Latitude").getAsDouble()), lat2 = Math.toRadians(b.get("Latitude").getAsDouble());
        double dLon = Math.toRadians(b.get("Longitude").getAsDouble() - a.get("Longitude").getAsDouble());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    /** Compares dotted version numbers part by part. */
    static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int difference = (i < as.length ? Integer.parseInt(as[i]) : 0) - (i < bs.length ? Integer.parseInt(bs[i]) : 0);
            if (difference != 0)
                return difference;
        }
        return 0;
    }

    private JsonObject findAccount(String accountId) {
        for (JsonObject account : mAccounts.values())
            if (account.getAsJsonObject("User").get("AccountId").getAsString().equals(accountId))
                return account;
        return null;
    }

    static Answer ok(String name, JsonElement value) {
        JsonObject body = new JsonObject();
        if (name != null)
            body.add(name, value);
        body.add("StatusMessage", status(0, "Success"));
        return new Answer(200, body);
    }

    /** The fields of the object, and a StatusMessage of success. */
    static Answer ok(JsonObject fields) {
        JsonObject body = fields.deepCopy();
        body.add("StatusMessage", status(0, "Success"));
        return new Answer(200, body);
    }

    static Answer error(int httpStatus, String message) {
        JsonObject body = new JsonObject();
        body.add("StatusMessage", status(1, message));
        return new Answer(httpStatus, body);
    }

    static JsonObject status(int status, String message) {
        JsonObject statusMessage = new JsonObject();
        statusMessage.addProperty("Status", status);
        statusMessage.addProperty("Message", message);
        return statusMessage;
    }

    private static Answer legacy(int securityStatus, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("SecurityStatus", securityStatus);
        if (message != null)
            body.addProperty("StatusMessage", message);
        return new Answer(200, body);
    }
}
