/*
 * Imports preferences from a SAX-parsed XML document into four SharedPreferences stores. Each
 * element's attributes give a key, a type, a target store and an optional value, and any text
 * content is appended to that value. The closing tag then writes, removes or skips the key in the
 * chosen editor. Edits collect in the four editors across the whole document and are applied
 * together only when the document ends.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.Arrays;
import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

@SuppressLint("CommitPrefEdits")
public final class PrefsXmlHandler extends DefaultHandler {
    public String prefName;
    public String prefType;
    public String prefValue;
    public final SharedPreferences.Editor tempEditor, defaultEditor, userEditor, appEditor;
    public SharedPreferences.Editor currentEditor;

    public PrefsXmlHandler(Context appContext) {
        tempEditor = TVStreamsApplication.instance.tempPrefs.edit();
        userEditor = TVStreamsApplication.instance.userPrefs.edit();
        appEditor = TVStreamsApplication.instance.appPrefs.edit();
        defaultEditor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        currentEditor = appEditor;
    }

    @Override
    public final void startDocument() {
        // Clearing the temp editor means the temp store is wiped when applied, keeping only the
        // entries this document writes to it.
        tempEditor.clear();
    }

    @Override
    public final void endDocument() {
        userEditor.apply();
        tempEditor.apply();
        appEditor.apply();
        defaultEditor.apply();
    }

    @Override
    public final void startElement(String uri, String name, String qName, Attributes attributes) {
        prefName = null;
        prefType = null;
        // Starting from an empty string lets character data be appended even when no prefValue
        // attribute is present.
        prefValue = "";
        if (attributes != null) {
            prefName = attributes.getValue("prefName");
            prefType = attributes.getValue("prefType");
            String t = attributes.getValue("prefValue");
            if (t != null) {
                prefValue = attributes.getValue("prefValue");
            }
            t = attributes.getValue("prefEditor");
            // A missing, empty or unrecognised prefEditor selects the app store, and each store
            // also accepts its full file name as an alias.
            if (TextUtils.isEmpty(t)) {
                currentEditor = appEditor;
            }
            else {
                switch (t) {
                    case "default":
                    case "com.sellalix.tvstreams_preferences":
                        currentEditor = defaultEditor;
                        break;
                    case "user":
                    case "com.sellalix.tvstreams.user":
                        currentEditor = userEditor;
                        break;
                    case "temp":
                    case "com.sellalix.tvstreams.temp":
                        currentEditor = tempEditor;
                        break;
                    case "app":
                    case "com.sellalix.tvstreams.app":
                        currentEditor = appEditor;
                        break;
                    default:
                        currentEditor = appEditor;
                }
            }
        }
    }


    @Override
    public final void characters(char[] ch, int start, int length) {
        String tmp = new String(ch, start, length);
        // SAX may deliver one text node in several chunks, so each piece is appended instead of
        // replacing the value.
        prefValue = prefValue + tmp;
    }

    @Override
    public final void endElement(String uri, String name, String qName) {
        String prefName = this.prefName;
        // Clearing the name means the closing tag of an enclosing element, reached with no new
        // start tag, writes nothing.
        this.prefName = null;
        if (TextUtils.isEmpty(prefName)) return;
        // An empty value removes the key, whatever its declared type.
        if (TextUtils.isEmpty(prefValue)) {
            currentEditor.remove(prefName);
            return;
        }
        if (TextUtils.isEmpty(prefType)) return;
        switch (prefType) {
            case "STRING":
                currentEditor.putString(prefName, prefValue.trim());
                break;
            case "STRINGSET":
                // Items are split on a comma plus a space, so "a, b, c" becomes the set {a, b, c}.
                HashSet<String> set = new HashSet<>(Arrays.asList(prefValue.trim().split(", ")));
                currentEditor.putStringSet(prefName, set);
                break;
            case "INTEGER":
                // For INTEGER and LONG, a value that does not parse throws out of the handler,
                // unlike the MANIFEST case below.
                currentEditor.putInt(prefName, Integer.parseInt(prefValue.trim()));
                break;
            case "LONG":
                currentEditor.putLong(prefName, Long.parseLong(prefValue.trim()));
                break;
            case "BOOLEAN":
                // Only the exact text true, after trimming, stores true; TRUE or 1 store false.
                currentEditor.putBoolean(prefName, prefValue.trim().equals("true"));
                break;
            // The trimmed value is parsed as an integer and passed with the key to
            // setComponentStateByName; a bad number is logged and skipped.
            case "MANIFEST":
                    try {
                        int t = Integer.parseInt(prefValue.trim());
                        AdManager.AdUtils.setComponentStateByName(TVStreamsApplication.instance, prefName, t);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        AnalyticsLogger.logException(e);
                    }
                    break;
        }
    }

}
