/*
 * Gathers the app's shared helpers around one kept context. Status events go out as package-scoped
 * broadcasts carrying an EVENT extra, and the progress state is mirrored in App.
 * drawFieldsInActivity draws the provider-field form into ll_fields, where each field's EditText
 * is found again by its tag. completeFields fills that form, isFieldsRightlyFilling validates it,
 * and the getAccount and getXMLValues methods read it back, all through getValue, which strips the
 * mask. The start methods build the bundles that the payment and template screens read, adding
 * FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
 */
package ua.bridera.clientandroie.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.multyfields.Fields;
import ua.bridera.clientandroie.multyfields.ServiceData;
import ua.bridera.clientandroie.services.DownloadService;

/**
 * Helpers shared by the screens and the services: broadcasts to BasicActivity's receiver, the
 * installation identity, string helpers, the provider-field payment form and the navigation between
 * the payment screens.
 * The constructor only keeps the context, because UtilLog builds a Util on every log call; nothing
 * here may call UtilLog.myLogFlurry from id() or getLocation().
 */
public class Util {
    /**
     * Own preference file of the installation id, kept apart from UtilPref's four files.
     */
    private static final String PREF_FILE_INSTALLATION = "MyPrefsInstallation";
    /**
     * Key of the id inside PREF_FILE_INSTALLATION; once it is written, id returns the stored
     * value.
     */
    private static final String PREF_INSTALLATION_ID = "INSTALLATION_ID";
    /**
     * Ids of the drawn field EditTexts are FIELD_ID_BASE + position of the field. They are the same
     * every time a screen draws the same service, so a result (codes 14 and 24) that comes back
     * after the screen was recreated still finds its field. aapt ids start at 0x7f000000 and
     * View.generateViewId counts up from 1, so this range is free.
     */
    private static final int FIELD_ID_BASE = 0x00F00000;
    /**
     * Marks a slot that the user types into; every other mask character is fixed. applyMask,
     * isMaskForm and getRawValue compare one character at a time, so the slot must stay one
     * character long.
     */
    private static final String MASK_SLOT = "_";

    /**
     * Used for broadcasts, preferences, toasts and starting activities; an activity context lets
     * startActivity open screens in the current task.
     */
    private Context context;

    public Util(Context context) {
        this.context = context;
    }

    // ------------------------------------------------------------------ broadcasts

    private void sendMyBroadcast(Intent intent) {
        // Every app broadcast shares one action, and receivers tell them apart by the EVENT extra.
        intent.setAction(ConstIntents.BC_ACTION);
        // BasicActivity registers its receiver as not exported, so the broadcast names the package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * status 1 shows the progress dialog with text, 2 dismisses it. App keeps the state too:
     * DownloadService drops its result while it is off, and BasicActivity.onResume shows the dialog
     * again from it.
     */
    public void sendMyBroadcastProgress(int status, String text) {
        App app = (App) context.getApplicationContext();
        // App is updated before the broadcast goes out, so its state and the dialog agree; a null
        // text is stored and sent as "". Any other status value only broadcasts and leaves App's
        // state alone.
        if (status == 1) {
            app.setMyProgressBar(text == null ? "" : text, true);
        } else if (status == 2) {
            app.setMyProgressBar("", false);
        }
        Intent intent = new Intent();
        intent.putExtra("EVENT", ConstIntents.BC_EVENT_PROGRESS);
        intent.putExtra("STATUS", status);
        intent.putExtra("TEXT", text == null ? "" : text);
        sendMyBroadcast(intent);
    }

    /**
     * STATUS is sent as a String here, while the progress event sends an int under the same key,
     * so a receiver must choose the getter by EVENT.
     */
    public void sendMyBroadcastResult(int event, String status, String text, String log) {
        Intent intent = new Intent();
        intent.putExtra("EVENT", event);
        intent.putExtra("STATUS", status);
        intent.putExtra("TEXT", text);
        intent.putExtra("LOG", log);
        sendMyBroadcast(intent);
    }

    /**
     * Carries only the EVENT extra; the event number alone tells the receiver what to do.
     */
    public void sendMyBroadcastExite(int event) {
        Intent intent = new Intent();
        intent.putExtra("EVENT", event);
        sendMyBroadcast(intent);
    }

    /**
     * duration is the Toast duration (0 short, 1 long); BasicActivity reads it from LONGITUDE.
     */
    public void sendMyBroadcastToast(String text, int duration) {
        Intent intent = new Intent();
        intent.putExtra("EVENT", ConstIntents.BC_EVENT_TOAST);
        intent.putExtra("TEXT", text);
        intent.putExtra("LONGITUDE", duration);
        sendMyBroadcast(intent);
    }

    /**
     * Carries only the EVENT extra; the receiver reacts to the event itself.
     */
    public void sendMyBroadcastMakePayButtonActive() {
        Intent intent = new Intent();
        intent.putExtra("EVENT", ConstIntents.BC_EVENT_MAKE_PAY_BUTTON_ACTIVE);
        sendMyBroadcast(intent);
    }

    // ------------------------------------------------------------------ identity

    /**
     * Installation id: a random UUID made on the first call and kept in its own preference file.
     */
    public static synchronized String id(Context context) {
        // Synchronized on the class, so two threads asking at once cannot each generate and store
        // a different UUID.
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE_INSTALLATION, Context.MODE_PRIVATE);
        String id = settings.getString(PREF_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before the method returns it.
            settings.edit().putString(PREF_INSTALLATION_ID, id).commit();
        }
        return id;
    }

    /**
     * The manifest's versionCode.
     */
    @SuppressWarnings("deprecation")
    public int getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            new UtilLog().myLogExeption(e);
            // An unknown version is reported as 0 after the exception is logged.
            return 0;
        }
    }

    /**
     * The place in the code that called into the logging, as "Class.method:line", for the ACRA
     * METHOD field. Frames of Util and UtilLog are skipped.
     */
    public String getLocation() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String util = Util.class.getName();
        String utilLog = UtilLog.class.getName();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (className.equals(util) || className.startsWith(util + "$")
                    || className.equals(utilLog) || className.startsWith(utilLog + "$"))
                continue;
            return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName()
                    + ":" + element.getLineNumber();
        }
        // Reached only when every frame belongs to Util or UtilLog.
        return "";
    }

    /**
     * The user's phone: the device line number, else the stored one; "" when neither is known.
     */
    public String getTelNomber() {
        // The device number takes priority; the number stored in UtilPref is only a fallback.
        String tel = getDeviceTelNomber();
        if (tel.equals(""))
            tel = new UtilPref(context).getTelNomber();
        return tel;
    }

    /**
     * Stores the device line number for the sign-in field, in the form the login check accepts
     * (0XXXXXXXXX or 38XXXXXXXXXX). Nothing is written when the number is unknown.
     */
    public void getAndWriteTelNomber() {
        String tel = getDeviceTelNomber();
        // The check against "" keeps an unknown device number from overwriting a number stored
        // earlier.
        if (!tel.equals(""))
            new UtilPref(context).setTelNumber(tel);
    }

    @SuppressWarnings("deprecation")
    private String getDeviceTelNomber() {
        String raw = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may itself give null or an empty string; both end up as "".
            if (telephonyManager != null)
                raw = telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            // READ_PHONE_STATE / READ_PHONE_NUMBERS not granted: the number stays unknown.
            new UtilLog().myLogExeption(e);
        }
        if (raw == null)
            return "";
        // Non-digits are dropped, then three forms are accepted. "+38 067 123 45 67" gives
        // "380671234567". "8 067 123 45 67" gives the 11 digits "80671234567", returned as
        // "380671234567". "067-123-45-67" gives "0671234567". Any other length or start gives "".
        String digits = raw.replaceAll("\\D", "");
        if (digits.length() == 12 && digits.startsWith("38"))
            return digits;
        if (digits.length() == 11 && digits.startsWith("80"))
            return "3" + digits;
        if (digits.length() == 10 && digits.startsWith("0"))
            return digits;
        return "";
    }

    /**
     * Opens the dialer with the number. false when no app on the device can dial.
     */
    public boolean call(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // resolveActivity is null when no activity handles ACTION_DIAL; starting the intent then
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null)
            return false;
        startActivity(intent);
        return true;
    }

    // ------------------------------------------------------------------ strings

    /**
     * Escapes text put inside a request element.
     */
    public String encodeHTML(String s) {
        // htmlEncode replaces <, >, &, ' and " with entities, so "A&B" becomes "A&amp;B"; null
        // gives "", never "null".
        return s == null ? "" : TextUtils.htmlEncode(s);
    }

    /**
     * ClientKey = hex(SHA-256(hex(SHA-256(salt + pass)) + serverKey)), UTF-8, lower-case hex. The
     * stand-in server checks the same definition.
     */
    public String getClientKey(String pass, String salt, String serverKey) {
        // Each hex string is 64 lower-case characters, so the outer hash is taken over those 64
        // characters followed by serverKey.
        return sha256Hex(sha256Hex(salt + pass) + serverKey);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // b & 0xff turns the signed byte into 0..255, so -1 formats as "ff" rather than as
                // a sign-extended value; %02x keeps a leading zero, so 10 gives "0a".
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime has SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Leading and trailing spaces are allowed; a comma decimal such as "12,5" fails to parse and
     * gives false.
     */
    public boolean isFloat(String s) {
        if (s == null)
            return false;
        try {
            Float.parseFloat(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Fills the menu's template, e.g. "ФИО: {UserName}|Адрес: {Address}", from the XML
     * "<AccountInfo><UserName>…</UserName><Address>…</Address></AccountInfo>": each {Tag} gets the
     * text of &lt;Tag&gt; (as it stands in the XML, so it stays escaped for Html.fromHtml, "" when
     * absent), and the "|" parts are joined with "<br/>".
     */
    public String getAccountInfoPrint(String accountInfoDb, String accountInfo) {
        StringBuilder sb = new StringBuilder();
        // Matches any text between braces that holds no braces itself, such as {UserName}, and
        // captures the name.
        Matcher placeholder = Pattern.compile("\\{([^{}]+)\\}").matcher(accountInfoDb);
        StringBuffer filled = new StringBuffer();
        while (placeholder.find()) {
            String tag = placeholder.group(1);
            // The element may carry attributes, and DOTALL lets its text span lines; the first
            // matching element wins. Tag names are quoted, so a tag holding regex characters is
            // matched literally.
            Matcher value = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + ">",
                    Pattern.DOTALL).matcher(accountInfo == null ? "" : accountInfo);
            // quoteReplacement keeps "$" and "\" in a value from being read by appendReplacement
            // as group references.
            placeholder.appendReplacement(filled, Matcher.quoteReplacement(value.find() ? value.group(2) : ""));
        }
        placeholder.appendTail(filled);
        // split drops trailing empty parts, so a template ending in "|" adds no trailing "<br/>";
        // a template without "|" comes back as one part.
        String[] parts = filled.toString().split("\\|");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                sb.append("<br/>");
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ views

    /**
     * Gives a ListView that sits in a ScrollView the height of all its rows and dividers.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // A missing adapter counts as zero rows, so the list shrinks to its padding.
        int count = adapter == null ? 0 : adapter.getCount();
        int width = listView.getWidth();
        // Before the first layout the width is 0, so rows are measured at their natural width.
        // Once the width is known, AT_MOST holds rows to the list's width, so wrapping text gets
        // its real height.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            // Passing null as convertView makes the adapter build a fresh row for each position;
            // the row is measured and then dropped.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1: three 60 px rows with 1 px dividers and
        // no padding give 180 + 2 = 182 px. The list must already have layout params, meaning it
        // must be inside a parent.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, count - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Empties the field, focuses it and shows the soft keyboard (the clear button of the amount
     * relies on the emptying).
     */
    public void getKeyboard(EditText editText) {
        editText.setText("");
        editText.requestFocus();
        // SOFT_INPUT_STATE_VISIBLE asks the window to keep the keyboard shown; it can only be set
        // through an Activity context.
        if (context instanceof Activity)
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Asks the launcher for a shortcut named templateName whose icon is drawn from view. The
     * shortcut opens Act, which signs in and opens the template's payment.
     */
    public void setShortCut(String templateId, String templateName, RelativeLayout view) {
        Intent shortcutIntent = new Intent(ConstIntents.IN_Act);
        // The same ConstIntents.IN_Act value serves as the action and as the class name, so the
        // shortcut names the activity explicitly within this package.
        shortcutIntent.setClassName(context.getPackageName(), ConstIntents.IN_Act);
        shortcutIntent.putExtra("openedFromShortcut", true);
        shortcutIntent.putExtra("templateId", templateId);
        // NEW_TASK with CLEAR_TASK makes the launcher start Act in a fresh task, clearing the
        // screens of any running session.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Sent as a plain broadcast, not through sendMyBroadcast, because it is meant for the
        // launcher; duplicate set to false asks the launcher not to place the same shortcut twice.
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, templateName);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, getBitmapFromView(view));
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }

    private Bitmap getBitmapFromView(View view) {
        // A view that has not been laid out, with width or height 0, is measured at its natural
        // size and laid out so that draw has bounds.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Math.max(1, …) keeps createBitmap from receiving a zero size, which it rejects with an
        // exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        // Scaled to a square of the launcher icon size, so a view that is not square is stretched
        // to fit.
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    // ------------------------------------------------------------------ provider-field form

    /**
     * Field EditText. A masked field always holds the whole mask, and MaskTextWatcher only follows
     * single-character typing, so any text set from code (a saved value, a contact, an
     * autocomplete value) is first laid into the mask and handed to the watcher as its new text.
     */
    private static class FieldEditText extends EditText {
        /**
         * drawFieldsInActivity sets mask and maskTextWatcher right after writing the bare mask.
         * Until then both are null and setText passes text through unchanged, including the
         * setText made while the EditText's own constructor runs.
         */
        private String mask;
        private MaskTextWatcher maskTextWatcher;

        FieldEditText(Context context) {
            super(context);
        }

        @Override
        public void setText(CharSequence text, BufferType type) {
            if (maskTextWatcher != null && text != null) {
                String masked = applyMask(mask, text.toString());
                // newText and cursorPosition tell the watcher the text to settle on, and they are
                // rewritten only when the masked text differs. The cursor goes to the first empty
                // slot, or to the end when all slots are filled: "+38(067)___-__-__" puts it at 8.
                if (!masked.equals(maskTextWatcher.newText)) {
                    maskTextWatcher.newText = masked;
                    int slot = masked.indexOf(MASK_SLOT);
                    maskTextWatcher.cursorPosition = slot < 0 ? masked.length() : slot;
                }
                // A null text is the only input that skips the mask; any other text reaches the
                // field in masked form.
                text = masked;
            }
            super.setText(text, type);
        }
    }

    /**
     * A value already in the mask's form is kept; otherwise its characters fill the "_" slots from
     * the start, and a value longer than the slots gives its last characters (so "0671234567" and
     * "380671234567" both fill "+38(0__)___-__-__" as 067…).
     */
    static String applyMask(String mask, String value) {
        // Counted over the nine slots of "+38(0__)___-__-__", these are the cases.
        if (isMaskForm(mask, value))
            return value;
        int slots = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.startsWith(MASK_SLOT, i))
                slots++;
        }
        // With nine slots, "380671234567" keeps its last nine characters, "671234567", and fills
        // the mask as "+38(067)123-45-67".
        String chars = value.length() > slots ? value.substring(value.length() - slots) : value;
        StringBuilder sb = new StringBuilder(mask.length());
        int next = 0;
        for (int i = 0; i < mask.length(); i++) {
            // A value shorter than the slots fills them from the start and leaves the rest as "_":
            // "67" gives "+38(067)___-__-__".
            if (mask.startsWith(MASK_SLOT, i) && next < chars.length())
                sb.append(chars.charAt(next++));
            else
                sb.append(mask.charAt(i));
        }
        return sb.toString();
    }

    private static boolean isMaskForm(String mask, String value) {
        // Only the fixed mask characters must match; slot positions may hold anything, including
        // "_", so a partly typed value still counts as mask form.
        if (value.length() != mask.length())
            return false;
        for (int i = 0; i < mask.length(); i++) {
            if (!mask.startsWith(MASK_SLOT, i) && mask.charAt(i) != value.charAt(i))
                return false;
        }
        return true;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.equals("");
    }

    private EditText getFieldEditText(Activity act, String name) {
        View container = act.findViewById(R.id.ll_fields);
        // Finds the drawn EditText by the field name stored in its tag, and gives null when no
        // field of that name was drawn. The activity must have ll_fields.
        return (EditText) container.findViewWithTag(name);
    }

    /**
     * The characters typed into the mask's slots (still holding "_" where nothing was typed), or
     * the whole text of an unmasked field.
     */
    private String getRawValue(Activity act, String name, Fields field) {
        EditText editText = getFieldEditText(act, name);
        String text = editText == null ? "" : editText.getText().toString();
        // A masked field whose text no longer fits the mask, by length or by a fixed character, is
        // returned whole.
        if (!notEmpty(field.propMask) || !isMaskForm(field.propMask, text))
            return text;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < field.propMask.length(); i++) {
            if (field.propMask.startsWith(MASK_SLOT, i))
                sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /**
     * The field's value: for a masked field, the characters typed into its slots.
     */
    private String getValue(Activity act, String name, Fields field) {
        String raw = getRawValue(act, name, field);
        // For example "+38(067)123-4_-__" gives raw "671234___" and value "671234"; the mask's
        // fixed "0" belongs to neither.
        return notEmpty(field.propMask) ? raw.replace(MASK_SLOT, "") : raw;
    }

    private int dp(int value) {
        // Converts dp to pixels for the current density and truncates: 8 dp at density 2.0 gives
        // 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Draws one block per field into the screen's ll_fields: the heading, the EditText (tag = field
     * name, id = FIELD_ID_BASE + position) with its hint, mask and, when noSavedValues, its default
     * value; a contacts button for a phone field (a prefix filter or a "+38" mask) and an
     * autocomplete button when the field has a catalogue. Both buttons start their dialog for a
     * result from the activity, with the EditText's id, so onActivityResult (14, 24) finds it.
     */
    public void drawFieldsInActivity(final Activity act, Map<String, Fields> fields, boolean fromSavedTemplate,
                                     boolean editingTemplate, final String imgName, boolean noSavedValues) {
        LinearLayout container = (LinearLayout) act.findViewById(R.id.ll_fields);
        // Clearing first makes a redraw replace the previous fields instead of adding a second
        // set.
        container.removeAllViews();
        // position follows the map's iteration order, so the ids stay the same only if every draw
        // sees the same order.
        int position = 0;
        for (Map.Entry<String, Fields> entry : fields.entrySet()) {
            final String name = entry.getKey();
            final Fields field = entry.getValue();

            if (notEmpty(field.propHeading)) {
                TextView heading = new TextView(act);
                heading.setText(field.propHeading);
                heading.setPadding(0, dp(8), 0, dp(2));
                container.addView(heading, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout row = new LinearLayout(act);
            row.setOrientation(LinearLayout.HORIZONTAL);

            final FieldEditText editText = new FieldEditText(act);
            editText.setId(FIELD_ID_BASE + position);
            editText.setTag(name);
            editText.setSingleLine(true);
            if (notEmpty(field.propHint))
                editText.setHint(field.propHint);
            if (notEmpty(field.propMask)) {
                // The phone keypad is chosen through the raw input type, which changes the
                // keyboard without touching how the text is shown.
                editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                // The watcher expects the field to start as the bare mask.
                editText.setText(field.propMask);
                editText.mask = field.propMask;
                // mask and the watcher are set only after the bare mask is in, so that first
                // setText goes through unchanged; from here on, setText lays any text into the
                // mask.
                editText.maskTextWatcher = new MaskTextWatcher(field.propMask, editText, act);
                editText.addTextChangedListener(editText.maskTextWatcher);
            } else if (notEmpty(field.propFormat) && (field.propFormat.toLowerCase(Locale.US).contains("num")
                    || field.propFormat.toLowerCase(Locale.US).contains("digit"))) {
                // A Format containing "num" or "digit", in any case, gives the numeric keyboard;
                // an empty or other format keeps default text input.
                editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // Set after the mask is attached, so the default value of a masked field is laid into
            // the mask by FieldEditText.setText.
            if (noSavedValues && notEmpty(field.propValue))
                editText.setText(field.propValue);
            // Weight 1 with width 0 lets the field take the row width the buttons leave over.
            row.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            if (notEmpty(field.propFilter) || (notEmpty(field.propMask) && field.propMask.startsWith("+38"))) {
                ImageButton btnContacts = new ImageButton(act);
                btnContacts.setImageResource(R.drawable.ic_action_contacts);
                btnContacts.setContentDescription("Выбрать из контактов");
                btnContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ConstIntents.IN_DialogMan);
                        // The id is read at tap time; filter may be null when the button was added
                        // for a "+38" mask alone.
                        intent.putExtra("id", editText.getId());
                        intent.putExtra("filter", field.propFilter);
                        intent.putExtra("icon", imgName);
                        // Both buttons use request code 0; the activity tells their results apart
                        // by the result code.
                        act.startActivityForResult(intent, 0);
                    }
                });
                row.addView(btnContacts, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (notEmpty(field.propAutocompleteCatalog)) {
                ImageButton btnAutocomplete = new ImageButton(act);
                btnAutocomplete.setImageResource(R.drawable.ic_action_service_list);
                btnAutocomplete.setContentDescription("Выбрать из списка");
                btnAutocomplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ConstIntents.IN_DialogAutocomplete);
                        intent.putExtra("id", editText.getId());
                        // The catalogue value is handed to the dialog as its url.
                        intent.putExtra("url", field.propAutocompleteCatalog);
                        act.startActivityForResult(intent, 0);
                    }
                });
                row.addView(btnAutocomplete, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            container.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Counts fields, not views, so a heading never shifts the ids.
            position++;
        }
    }

    /**
     * Puts the values of "<Fields><Name>value</Name>…</Fields>" (escaped values) into the drawn
     * fields of the same names. An empty accountXml changes nothing.
     */
    public void completeFields(Map<String, Fields> fields, String accountXml, Activity act) {
        if (!notEmpty(accountXml))
            return;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(accountXml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only start tags named after a field key are read, so the <Fields> wrapper and
                // unknown elements are passed over.
                if (eventType == XmlPullParser.START_TAG && fields.containsKey(parser.getName())) {
                    String name = parser.getName();
                    // nextText returns the element's text with entities decoded and leaves the
                    // parser on its end tag. An element with child elements makes it throw, which
                    // ends the parse.
                    String value = parser.nextText();
                    EditText editText = getFieldEditText(act, name);
                    // setText on a drawn field goes through FieldEditText, so a stored masked
                    // value is laid back into its mask.
                    if (editText != null)
                        editText.setText(value);
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Values set before a parse error stay in their fields; the error is logged together
            // with the XML.
            new UtilLog(context).myLogFlurry("CATCHED ", "не распарсились поля: " + accountXml, e);
        }
    }

    /**
     * Checks every field, then the amount, and toasts the first error. A field is required unless
     * its Min is 0; Min and Max bound the value's length; a masked field must be filled to the
     * end; a prefix Filter ("050,067") is matched like UtilDb.checkForFilter against the digits of
     * the field's text, the last ten of them, as DialogMan filters the contacts ("+38(050)…" gives
     * "050…"). The amount is checked unless it is hidden (the rule of the screens' hideAmount): a
     * number, and within amountMin..amountMax where they are > 0.
     */
    public boolean isFieldsRightlyFilling(Map<String, Fields> fields, Activity act, EditText amount,
                                          float amountMin, float amountMax, String shortName, String serviceTemplate) {
        for (Map.Entry<String, Fields> entry : fields.entrySet()) {
            String name = entry.getKey();
            Fields field = entry.getValue();
            String heading = notEmpty(field.propHeading) ? field.propHeading : name;
            // value is the slot text with "_" removed, so Min and Max count typed characters only,
            // never fixed mask characters.
            String value = getValue(act, name, field);
            Integer min = parseInt(field.propMin);
            // A Min or Max that is empty or not a number is ignored.
            Integer max = parseInt(field.propMax);

            if (value.equals("")) {
                // An empty value passes only when Min is exactly 0; with no Min the field is
                // required.
                if (min != null && min == 0)
                    continue;
                return showError(act, "Заполните поле «" + heading + "»");
            }
            // Read raw, with "_" kept, so any unfilled slot shows: "+38(067)123-4_-__" fails here.
            if (notEmpty(field.propMask) && getRawValue(act, name, field).contains(MASK_SLOT))
                return showError(act, "Поле «" + heading + "» заполнено не полностью");
            if (min != null && value.length() < min)
                return showError(act, "Поле «" + heading + "» должно содержать не меньше " + min + " символов");
            // A Max of 0 or less means no upper bound; Min has no such rule, and Min 0 only
            // matters for the empty case.
            if (max != null && max > 0 && value.length() > max)
                return showError(act, "Поле «" + heading + "» должно содержать не больше " + max + " символов");
            EditText editText = getFieldEditText(act, name);
            // The filter gets the whole text, fixed mask characters included, because the mask's
            // fixed "0" belongs to the prefix. "+38(050)123-45-67" has the digits "380501234567",
            // whose last ten, "0501234567", start with "050".
            if (!checkForFilter(editText == null ? value : editText.getText().toString(), field.propFilter))
                return showError(act, "Поле «" + heading + "»: номер должен начинаться с "
                        + field.propFilter.replace(",", ", "));
        }

        // A null shortName never hides the amount, whatever the template.
        boolean amountHidden = shortName != null && ("OblEnergo".equals(serviceTemplate)
                || "GenericCommunal".equals(serviceTemplate) || new UtilDb(act).isWithoutAmount(shortName));
        if (!amountHidden) {
            String amountText = amount.getText().toString().trim();
            if (amountText.equals(""))
                return showError(act, "Введите сумму платежа");
            // Zero, negative amounts and text that is not a number all get this message; "0" and
            // "12,5" both end here.
            if (!isFloat(amountText) || Float.parseFloat(amountText) <= 0)
                return showError(act, "Неверно введена сумма платежа!");
            float amountValue = Float.parseFloat(amountText);
            // An amountMin or amountMax of 0 means no limit: with min 1 and max 0, 0.5 is refused
            // and 100000 passes.
            if (amountMin > 0 && amountValue < amountMin)
                return showError(act, "Сумма платежа должна быть не меньше "
                        + String.format(Locale.US, "%.2f", amountMin) + " грн.");
            if (amountMax > 0 && amountValue > amountMax)
                return showError(act, "Сумма платежа должна быть не больше "
                        + String.format(Locale.US, "%.2f", amountMax) + " грн.");
        }
        return true;
    }

    private boolean showError(Activity act, String msg) {
        // Always returns false, so each check can return the result of this call directly.
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
        return false;
    }

    private static Integer parseInt(String s) {
        if (!notEmpty(s))
            return null;
        try {
            // Surrounding spaces are allowed, so " 5 " gives 5, while "5.0" gives null.
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * UtilDb.checkForFilter's rule: no filter passes; otherwise the value must start with one of
     * the comma-separated prefixes. A phone is compared by its digits, the last ten of them.
     */
    private static boolean checkForFilter(String text, String filter) {
        if (!notEmpty(filter))
            return true;
        String digits = text.replaceAll("\\D+", "");
        // With fewer than ten digits the whole string is compared, so "050" stays "050".
        String compared = digits.length() >= 10 ? digits.substring(digits.length() - 10) : digits;
        for (String prefix : filter.split(",")) {
            // Spaces around each prefix are ignored, so "050, 067" works like "050,067".
            if (compared.startsWith(prefix.trim()))
                return true;
        }
        return false;
    }

    /**
     * The OrderCheck Account: the escaped value when the service has a single field, otherwise the
     * fields as "<Fields><Name>value</Name>…</Fields>" (always so for bank-transfer).
     */
    public String getAccountLightOrXML(Map<String, Fields> fields, Activity act, String shortName) {
        // For example, a single field holding "12<3" gives "12&lt;3", while two fields give
        // "<Fields><A>…</A><B>…</B></Fields>".
        if (fields.size() == 1 && !"bank-transfer".equals(shortName)) {
            Map.Entry<String, Fields> entry = fields.entrySet().iterator().next();
            return encodeHTML(getValue(act, entry.getKey(), entry.getValue()));
        }
        return getXMLValuesForFilling(fields, act);
    }

    /**
     * The account as shown on the next steps: the non-empty values, joined with ", ".
     */
    public String getAccountReadable(Map<String, Fields> fields, Activity act) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Fields> entry : fields.entrySet()) {
            String value = getValue(act, entry.getKey(), entry.getValue());
            // Empty values are skipped so no stray separators appear: values "123", "" and "45"
            // give "123, 45".
            if (value.equals(""))
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * "<Fields><Name>value</Name>…</Fields>", read back by completeFields.
     */
    public String getXMLValuesForFilling(Map<String, Fields> fields, Activity act) {
        return "<Fields>" + getXMLValuesLight(fields, act) + "</Fields>";
    }

    /**
     * The field elements without the wrapper, values escaped as UtilParse does.
     */
    public String getXMLValuesLight(Map<String, Fields> fields, Activity act) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Fields> entry : fields.entrySet()) {
            String name = entry.getKey();
            // Only values are escaped; field names are written unchanged as element names. A value
            // with "&" becomes "&amp;", which the parser in completeFields turns back into "&".
            sb.append("<").append(name).append(">")
                    .append(TextUtils.htmlEncode(getValue(act, name, entry.getValue())))
                    .append("</").append(name).append(">");
        }
        return sb.toString();
    }

    /**
     * Bank-transfer details as HTML, in the form the payment history shows them.
     */
    public String getBankingDetailsDataForPrint(Map<String, Fields> fields, Activity act) {
        // Each value is HTML-escaped, and a field the service lacks prints as an empty string
        // between the labels.
        return "Получатель:  " + getPrintValue(fields, act, "Recipient") + " ("
                + getPrintValue(fields, act, "RecipientCode") + ")<br/>" + "Банк:  "
                + getPrintValue(fields, act, "Bank") + " (" + getPrintValue(fields, act, "Mfo") + ")<br/>"
                + "Плательщик:  " + getPrintValue(fields, act, "PayerName") + "<br/>"
                + "Назначение:  " + getPrintValue(fields, act, "PaymentDetails");
    }

    private String getPrintValue(Map<String, Fields> fields, Activity act, String name) {
        Fields field = fields.get(name);
        return field == null ? "" : TextUtils.htmlEncode(getValue(act, name, field));
    }

    // ------------------------------------------------------------------ navigation

    /**
     * Only GenericPayment, OblEnergo and GenericCommunal services and bank-transfer are paid in the
     * app, and only with a service id (the rule of FrServices and ActServicesSub). Otherwise the
     * reason is toasted and written to history.
     */
    private boolean isPayableInApp(String serviceId, String serviceTemplate, String shortName) {
        String msg = null;
        // A missing service id is checked first, so it wins over an unsupported template.
        if (serviceId == null) {
            msg = context.getString(R.string.pay_temporarily_unavailable);
        } else if (!("GenericPayment".equals(serviceTemplate) || "OblEnergo".equals(serviceTemplate)
                || "GenericCommunal".equals(serviceTemplate) || "bank-transfer".equals(shortName))) {
            msg = context.getString(R.string.pay_only_on_the_web);
        }
        if (msg == null)
            return true;
        // The toast uses the kept context, and the same message is written to the history through
        // UtilPref.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        new UtilPref(context).setHistory(msg);
        return false;
    }

    /**
     * Opens the payment of a template. Started for a result, so Act finishes (result 7) when the
     * payment screen closes.
     */
    public void startPaymentInsert(Activity act, String accountXml, String amount, String menuId, String parentId,
                                   String serviceTemplate, String templateId, String templateName, String shortName,
                                   String notify, String notifyPeriod, String nextNotifyDate, String notifyEmail,
                                   String notifyPhone, String serviceId, int openedFor) {
        // When the check fails nothing is opened, and the check has already shown the reason.
        if (!isPayableInApp(serviceId, serviceTemplate, shortName))
            return;
        Bundle bundle = new Bundle();
        bundle.putBoolean("needOnlyCards", false);
        bundle.putInt("openedFor", openedFor);
        bundle.putString("templateId", templateId);
        bundle.putString("shortName", shortName);
        bundle.putString("menuId", menuId);
        bundle.putString("parentId", parentId);
        bundle.putString("accountXml", accountXml);
        // The amount goes under the key "ammount", the same key that every payment start in this
        // class uses.
        bundle.putString("ammount", amount);
        bundle.putString("templateName", templateName);
        bundle.putString("notify", notify);
        bundle.putString("notifyPeriod", notifyPeriod);
        bundle.putString("nextNotifyDate", nextNotifyDate);
        bundle.putString("notifyEmail", notifyEmail);
        bundle.putString("notifyPhone", notifyPhone);
        Intent intent = new Intent(ConstIntents.IN_ActPayment1Insert);
        intent.putExtras(bundle);
        act.startActivityForResult(intent, 0);
    }

    /**
     * Starts a payment without a template: templateId is "", no amount or notification extras are
     * set, and needOnlyCards comes from the caller. It is not started for a result and does not
     * pass through isPayableInApp.
     */
    public void startPaymentInsertLight(String accountXml, String menuId, String parentId, boolean needOnlyCards,
                                        String shortName, int openedFor) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needOnlyCards", needOnlyCards);
        bundle.putInt("openedFor", openedFor);
        bundle.putString("templateId", "");
        bundle.putString("shortName", shortName);
        bundle.putString("menuId", menuId);
        bundle.putString("parentId", parentId);
        bundle.putString("accountXml", accountXml);
        startActivity(new Intent(ConstIntents.IN_ActPayment1Insert).putExtras(bundle));
    }

    /**
     * Like startPaymentInsertLight, but with no accountXml and with needOnlyCards false, so no
     * account is handed over.
     */
    public void startPaymentInsertLightest(String menuId, String parentId, String shortName, int openedFor) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needOnlyCards", false);
        bundle.putInt("openedFor", openedFor);
        bundle.putString("templateId", "");
        bundle.putString("shortName", shortName);
        bundle.putString("menuId", menuId);
        bundle.putString("parentId", parentId);
        startActivity(new Intent(ConstIntents.IN_ActPayment1Insert).putExtras(bundle));
    }

    /**
     * data is ActScanQR's result: the scanned text in SCAN_RESULT, an XML element whose attributes
     * name the service (S), the amount (A) and the bank details. Opens the filled-in payment of
     * that service; an unknown or unpayable service is only reported.
     */
    public void startPaymentInsertAfterQR(Intent data, Activity act) {
        String scanned = data == null ? null : data.getStringExtra("SCAN_RESULT");
        // A cancelled scan (null data) and an empty result both end with the same toast.
        if (!notEmpty(scanned)) {
            Toast.makeText(act, "QR-код не распознан", Toast.LENGTH_LONG).show();
            return;
        }
        UtilParse utilParse = new UtilParse(act);
        // The short name, amount and account XML are all read from the scanned text by UtilParse.
        String shortName = utilParse.getShortNameFromQR(scanned);
        String amount = utilParse.getAmountFromQR(scanned);
        String accountXml = utilParse.getAccountXml(scanned);

        ServiceData serviceData = new UtilDb(act).getServiceData(shortName);
        // A service without an idTemplateMenuId counts as not found; the short name is written to
        // history to show which service it was.
        if (serviceData.idTemplateMenuId == null || serviceData.idTemplateMenuId.equals("")) {
            String msg = "Услуга из QR-кода не найдена";
            Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
            new UtilPref(act).setHistory(msg + ": " + shortName);
            return;
        }
        if (!isPayableInApp(serviceData.serviceId, serviceData.template, shortName))
            return;

        Bundle bundle = new Bundle();
        bundle.putBoolean("needOnlyCards", false);
        // openedFor is 2 for payments started from a QR code, and this payment is started without
        // a result, unlike a template payment.
        bundle.putInt("openedFor", 2);
        bundle.putString("templateId", "");
        bundle.putString("shortName", shortName);
        bundle.putString("menuId", serviceData.idTemplateMenuId);
        bundle.putString("parentId", serviceData.idTemplateParentId);
        bundle.putString("accountXml", accountXml);
        bundle.putString("ammount", amount);
        Intent intent = new Intent(ConstIntents.IN_ActPayment1Insert);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    /**
     * Opens the editing of a saved template (openedFor 1).
     */
    public void startTemplateEdite(String templateId, String templateName, String accountXml, String amount,
                                   String menuId, String parentId, String shortName, String notify,
                                   String notifyPeriod, String nextNotifyDate, String notifyEmail,
                                   String notifyPhone, String serviceTemplate) {
        // No needOnlyCards is put, and the screen started is the template editor rather than the
        // payment's first step.
        Bundle bundle = new Bundle();
        bundle.putString("menuId", menuId);
        bundle.putString("parentId", parentId);
        bundle.putString("accountXml", accountXml);
        bundle.putString("ammount", amount);
        bundle.putString("templateId", templateId);
        bundle.putString("templateName", templateName);
        bundle.putInt("openedFor", 1);
        bundle.putString("shortName", shortName);
        bundle.putString("notify", notify);
        bundle.putString("notifyPeriod", notifyPeriod);
        bundle.putString("nextNotifyDate", nextNotifyDate);
        bundle.putString("notifyEmail", notifyEmail);
        bundle.putString("notifyPhone", notifyPhone);
        startActivity(new Intent(ConstIntents.IN_ActTemplateEdit).putExtras(bundle));
    }

    /**
     * Returns to the payment's first step, closing the steps above it.
     */
    public void goBackToPaymentInsert() {
        Intent intent = new Intent(ConstIntents.IN_ActPayment1Insert);
        // CLEAR_TOP finishes the steps above an existing first step, and SINGLE_TOP hands it this
        // intent through onNewIntent instead of recreating it, so its filled fields survive. When
        // the task holds no first step, a new one is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void startReportHistoryAndUpdate() {
        Intent intent = new Intent(ConstIntents.IN_ActReportHistory);
        // The report screen receives NEED_TO_SHOW_ON_CREATE set to true; no other extras are
        // passed.
        intent.putExtra("NEED_TO_SHOW_ON_CREATE", true);
        startActivity(intent);
    }

    /**
     * DownloadService event 40 saves the receipt and answers with its file name (onTicketPDFloaded).
     */
    public void startLoadAndShareTicketPdf(String transactionId, String date) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("EVENT", ConstIntents.BC_EVENT_GET_TICKET);
        intent.putExtra("ID", transactionId);
        intent.putExtra("DATE", date);
        // Runs as a service request, so the receipt arrives later through the service's answer
        // rather than from this call.
        context.startService(intent);
    }

    /**
     * Offers the saved receipt (content_provider/saveFileName, served by PdfContentProvider) to a
     * mail or messenger app.
     */
    public void startDialogTicketPDFSend(String saveFileName) {
        Uri uri = PdfContentProvider.getUri(saveFileName);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/pdf");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_SUBJECT, "Квитанция об оплате");
        // The read grant lets the chosen app open this one uri through PdfContentProvider without
        // any other permission.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser makes the user pick an app each time, and it goes through startActivity, so
        // a context that is not an activity gets NEW_TASK.
        startActivity(Intent.createChooser(send, "Отправить квитанцию:"));
    }

    private void startActivity(Intent intent) {
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK; from an activity, the screen joins the current task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
