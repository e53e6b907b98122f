/*
 * Pins down, on Robolectric's Android runtime, what the app's helpers must do: input validation,
 * card checks, wildcard text matching, JSON deep merging, colour-string reordering, reflective
 * list conversion, HSV colour steps, adapter filtering and MainActivity's day labels. Each test
 * builds real views or adapters against the application context, hands them to the helpers and
 * checks the outcome, so the assertions double as worked examples of each helper's contract.
 */
package com.galreria.wodsapp;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.galreria.wodsapp.Adapters.PostsAdapter;
import com.galreria.wodsapp.Helpers.ArrayAdapterExtras;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Functions;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.ExClass;
import com.galreria.wodsapp.Models.Gym;
import com.galreria.wodsapp.Models.Post;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The helper rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The application object Robolectric provides; every view and adapter in these tests is built
     * against it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Checks one rule string against a fresh EditText; the hint matters because error messages are
     * built from it, as the "First Name" case below shows.
     */
    private boolean valid(String text, String rules) {
        EditText e = new EditText(ctx);
        e.setHint("Value");
        e.setText(text);
        return Functions.validateInput(e, rules, ctx);
    }

    @Test
    public void validationRules() {
        // Whitespace-only text counts as missing under required.
        assertFalse(valid("  ", "required"));
        assertTrue(valid("x", "required"));
        // email alone accepts empty text, so each pipe-separated rule is its own check and only
        // required rejects blanks.
        assertTrue(valid("", "email"));
        assertFalse(valid("sam@gym", "required|email"));
        assertFalse(valid("sam.gym.test", "email"));
        assertTrue(valid("sam@gym.test", "required|email"));
        // Both length bounds are inclusive: 6 characters pass minlength:6 and 3 pass maxlength:3,
        // while 5 and 4 fail.
        assertFalse(valid("abcde", "minlength:6"));
        assertTrue(valid("abcdef", "minlength:6"));
        assertTrue(valid("abc", "maxlength:3"));
        assertFalse(valid("abcd", "maxlength:3"));
        // card: one of the card patterns and the Luhn check
        assertTrue(valid("4111111111111111", "card"));
        assertTrue(valid("5555555555554444", "card"));
        assertTrue(valid("2223003122003222", "card"));
        assertTrue(valid("378282246310005", "card"));
        // Differs from the first number only in its last digit, which breaks the Luhn sum, so a
        // matching prefix alone is not enough.
        assertFalse(valid("4111111111111112", "card"));
        // This number passes the bare Luhn check below but is rejected here, so the card rule also
        // needs one of its patterns to match.
        assertFalse(valid("79927398713", "card"));
        // Also Luhn-valid (doubling every second digit from the right gives a digit sum of 30), so
        // its rejection comes from the pattern side.
        assertFalse(valid("6011111111111117", "card"));
        // creditCardCheck is the Luhn check alone: from the right, 3,7,9,7,9,7 stay (42) and
        // 1,8,3,2,9 double to 2,16,6,4,18, whose digit sums give 28; 42+28 = 70, a multiple of 10.
        assertTrue(Functions.creditCardCheck("79927398713"));
        // A check digit of 0 lowers the total to 67, which is not a multiple of 10.
        assertFalse(Functions.creditCardCheck("79927398710"));
        // Separators make the check fail, so they must be removed before calling it.
        assertFalse(Functions.creditCardCheck("4111-1111"));

        // every view is checked, each failing one shows its error
        EditText empty = new EditText(ctx), email = new EditText(ctx), ok = new EditText(ctx);
        // The message uses the hint lower-cased: "First Name" gives "The first name is required".
        empty.setHint("First Name");
        email.setText("nope");
        ok.setText("fine");
        Spinner spinner = new Spinner(ctx);
        // A Spinner has no setError, so its failure is shown on the parent layout's background
        // instead.
        RelativeLayout parent = new RelativeLayout(ctx);
        parent.addView(spinner);
        // Index 0 is selected at first, so indexnonzero fails until the selection moves to 1.
        spinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, new String[]{"Choose", "A"}));
        // HashMap order is unspecified, so the assertions below hold only because every entry is
        // checked whatever failed before it.
        HashMap<View, String> rules = new HashMap<>();
        rules.put(empty, "required");
        rules.put(email, "required|email");
        // "fine" has 4 characters, inside both bounds, so this view keeps a null error.
        rules.put(ok, "required|minlength:2|maxlength:4");
        rules.put(spinner, "required|indexnonzero");
        assertFalse(Functions.validateInputs(rules, ctx));
        assertEquals("The first name is required", empty.getError().toString());
        assertEquals("This is not a valid email address", email.getError().toString());
        assertNull(ok.getError());
        assertNotNull(parent.getBackground());
        empty.setText("Sam");
        email.setText("sam@gym.test");
        spinner.setSelection(1);
        // After the fixes the whole map passes and the earlier error on email is cleared rather
        // than left behind.
        assertTrue(Functions.validateInputs(rules, ctx));
        assertNull(email.getError());
    }

    /**
     * Public with public methods because the helpers are given method names as strings and call
     * them by reflection.
     */
    public static class Item {
        private final String name;

        public Item(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public JSONObject toJson() throws Exception {
            return new JSONObject().put("name", name);
        }
    }

    @Test
    public void matchingMergingColoursAndConversions() throws Exception {
        // The pattern's words may appear in any order; a word missing from the text, such as
        // "front", fails the match.
        assertTrue(Functions.wildcardComparison("squat back", "back squat"));
        assertFalse(Functions.wildcardComparison("squat front", "back squat"));
        assertTrue(Functions.wildcardComparison("", "anything"));
        // With "," as separator the pieces are "k" and "sq", which only need to occur as
        // substrings ("k" inside "back").
        assertTrue(Functions.wildcardComparison("k,sq", "back squat", ","));

        // deepMerge writes the first object into the second: a goes 2 to 1, b survives, nested n
        // merges key by key (x becomes 1, y stays 2), and the target itself is returned.
        JSONObject target = new JSONObject("{\"a\":2,\"b\":3,\"n\":{\"y\":2,\"x\":0}}");
        assertSame(target, Functions.deepMerge(new JSONObject("{\"a\":1,\"n\":{\"x\":1}}"), target));
        assertEquals(1, target.getInt("a"));
        assertEquals(3, target.getInt("b"));
        assertEquals(1, target.getJSONObject("n").getInt("x"));
        assertEquals(2, target.getJSONObject("n").getInt("y"));
        // Earlier objects win: k stays "A" and c.e stays 1 from the first, while b and c.d, absent
        // earlier, come from later objects.
        List<JSONObject> objs = new ArrayList<>(Arrays.asList(new JSONObject("{\"k\":\"A\",\"c\":{\"e\":1}}"),
                new JSONObject("{\"k\":\"B\",\"b\":1}"), new JSONObject("{\"k\":\"C\",\"c\":{\"d\":1,\"e\":2}}")));
        JSONObject all = Functions.multiDeepMerge(objs);
        assertEquals("A", all.getString("k"));
        assertEquals(1, all.getInt("b"));
        assertEquals(1, all.getJSONObject("c").getInt("d"));
        assertEquals(1, all.getJSONObject("c").getInt("e"));

        // An 8-digit input is read as aarrggbb (aa=11, rr=22, gg=33, bb=44) and rewritten in the
        // given order: 22 33 44 11.
        assertEquals("22334411", Functions.flipColors("11223344", "rrggbbaa"));
        // A 6-digit input is rrggbb with alpha ff added, so it comes out ff aa bb cc.
        assertEquals("ffaabbcc", Functions.flipColors("aabbcc", "aarrggbb"));
        assertEquals("ccbbaa", Functions.flipColors("aabbcc", "BBGGRR"));
        // Any other input length gives white in the format's width; an unknown format gives eight
        // f's.
        assertEquals("ffffff", Functions.flipColors("123", "rrggbb"));
        assertEquals("ffffffff", Functions.flipColors("11223344", "xx"));

        List<Item> items = Arrays.asList(new Item("Sam"), new Item("Kate"));
        assertEquals(Arrays.asList("Sam", "Kate"), Functions.toSimpleStringList(items, "getName"));
        JSONArray array = Functions.toJsonArray(items, "toJson");
        assertEquals("[{\"name\":\"Sam\"},{\"name\":\"Kate\"}]", array.toString());
        // getName returns a String rather than a JSONObject, so the whole result is null.
        assertNull(Functions.toJsonArray(items, "getName"));

        // ColourUtil loads the gym's colours when first touched
        Storage.gym = new Gym("1", "G", null, null, null, null, null, null, null, "#1E3A5F", "#F28C28", null);
        float[] hsv = new float[3];
        // Darkening lowers the HSV value from 0.5 to about 0.4 and keeps hue and saturation; the
        // tolerances absorb rounding to 8-bit channels.
        Color.colorToHSV(ColourUtil.darkenColor(Color.HSVToColor(new float[]{200f, 0.5f, 0.5f})), hsv);
        assertEquals(200f, hsv[0], 2f);
        assertEquals(0.5f, hsv[1], 0.02f);
        assertEquals(0.4f, hsv[2], 0.01f);
        Color.colorToHSV(ColourUtil.lightenColor(Color.HSVToColor(new float[]{200f, 0.5f, 0.5f})), hsv);
        assertEquals(0.6f, hsv[2], 0.01f);
        assertEquals(200f, hsv[0], 2f);
    }

    private static Post post(String title, String category) {
        return new Post(null, title, null, null, null, null, title, "", null, null, 0, category, null, null, null);
    }

    /**
     * Reads what the adapter currently exposes, so the list reflects the active filters.
     */
    private static List<String> titles(ArrayAdapter<Post> adapter) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            t.add(adapter.getItem(i).getTitle());
        }
        return t;
    }

    @Test
    public void adapterFilteringAndDayLabels() throws Exception {
        ArrayList<Post> posts = new ArrayList<>();
        for (String[] p : new String[][]{{"Back Squat day", "Events"}, {"Rowing tips", "News"},
                {"Front squat clinic", "News"}, {"Squat back-off sets", "News"}, {"Open gym", "Events"}}) {
            posts.add(post(p[0], p[1]));
        }
        PostsAdapter adapter = new PostsAdapter(posts, ctx);
        // Case-insensitive, words in any order: "back" also matches inside "back-off", while
        // "Front squat clinic" lacks it.
        adapter.titleFilter("SQUAT back");
        assertEquals(Arrays.asList("Back Squat day", "Squat back-off sets"), titles(adapter));
        // The category filter combines with the title filter.
        adapter.categoryFilter("news");
        assertEquals(Arrays.asList("Squat back-off sets"), titles(adapter));
        // Clearing the title keeps the category, leaving the three News posts in their original
        // order.
        adapter.titleFilter("");
        assertEquals(Arrays.asList("Rowing tips", "Front squat clinic", "Squat back-off sets"), titles(adapter));
        adapter.categoryFilter("");
        // The added post must reach the full list too, since the next filter returns it last.
        adapter.add(post("Squat PR week", "News"));
        adapter.titleFilter("squat");
        assertEquals(Arrays.asList("Back Squat day", "Front squat clinic", "Squat back-off sets", "Squat PR week"), titles(adapter));

        ArrayAdapterExtras<String> plain = new ArrayAdapterExtras<String>(ctx, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("Back squat", "Deadlift", "Squat clean"))) {
            @Override
            public void filter(String charText) throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException {
                filter(charText, null);
            }
        };
        plain.filter("squat BACK");
        assertEquals(1, plain.getCount());
        // With wildcardOnSpace off, "squat c" is one piece; split on the space, "c" would also
        // match "Back squat" through "back".
        plain.wildcardOnSpace = false;
        plain.filter("squat c");
        assertEquals("Squat clean", plain.getItem(0));
        assertEquals(1, plain.getCount());
        // remove reaches the full list too, so an empty filter shows only the two remaining items.
        plain.remove("Deadlift");
        plain.filter("");
        assertEquals(2, plain.getCount());

        // The day labels MainActivity gives the schedule, read back as the screens read them
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MAY, 8);
        ExClass exClass = new ExClass(main.getNiceDate(day.getTime()));
        assertEquals("Friday", exClass.getDayOfWeek());
        assertEquals("8 May", exClass.getDate());
        Calendar today = Calendar.getInstance();
        // The date part is the day of month, unpadded, then the full month name in the default
        // locale.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + " " + today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
                new ExClass(main.getNiceDate(today.getTime())).getDate());
    }
}
