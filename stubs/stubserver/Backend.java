// Stand-in for the app's backend (its real server cannot be had here), written from the app's calls
// (OrganisationLevel URL builders, app/util/ApiRequestBuilder, app/feature/UserService.kt, the login
// activities): the data it keeps (organisation, accounts, sessions, codes, feature items) and its endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Answers {base}/platforms/{p}/domains/{d}/organisations/{o}.json (the organisation) and
 * {base}/platforms/{p}/domains/{d}/organisations/{o}/<path>[.json]: the users/... auth and profile
 * endpoints, then a generic store of collections keyed by their path (e.g. features/{f}/posts,
 * features/{f}/posts/{id}/comments, conversations), with .../published and .../drafts lists.
 */
final class Backend {
    /** Wrong passwords or codes in a row before an account is locked (answered with 403). */
    static final int MAX_ATTEMPTS = 5;
    static final int MIN_PASSWORD = 6;

    private static final Pattern ORG = Pattern.compile("^/platforms/([^/]+)/domains/([^/]+)/organisations/([^/]+?)(?:\\.json)?(/.*)?$");
    private static final Pattern TOKEN = Pattern.compile("Token token=\"U:([^:\"]*):([^\"]*)\"");
    private static final List<String> PAGING = Arrays.asList("before", "after", "count", "search", "is_published", "b");

    private final String baseUrl;
    private final String platformId;
    private final String domainId;
    private final JsonObject organisation;
    /** The organisation's strings in other languages (seed translations, by language code). */
    private final JsonObject translations;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    final Map<String, JsonObject> objects = new LinkedHashMap<>();
    private final Map<String, StubServer.Upload> uploads = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final java.util.Set<String> endedTokens = new java.util.HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;
    /** Sub-organisations (events) of this container: stubs/stubserver/Events.java. */
    final Events events;
    /** The timeline and posts of Timeline features: stubs/stubserver/Timeline.java. */
    private final Timeline timeline = new Timeline(this);
    /** The organisers of the ticketing screens: stubs/stubserver/Ticketing.java. */
    private final Ticketing ticketing;
    /** The social wall of Social features: stubs/stubserver/Social.java. */
    private final Social social = new Social(this);
    /** The blogs of Blogs features: stubs/stubserver/Blogs.java. */
    private final Blogs blogs = new Blogs(this);
    /** A Forum feature's posts by category and their votes: stubs/stubserver/Forums.java. */
    private final Forums forums = new Forums(this, timeline);
    /** The job reports of workforce features: stubs/stubserver/JobReports.java. */
    private final JobReports jobReports = new JobReports(this);
    /** The rankings of Leaderboard features: stubs/stubserver/Leaderboards.java. */
    private final Leaderboards leaderboards = new Leaderboards(this);
    /** The pictionary games of Dranenex features: stubs/stubserver/Pictionary.java. */
    final Pictionary pictionary;
    /** The user's assessment results of Assessments features: stubs/stubserver/Assessments.java. */
    private final Assessments assessments = new Assessments(this);
    /** The items of Engagement features: stubs/stubserver/Engagements.java. */
    private final Engagements engagements = new Engagements(this);
    /** The 360-degree feedback of Feedback features: stubs/stubserver/Feedback.java. */
    private final Feedback feedback = new Feedback(this);
    /** Meeting slots and slot requests: stubs/stubserver/Meetings.java. */
    private final Meetings meetings = new Meetings(this);

    /** Workers' attendance days and tracking events: stubs/stubserver/Attendances.java. */
    private final Attendances attendances = new Attendances(this);
    /** Workers' targets, achievements and incentives: stubs/stubserver/Targets.java. */
    private final Targets targets = new Targets(this);
    /** Saved contacts and the lead export: stubs/stubserver/Contacts.java. */
    private final Contacts contacts = new Contacts(this);
    /** Chats and connect groups: stubs/stubserver/People.java. */
    private final People people = new People(this);
    /** Votes and comments on session questions: stubs/stubserver/SessionQuestions.java. */
    private final SessionQuestions questions = new SessionQuestions(this);
    /** An event's RSVPs, ratings and questions in the event calendar: stubs/stubserver/EventCalendars.java. */
    private final EventCalendars calendars = new EventCalendars(this);
    /** Live sessions: stubs/stubserver/LiveSessions.java. */
    private final LiveSessions live = new LiveSessions(this);
    /** Ticket orders of the event registration form: stubs/stubserver/TicketOrders.java. */
    private final TicketOrders ticketOrders;

    /** One account: the public User2 fields plus what the server keeps to itself. */
    static final class Account {
        final String id;
        JsonObject profile = new JsonObject();
        String password;
        String pin;
        String token;
        boolean confirmed;
        String confirmationCode;
        String resetCode;
        int failedAttempts;
        boolean locked;
        long lastLogin;

        Account(String id) {
            this.id = id;
        }

        String field(String key) {
            JsonElement e = profile.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    Backend(JsonObject seed, String baseUrl) {
        this.baseUrl = baseUrl;
        // "{base}" in any seed string (image URLs) becomes this server's base URL.
        // "{this_month}" becomes the current month (yyyy-MM): the workers' targets and incentives of the period now;
        // "{last_month}" the month before.
        seed = JsonParser.parseString(seed.toString().replace("{base}", baseUrl).replace("{this_month}", java.time.YearMonth.now().toString())
                .replace("{last_month}", java.time.YearMonth.now().minusMonths(1).toString())).getAsJsonObject();
        this.platformId = seed.get("platform_id").getAsString();
        this.domainId = seed.get("domain_id").getAsString();
        this.organisation = seed.getAsJsonObject("organisation");
        this.translations = seed.getAsJsonObject("translations");
        this.events = new Events(seed);
        this.ticketOrders = new TicketOrders(this, organisation.getAsJsonArray("ticket_types"));
        this.pictionary = new Pictionary(this, organisation.get("id").getAsString());
        this.ticketing = new Ticketing(seed, id -> id.equals(organisation.get("id").getAsString()) ? organisation : events.organisation(id));
        if (seed.has("users")) {
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject().deepCopy();
                Account a = new Account(u.get("id").getAsString());
                a.password = take(u, "password");
                a.pin = take(u, "pin");
                a.confirmed = !u.has("confirmed") || u.get("confirmed").getAsBoolean();
                u.remove("confirmed");
                u.remove("id");
                a.profile = u;
                accounts.put(a.id, a);
                bumpId(a.id);
            }
        }
        long now = System.currentTimeMillis();
        if (seed.has("collections")) {
            for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("collections").entrySet()) {
                List<JsonObject> items = new ArrayList<>();
                int i = 0;
                for (JsonElement e : c.getValue().getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    // Seed items without dates get them in file order, the first being the newest.
                    if (!item.has("created_at")) item.addProperty("created_at", time(Instant.ofEpochMilli(now - 60_000L * ++i)));
                    if (!item.has("updated_at")) item.addProperty("updated_at", item.get("created_at").getAsString());
                    bumpId(item.get("id").getAsString());
                    items.add(item);
                }
                collections.put(key(c.getKey()), items);
            }
        }
        if (seed.has("objects")) {
            for (Map.Entry<String, JsonElement> o : seed.getAsJsonObject("objects").entrySet()) {
                objects.put(key(o.getKey()), o.getValue().getAsJsonObject());
            }
        }
        calendars.shapeAll();
    }

    private static String take(JsonObject o, String key) {
        JsonElement e = o.remove(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void bumpId(String id) {
        try {
            nextId = Math.max(nextId, Long.parseLong(id) + 1);
        } catch (NumberFormatException ignored) {
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    private String code() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        return sb.toString();
    }

    /** The OpenID Connect identity provider: stubs/stubserver/Idp.java. */
    Idp idp;
    /** Cognito Identity and S3 for the uploads: stubs/stubserver/Aws.java. */
    Aws aws;

    /** The organisation's S3 bucket (app_config.cognito_s3_bucket). */
    synchronized String bucket() {
        return organisation.getAsJsonObject("app_config").get("cognito_s3_bucket").getAsString();
    }

    /** The organisation's app_config.login_type (which login screen the app opens). */
    synchronized void loginType(String type) {
        organisation.getAsJsonObject("app_config").addProperty("login_type", type);
    }

    synchronized String lastCodeSentTo(String address) {
        return address == null ? null : outbox.get(address.trim().toLowerCase(Locale.ROOT));
    }

    /** The server's "mail" (or SMS): the code is kept for lastCodeSentTo and printed. */
    private void send(String address, String what, String code) {
        outbox.put(address.trim().toLowerCase(Locale.ROOT), code);
        System.out.println("stubserver: to " + address + ": your " + what + " code is " + code);
    }

    // ---- dispatch

    private static final class Revoked extends Exception {
        Revoked(String message) {
            super(message);
        }
    }

    synchronized Response handle(Request req) {
        if (req.path.startsWith("/uploads/")) {
            StubServer.Upload upload = uploads.get(req.path);
            return upload == null ? Response.errors(404, "Not found") : new Response(200, upload.contentType, upload.bytes);
        }
        if (Ticketing.handles(req.path)) return ticketing.handle(req);
        Matcher m = ORG.matcher(req.path);
        if (!m.matches()) return Response.errors(404, "Not found");
        JsonObject sub = events.organisation(m.group(3));
        if (!m.group(1).equals(platformId) || !m.group(2).equals(domainId) || !m.group(3).equals(organisation.get("id").getAsString()) && sub == null) {
            return Response.errors(404, "Organisation not found");
        }
        String rest = m.group(4) == null ? "" : m.group(4);
        if (rest.endsWith(".json")) rest = rest.substring(0, rest.length() - 5);
        List<String> path = new ArrayList<>();
        for (String s : rest.split("/")) if (!s.isEmpty()) path.add(s);
        // An organisation's tickets and check-in logs, for its organisers.
        if (Ticketing.handlesTickets(path)) return ticketing.tickets(req, m.group(3), path);
        try {
            Account user = sessionUser(req);
            if (sub != null) return subOrganisation(req, path, user, sub);
            if (path.isEmpty()) {
                return req.method.equals("GET") ? Response.json(200, inLanguage(req.language)) : Response.errors(405, "Method not allowed");
            }
            if (LiveSessions.handles(path)) return live.handle(req, path, user, events);
            if (Meetings.handles(path)) return meetings.handle(req, path, user);
            if (Contacts.handles(path)) return contacts.handle(req, path, user);
            if (path.get(0).equals("users")) {
                Response r = users(req, path, user);
                if (r != null) return r;
            }
            if (path.size() == 1 && path.get(0).equals("stats") && req.method.equals("GET")) return stats(null);
            if (path.size() == 3 && path.get(0).equals("features") && path.get(2).equals("update_config")) {
                if (user == null) return Response.errors(401, "Please log in");
                return updateConfig(path.get(1), req);
            }
            if (path.get(0).equals("sub_organisations")) return events.handle(req, path, user);
            if (path.get(0).equals("conversations")) return people.conversations(req, path, user);
            if (path.size() == 7 && path.get(0).equals("features") && path.get(2).equals("connect") && path.get(4).equals("connect_groups") && path.get(6).equals("users")) {
                return people.connectGroupUsers(req, path, collections.get("features/" + path.get(1) + "/connect"));
            }
            if (SessionQuestions.handles(path)) return questions.handle(req, path, user);
            if (Forums.handles(path)) return forums.handle(req, path, user);
            if (EventCalendars.handles(path)) return calendars.handle(req, path, user);
            if (Timeline.handles(path)) return timeline.handle(req, path, user);
            if (Social.handles(path)) return social.handle(req, path, user);
            // The admin's notification and poll lists ask for the sent or the draft ones: GET notifications?is_published=
            if ((path.size() == 1 && path.get(0).equals("notifications") || path.size() == 3 && path.get(2).equals("polls")) && req.method.equals("GET") && req.query.containsKey("is_published")) {
                return Response.json(200, list(String.join("/", path), req, user, !"true".equals(req.query.get("is_published"))));
            }
            if (Blogs.handles(path)) return blogs.handle(req, path, user);
            if (TicketOrders.handles(path)) return ticketOrders.handle(req, path, user);
            if (JobReports.handles(path)) return jobReports.handle(req, path, user);
            if (Targets.handles(path)) return targets.handle(req, path, user);
            if (Jobs.storeCall(path)) return Jobs.store(this, req, path, user);
            if (Attendances.handles(req, path)) return attendances.handle(req, path, user);
            if (Leaderboards.handles(req, path)) return leaderboards.handle(req, organisation);
            if (Assessments.handles(req, path)) return assessments.handle(path, user);
            if (Engagements.handles(req, path)) return engagements.handle(req, path, user);
            if (Feedback.handles(req, path)) return feedback.handle(req, path, user);
            if (Pictionary.handles(path)) return pictionary.handle(req, path, user);
            return generic(req, path, user);
        } catch (Revoked e) {
            // ApiResponseCallback logs the user out on a 401 whose body says "revoked".
            return Response.errors(401, e.getMessage());
        }
    }

    /**
     * A sub-organisation's own URLs: its JSON, the platform's users, its stats (its members who logged in), its
     * Timeline features' walls and its Connect groups' users (the lounge), its other data kept under organisations/{id}/...
     */
    private Response subOrganisation(Request req, List<String> path, Account user, JsonObject sub) throws Revoked {
        if (path.isEmpty()) return req.method.equals("GET") ? Response.json(200, inLanguage(sub, req.language)) : Response.errors(405, "Method not allowed");
        if (path.get(0).equals("users")) {
            // An account is a user of the event once it has joined it or registered for it; else 404.
            if (path.size() == 3 && path.get(2).equals("user") && !events.joinedBy(path.get(1)).contains(sub)) {
                return Response.errors(404, "Not registered for this event");
            }
            Response r = users(req, path, user);
            if (r != null) return r;
        }
        if (TicketOrders.handles(path)) return ticketOrders.handle(req, path, user);
        String scope = "organisations/" + sub.get("id").getAsString() + "/";
        if (path.size() == 1 && path.get(0).equals("stats") && req.method.equals("GET")) return stats(sub);
        if (path.size() == 7 && path.get(0).equals("features") && path.get(2).equals("connect") && path.get(4).equals("connect_groups") && path.get(6).equals("users")) {
            return people.connectGroupUsers(req, path, collections.get(scope + "features/" + path.get(1) + "/connect"));
        }
        if (Timeline.handles(path)) return timeline.handle(req, path, user, scope);
        List<String> kept = new ArrayList<>(Arrays.asList("organisations", sub.get("id").getAsString()));
        kept.addAll(path);
        return generic(req, kept, user);
    }

    Account account(String id) {
        return accounts.get(id);
    }

    Iterable<Account> accounts() {
        return accounts.values();
    }

    /**
     * The user of the Authorization header; null without one; Revoked when it names no live session: "revoked" for a
     * session this server ended, else (a token it never issued, such as an earlier server's) an invalid session.
     */
    private Account sessionUser(Request req) throws Revoked {
        if (req.authorization == null || req.authorization.isEmpty()) return null;
        Matcher m = TOKEN.matcher(req.authorization);
        if (!m.find()) return null; // another kind of session (e.g. an organiser's AA: token) is not a user
        Account a = accounts.get(m.group(1));
        if (a == null || a.token == null || !a.token.equals(m.group(2))) {
            throw new Revoked(endedTokens.contains(m.group(2)) ? "Your session has been revoked" : "Invalid session");
        }
        return a;
    }

    // ---- users

    /** User2 JSON; the authentication_token only goes to the user it belongs to. */
    JsonObject userJson(Account a, boolean withToken) {
        JsonObject o = a.profile.deepCopy();
        o.addProperty("id", a.id);
        o.addProperty("confirmed", a.confirmed);
        o.addProperty("has_reg", true);
        if (withToken && a.token != null) o.addProperty("authentication_token", a.token);
        return o;
    }

    /** A confirmed login: a session token is made (or kept, for other devices) and the user is returned with it. */
    private Response loggedIn(Account a) {
        a.failedAttempts = 0;
        a.lastLogin = System.nanoTime();
        if (a.token == null) a.token = token();
        return Response.json(200, userJson(a, true));
    }

    private Account byField(String key, String value) {
        if (value == null || value.trim().isEmpty()) return null;
        for (Account a : accounts.values()) {
            String v = a.field(key);
            if (v != null && v.trim().equalsIgnoreCase(value.trim())) return a;
        }
        return null;
    }

    /** A wrong secret: 401 (the app's "login.message.error"), and after MAX_ATTEMPTS the account locks (403). */
    private Response failed(Account a, String message) {
        if (a != null && ++a.failedAttempts >= MAX_ATTEMPTS) a.locked = true;
        return a != null && a.locked ? Response.errors(403, "Your account is locked") : Response.errors(401, message);
    }

    private Response users(Request req, List<String> path, Account user) throws Revoked {
        boolean post = req.method.equals("POST") || req.method.equals("PUT");
        if (path.size() == 1 && post) return socialSignup(req);
        String action = path.size() == 2 ? path.get(1) : null;
        if (action != null && post) {
            switch (action) {
                case "email_password_auth": return passwordLogin(byField("email", req.param("email")), req.param("password"));
                case "email_password_signup": return signup(req);
                case "request_email_confirmation": return requestConfirmation("email", req.param("email"));
                case "confirm_email": return confirm("email", req.param("email"), req.param("code"));
                case "request_reset_password": return requestReset("email", req.param("email"));
                case "reset_password": return reset("email", req.param("email"), req.param("code"), "password", req.param("password"));
                case "email_auth": return pinLogin(byField("email", req.param("email")), req.param("pin"));
                case "reset_pin": return req.param("phone") != null
                        ? reset("phone", req.param("phone"), req.param("code"), "pin", req.param("pin"))
                        : reset("email", req.param("email"), req.param("code"), "pin", req.param("pin"));
                case "request_phone_confirmation": return requestConfirmation("phone", req.param("phone"));
                case "confirm_phone": return confirm("phone", req.param("phone"), req.param("code"));
                case "phone_auth": return pinLogin(byField("phone", req.param("phone")), req.param("pin"));
                case "phone_request_reset": return requestReset("phone", req.param("phone"));
                case "phone_otp_signup": return phoneSignup(req.param("phone"));
                case "external_auth": return externalLogin(req.param("external_id"), null, false);
                case "external_pin_auth": return externalLogin(req.param("external_id"), req.param("pin"), true);
                case "oidc_signup": return oidcSignup(req.param("id_token"));
                default: break;
            }
        }
        if (action != null && req.method.equals("GET") && action.equals("user_search")) {
            if (user == null) return Response.errors(401, "Please log in");
            String q = req.param("search") == null ? "" : req.param("search").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (Account a : accounts.values()) {
                String text = "";
                for (String k : new String[]{"first_name", "last_name", "email", "company"}) text += " " + (a.field(k) == null ? "" : a.field(k));
                text = text.toLowerCase(Locale.ROOT);
                if (a.confirmed && text.contains(q)) found.add(userJson(a, false));
            }
            return Response.json(200, found);
        }
        // users/{id}, users/{id}/user, users/{id}/profile, users/{id}/logout
        if (path.size() >= 2 && accounts.containsKey(path.get(1))) {
            Account target = accounts.get(path.get(1));
            String sub = path.size() == 3 ? path.get(2) : null;
            if (path.size() == 2 && req.method.equals("GET") || "user".equals(sub) && req.method.equals("GET")) {
                if (user == null) return Response.errors(401, "Please log in");
                return Response.json(200, userJson(target, user == target));
            }
            if ("profile".equals(sub) && post) {
                if (user != target) return Response.errors(user == null ? 401 : 403, "Not allowed");
                return updateProfile(target, req);
            }
            if ("logout".equals(sub) && post) {
                if (user != target) return Response.errors(user == null ? 401 : 403, "Not allowed");
                endedTokens.add(target.token);
                target.token = null; // every session of this user ends
                return Response.json(200, new JsonObject());
            }
            if ("fb_token".equals(sub) && req.method.equals("GET")) {
                // A Firebase custom token for the session user (the session screen signs in to the live database)
                if (user != target) return Response.errors(user == null ? 401 : 403, "Not allowed");
                JsonObject answer = new JsonObject();
                answer.addProperty("token", customToken(target.id));
                return Response.json(200, answer);
            }
            if ("cognito_identity".equals(sub) && req.method.equals("GET")) {
                // The session user's Cognito identity and a token for it (the uploads to S3: stubs/stubserver/Aws.java)
                if (user != target) return Response.errors(user == null ? 401 : 403, "Not allowed");
                return Response.json(200, aws.developerIdentity(target.id));
            }
            if ("activity_log".equals(sub) && req.method.equals("GET")) {
                if (user != target) return Response.errors(user == null ? 401 : 403, "Not allowed");
                return Response.json(200, activityLog(target, req));
            }
            if (("badge".equals(sub) || "assign_badge".equals(sub)) && post) {
                if (user == null) return Response.errors(401, "Please log in");
                return assignBadge(target, req.param("badge_id"), user == target);
            }
        }
        return null; // anything else under users/ is kept by the generic store
    }

    private Response passwordLogin(Account a, String password) {
        if (a == null) return Response.errors(401, "Invalid email or password");
        if (a.locked) return Response.errors(403, "Your account is locked");
        if (a.password == null || !a.password.equals(password)) return failed(a, "Invalid email or password");
        a.failedAttempts = 0;
        if (!a.confirmed) {
            // The app shows "code sent" and opens the confirmation screen for an unconfirmed user.
            a.confirmationCode = code();
            send(a.field("email"), "confirmation", a.confirmationCode);
            return Response.json(200, userJson(a, false));
        }
        return loggedIn(a);
    }

    private Response pinLogin(Account a, String pin) {
        if (a == null) return Response.errors(401, "Invalid login or PIN");
        if (a.locked) return Response.errors(403, "Your account is locked");
        if (a.pin == null || !a.pin.equals(pin)) return failed(a, "Invalid login or PIN");
        if (!a.confirmed) {
            a.confirmationCode = code();
            send(a.field(a.field("email") != null ? "email" : "phone"), "confirmation", a.confirmationCode);
            return Response.json(200, userJson(a, false));
        }
        return loggedIn(a);
    }

    /** An ID token the identity provider issued signs its user in (made on first sign-in, confirmed by the IdP). */
    private Response oidcSignup(String idToken) {
        String email = idp.userOf(idToken);
        if (email == null) return Response.errors(401, "Invalid ID token");
        Account a = byField("email", email);
        if (a == null) {
            a = new Account(newId());
            a.profile.addProperty("email", email);
            a.profile.addProperty("first_name", email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')));
            accounts.put(a.id, a);
        }
        if (a.locked) return Response.errors(403, "Your account is locked");
        a.confirmed = true;
        return loggedIn(a);
    }

    private Response externalLogin(String externalId, String pin, boolean withPin) {
        Account a = byField("external_id", externalId);
        if (a == null) return Response.errors(401, "Unknown id");
        if (a.locked) return Response.errors(403, "Your account is locked");
        if (withPin && (a.pin == null || !a.pin.equals(pin))) return failed(a, "Invalid id or PIN");
        a.confirmed = true;
        return loggedIn(a);
    }

    private boolean validateEmail() {
        JsonObject config = organisation.has("app_config") ? organisation.getAsJsonObject("app_config") : new JsonObject();
        return !config.has("validate_email") || config.get("validate_email").getAsBoolean();
    }

    private Response signup(Request req) {
        String name = req.param("first_name");
        String email = req.param("email");
        String password = req.param("password");
        List<String> errors = new ArrayList<>();
        if (name == null || name.trim().isEmpty()) errors.add("First name can't be blank");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("Email is invalid");
        if (password == null || password.length() < MIN_PASSWORD) errors.add("Password is too short (minimum is " + MIN_PASSWORD + " characters)");
        if (errors.isEmpty() && byField("email", email) != null) errors.add("Email has already been taken");
        if (!errors.isEmpty()) return Response.errors(422, errors.toArray(new String[0]));
        Account a = new Account(newId());
        a.profile.addProperty("first_name", name.trim());
        a.profile.addProperty("email", email.trim());
        a.password = password;
        accounts.put(a.id, a);
        if (validateEmail()) {
            a.confirmed = false;
            a.confirmationCode = code();
            send(email, "confirmation", a.confirmationCode);
            return Response.json(200, userJson(a, false));
        }
        a.confirmed = true;
        return loggedIn(a);
    }

    /** A Firebase custom token: a JWT (HS256 over the server's secret) whose payload names the user's uid. */
    private static String customToken(String uid) {
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        java.nio.charset.Charset utf8 = java.nio.charset.StandardCharsets.UTF_8;
        JsonObject claims = new JsonObject();
        claims.addProperty("uid", uid);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(utf8)) + "." + b64.encodeToString(claims.toString().getBytes(utf8));
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec("stand-in-firebase-secret".getBytes(utf8), "HmacSHA256"));
            return body + "." + b64.encodeToString(mac.doFinal(body.getBytes(utf8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POST users: a social or public sign-up; the same email logs the existing account in. */
    private Response socialSignup(Request req) {
        String email = req.param("email");
        if (email == null || email.trim().isEmpty()) return Response.errors(422, "Email can't be blank");
        Account a = byField("email", email);
        if (a == null) {
            a = new Account(newId());
            a.profile.addProperty("email", email.trim());
            accounts.put(a.id, a);
        }
        if (a.locked) return Response.errors(403, "Your account is locked");
        for (String key : new String[]{"first_name", "last_name", "gender", "fb_id", "twitter_id", "google_id"}) {
            if (req.param(key) != null) a.profile.addProperty(key, req.param(key));
        }
        if (req.param("profile_pic") != null) a.profile.addProperty("photo_url", req.param("profile_pic"));
        a.confirmed = true;
        return loggedIn(a);
    }

    private Response phoneSignup(String phone) {
        if (phone == null || phone.trim().isEmpty()) return Response.errors(422, "Phone can't be blank");
        Account a = byField("phone", phone);
        if (a == null) {
            a = new Account(newId());
            a.profile.addProperty("phone", phone.trim());
            a.confirmed = false;
            accounts.put(a.id, a);
        }
        if (a.locked) return Response.errors(403, "Your account is locked");
        // The sign-up's PIN screen (HiveMonkPhoneEnterPinActivity) takes a four-digit code.
        a.confirmationCode = String.format("%04d", random.nextInt(10_000));
        send(phone, "confirmation", a.confirmationCode);
        return Response.json(200, new JsonObject());
    }

    private Response requestConfirmation(String key, String address) {
        Account a = byField(key, address);
        // The email OTP login shows the first error through the organisation's strings: it names one of their keys.
        if (a == null) return Response.errors(404, key.equals("email") ? "email_otp.message.error" : "No account with this " + key);
        if (a.locked) return Response.errors(403, "Your account is locked");
        a.confirmationCode = code();
        send(address, "confirmation", a.confirmationCode);
        return Response.json(200, new JsonObject());
    }

    private Response confirm(String key, String address, String code) {
        Account a = byField(key, address);
        if (a == null) return Response.errors(404, "No account with this " + key);
        if (a.locked) return Response.errors(403, "Your account is locked");
        if (a.confirmationCode == null || code == null || !a.confirmationCode.equals(code.trim())) {
            if (++a.failedAttempts >= MAX_ATTEMPTS) {
                a.locked = true;
                return Response.errors(403, "Your account is locked");
            }
            return Response.errors(422, "Invalid confirmation code");
        }
        a.confirmationCode = null;
        a.confirmed = true;
        return loggedIn(a);
    }

    private Response requestReset(String key, String address) {
        Account a = byField(key, address);
        if (a == null) return Response.errors(404, "No account with this " + key);
        a.resetCode = code();
        send(address, "reset", a.resetCode);
        return Response.json(200, new JsonObject());
    }

    /** Sets a new password (or PIN) with a reset code; this also unlocks and confirms the account. */
    private Response reset(String key, String address, String code, String secret, String value) {
        Account a = byField(key, address);
        if (a == null) return Response.errors(404, "No account with this " + key);
        if (a.resetCode == null || code == null || !a.resetCode.equals(code.trim())) {
            if (++a.failedAttempts >= MAX_ATTEMPTS) {
                a.locked = true;
                a.resetCode = null; // a new code must be asked for
                return Response.errors(403, "Your account is locked");
            }
            return Response.errors(422, "Invalid reset code");
        }
        if (value == null || (secret.equals("password") ? value.length() < MIN_PASSWORD : value.trim().isEmpty())) {
            return Response.errors(422, secret.equals("password") ? "Password is too short (minimum is " + MIN_PASSWORD + " characters)" : "PIN can't be blank");
        }
        if (secret.equals("password")) a.password = value;
        else a.pin = value;
        a.resetCode = null;
        a.locked = false;
        a.confirmed = true;
        return loggedIn(a);
    }

    /**
     * GET users/{id}/activity_log?after&before&count&types[]= (the briefcase's activity log): the posts and polls
     * of the organisation's features that the user wrote, and the polls the user answered, newest first. types[]
     * "Polls" keeps the polls, "Image" the posts with an image. Each item carries its "type" (Post, Poll).
     */
    private JsonArray activityLog(Account a, Request req) {
        String type = req.query.get("types[]");
        Long before = number(req.query.get("before"));
        Long after = number(req.query.get("after"));
        Long count = number(req.query.get("count"));
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> c : collections.entrySet()) {
            String[] parts = c.getKey().split("/");
            if (parts.length != 3 || !parts[0].equals("features")) continue;
            boolean polls = parts[2].equals("polls");
            if (!polls && !parts[2].equals("posts")) continue;
            for (JsonObject item : c.getValue()) {
                boolean mine = a.id.equals(str(item, "user_id"));
                List<JsonObject> answers = collections.get(c.getKey() + "/" + str(item, "id") + "/poll_answers");
                if (polls && answers != null) {
                    for (JsonObject answer : answers) mine |= a.id.equals(str(answer, "user_id"));
                }
                if (!mine) continue;
                if (item.has("is_published") && !item.get("is_published").getAsBoolean()) continue; // a draft is no activity yet
                if ("Polls".equals(type) && !polls) continue;
                if ("Image".equals(type) && (polls || str(item, "image_url") == null)) continue;
                if (before != null && seconds(item) >= before) continue;
                if (after != null && seconds(item) <= after) continue;
                JsonObject copy = item.deepCopy();
                if (!copy.has("type")) copy.addProperty("type", polls ? "Poll" : "Post");
                // The keys Post/Poll read that the generic store does not keep: identity, time, updated_time (epoch s).
                if (!copy.has("identity")) copy.addProperty("identity", str(item, "id"));
                if (!copy.has("time")) copy.addProperty("time", seconds(item));
                if (!copy.has("updated_time")) copy.addProperty("updated_time", seconds(item));
                if (!polls && !copy.has("feature_selection_id")) copy.addProperty("feature_selection_id", parts[1]);
                found.add(copy);
            }
        }
        found.sort(Comparator.comparingLong(Backend::seconds).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject item : found) {
            if (count != null && count > 0 && out.size() >= count) break;
            out.add(item);
        }
        return out;
    }

    /**
     * POST users/{id}/badge (the user picks one of the organisation's badges, in the briefcase) and users/{id}/assign_badge
     * (badge_id): the badge of badges/list joins the user's badges once; answers the user.
     */
    private Response assignBadge(Account a, String badgeId, boolean self) {
        JsonObject badge = null;
        for (JsonObject b : collections.getOrDefault("badges/list", new ArrayList<>())) {
            if (b.get("id").getAsString().equals(badgeId)) badge = b;
        }
        if (badge == null) return Response.errors(404, "Badge not found");
        if (!a.profile.has("badges") || !a.profile.get("badges").isJsonArray()) a.profile.add("badges", new JsonArray());
        JsonArray badges = a.profile.getAsJsonArray("badges");
        boolean has = false;
        for (JsonElement b : badges) has |= b.getAsJsonObject().get("id").getAsString().equals(badgeId);
        if (!has) badges.add(badge.deepCopy());
        return Response.json(200, userJson(a, self));
    }

    /** PUT users/{id}/profile (multipart): plain fields, JSON-text fields and an optional photo. */
    private Response updateProfile(Account a, Request req) {
        for (String key : new String[]{"first_name", "last_name", "phone", "status", "about", "designation", "company",
                "city", "linked_in_url", "twitter_url", "website_url", "date_of_birth", "salutation", "gender"}) {
            if (!req.body.has(key)) continue;
            String v = req.param(key);
            if (v == null || v.equals("null")) a.profile.add(key, JsonNull.INSTANCE);
            else a.profile.addProperty(key, v);
        }
        JsonElement additional = jsonText(req.param("additional_fields"));
        if (additional != null && additional.isJsonObject()) {
            JsonObject merged = a.profile.has("additional_fields") && a.profile.get("additional_fields").isJsonObject()
                    ? a.profile.getAsJsonObject("additional_fields") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : additional.getAsJsonObject().entrySet()) merged.add(e.getKey(), e.getValue());
            a.profile.add("additional_fields", merged);
        }
        JsonElement home = jsonText(req.param("home_location"));
        if (home != null && home.isJsonObject()) a.profile.add("home_location", home);
        JsonElement locationIds = jsonText(req.param("location_ids"));
        if (locationIds != null && locationIds.isJsonArray()) {
            // The ids name the organisation's locations; the user gets those location objects.
            JsonArray chosen = new JsonArray();
            JsonArray all = organisation.has("locations") ? organisation.getAsJsonArray("locations") : new JsonArray();
            for (JsonElement id : locationIds.getAsJsonArray()) {
                for (JsonElement l : all) {
                    if (l.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) chosen.add(l);
                }
            }
            a.profile.add("locations", chosen);
        }
        StubServer.Upload photo = req.files.get("photo");
        if (photo != null) {
            String path = "/uploads/users/" + a.id + "/photo-" + newId() + ".png";
            uploads.put(path, photo);
            a.profile.addProperty("photo_url", baseUrl + path);
        }
        return Response.json(200, userJson(a, true));
    }

    private static JsonElement jsonText(String text) {
        if (text == null || text.isEmpty() || text.equals("null")) return null;
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- organisation

    /** The organisation, its resources in the language Accept-Language names where the seed translates them. */
    private JsonObject inLanguage(String language) {
        if (language == null || !translations.has(language)) return organisation;
        JsonObject answer = organisation.deepCopy();
        for (Map.Entry<String, JsonElement> t : translations.getAsJsonObject(language).entrySet()) {
            answer.getAsJsonObject("resources").add(t.getKey(), t.getValue());
        }
        return answer;
    }

    /** An event (a sub-organisation) with the organisation's resources in the language, its own laid over them (its screens' texts). */
    private JsonObject inLanguage(JsonObject event, String language) {
        JsonObject answer = event.deepCopy(), resources = inLanguage(language).getAsJsonObject("resources").deepCopy();
        if (event.has("resources")) for (Map.Entry<String, JsonElement> e : event.getAsJsonObject("resources").entrySet()) resources.add(e.getKey(), e.getValue());
        answer.add("resources", resources);
        return answer;
    }

    /** GET stats: how many users have logged in, and the latest of them (LoginStats: login_count, top_logins); of an event (a sub-organisation), of its members only. */
    private Response stats(JsonObject event) {
        List<Account> in = new ArrayList<>();
        for (Account a : accounts.values()) if (a.lastLogin != 0 && (event == null || events.joinedBy(a.id).contains(event))) in.add(a);
        in.sort(Comparator.comparingLong((Account a) -> a.lastLogin).reversed());
        JsonArray top = new JsonArray();
        for (Account a : in.subList(0, Math.min(10, in.size()))) top.add(userJson(a, false));
        JsonObject o = new JsonObject();
        o.addProperty("login_count", in.size());
        o.add("top_logins", top);
        return Response.json(200, o);
    }

    /** POST features/{f}/update_config {"config":{...}}: merged into the feature's config; answers the organisation. */
    private Response updateConfig(String featureId, Request req) {
        JsonObject feature = findFeature(organisation.getAsJsonArray("features"), featureId);
        if (feature == null) return Response.errors(404, "Feature not found");
        JsonObject config = feature.has("config") ? feature.getAsJsonObject("config") : new JsonObject();
        if (req.body.has("config") && req.body.get("config").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : req.body.getAsJsonObject("config").entrySet()) config.add(e.getKey(), e.getValue());
        }
        feature.add("config", config);
        return Response.json(200, organisation);
    }

    private static JsonObject findFeature(JsonArray features, String id) {
        if (features == null) return null;
        for (JsonElement e : features) {
            JsonObject f = e.getAsJsonObject();
            if (f.has("id") && f.get("id").getAsString().equals(id)) return f;
            JsonObject sub = findFeature(f.has("sub_features") ? f.getAsJsonArray("sub_features") : null, id);
            if (sub != null) return sub;
        }
        return null;
    }

    // ---- the generic store

    private static String key(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    private static String join(List<String> path, int from, int to) {
        return String.join("/", path.subList(from, to));
    }

    private JsonObject findItem(String collection, String id) {
        List<JsonObject> items = collections.get(collection);
        if (items == null) return null;
        for (JsonObject item : items) if (item.has("id") && item.get("id").getAsString().equals(id)) return item;
        return null;
    }

    /** A gallery item (albums/{a}/gallery_items/{i}): it lives inside an album of a feature's "galleries" list. */
    private JsonObject galleryItem(String albumId, String itemId) {
        for (Map.Entry<String, List<JsonObject>> c : collections.entrySet()) {
            if (!c.getKey().endsWith("/galleries")) continue;
            for (JsonObject gallery : c.getValue()) {
                if (!gallery.has("albums")) continue;
                for (JsonElement a : gallery.getAsJsonArray("albums")) {
                    JsonObject album = a.getAsJsonObject();
                    if (!album.has("id") || !album.get("id").getAsString().equals(albumId) || !album.has("gallery_items")) continue;
                    for (JsonElement i : album.getAsJsonArray("gallery_items")) {
                        JsonObject item = i.getAsJsonObject();
                        if (item.has("id") && item.get("id").getAsString().equals(itemId)) return item;
                    }
                }
            }
        }
        return null;
    }

    /** A lesson's quiz: the assessment of an item of one of the feature's lessons (features/{f}/lessons), or null. */
    private JsonObject lessonQuiz(String feature, String id) {
        for (JsonObject lesson : collections.getOrDefault("features/" + feature + "/lessons", new ArrayList<>())) {
            if (!lesson.has("lesson_items")) continue;
            for (JsonElement i : lesson.getAsJsonArray("lesson_items")) {
                JsonObject quiz = i.getAsJsonObject().getAsJsonObject("assessment");
                if (quiz != null && quiz.has("id") && quiz.get("id").getAsString().equals(id)) return quiz;
            }
        }
        return null;
    }

    /** The item named by a path ending in collection/id, or null. */
    private JsonObject itemAt(List<String> path) {
        if (path.size() == 4 && path.get(0).equals("albums") && path.get(2).equals("gallery_items")) return galleryItem(path.get(1), path.get(3));
        // A lesson's quiz is opened as one of the feature's assessments (features/{f}/assessments/{id}).
        if (path.size() == 4 && path.get(2).equals("assessments") && findItem(join(path, 0, 3), path.get(3)) == null) return lessonQuiz(path.get(1), path.get(3));
        return path.size() < 2 ? null : findItem(join(path, 0, path.size() - 1), path.get(path.size() - 1));
    }

    Response generic(Request req, List<String> path, Account user) {
        String last = path.get(path.size() - 1);
        String whole = join(path, 0, path.size());
        switch (req.method) {
            case "GET": {
                if (Jobs.customerList(path, req)) return Response.json(200, Jobs.ofCustomer(list(join(path, 0, path.size() - 1), req, user, false), user));
                if (last.equals("published") || last.equals("drafts")) {
                    return Response.json(200, list(join(path, 0, path.size() - 1), req, user, last.equals("drafts")));
                }
                // An item's comments are an empty list until its first comment (e.g. albums/{a}/gallery_items/{i}/comments).
                if (collections.containsKey(whole) || last.equals("comments")) return Response.json(200, list(whole, req, user, null));
                JsonObject item = itemAt(path);
                if (item != null) return Response.json(200, item);
                if (objects.containsKey(whole)) return Response.json(200, objects.get(whole));
                return Response.errors(404, "Not found");
            }
            case "POST": {
                if (user == null) return Response.errors(401, "Please log in");
                List<String> itemPath = path.subList(0, path.size() - 1);
                JsonObject parent = itemAt(itemPath);
                if (parent != null && (last.equals("publish") || last.equals("unpublish"))) {
                    parent.addProperty("is_published", last.equals("publish"));
                    touch(parent);
                    return Response.json(200, parent);
                }
                if (parent != null && toggles(last)) return toggle(parent, join(itemPath, 0, itemPath.size()), last, user);
                if (parent != null && last.equals("poll_answers") && parent.has("poll_options")) return pollAnswer(parent, whole, req, user);
                // A job's notes (features/{f}/jobs/{id}/notes) are kept on the job, which is the answer.
                if (parent != null && last.equals("notes") && req.param("notes") != null) {
                    parent.addProperty("notes", req.param("notes"));
                    touch(parent);
                    return Response.json(200, parent);
                }
                // A job's log (features/{f}/jobs/{id}/job_logs) moves the job through its transition; the job is the answer.
                if (parent != null && last.equals("job_logs") && req.param("job_transition") != null) {
                    JsonObject config = objects.get(join(path, 0, 3) + "/configuration");
                    if (!Jobs.transition(parent, req, config)) return Response.errors(422, "Unknown job transition");
                    create(whole, req, user);
                    touch(parent);
                    return Response.json(200, parent);
                }
                if (objects.containsKey(whole)) return Response.json(200, merge(objects.get(whole), req.body));
                String collection = whole;
                boolean publish = false;
                if (last.equals("crublish")) { // create and publish
                    collection = join(path, 0, path.size() - 1);
                    publish = true;
                } else if (last.equals("comment")) {
                    collection = join(itemPath, 0, itemPath.size()) + "/comments";
                }
                JsonObject record = create(collection, req, user);
                // A comment is read as a Post (CommentsFragment's list is a PostList): its identity and times.
                if (last.equals("comment")) {
                    record.addProperty("identity", record.get("id").getAsString());
                    record.addProperty("time", seconds(record));
                    record.addProperty("updated_time", seconds(record));
                }
                // A gallery item's comment answers the item with its comments {count}: CommentsFragment posts the answer as the
                // item's update, which AlbumFragment reads as a GalleryItem2.
                if (last.equals("comment") && path.get(0).equals("albums") && parent != null) {
                    JsonObject comments = new JsonObject();
                    comments.addProperty("count", collections.get(collection).size());
                    parent.add("comments", comments);
                    return Response.json(200, parent);
                }
                Jobs.requested(path, record, user, collections.get(collection).size());
                if (publish) record.addProperty("is_published", true);
                if (publish && collection.endsWith("/polls")) Polls.fromForm(record, collection); // a poll made by NewPollFragment
                // A session question's POST answers with the session's questions (PostQuestionCallback parses a list).
                if (last.equals("questions")) return Response.json(200, list(collection, req, user, null));
                return Response.json(200, record);
            }
            case "PUT":
            case "PATCH": {
                if (user == null) return Response.errors(401, "Please log in");
                JsonObject item = itemAt(path);
                if (item != null) return Response.json(200, merge(item, req.body));
                if (objects.containsKey(whole)) return Response.json(200, merge(objects.get(whole), req.body));
                if (path.size() < 2) return Response.errors(404, "Not found");
                JsonObject created = create(join(path, 0, path.size() - 1), req, user);
                created.addProperty("id", last);
                return Response.json(200, created);
            }
            case "DELETE": {
                if (user == null) return Response.errors(401, "Please log in");
                JsonObject item = itemAt(path);
                if (item == null) return Response.errors(404, "Not found");
                String collection = join(path, 0, path.size() - 1);
                collections.get(collection).remove(item);
                countInParent(collection);
                return Response.json(200, item);
            }
            default:
                return Response.errors(405, "Method not allowed");
        }
    }

    /**
     * A vote on a poll: stored in the poll's poll_answers; the user's earlier vote is taken back from its option's
     * "votes" and the new one added. The answer is the poll's options (PollOptionAdapter rebuilds the poll from them).
     */
    private Response pollAnswer(JsonObject poll, String collection, Request req, Account user) {
        JsonObject chosen = null;
        for (JsonElement o : poll.getAsJsonArray("poll_options")) {
            if (o.getAsJsonObject().get("id").getAsString().equals(req.param("poll_option_id"))) chosen = o.getAsJsonObject();
        }
        if (chosen == null) return Response.errors(422, "Unknown poll option");
        List<JsonObject> votes = collections.computeIfAbsent(collection, k -> new ArrayList<>());
        for (JsonObject v : new ArrayList<>(votes)) {
            if (!v.has("user_id") || !v.get("user_id").getAsString().equals(user.id)) continue;
            votes.remove(v);
            for (JsonElement o : poll.getAsJsonArray("poll_options")) {
                JsonObject option = o.getAsJsonObject();
                if (v.has("poll_option_id") && option.get("id").getAsString().equals(v.get("poll_option_id").getAsString())) {
                    option.addProperty("votes", Math.max(0, option.has("votes") ? option.get("votes").getAsInt() - 1 : 0));
                }
            }
        }
        create(collection, req, user);
        chosen.addProperty("votes", (chosen.has("votes") ? chosen.get("votes").getAsInt() : 0) + 1);
        touch(poll);
        return Response.json(200, poll.getAsJsonArray("poll_options"));
    }

    private static boolean toggles(String verb) {
        String v = verb.startsWith("un_") ? verb.substring(3) : verb.startsWith("un") ? verb.substring(2) : verb;
        return v.equals("like") || v.equals("up_vote") || v.equals("down_vote");
    }

    /** like/unlike, up_vote/un_up_vote, down_vote/un_down_vote: one record per user under item/likes etc.; answers the item. */
    private Response toggle(JsonObject item, String itemPath, String verb, Account user) {
        boolean undo = verb.startsWith("un");
        String base = verb.startsWith("un_") ? verb.substring(3) : verb.startsWith("un") ? verb.substring(2) : verb;
        String collection = itemPath + "/" + base + "s";
        List<JsonObject> records = collections.computeIfAbsent(collection, k -> new ArrayList<>());
        records.removeIf(r -> r.has("user_id") && r.get("user_id").getAsString().equals(user.id));
        if (!undo) {
            // the record is the user's profile (the likes list is read as a UserList: LikesFragment) with user_id and date
            JsonObject r = userJson(user, false);
            r.addProperty("user_id", user.id);
            r.add("user", userJson(user, false));
            r.addProperty("created_at", time(Instant.now()));
            records.add(0, r);
        }
        countInParent(collection);
        // gallery items carry their likes as {"count": n}
        if (item.has(base + "s") && item.get(base + "s").isJsonObject()) item.getAsJsonObject(base + "s").addProperty("count", records.size());
        return Response.json(200, item);
    }

    /** A new record in a collection: the body's fields, a new id, the author and dates; published unless the body says otherwise. */
    private JsonObject create(String collection, Request req, Account user) {
        JsonObject record = req.body.deepCopy();
        for (Map.Entry<String, StubServer.Upload> f : req.files.entrySet()) {
            String path = "/uploads/" + collection + "/" + newId() + "-" + f.getKey();
            uploads.put(path, f.getValue());
            record.addProperty(f.getKey() + "_url", baseUrl + path);
        }
        record.addProperty("id", newId());
        if (user != null) {
            record.addProperty("user_id", user.id);
            record.add("user", userJson(user, false));
        }
        String now = time(Instant.now());
        record.addProperty("created_at", now);
        record.addProperty("updated_at", now);
        if (!record.has("is_published")) record.addProperty("is_published", true);
        collections.computeIfAbsent(collection, k -> new ArrayList<>()).add(0, record);
        countInParent(collection);
        return record;
    }

    /** For item/{sub} collections, the item's "{sub}_count" follows the collection's size. */
    private void countInParent(String collection) {
        int slash = collection.lastIndexOf('/');
        if (slash < 0) return;
        List<String> parentPath = Arrays.asList(collection.substring(0, slash).split("/"));
        JsonObject parent = itemAt(parentPath);
        if (parent != null) parent.addProperty(collection.substring(slash + 1) + "_count", collections.get(collection).size());
    }

    private static JsonObject merge(JsonObject target, JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (!e.getKey().equals("id")) target.add(e.getKey(), e.getValue());
        }
        touch(target);
        return target;
    }

    private static void touch(JsonObject item) {
        item.addProperty("updated_at", time(Instant.now()));
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);

    /** Dates as the app's server writes them: 2024-05-01T10:00:00.000Z. */
    static String time(Instant instant) {
        return TIME.format(instant);
    }

    static long seconds(JsonObject item) {
        try {
            return OffsetDateTime.parse(item.get("created_at").getAsString()).toEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * A collection as a JSON array, newest first: published items (drafts=false), the user's unpublished
     * ones (drafts=true) or all (null); before/after are unix seconds of created_at, count caps the page,
     * search matches any text field, and other query keys that the items have filter by equality.
     */
    JsonArray list(String collection, Request req, Account user, Boolean drafts) {
        List<JsonObject> all = collections.getOrDefault(collection, new ArrayList<>());
        List<JsonObject> items = new ArrayList<>(all);
        Long before = number(req.query.get("before"));
        Long after = number(req.query.get("after"));
        Long count = number(req.query.get("count"));
        String search = req.query.get("search");
        for (Iterator<JsonObject> it = items.iterator(); it.hasNext(); ) {
            JsonObject item = it.next();
            boolean published = !item.has("is_published") || item.get("is_published").isJsonNull() || item.get("is_published").getAsBoolean();
            boolean keep = drafts == null || (drafts ? !published && user != null && user.id.equals(str(item, "user_id")) : published);
            if (before != null && seconds(item) >= before) keep = false;
            if (after != null && seconds(item) <= after) keep = false;
            if (search != null && !search.isEmpty() && !item.toString().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) keep = false;
            for (Map.Entry<String, String> q : req.query.entrySet()) {
                String k = q.getKey().endsWith("[]") ? q.getKey().substring(0, q.getKey().length() - 2) : q.getKey();
                if (PAGING.contains(k) || q.getValue().isEmpty() || !anyHas(all, k)) continue;
                if (!q.getValue().equals(str(item, k))) keep = false;
            }
            if (!keep) it.remove();
        }
        items.sort(Comparator.comparingLong(Backend::seconds).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            if (count != null && count > 0 && out.size() >= count) break;
            out.add(item);
        }
        return out;
    }

    private boolean anyHas(List<JsonObject> items, String key) {
        for (JsonObject i : items) if (i.has(key)) return true;
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Long number(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
