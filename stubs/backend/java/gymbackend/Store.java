/*
 * Keeps an in-memory gym dataset and turns it into the map-shaped replies that GymBackend's
 * handlers send back; the constructor seeds users, leaderboard items and results, a weekly class
 * timetable, bookings, post categories and posts, and pictures that are only drawn when first
 * requested. Endpoint methods check form values and throw ApiError with an HTTP status and message
 * when a check fails, then change the shared collections and return LinkedHashMap views built by
 * the private *Json helpers. scheduleItems calls ensureSchedule first, so dated class slots are
 * added for today and the next seven days as the date moves on, and the limit user's bookings are
 * filled in for each newly reached week. Rankings and points are worked out again on every call
 * from approved results only, within groups of users who have the member role and, where a gender
 * is given, share that gender.
 */
package gymbackend;

import gymbackend.GymBackend.ApiError;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * The in-memory state of the stand-in and everything computed from it. Not thread-safe on its own:
 * GymBackend calls it while holding its monitor.
 */
final class Store {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-MM-dd", Locale.ROOT)
            .withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT);
    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    // ------------------------------------------------------------------ entities

    static final class User {
        int id;
        String name, surname, email, password, cellphone, dateOfBirth, gender, avatar;
        List<String> roles = new ArrayList<>();
        boolean contract;
        int weeklyLimit;
        int avatarUploads;
        String resetToken;

        boolean has(String role) {
            return roles.contains(role);
        }

        boolean isCoach() {
            return has("coach");
        }
    }

    static final class Item {
        int id;
        String name, type;
        boolean incrementing;
    }

    static final class Result {
        int id, userId, itemId, isRx;
        double value;
        boolean pending;
        LocalDateTime createdAt;
    }

    static final class Template {
        int id;
        LocalTime time;
        int minutes, max;
        String title;
        boolean free;
    }

    static final class Slot {
        int id, templateId, minutes, max;
        LocalDateTime start;
        String title;
        boolean free;
        final List<Booking> bookings = new ArrayList<>();

        int openSlots() {
            return Math.max(0, max - bookings.size());
        }

        LocalDate weekStart() {
            return start.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        }
    }

    static final class Booking {
        int id;
        Integer userId;
        String name, surname, email;
        boolean checkedIn, dropIn, invoiced;
        int international;
        double fee;
    }

    static final class Category {
        int id;
        String name, description;
    }

    static final class Post {
        int id, authorId, categoryId, views;
        String title, body, mediaId, media, mediaSmall, mediaThumb;
        LocalDateTime start, end;
    }

    /** A served file; seeded pictures are drawn on first request (so start() never loads AWT). */
    static final class Media {
        final String contentType;
        private byte[] bytes;
        private Supplier<byte[]> draw;

        Media(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }

        Media(String contentType, Supplier<byte[]> draw) {
            this.contentType = contentType;
            this.draw = draw;
        }

        byte[] bytes() {
            if (bytes == null) {
                bytes = draw.get();
                draw = null;
            }
            return bytes;
        }
    }

    // ------------------------------------------------------------------ state

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final List<Item> items = new ArrayList<>();
    final List<Result> results = new ArrayList<>();
    final Map<DayOfWeek, List<Template>> week = new EnumMap<>(DayOfWeek.class);
    final Map<Integer, Slot> slots = new TreeMap<>();
    final List<Category> categories = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final Map<String, Media> media = new HashMap<>();
    final Set<LocalDate> limitWeeksSeeded = new HashSet<>();
    final SecureRandom random = new SecureRandom();
    LocalDate scheduledThrough;
    int nextSlotId = 1, nextBookingId = 1, nextResultId = 1, nextMediaId = 1;
    final LocalDateTime startedAt = LocalDateTime.now();

    final String gymName = "Galreria CrossFit";
    final String gymAbout = "A community CrossFit box in Woodstock: coached classes every day, open gym and a friendly leaderboard.";
    final String gymPhone = "+27 21 555 0142";
    final String gymAltPhone = "+27 82 555 0143";
    final String gymEmail = "info@gym.test";
    final String gymAddress = "14 Barbell Lane, Woodstock, Cape Town, 7925";
    final String gymWebsite = "https://www.gym.test";
    String gymLogo;

    Store() {
        seed();
    }

    // ------------------------------------------------------------------ seed

    private void seed() {
        addPicture("/media/gym/logo.png", 96, 96, GymBackend.COLOR_PRIMARY);
        gymLogo = "/media/gym/logo.png";

        User member = addUser(GymBackend.MEMBER_EMAIL, "Sam", "Member", "0821234567", "1990-04-12", "male", true, GymBackend.WEEKLY_LIMIT, "member");
        member.avatar = "/media/avatars/" + member.id + "-0.png";
        addPicture(member.avatar, 64, 64, "#4CAF50");
        addUser(GymBackend.COACH_EMAIL, "Chris", "Coach", "0837654321", "1985-09-30", "male", true, 0, "coach");
        User fresh = addUser(GymBackend.NEW_EMAIL, "Nia", "Newcomer", null, null, null, true, GymBackend.WEEKLY_LIMIT, "member");
        User limit = addUser(GymBackend.LIMIT_EMAIL, "Liam", "Limit", "0845550101", "1993-01-20", "male", true, GymBackend.LIMIT_USER_WEEKLY_LIMIT, "member");
        User nocontract = addUser(GymBackend.NOCONTRACT_EMAIL, "Nora", "Nocontract", "0845550102", "1996-07-07", "female", false, GymBackend.WEEKLY_LIMIT, "member");
        User jane = addUser(GymBackend.JANE_EMAIL, "Jane", "Doe", "0845550103", "1992-03-14", "female", true, GymBackend.WEEKLY_LIMIT, "member");
        User kate = addUser(GymBackend.KATE_EMAIL, "Kate", "Smith", "0845550104", "1988-11-02", "female", true, GymBackend.WEEKLY_LIMIT, "member");
        User tom = addUser(GymBackend.TOM_EMAIL, "Tom", "Brown", "0845550105", "1991-05-25", "male", true, GymBackend.WEEKLY_LIMIT, "member");
        if (!String.valueOf(fresh.id).equals(GymBackend.NEW_ID) || !String.valueOf(tom.id).equals(GymBackend.TOM_ID)) {
            throw new IllegalStateException("seed ids out of step with GymBackend constants");
        }

        Item squat = addItem("Back Squat", "weight", true);
        Item deadlift = addItem("Deadlift", "weight", true);
        Item pullups = addItem("Max Pull-ups", "reps", true);
        Item fran = addItem("Fran", "time", false);
        Item row = addItem("2km Row", "time", false);

        addResult(member, squat, 110, 1, 60, false);
        addResult(member, squat, 120, 1, 20, false);
        addResult(member, deadlift, 160, 1, 30, false);
        addResult(member, pullups, 15, 1, 25, false);
        addResult(member, fran, 330, 0, 90, false);
        addResult(member, fran, 300, 1, 10, false);
        addResult(tom, squat, 140, 1, 40, false);
        addResult(tom, deadlift, 150, 1, 40, false);
        addResult(tom, pullups, 20, 1, 15, false);
        addResult(tom, fran, 280, 1, 12, false);
        addResult(tom, row, 420, 1, 5, false);
        addResult(limit, squat, 100, 1, 50, false);
        addResult(limit, pullups, 10, 0, 45, false);
        addResult(jane, squat, 80, 1, 33, false);
        addResult(jane, deadlift, 110, 1, 33, false);
        addResult(jane, pullups, 8, 1, 21, false);
        addResult(jane, fran, 360, 1, 14, false);
        addResult(jane, row, 480, 1, 7, false);
        addResult(kate, squat, 85, 1, 28, false);
        addResult(kate, deadlift, 100, 1, 28, false);
        addResult(kate, pullups, 12, 1, 19, false);
        addResult(kate, fran, 340, 0, 11, false);
        addResult(kate, row, 470, 1, 2, true);

        seedTemplates();
        ensureSchedule();
        LocalDate today = LocalDate.now();
        List<Slot> todays = slotsOn(today);
        List<Slot> tomorrows = slotsOn(today.plusDays(1));
        Slot first = todays.get(0);
        addBooking(first, tom).checkedIn = true;
        addBooking(first, jane);
        addBooking(todays.get(1), kate);
        addBooking(todays.get(1), nocontract);
        addBooking(todays.get(todays.size() - 1), member);
        addBooking(tomorrows.get(0), member);
        Slot full = null;
        for (Slot s : tomorrows) {
            if (!s.free) {
                full = s; // tomorrow's last coached class
            }
        }
        full.max = 4;
        for (User u : Arrays.asList(jane, kate, tom, nocontract)) {
            addBooking(full, u);
        }
        seedLimitBookings();

        seedPosts();
    }

    private User addUser(String email, String name, String surname, String cellphone, String dob, String gender,
                         boolean contract, int weeklyLimit, String... roles) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.password = GymBackend.PASSWORD;
        u.name = name;
        u.surname = surname;
        u.cellphone = cellphone;
        u.dateOfBirth = dob;
        u.gender = gender;
        u.contract = contract;
        u.weeklyLimit = weeklyLimit;
        u.roles.addAll(Arrays.asList(roles));
        users.put(u.id, u);
        return u;
    }

    private Item addItem(String name, String type, boolean incrementing) {
        Item it = new Item();
        it.id = items.size() + 1;
        it.name = name;
        it.type = type;
        it.incrementing = incrementing;
        items.add(it);
        return it;
    }

    private Result addResult(User u, Item it, double value, int isRx, int daysAgo, boolean pending) {
        Result r = new Result();
        r.id = nextResultId++;
        r.userId = u.id;
        r.itemId = it.id;
        r.value = value;
        r.isRx = isRx;
        r.pending = pending;
        r.createdAt = LocalDateTime.now().minusDays(daysAgo);
        results.add(r);
        return r;
    }

    private void seedTemplates() {
        int id = 1;
        for (DayOfWeek d : DayOfWeek.values()) {
            List<Template> l = new ArrayList<>();
            if (d == DayOfWeek.SATURDAY) {
                l.add(template(id++, 8, 0, 60, "Team WOD", 16, false));
                l.add(template(id++, 10, 0, 90, "Open Gym", 20, true));
                l.add(template(id++, 12, 0, 60, "Gymnastics Skills", 10, false));
            } else if (d == DayOfWeek.SUNDAY) {
                l.add(template(id++, 9, 0, 60, "Mobility", 12, false));
                l.add(template(id++, 10, 30, 60, "Endurance", 12, false));
                l.add(template(id++, 12, 30, 90, "Open Gym", 20, true));
            } else {
                l.add(template(id++, 6, 0, 60, "CrossFit WOD", 12, false));
                l.add(template(id++, 9, 30, 60, "Olympic Lifting", 10, false));
                l.add(template(id++, 12, 15, 45, "Lunchtime WOD", 12, false));
                l.add(template(id++, 17, 30, 60, "CrossFit WOD", 14, false));
                l.add(template(id++, 18, 30, 90, "Open Gym", 20, true));
            }
            week.put(d, l);
        }
    }

    private static Template template(int id, int h, int m, int minutes, String title, int max, boolean free) {
        Template t = new Template();
        t.id = id;
        t.time = LocalTime.of(h, m);
        t.minutes = minutes;
        t.title = title;
        t.max = max;
        t.free = free;
        return t;
    }

    /** Classes exist for today and the next 7 days (local time); days are added as the clock moves on. */
    void ensureSchedule() {
        LocalDate today = LocalDate.now();
        LocalDate last = today.plusDays(7);
        LocalDate d = scheduledThrough == null ? today : scheduledThrough.plusDays(1);
        boolean added = false;
        for (; !d.isAfter(last); d = d.plusDays(1)) {
            for (Template t : week.get(d.getDayOfWeek())) {
                Slot s = new Slot();
                s.id = nextSlotId++;
                s.templateId = t.id;
                s.start = LocalDateTime.of(d, t.time);
                s.minutes = t.minutes;
                s.max = t.max;
                s.title = t.title;
                s.free = t.free;
                slots.put(s.id, s);
            }
            scheduledThrough = d;
            added = true;
        }
        if (added && !limitWeeksSeeded.isEmpty()) {
            seedLimitBookings();
        }
    }

    /**
     * The LIMIT member holds its whole weekly allowance in every week the schedule reaches, booked
     * on the week's last classes (away from today's, which screens and tests pick first).
     */
    private void seedLimitBookings() {
        User limit = userByEmail(GymBackend.LIMIT_EMAIL);
        LocalDate today = LocalDate.now();
        for (LocalDate d = today; !d.isAfter(scheduledThrough); d = d.plusDays(1)) {
            LocalDate monday = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            if (!limitWeeksSeeded.add(monday)) {
                continue;
            }
            List<Slot> latestFirst = window();
            Collections.reverse(latestFirst);
            for (Slot s : latestFirst) {
                if (weeklyCount(limit, monday) >= limit.weeklyLimit) {
                    break;
                }
                if (s.weekStart().equals(monday) && s.openSlots() > 1 && bookingOf(s, limit.id) == null) {
                    addBooking(s, limit);
                }
            }
        }
    }

    private void seedPosts() {
        Category news = new Category();
        news.id = 1;
        news.name = "News";
        news.description = "What is happening at the box";
        Category wod = new Category();
        wod.id = 2;
        wod.name = "WOD";
        wod.description = "The workout of the day";
        categories.add(news);
        categories.add(wod);

        String[][] wods = {
                {"Fran", "21-15-9 reps for time of:", "Thrusters (43/29 kg)", "Pull-ups"},
                {"Cindy", "As many rounds as possible in 20 minutes of:", "5 Pull-ups", "10 Push-ups", "15 Air squats"},
                {"Helen", "3 rounds for time of:", "400 m Run", "21 Kettlebell swings (24/16 kg)", "12 Pull-ups"},
                {"Grace", "For time:", "30 Clean and jerks (60/43 kg)"},
                {"Annie", "50-40-30-20-10 reps for time of:", "Double-unders", "Sit-ups"},
                {"Karen", "For time:", "150 Wall-ball shots (9/6 kg)"},
                {"Diane", "21-15-9 reps for time of:", "Deadlifts (102/70 kg)", "Handstand push-ups"},
        };
        String[][] stories = {
                {"New rowing machines have arrived", "Six new rowers are on the floor. Come and try the 2km Row leaderboard item."},
                {"Holiday opening hours", "Over the long weekend we run the Saturday timetable every day."},
                {"Nutrition workshop on Saturday", "Join our coaches after Team WOD for an hour on eating for performance."},
                {"Welcome to our new members", "Say hello to everyone who joined this month, and show them the ropes."},
                {"Bring a friend week", "Friends train free at any class this week: book them in at the front desk."},
                {"Leaderboard reset for the new season", "Submit your personal bests in the app so the coaches can approve them."},
                {"Parking update", "The lot behind the box is open again from 05:30."},
        };
        String[] colours = {"#E53935", "#8E24AA", "#3949AB", "#039BE5", "#00897B", "#7CB342", "#FDD835", "#FB8C00", "#6D4C41", "#546E7A"};
        int coach = userByEmail(GymBackend.COACH_EMAIL).id;
        LocalDate today = LocalDate.now();
        int n = wods.length + stories.length;
        for (int i = 0; i < n; i++) {
            // Oldest first, so the highest id is the newest post; a WOD every other day, today's one last.
            int daysAgo = n - 1 - i;
            Post p = new Post();
            p.id = i + 1;
            p.authorId = coach;
            boolean isWod = daysAgo % 2 == 0;
            p.categoryId = isWod ? wod.id : news.id;
            if (isWod) {
                String[] w = wods[(daysAgo / 2) % wods.length];
                p.title = "WOD: " + w[0];
                StringBuilder b = new StringBuilder("<p>").append(w[1]).append("</p><ul>");
                for (int k = 2; k < w.length; k++) {
                    b.append("<li>").append(w[k]).append("</li>");
                }
                p.body = b.append("</ul><p>Scale the load to keep the intensity high.</p>").toString();
            } else {
                String[] s = stories[(daysAgo / 2) % stories.length];
                p.title = s[0];
                p.body = "<p>" + s[1] + "</p><p><strong>See you in class!</strong></p>";
            }
            p.start = LocalDateTime.of(today.minusDays(daysAgo), LocalTime.of(5, 0));
            p.end = LocalDateTime.of(today.minusDays(daysAgo), LocalTime.of(23, 59, 59));
            p.views = 3 * daysAgo + 7;
            if (daysAgo % 3 != 2) {
                String colour = colours[i % colours.length];
                p.mediaId = String.valueOf(nextMediaId++);
                p.media = "/media/posts/" + p.id + ".png";
                p.mediaSmall = "/media/posts/" + p.id + "-small.png";
                p.mediaThumb = "/media/posts/" + p.id + "-thumb.png";
                addPicture(p.media, 320, 180, colour);
                addPicture(p.mediaSmall, 160, 90, colour);
                addPicture(p.mediaThumb, 48, 48, colour);
            }
            posts.add(p);
        }
    }

    private void addPicture(String path, int width, int height, String colour) {
        media.put(path, new Media("image/png", () -> Images.solidPng(width, height, colour)));
    }

    // ------------------------------------------------------------------ lookups

    Media media(String path) {
        return media.get(path);
    }

    User userByToken(String token) {
        if (token == null) {
            return null;
        }
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private static Integer parseId(String id) {
        if (id == null) {
            return null;
        }
        try {
            return Integer.valueOf(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User userById(String id) {
        Integer n = parseId(id);
        return n == null ? null : users.get(n);
    }

    private Slot slot(String id) {
        Integer n = parseId(id);
        Slot s = n == null ? null : slots.get(n);
        if (s == null) {
            throw new ApiError(404, "Schedule item " + id + " not found.");
        }
        return s;
    }

    private Item item(String id) {
        Integer n = parseId(id);
        for (Item it : items) {
            if (n != null && it.id == n) {
                return it;
            }
        }
        return null;
    }

    /** Today and the next 7 days, in time order. */
    private List<Slot> window() {
        LocalDate today = LocalDate.now();
        LocalDateTime from = today.atStartOfDay();
        LocalDateTime to = today.plusDays(8).atStartOfDay();
        List<Slot> out = new ArrayList<>();
        for (Slot s : slots.values()) {
            if (!s.start.isBefore(from) && s.start.isBefore(to)) {
                out.add(s);
            }
        }
        out.sort(Comparator.comparing((Slot s) -> s.start).thenComparingInt(s -> s.id));
        return out;
    }

    private List<Slot> slotsOn(LocalDate day) {
        List<Slot> out = new ArrayList<>();
        for (Slot s : slots.values()) {
            if (s.start.toLocalDate().equals(day)) {
                out.add(s);
            }
        }
        out.sort(Comparator.comparing((Slot s) -> s.start));
        return out;
    }

    private static Booking bookingOf(Slot s, int userId) {
        for (Booking b : s.bookings) {
            if (b.userId != null && b.userId == userId) {
                return b;
            }
        }
        return null;
    }

    private int weeklyCount(User u, LocalDate monday) {
        int n = 0;
        for (Slot s : slots.values()) {
            if (s.weekStart().equals(monday) && bookingOf(s, u.id) != null) {
                n++;
            }
        }
        return n;
    }

    private boolean atWeeklyLimit(User u, Slot s) {
        return !u.isCoach() && weeklyCount(u, s.weekStart()) >= u.weeklyLimit;
    }

    private Booking addBooking(Slot s, User u) {
        Booking b = new Booking();
        b.id = nextBookingId++;
        b.userId = u.id;
        b.name = u.name;
        b.surname = u.surname;
        b.email = u.email;
        s.bookings.add(b);
        return b;
    }

    private static String url(String base, String path) {
        return path == null ? null : base + path;
    }

    private static String str(Integer n) {
        return n == null ? null : String.valueOf(n);
    }

    private static void requireCoach(User caller) {
        if (!caller.isCoach()) {
            throw new ApiError(403, "Only coaches may check members in.");
        }
    }

    private static String required(Map<String, List<String>> form, String key) {
        List<String> v = form.get(key);
        String s = v == null || v.isEmpty() ? null : v.get(0);
        if (s == null || s.trim().isEmpty()) {
            throw new ApiError(422, "The " + key.replace('_', ' ') + " field is required.");
        }
        return s.trim();
    }

    private static String optional(Map<String, List<String>> form, String key) {
        List<String> v = form.get(key);
        return v == null || v.isEmpty() ? null : v.get(0).trim();
    }

    private static double number(String value, String key) {
        try {
            double d = Double.parseDouble(value.trim());
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new NumberFormatException();
            }
            return d;
        } catch (NumberFormatException e) {
            throw new ApiError(422, "The " + key.replace('_', ' ') + " must be a number.");
        }
    }

    private static int flag(String value, String key) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        if (value.equals("1") || value.equalsIgnoreCase("true")) {
            return 1;
        }
        if (value.equals("0") || value.equalsIgnoreCase("false")) {
            return 0;
        }
        throw new ApiError(422, "The " + key.replace('_', ' ') + " field must be 0 or 1.");
    }

    // ------------------------------------------------------------------ JSON views

    Map<String, Object> userJson(User u, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(u.id));
        m.put("name", u.name);
        m.put("surname", u.surname);
        m.put("email", u.email);
        m.put("cellphone", u.cellphone);
        m.put("date_of_birth", u.dateOfBirth);
        m.put("gender", u.gender);
        m.put("avatar", url(base, u.avatar));
        m.put("role_name", u.isCoach() ? "coach" : "member");
        m.put("user_roles", new ArrayList<>(u.roles));
        m.put("ranking", overallRanking(u));
        return m;
    }

    private Map<String, Object> bookingJson(Booking b, String base) {
        User u = b.userId == null ? null : users.get(b.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(b.id));
        m.put("user_id", str(b.userId));
        m.put("name", u != null ? u.name : b.name);
        m.put("surname", u != null ? u.surname : b.surname);
        m.put("email", u != null ? u.email : b.email);
        m.put("avatar", u != null ? url(base, u.avatar) : null);
        m.put("is_checked_in", b.checkedIn);
        return m;
    }

    private Map<String, Object> slotJson(Slot s, User caller, String base) {
        Booking mine = bookingOf(s, caller.id);
        LocalDateTime end = s.start.plusMinutes(s.minutes);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(s.id));
        m.put("gym_id", GymBackend.GYM_ID);
        m.put("weekly_schedule_workout_id", String.valueOf(s.templateId));
        m.put("date", DATE_TIME.format(s.start));
        m.put("is_booked", mine != null);
        m.put("is_checked_in", mine != null && mine.checkedIn);
        m.put("coach_name", coachName());
        m.put("title", s.title);
        m.put("day", s.start.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
        m.put("start", HOUR_MINUTE.format(s.start));
        m.put("end", HOUR_MINUTE.format(end));
        m.put("is_free", s.free);
        m.put("max_attendants", s.max);
        m.put("open_slots", s.openSlots());
        List<Object> bookings = new ArrayList<>();
        for (Booking b : s.bookings) {
            bookings.add(bookingJson(b, base));
        }
        m.put("bookings", bookings);
        m.put("dateOnly", DATE.format(s.start));
        m.put("timeOnly", HOUR_MINUTE.format(s.start));
        return m;
    }

    private String coachName() {
        for (User u : users.values()) {
            if (u.isCoach()) {
                return u.name + " " + u.surname;
            }
        }
        return null;
    }

    private Map<String, Object> checkinJson(Slot s, Booking b, String message) {
        User u = b.userId == null ? null : users.get(b.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(b.id));
        m.put("gym_id", GymBackend.GYM_ID);
        m.put("user_id", str(b.userId));
        m.put("schedule_item_id", String.valueOf(s.id));
        m.put("name", u != null ? u.name : b.name);
        m.put("email", u != null ? u.email : b.email);
        m.put("is_international", b.international);
        m.put("is_checked_in", b.checkedIn);
        m.put("is_drop_in", b.dropIn ? 1 : 0);
        m.put("drop_in_fee", b.fee);
        m.put("message", message);
        m.put("open_slots", s.openSlots());
        m.put("weekly_limit_reached", u != null && atWeeklyLimit(u, s));
        m.put("workout_in_contract", u != null && u.contract);
        m.put("fee", b.fee);
        return m;
    }

    private Map<String, Object> postJson(Post p, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(p.id));
        m.put("author_id", String.valueOf(p.authorId));
        m.put("gym_id", GymBackend.GYM_ID);
        m.put("post_category_id", String.valueOf(p.categoryId));
        m.put("medium_id", p.mediaId);
        m.put("title", p.title);
        m.put("body", p.body);
        m.put("scheduled_start_date", DATE_TIME.format(p.start));
        m.put("scheduled_end_date", DATE_TIME.format(p.end));
        m.put("views_count", p.views);
        m.put("post_category_name", category(p.categoryId).name);
        m.put("media_url", url(base, p.media));
        m.put("media_url_small", url(base, p.mediaSmall));
        m.put("media_url_thumbnail", url(base, p.mediaThumb));
        return m;
    }

    private Category category(int id) {
        for (Category c : categories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> categoryJson(Category c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(c.id));
        m.put("gym_id", GymBackend.GYM_ID);
        m.put("name", c.name);
        m.put("description", c.description);
        return m;
    }

    private static Map<String, Object> listEnvelope(List<?> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", data);
        m.put("recordsTotal", data.size());
        m.put("recordsFiltered", data.size());
        return m;
    }

    // ------------------------------------------------------------------ results and rankings

    private Result best(int userId, Item it) {
        Result best = null;
        for (Result r : results) {
            if (r.userId == userId && r.itemId == it.id && !r.pending) {
                if (best == null || better(it, r.value, best.value)
                        || (r.value == best.value && r.createdAt.isAfter(best.createdAt))) {
                    best = r;
                }
            }
        }
        return best;
    }

    private Result pending(int userId, Item it) {
        for (Result r : results) {
            if (r.userId == userId && r.itemId == it.id && r.pending) {
                return r;
            }
        }
        return null;
    }

    private static boolean better(Item it, double a, double b) {
        return it.incrementing ? a > b : a < b;
    }

    /** Members of a gender (all members when gender is null), the group a ranking is computed in. */
    private List<User> group(String gender) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.has("member") && (gender == null || gender.equals(u.gender))) {
                out.add(u);
            }
        }
        return out;
    }

    /** 1 + the number in the group with a strictly better approved best; 0 without an approved result. */
    private int itemRank(User u, Item it, Collection<User> group) {
        Result mine = best(u.id, it);
        if (mine == null) {
            return 0;
        }
        int rank = 1;
        for (User o : group) {
            if (o.id == u.id) {
                continue;
            }
            Result theirs = best(o.id, it);
            if (theirs != null && better(it, theirs.value, mine.value)) {
                rank++;
            }
        }
        return rank;
    }

    /** Per item, the n participants of the group score n - rank + 1; no approved result scores 0. */
    private int itemPoints(User u, Item it, Collection<User> group) {
        int rank = itemRank(u, it, group);
        if (rank == 0) {
            return 0;
        }
        int n = 0;
        for (User o : group) {
            if (best(o.id, it) != null) {
                n++;
            }
        }
        return n - rank + 1;
    }

    /** Leaderboard rows of a group, ordered, with ranking (1 = leader, ties share a rank) and points. */
    private List<Object[]> board(List<User> group, Item only) {
        List<Object[]> rows = new ArrayList<>();
        for (User u : group) {
            int points = 0;
            for (Item it : items) {
                if (only == null || only.id == it.id) {
                    points += itemPoints(u, it, group);
                }
            }
            rows.add(new Object[]{u, points, 0});
        }
        rows.sort(Comparator.comparingInt((Object[] r) -> -(Integer) r[1])
                .thenComparing(r -> ((User) r[0]).surname == null ? "" : ((User) r[0]).surname)
                .thenComparing(r -> ((User) r[0]).name == null ? "" : ((User) r[0]).name)
                .thenComparingInt(r -> ((User) r[0]).id));
        for (int i = 0; i < rows.size(); i++) {
            boolean tie = i > 0 && rows.get(i)[1].equals(rows.get(i - 1)[1]);
            rows.get(i)[2] = tie ? rows.get(i - 1)[2] : i + 1;
        }
        return rows;
    }

    /** The user's place on the overall leaderboard of their gender; 0 for non-members or no gender. */
    private int overallRanking(User u) {
        if (!u.has("member") || u.gender == null) {
            return 0;
        }
        for (Object[] row : board(group(u.gender), null)) {
            if (row[0] == u) {
                return (Integer) row[2];
            }
        }
        return 0;
    }

    private Map<String, Object> personalBestJson(User u, Item it) {
        List<User> group = group(u.gender);
        Result best = best(u.id, it);
        Result pending = pending(u.id, it);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", pending != null ? String.valueOf(pending.id) : best != null ? String.valueOf(best.id) : null);
        m.put("user_id", String.valueOf(u.id));
        m.put("leaderboard_item_id", String.valueOf(it.id));
        m.put("result", best != null ? best.value : 0.0);
        m.put("approval_status", pending != null ? "pending" : best != null ? "approved" : "none");
        m.put("ranking", itemRank(u, it, group));
        m.put("is_pending_result", pending != null);
        m.put("has_pending_result", pending != null);
        m.put("pending_result", pending != null ? pending.value : 0.0);
        m.put("name", it.name);
        m.put("type", it.type);
        m.put("is_rx", pending != null ? pending.isRx : best != null ? best.isRx : 0);
        return m;
    }

    // ------------------------------------------------------------------ endpoints

    Map<String, Object> status(String base) {
        Map<String, Object> m = GymBackend.message("Gym backend stand-in");
        m.put("base_url", base + "/");
        m.put("users", users.size());
        m.put("schedule_items", window().size());
        m.put("posts", posts.size());
        return m;
    }

    Map<String, Object> login(String email, String password, String base) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new ApiError(422, "The email and password fields are required.");
        }
        User u = userByEmail(email);
        if (u == null || !u.password.equals(password)) {
            throw new ApiError(401, "These credentials do not match our records.");
        }
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokens.put(token.toString(), u.id);
        Map<String, Object> m = userJson(u, base);
        m.put("token", token.toString());
        m.put("gym_id", GymBackend.GYM_ID);
        return m;
    }

    Map<String, Object> forgotPassword(String email) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new ApiError(422, "The email must be a valid email address.");
        }
        User u = userByEmail(email);
        if (u == null) {
            throw new ApiError(400, "We can't find a user with that e-mail address.");
        }
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        u.resetToken = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        return GymBackend.message("We have e-mailed a password reset link to " + u.email + ".");
    }

    Map<String, Object> users(List<String> roles, String base) {
        List<Object> data = new ArrayList<>();
        for (User u : users.values()) {
            boolean match = roles.isEmpty();
            for (String r : roles) {
                match |= u.has(r.trim().toLowerCase(Locale.ROOT));
            }
            if (match) {
                data.add(userJson(u, base));
            }
        }
        return listEnvelope(data);
    }

    Map<String, Object> user(String id, String base) {
        User u = userById(id);
        if (u == null) {
            throw new ApiError(404, "User " + id + " not found.");
        }
        return userJson(u, base);
    }

    Map<String, Object> updateUser(User u, Map<String, List<String>> form, String base) {
        String name = optional(form, "name");
        String surname = optional(form, "surname");
        String email = optional(form, "email");
        String cellphone = optional(form, "cellphone");
        String dob = optional(form, "date_of_birth");
        String gender = optional(form, "gender");
        if (name != null && name.isEmpty()) {
            throw new ApiError(422, "The name field is required.");
        }
        if (email != null) {
            if (!EMAIL.matcher(email).matches()) {
                throw new ApiError(422, "The email must be a valid email address.");
            }
            User other = userByEmail(email);
            if (other != null && other != u) {
                throw new ApiError(422, "The email has already been taken.");
            }
        }
        if (dob != null && !dob.isEmpty()) {
            try {
                LocalDate d = LocalDate.parse(dob, DATE);
                if (d.isAfter(LocalDate.now())) {
                    throw new ApiError(422, "The date of birth must be a date before today.");
                }
            } catch (DateTimeParseException e) {
                throw new ApiError(422, "The date of birth does not match the format Y-m-d.");
            }
        }
        if (gender != null && !gender.isEmpty()) {
            gender = gender.toLowerCase(Locale.ROOT);
            if (!gender.equals("male") && !gender.equals("female")) {
                throw new ApiError(422, "The selected gender is invalid: use male or female.");
            }
        }
        if (name != null) {
            u.name = name;
        }
        if (surname != null) {
            u.surname = surname;
        }
        if (email != null) {
            u.email = email;
        }
        if (cellphone != null) {
            u.cellphone = cellphone.isEmpty() ? null : cellphone;
        }
        if (dob != null && !dob.isEmpty()) {
            u.dateOfBirth = dob;
        }
        if (gender != null && !gender.isEmpty()) {
            u.gender = gender;
        }
        return userJson(u, base);
    }

    Map<String, Object> uploadAvatar(User u, List<Req.Part> parts, String base) {
        Req.Part avatar = null;
        for (Req.Part p : parts) {
            if ("avatar".equals(p.name)) {
                avatar = p;
            }
        }
        if (avatar == null) {
            throw new ApiError(422, "The avatar field is required.");
        }
        if (avatar.bytes.length == 0) {
            throw new ApiError(422, "The avatar must be a non-empty image.");
        }
        String type = Images.sniff(avatar.bytes, avatar.contentType != null ? avatar.contentType : "image/jpeg");
        String ext = type.equals("image/png") ? "png" : type.equals("image/gif") ? "gif" : type.equals("image/webp") ? "webp" : "jpg";
        u.avatarUploads++;
        String path = "/media/avatars/" + u.id + "-" + u.avatarUploads + "." + ext;
        media.put(path, new Media(type, avatar.bytes));
        u.avatar = path;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("avatar", url(base, path));
        return m;
    }

    Map<String, Object> gym(String id, String base) {
        if (!GymBackend.GYM_ID.equals(id)) {
            throw new ApiError(404, "Gym " + id + " not found.");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", GymBackend.GYM_ID);
        m.put("name", gymName);
        m.put("about", gymAbout);
        m.put("contact_number", gymPhone);
        m.put("alt_contact_number", gymAltPhone);
        m.put("email", gymEmail);
        m.put("address", gymAddress);
        m.put("website_url", gymWebsite);
        m.put("logo_url", url(base, gymLogo));
        m.put("color_primary", GymBackend.COLOR_PRIMARY);
        m.put("color_secondary", GymBackend.COLOR_SECONDARY);
        return m;
    }

    Map<String, Object> scheduleItems(User caller, String base) {
        ensureSchedule();
        List<Object> data = new ArrayList<>();
        for (Slot s : window()) {
            data.add(slotJson(s, caller, base));
        }
        return listEnvelope(data);
    }

    Map<String, Object> scheduleItem(User caller, String id, String base) {
        return slotJson(slot(id), caller, base);
    }

    Map<String, Object> book(User caller, String id, boolean cancel, String base) {
        Slot s = slot(id);
        Booking mine = bookingOf(s, caller.id);
        if (cancel) {
            if (mine == null) {
                throw new ApiError(422, "You have not booked this class.");
            }
            if (mine.checkedIn) {
                throw new ApiError(422, "You are already checked in to this class; ask a coach to cancel the check-in.");
            }
            s.bookings.remove(mine);
            return slotJson(s, caller, base);
        }
        if (mine != null) {
            throw new ApiError(422, "You have already booked this class.");
        }
        if (s.openSlots() == 0) {
            throw new ApiError(409, "This class is full.").with("open_slots", 0);
        }
        if (atWeeklyLimit(caller, s)) {
            throw new ApiError(412, "You have reached your weekly booking limit of " + caller.weeklyLimit
                    + " classes for the week of " + DATE.format(s.weekStart()) + ".")
                    .with("weekly_limit_reached", true);
        }
        addBooking(s, caller);
        return slotJson(s, caller, base);
    }

    Map<String, Object> checkIn(User caller, String id, String userId) {
        requireCoach(caller);
        Slot s = slot(id);
        if (userId == null || userId.trim().isEmpty()) {
            throw new ApiError(422, "The user id field is required.");
        }
        User u = userById(userId);
        if (u == null) {
            throw new ApiError(404, "User " + userId + " not found.");
        }
        Booking b = bookingOf(s, u.id);
        if (b != null && b.checkedIn) {
            return checkinJson(s, b, u.name + " " + u.surname + " is already checked in.");
        }
        if (!u.contract) {
            throw new ApiError(412, u.name + " " + u.surname + " has no contract that covers this class: a drop-in fee applies.")
                    .with("fee", GymBackend.DROP_IN_FEE).with("workout_in_contract", false)
                    .with("weekly_limit_reached", false).with("open_slots", s.openSlots());
        }
        if (b == null) {
            if (s.openSlots() == 0) {
                throw new ApiError(409, "This class is full.").with("open_slots", 0);
            }
            if (atWeeklyLimit(u, s)) {
                throw new ApiError(412, u.name + " " + u.surname + " has used this week's " + u.weeklyLimit
                        + " classes: a drop-in fee applies.")
                        .with("fee", GymBackend.DROP_IN_FEE).with("workout_in_contract", true)
                        .with("weekly_limit_reached", true).with("open_slots", s.openSlots());
            }
            b = addBooking(s, u);
        }
        b.checkedIn = true;
        return checkinJson(s, b, u.name + " " + u.surname + " checked in.");
    }

    Map<String, Object> invoice(User caller, String id, Map<String, List<String>> form) {
        requireCoach(caller);
        Slot s = slot(id);
        String userId = required(form, "user_id");
        double fee = number(required(form, "fee"), "fee");
        if (fee < 0) {
            throw new ApiError(422, "The fee must be at least 0.");
        }
        if (flag(optional(form, "accept_drop_in"), "accept_drop_in") != 1) {
            throw new ApiError(422, "The drop-in fee must be accepted (accept_drop_in=1).");
        }
        User u = userById(userId);
        if (u == null) {
            throw new ApiError(404, "User " + userId + " not found.");
        }
        Booking b = bookingOf(s, u.id);
        if (b == null) {
            if (s.openSlots() == 0) {
                throw new ApiError(409, "This class is full.").with("open_slots", 0);
            }
            b = addBooking(s, u);
        }
        b.checkedIn = true;
        b.dropIn = true;
        b.invoiced = true;
        b.fee = fee;
        return checkinJson(s, b, u.name + " " + u.surname + " checked in and invoiced " + String.format(Locale.ROOT, "%.2f", fee) + ".");
    }

    Map<String, Object> dropIn(User caller, String id, Map<String, List<String>> form) {
        requireCoach(caller);
        Slot s = slot(id);
        String name = required(form, "name");
        String email = required(form, "email");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(422, "The email must be a valid email address.");
        }
        int international = flag(optional(form, "is_international"), "is_international");
        String feeText = optional(form, "fee");
        double fee = feeText == null || feeText.isEmpty() ? GymBackend.DROP_IN_FEE : number(feeText, "fee");
        if (fee < 0) {
            throw new ApiError(422, "The fee must be at least 0.");
        }
        User known = userByEmail(email);
        Booking b = known == null ? null : bookingOf(s, known.id);
        if (b == null) {
            if (s.openSlots() == 0) {
                throw new ApiError(409, "This class is full.").with("open_slots", 0);
            }
            b = new Booking();
            b.id = nextBookingId++;
            b.userId = known == null ? null : known.id;
            String surname = optional(form, "surname");
            b.name = name;
            b.surname = surname == null ? "" : surname;
            b.email = email;
            s.bookings.add(b);
        }
        b.checkedIn = true;
        b.dropIn = true;
        b.invoiced = true;
        b.international = international;
        b.fee = fee;
        return checkinJson(s, b, "Drop-in " + name + " checked in.");
    }

    Map<String, Object> cancelCheckIn(User caller, String bookingId) {
        requireCoach(caller);
        Integer n = parseId(bookingId);
        for (Slot s : slots.values()) {
            for (Booking b : s.bookings) {
                if (n != null && b.id == n) {
                    s.bookings.remove(b);
                    b.checkedIn = false;
                    return checkinJson(s, b, "Check-in cancelled.");
                }
            }
        }
        throw new ApiError(404, "Check-in " + bookingId + " not found.");
    }

    Map<String, Object> posts(String startText, String lengthText, String drawText, String categoryId, String base) {
        int start = startText == null || startText.isEmpty() ? 0 : (int) number(startText, "start");
        int length = lengthText == null || lengthText.isEmpty() ? 10 : (int) number(lengthText, "length");
        if (start < 0) {
            throw new ApiError(422, "The start must be at least 0.");
        }
        List<Post> sorted = new ArrayList<>(posts);
        sorted.sort(Comparator.comparing((Post p) -> p.start).thenComparingInt(p -> p.id).reversed());
        List<Post> filtered = new ArrayList<>();
        for (Post p : sorted) {
            if (categoryId == null || categoryId.isEmpty() || String.valueOf(p.categoryId).equals(categoryId)) {
                filtered.add(p);
            }
        }
        int end = length < 0 ? filtered.size() : Math.min(filtered.size(), start + length);
        List<Object> data = new ArrayList<>();
        for (int i = start; i < end; i++) {
            data.add(postJson(filtered.get(i), base));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", data);
        m.put("recordsTotal", posts.size());
        m.put("recordsFiltered", filtered.size());
        m.put("draw", drawText == null || drawText.isEmpty() ? 0 : (int) number(drawText, "draw"));
        return m;
    }

    Map<String, Object> post(String id, String base) {
        Integer n = parseId(id);
        for (Post p : posts) {
            if (n != null && p.id == n) {
                p.views++;
                return postJson(p, base);
            }
        }
        throw new ApiError(404, "Post " + id + " not found.");
    }

    Map<String, Object> categories() {
        List<Object> data = new ArrayList<>();
        for (Category c : categories) {
            data.add(categoryJson(c));
        }
        return listEnvelope(data);
    }

    Map<String, Object> category(String id, String base) {
        Integer n = parseId(id);
        Category c = n == null ? null : category(n);
        if (c == null) {
            throw new ApiError(404, "Post category " + id + " not found.");
        }
        Map<String, Object> m = categoryJson(c);
        List<Post> sorted = new ArrayList<>(posts);
        sorted.sort(Comparator.comparing((Post p) -> p.start).thenComparingInt(p -> p.id).reversed());
        List<Object> list = new ArrayList<>();
        for (Post p : sorted) {
            if (p.categoryId == c.id) {
                list.add(postJson(p, base));
            }
        }
        // Two clients read this path: PostByCategory.ApiHolder (category fields + "posts") and
        // Post.ApiHolder ("data" + counts), so the reply carries both.
        m.put("posts", list);
        m.put("data", list);
        m.put("recordsTotal", list.size());
        m.put("recordsFiltered", list.size());
        return m;
    }

    Map<String, Object> leaderboardItems() {
        List<Object> data = new ArrayList<>();
        for (Item it : items) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(it.id));
            m.put("gym_id", GymBackend.GYM_ID);
            m.put("name", it.name);
            m.put("type", it.type);
            m.put("appear_in_leaderboards", true);
            m.put("is_ranking_incrementing", it.incrementing);
            data.add(m);
        }
        return listEnvelope(data);
    }

    Map<String, Object> leaderboardResults() {
        List<Object> data = new ArrayList<>();
        for (Result r : results) {
            User u = users.get(r.userId);
            Item it = items.get(r.itemId - 1);
            Result latestApproved = null;
            for (Result o : results) {
                if (o.userId == r.userId && o.itemId == r.itemId && !o.pending
                        && (latestApproved == null || !o.createdAt.isBefore(latestApproved.createdAt))) {
                    latestApproved = o;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(r.id));
            m.put("gym_id", GymBackend.GYM_ID);
            m.put("user_id", String.valueOf(r.userId));
            m.put("leaderboard_item_id", String.valueOf(r.itemId));
            m.put("is_rx", r.isRx == 1);
            // LeaderboardResult.result is an int: whole numbers only (rounded), or Gson rejects it.
            m.put("result", Math.round(r.value));
            m.put("approval_status", r.pending ? "pending" : "approved");
            m.put("is_latest_approved", latestApproved == r);
            m.put("ranking", itemRank(u, it, group(u.gender)));
            data.add(m);
        }
        return listEnvelope(data);
    }

    Map<String, Object> personalBests(String userId) {
        User u = userById(userId);
        if (u == null) {
            throw new ApiError(404, "User " + userId + " not found.");
        }
        List<Object> data = new ArrayList<>();
        for (Item it : items) {
            data.add(personalBestJson(u, it));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", data);
        return m;
    }

    Map<String, Object> savePersonalBest(User caller, Map<String, List<String>> form) {
        double value = number(required(form, "result"), "result");
        if (value <= 0) {
            throw new ApiError(422, "The result must be greater than 0.");
        }
        int isRx = flag(optional(form, "is_rx"), "is_rx");
        String itemId = required(form, "leaderboard_item_id");
        Item it = item(itemId);
        if (it == null) {
            throw new ApiError(422, "The selected leaderboard item is invalid.");
        }
        String userId = optional(form, "user_id");
        User u = userId == null || userId.isEmpty() ? caller : userById(userId);
        if (u == null) {
            throw new ApiError(422, "The selected user is invalid.");
        }
        if (u != caller && !caller.isCoach()) {
            throw new ApiError(403, "You may only submit your own results.");
        }
        if (it.type.equals("reps") && value != Math.rint(value)) {
            throw new ApiError(422, "Reps must be a whole number.");
        }
        Result r = pending(u.id, it);
        if (r == null) {
            r = addResult(u, it, value, isRx, 0, true);
        } else {
            r.value = value;
            r.isRx = isRx;
            r.createdAt = LocalDateTime.now();
        }
        return personalBestJson(u, it);
    }

    Map<String, Object> approveResult(User caller, String resultId) {
        if (!caller.isCoach()) {
            throw new ApiError(403, "Only coaches may approve results.");
        }
        Integer n = parseId(resultId);
        for (Result r : results) {
            if (n != null && r.id == n) {
                r.pending = false;
                return personalBestJson(users.get(r.userId), items.get(r.itemId - 1));
            }
        }
        throw new ApiError(404, "Result " + resultId + " not found.");
    }

    Map<String, Object> leaderboard(String gender, String itemId, String base) {
        String g = gender == null || gender.trim().isEmpty() ? null : gender.trim().toLowerCase(Locale.ROOT);
        if (g != null && !g.equals("male") && !g.equals("female")) {
            throw new ApiError(422, "The selected gender is invalid: use male or female.");
        }
        Item only = null;
        if (itemId != null && !itemId.trim().isEmpty()) {
            only = item(itemId);
            if (only == null) {
                throw new ApiError(422, "The selected leaderboard item is invalid.");
            }
        }
        List<User> group = group(g);
        List<Object> data = new ArrayList<>();
        for (Object[] row : board(group, only)) {
            User u = (User) row[0];
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(u.id));
            m.put("name", u.name);
            m.put("surname", u.surname);
            m.put("avatar", url(base, u.avatar));
            m.put("gender", u.gender);
            m.put("ranking", row[2]);
            m.put("points", row[1]);
            List<Object> pbs = new ArrayList<>();
            for (Item it : items) {
                if (only == null || only.id == it.id) {
                    pbs.add(personalBestJson(u, it));
                }
            }
            m.put("personal_bests", pbs);
            data.add(m);
        }
        Map<String, Object> m = listEnvelope(data);
        m.put("gender", g);
        m.put("leaderboard_item_id", only == null ? null : String.valueOf(only.id));
        return m;
    }
}
