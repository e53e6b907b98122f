/*
 * Static helpers for the app: list conversion through getters named by the caller and called by
 * reflection, space-wildcard text matching that the adapter filtering calls, recursive JSON
 * merging, rule-string validation of form fields, a Luhn card check, colour string handling,
 * version and connectivity lookups, and alpha fades for loading and error panels. Validation alone
 * shares state: the public validate methods put the Context in a static field for the card and
 * spinner rules and set it back to null when they finish.
 */
package com.galreria.wodsapp.Helpers;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.galreria.wodsapp.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Functions {
    /**
     * Set only while validateInputs or the public validateInput runs; the card and indexnonzero
     * rules read it, so those rules need one of those entry points.
     */
    private static Context context;

    public static float dpToPixels(int dp, Context context) {
        // Scales by screen density, so 10 dp on a density-2.0 screen gives 20.0 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Calls the named no-argument String getter on each item; an exception is printed and the
     * strings gathered up to that point are returned.
     */
    public static List<String> toSimpleStringList(List<?> list, String method) {
        List<String> fill = new ArrayList<>();
        try {
            for (Object obj : list) {
                Class clazz = obj.getClass();
                Method m = clazz.getMethod(method);
                fill.add((String) m.invoke(obj));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fill;
    }

    /**
     * Returns null as soon as any item's named method is not declared to return exactly
     * JSONObject; other exceptions are printed and the partly filled array is returned. An empty
     * list gives an empty array.
     */
    public static JSONArray toJsonArray(List<?> list, String jsonMethod) {
        JSONArray fill = new JSONArray();
        try {
            for (Object obj : list) {
                Class clazz = obj.getClass();
                Method method = clazz.getMethod(jsonMethod);
                if (method.getReturnType() != JSONObject.class)
                    return null;
                fill.put(method.invoke(obj));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fill;
    }

    /**
     * Same checks as toJsonArray, but collects the objects into a List.
     */
    public static List<JSONObject> toJsonObjectList(List<?> list, String jsonMethod) {
        List<JSONObject> fill = new ArrayList<>();
        try {
            for (Object obj : list) {
                Class clazz = obj.getClass();
                Method method = clazz.getMethod(jsonMethod);
                if (method.getReturnType() != JSONObject.class)
                    return null;
                fill.add((JSONObject) method.invoke(obj));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fill;
    }

    public static Boolean wildcardComparison(String search, String compare) {
        return wildcardComparison(search, compare, " ");
    }

    /**
     * wildcard is a regular expression for String.split, and every piece must be a substring of
     * compare, in any order. An empty search gives one empty piece, and empty pieces from doubled
     * spaces always match.
     */
    public static Boolean wildcardComparison(String search, String compare, String wildcard) {

        String[] searchers = search.split(wildcard);

        for (String searcher : searchers) {
            if (!compare.contains(searcher)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Consumes the given list: each level removes its first element, so the caller's list ends
     * with one element, and an empty list throws IndexOutOfBoundsException at get(0). Earlier
     * entries win: [{"a":1},{"a":2,"b":3}] becomes {"a":1,"b":3}.
     */
    public static JSONObject multiDeepMerge(List<JSONObject> jsonObjs) throws JSONException {
        JSONObject object;

        if (jsonObjs.size() > 1) {
            JSONObject obj = jsonObjs.remove(0);
            object = deepMerge(obj, multiDeepMerge(jsonObjs));
        } else {
            object = jsonObjs.get(0);
        }
        return object;
    }

    /**
     * Copies source into target and returns target, which is changed in place. Nested objects on
     * both sides are merged key by key; any other value from source replaces the one in target,
     * and if the source value is an object but the target value is not, getJSONObject throws
     * JSONException.
     */
    public static JSONObject deepMerge(JSONObject source, JSONObject target) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.get(key);
            if (!target.has(key)) {
                target.put(key, value);
            } else if (value instanceof JSONObject) {
                JSONObject valueJson = (JSONObject) value;
                deepMerge(valueJson, target.getJSONObject(key));
            } else {
                target.put(key, value);
            }
        }
        return target;
    }

    /**
     * Each entry maps a field to pipe-separated rules such as "required|minlength:6"; the pipe is
     * escaped because split takes a regular expression. Every field is checked, with no early
     * exit, so each invalid field shows its own error.
     */
    public static Boolean validateInputs(HashMap<View, String> ruleList, Context context) {
        Boolean valid = true;
        Functions.context = context;
        Set<View> keys = ruleList.keySet();
        for (View key : keys) {
            String[] rules = ruleList.get(key).split("\\|");
            if (!validateInput(key, rules))
                valid = false;
        }
        Functions.context = null;

        return valid;
    }

    public static Boolean validateInput(View view, String ruleStr, Context context) {
        Boolean valid = true;
        String[] rules = ruleStr.split("\\|");
        Functions.context = context;
        if (!validateInput(view, rules))
            valid = false;
        Functions.context = null;

        return valid;
    }

    @NonNull
    private static Boolean validateInput(View view, String[] rules) {
        for (String rule : rules) {
            if (view instanceof EditText) {
                if (!validateEditText((EditText) view, rule)) {
                    return false;
                }
            } else if (view instanceof Spinner) {
                if (!validateSpinner((Spinner) view, rule)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Boolean validateEditText(EditText edt, String rule) {
        Boolean valid = true;
        // Clears the error left by an earlier check before this rule is judged.
        edt.setError(null);
        // A rule can carry one parameter after a colon, as in "maxlength:20"; rule names not
        // listed below pass.
        String[] additionalParams = rule.split(":");
        String ruleName = additionalParams[0];
        String input = edt.getText().toString().trim();

        switch (ruleName) {
            case "required":
                // The message uses the field's hint, so a hint of "Email" gives "The email is
                // required"; the field needs a hint, since getHint is called without a null check.
                if (input.isEmpty()) {
                    valid = false;
                    if (edt.getError() == null || edt.getError().length() == 0)
                        edt.setError("The " + edt.getHint().toString().toLowerCase() + " is " + ruleName);
                }
                break;
            case "email":
                // All rules except required let empty input pass, so a field is only mandatory
                // when it also has "required".
                if (input.isEmpty())
                    break;
                int index = edt.getText().toString().trim().indexOf("@");
                if (index == -1 || edt.getText().toString().trim().indexOf(".", index) == -1) {
                    valid = false;
                    if (edt.getError() == null || edt.getError().length() == 0)
                        edt.setError("This is not a valid email address");
                }
                break;
            case "minlength":
                // A missing parameter skips the rule; one that is not a number makes parseInt
                // throw NumberFormatException. The length is measured on the trimmed text.
                if (input.isEmpty() || additionalParams.length <= 1)
                    break;
                if (input.length() < Integer.parseInt(additionalParams[1])) {
                    valid = false;
                    if (edt.getError() == null || edt.getError().length() == 0)
                        edt.setError("A minimum length of " + additionalParams[1] + " is required");
                }
                break;
            case "maxlength":
                if (input.isEmpty() || additionalParams.length <= 1)
                    break;
                if (input.length() > Integer.parseInt(additionalParams[1])) {
                    valid = false;
                    if (edt.getError() == null || edt.getError().length() == 0)
                        edt.setError("A maximum length of " + additionalParams[1] + " is required");
                }
                break;
            case "card":
                if (input.isEmpty())
                    break;
                // The number must match at least one of the three card patterns from resources and
                // also pass the Luhn check.
                if ((!input.matches(context.getString(R.string.visa_regex))
                        && !input.matches(context.getString(R.string.mastercard_regex))
                        && !input.matches(context.getString(R.string.american_express_regex)))
                        || !creditCardCheck(input)) {
                    valid = false;
                    if (edt.getError() == null || edt.getError().length() == 0)
                        edt.setError("This is not a valid card number");
                }
                break;

        }
        return valid;
    }

    private static Boolean validateSpinner(Spinner sp, String rule) {
        Boolean valid = true;
        String[] additionalParams = rule.split(":");
        // "required" sets no condition on a spinner; "indexnonzero" fails while the first entry is
        // selected and gives a RelativeLayout parent the error background.
        switch (additionalParams[0]) {
            case "required":
                break;
            case "indexnonzero":
                if (sp.getSelectedItemPosition() == 0) {
                    valid = false;
                    ViewParent parent = sp.getParent();
                    if (parent instanceof RelativeLayout) {
                        ((RelativeLayout) parent).setBackground(context.getResources().getDrawable(R.drawable.rounded_edittext_error));
                    }
                }
                break;
        }
        return valid;
    }


    /**
     * Hides the view only when the animation ends, and with INVISIBLE, so it keeps its layout
     * space; a cancelled animation leaves it shown.
     */
    public static Animator.AnimatorListener viewGone(View view) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
    }

    /**
     * Any character that is not a digit, such as a space or dash, makes parseInt fail and the
     * result false; an empty string gives an empty array, whose sum is 0, so it passes.
     */
    public static boolean creditCardCheck(String digits) {
        List<Integer> ints = new ArrayList<>();
        try {
            for (int i = 0; i < digits.length(); i++) {
                String digitStr = "" + digits.charAt(i);
                ints.add(Integer.parseInt(digitStr));
            }
        } catch (Exception e) {
            return false;
        }

        return creditCardCheck(ints.toArray(new Integer[ints.size()]));
    }

    // Luhn checksum, doubling every second digit from the right
    public static boolean creditCardCheck(Integer[] digits) {
        int sum = 0;
        int length = digits.length;
        for (int i = 0; i < length; i++) {
            // For "4242" the digits from the right are 2,4,2,4, the 4s are doubled to 8, and
            // 2+8+2+8=20 passes.
            int digit = digits[length - i - 1];
            if (i % 2 == 1) {
                digit *= 2;
            }

            if (digit > 9) {
                digit -= 9;
            }

            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * Reads input as hex pairs, AARRGGBB for eight characters or RRGGBB with alpha "ff" for six;
     * other lengths leave every channel "ff". format lists the output order, so "80112233" with
     * "rrggbbaa" gives "11223380". Unknown pairs are skipped, and format must have even length, or
     * the last substring call throws.
     */
    public static String flipColors(String input, String format) {
        String aa = "ff", rr = "ff", gg = "ff", bb = "ff";
        if (input.length() == 8) {
            aa = input.substring(0, 2);
            rr = input.substring(2, 4);
            gg = input.substring(4, 6);
            bb = input.substring(6, 8);
        } else if (input.length() == 6) {
            rr = input.substring(0, 2);
            gg = input.substring(2, 4);
            bb = input.substring(4, 6);
        }

        String formColor = "";

        for (int i = 0; i < format.length(); i += 2) {
            switch (format.substring(i, i + 2).toLowerCase()) {
                case "rr":
                    formColor += rr;
                    break;
                case "gg":
                    formColor += gg;
                    break;
                case "bb":
                    formColor += bb;
                    break;
                case "aa":
                    formColor += aa;
                    break;
            }
        }

        if (formColor.isEmpty()) {
            formColor = "ffffffff";
        }
        return formColor;
    }

    public static String getRandomColor(Activity activity) {
        // Truncation gives 0 to 14, so the default case handles only 14 and each of the fifteen
        // colours is equally likely.
        int randomizer = (int) (Math.random() * 15);
        int color;

        switch (randomizer) {
            case 0:
                color = R.color.red;
                break;
            case 1:
                color = R.color.pink;
                break;
            case 2:
                color = R.color.purple;
                break;
            case 3:
                color = R.color.purple_deep;
                break;
            case 4:
                color = R.color.indigo;
                break;
            case 5:
                color = R.color.blue;
                break;
            case 6:
                color = R.color.blue_light;
                break;
            case 7:
                color = R.color.teal;
                break;
            case 8:
                color = R.color.green;
                break;
            case 9:
                color = R.color.green_light;
                break;
            case 10:
                color = R.color.lime;
                break;
            case 11:
                color = R.color.yellow;
                break;
            case 12:
                color = R.color.amber;
                break;
            case 13:
                color = R.color.orange;
                break;
            default:
                color = R.color.orange_deep;
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns hex with no '#'; an opaque colour has alpha ff, so it gives eight digits
            // starting with "ff". The two-argument getColor exists only from API 23, hence the
            // version check.
            return Integer.toHexString(activity.getResources().getColor(color, null));
        }
        return Integer.toHexString(activity.getResources().getColor(color));
    }

    public static int getCurrentVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }

    public static String getCurrentVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    public static void showError(RelativeLayout rlError, RelativeLayout rlLoading, View element, Boolean isLoading) {
        // The panel is made visible before its fade-in, since an alpha animation does not change
        // visibility. isLoading picks whether the loading panel or the content fades out.
        rlError.setVisibility(View.VISIBLE);
        rlError.animate()
                .alpha(1f)
                .setDuration(1000);
        if (isLoading) {
            rlLoading.animate()
                    .alpha(0f)
                    .setDuration(1000);
        } else {
            element.animate()
                    .alpha(0f)
                    .setDuration(1000);
        }

    }

    /**
     * With an error showing, both panels cross-fade over a second; otherwise alphas are set at
     * once. The result is always true, and hideLoading returns false, so either result can be kept
     * as the isLoading flag that showError takes.
     */
    public static Boolean showLoading(RelativeLayout rlError, RelativeLayout rlLoading, View element, Boolean hasError) {
        if (hasError) {
            rlError.animate()
                    .alpha(0f)
                    .setDuration(1000);
            rlLoading.animate()
                    .alpha(1f)
                    .setDuration(1000);
        } else {
            rlError.setAlpha(0f);
            element.setAlpha(0f);
            rlLoading.setAlpha(1f);
        }
        return true;
    }

    public static Boolean hideLoading(RelativeLayout rlLoading, View element) {
        // Made visible first so the fade-in can be seen.
        element.setVisibility(View.VISIBLE);
        element.animate()
                .alpha(1f)
                .setDuration(1000);
        rlLoading.animate()
                .alpha(0f)
                .setDuration(1000);
        return false;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }


}
