/*
 * Builds a list of ProgramTimeInfo entries by running an XML rule document against a text. The
 * rules come from sourceText, normalized by AppUtils.normalizeXml, or else from inputStream, and
 * sourceName is the text the top-level rules match against. parseNodes walks the rule tree
 * recursively. Upper-case group elements split their input with a regex and feed each match's
 * first group to their children, while leaf elements extract, compose and clean a value, store it
 * back into the document as a CDATA section, and fill the shared currentItem through TITLE,
 * SUBTITLE and TIME. An eventsgroup moves currentItem into items after each match, and a daysgroup
 * advances the dayCount that parseTime adds to reference-date times.
 */
package app.ui;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.google.code.regexp.Pattern;

public final class EpgParser {

    /**
     * Collected programs; each entry is a ProgramTimeInfo added after an eventsgroup match, and
     * repeated parse calls append to the same list.
     */
    public final ArrayList items = new ArrayList<>();

    /**
     * Despite its name, this is the text the top-level rules are matched against: parse passes it
     * to parseNodes as the input string and returns null when it is empty.
     */
    public final String sourceName;
    /**
     * The rule document comes from sourceText when that is non-empty, otherwise from this stream.
     */
    public InputStream inputStream;
    public String sourceText;

    /**
     * Parsed rule tree; leaf results are written back into it as CDATA so that later $NAME$ and
     * replaceepmty lookups can read them.
     */
    public Document document;

    /**
     * Holds only the most recent error message; it is overwritten, never cleared, so a later
     * success leaves an earlier message in place.
     */
    public String lastError = null;

    /**
     * Program being assembled; TITLE, SUBTITLE and TIME create it on demand, and an eventsgroup
     * match moves it into items.
     */
    public ProgramTimeInfo currentItem;

    public long minTime = 0L;

    /**
     * Number of daysgroup matches finished so far; parseTime shifts reference-date times forward
     * by this many days.
     */
    public long dayCount = 0L;

    public EpgParser(InputStream stream, String name) {
        this.sourceName = name;
        this.inputStream = stream;
    }

    public EpgParser(String name, String text) {
        this.sourceName = name;
        this.sourceText = text;
    }

    /**
     * Lenient flag parser: null or empty counts as true, and only "no" in any case or the exact
     * lower-case "false" give false, so "FALSE" and "0" are true.
     */
    public static boolean parseBoolean(String value) {
        if (TextUtils.isEmpty(value)) return true;
        value = value.trim();
        return !value.equalsIgnoreCase("no") && !value.equals("false");
    }

    /**
     * Searches backwards for the nearest earlier element with the given name, first among previous
     * siblings and then, after reaching a first child, among the previous siblings of its parent,
     * and so on upward. A match yields its last child's text when that is a CDATA result following
     * the rule text, or "" when it has no result yet. Null means no element of that name was
     * found; a node that is itself a first child finds nothing, because the walk only climbs after
     * visiting a sibling.
     */
    public static String findPrecedingCdata(Node node, String name) {
        while (node != null) {
            node = node.getPreviousSibling();
            if (node == null) break;
            if (node.getNodeName().equals(name)) {
                return node.getChildNodes().getLength() > 1 && node.getLastChild().getNodeType() == Node.CDATA_SECTION_NODE
                        ? node.getLastChild().getTextContent() : "";
            }

            if (node.getPreviousSibling() == null) {
                node = node.getParentNode();
            }
        }
        return null;
    }

    /**
     * Returns null when sourceName is empty or no XML source is available; otherwise returns the
     * items list, which may be partial after an error.
     */
    public final ArrayList parse() {
        String name, text;
        name = this.sourceName;
        text = this.sourceText;
        if (TextUtils.isEmpty(name)) return null;

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // External entities are turned off so that the rule document cannot pull in outside
            // files or URLs.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // the platform parser may not support these features
        }
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // The input stream is read only when there is no sourceText.
            if (TextUtils.isEmpty(text)) {
                if (this.inputStream == null) return null;
                this.document = documentBuilder.parse(this.inputStream);
            } else {
                text = com.sellalix.tvstreams.AppUtils.normalizeXml(text);
                if (TextUtils.isEmpty(text)) return null;
                // String.getBytes() encodes with the platform default charset.
                InputStream inputSource = new ByteArrayInputStream(text.getBytes());
                this.document = documentBuilder.parse(new InputSource(inputSource));
            }

            // Rules start at the children of the document's first child; that node itself is never
            // treated as a rule.
            if (this.document.hasChildNodes()) {
                NodeList nodeList = this.document.getFirstChild().getChildNodes();
                parseNodes(nodeList, name);
            }
        } catch (Exception exception) {
            // Any failure, including malformed XML, is recorded here, and the items gathered
            // before it are still returned.
            this.lastError = exception.toString();
            exception.printStackTrace();
        }
        return items;
    }

    /**
     * Interprets one level of rule elements against the input str and recurses into group matches
     * and regex results. Along the way it changes the document, currentItem, items, dayCount and
     * lastError.
     */
    public final void parseNodes(NodeList nodeList, String str) {
        if (nodeList == null) return;
        for (int index = 0; index < nodeList.getLength(); index++) {
            // Created fresh for each element, so replace entries never carry over between
            // siblings.
            ArrayList<String> replaceList = new ArrayList<>();
            Node item = nodeList.item(index);
            // Text, comment and CDATA children are skipped, including results written by earlier
            // passes.
            if (item.getNodeType() != Node.ELEMENT_NODE) continue;

            String removeString = null;
            String replaceEmpty = null;
            String timeMode = null;
            String timeFormat = null;
            String locale = null;
            String mode = null;
            String removeChars = null;
            String timeZone = null;
            boolean trim = false;
            boolean daysGroup = false;
            boolean eventsGroup = false;
            boolean referenceYear = false;
            boolean referenceDate = false;
            // Unknown attribute names are ignored. Boolean attributes go through parseBoolean, so
            // an attribute that is present with an empty value counts as true.
            if (item.hasAttributes()) {
                NamedNodeMap attributes = item.getAttributes();
                for (int count = 0; count < attributes.getLength(); count++) {
                    Node attribute = attributes.item(count);
                    String name = attribute.getNodeName();
                    switch (name) {
                        case "timemode":
                            timeMode = attribute.getNodeValue();
                            break;
                        case "timezone":
                            timeZone = attribute.getNodeValue();
                            break;
                        case "locale":
                            locale = attribute.getNodeValue();
                            break;
                        case "referencesystemdate":
                            referenceDate = parseBoolean(attribute.getNodeValue());
                            break;
                        case "referencesystemyear":
                            referenceYear = parseBoolean(attribute.getNodeValue());
                            break;
                        case "removechars":
                            removeChars = attribute.getNodeValue();
                            break;
                        case "mode":
                            mode = attribute.getNodeValue();
                            break;
                        case "trim":
                            trim = parseBoolean(attribute.getNodeValue());
                            break;
                        case "removestring":
                            removeString = attribute.getNodeValue();
                            break;
                        case "daysgroup":
                            daysGroup = parseBoolean(attribute.getNodeValue());
                            break;
                        case "replaceepmty":
                            replaceEmpty = attribute.getNodeValue();
                            break;
                        case "eventsgroup":
                            eventsGroup = parseBoolean(attribute.getNodeValue());
                            break;
                        case "replace":
                            replaceList.add(attribute.getNodeValue());
                            break;
                        case "timeformat":
                            timeFormat = attribute.getNodeValue();
                            break;
                        default:
                            break;
                    }
                }
            }

            // Any name made only of underscores, upper-case letters and digits, other than TITLE,
            // SUBTITLE and TIME, is a group; every other element, including any name with a
            // lower-case letter, is a leaf.
            if (item.getNodeName().matches("[_A-Z\\d]+") && !item.getNodeName().equals("TITLE")
                    && !item.getNodeName().equals("SUBTITLE") && !item.getNodeName().equals("TIME")) {
                // group element: its first text is a regex applied to the parent's text
                if (str != null) {
                    // Flag 32 is java.util.regex's DOTALL, so . also matches line breaks; the
                    // first child's text must be the regex, and group 1 of each match becomes the
                    // children's input.
                    Matcher groupMatcher = Pattern.compile(item.getFirstChild().getTextContent(), 32).pattern().matcher(str);
                    // A pattern without a capture group stops the loop at once, so its children
                    // never run.
                    while (groupMatcher.find() && groupMatcher.groupCount() > 0) {
                        parseNodes(item.getChildNodes(), groupMatcher.group(1));
                        // Counted after the children ran, so times inside the first match see
                        // dayCount 0 and those inside the second see 1.
                        if (daysGroup) {
                            this.dayCount += 1L;
                        }
                        // Each match yields at most one program: currentItem is kept only with a
                        // positive start time and a non-empty name, and is then replaced with a
                        // fresh one either way.
                        if (eventsGroup) {
                            ProgramTimeInfo current = this.currentItem;
                            if (current != null && current.startTime > 0L && !TextUtils.isEmpty(current.name)) {
                                items.add(this.currentItem);
                            }
                            this.currentItem = new ProgramTimeInfo();
                        }
                    }
                }
            } else {
                // The first child's text is the rule: a regex in regex mode or a $NAME$ template
                // in comp mode.
                String value = item.getFirstChild().getTextContent();
                com.google.code.regexp.Matcher matcher;
                if (!"comp".equals(mode)) {
                    if (!"regex".equals(mode)) {
                        // Without a known mode, the error is recorded and the element still runs,
                        // using the unchanged input as its value.
                        this.lastError = TextUtils.isEmpty(mode) ? "Attribute mode not set!"
                                : "Unknown mode attribute: ".concat(mode);
                        value = str;
                        matcher = null;
                    } else if (str == null) {
                        matcher = null;
                        value = null;
                    } else {
                        matcher = Pattern.compile(value, 32).matcher(str);
                        // No match, or a pattern with no group, yields an empty string rather than
                        // skipping the element.
                        if (matcher.find() && matcher.groupCount() > 0) {
                            value = matcher.group(1);
                        } else {
                            value = "";
                        }
                    }
                } else {
                    // composes the value from earlier siblings referenced as $NAME$
                    matcher = Pattern.compile("\\$(.*?)\\$", 32).matcher(value);
                    while (matcher.find()) {
                        if (matcher.groupCount() <= 0) {
                            continue;
                        }
                        String key = matcher.group(1);
                        if (!TextUtils.isEmpty(key)) {
                            // Example: the template "$DAY$ $HOUR$" with earlier results 12 and
                            // 20:00 becomes "12 20:00"; a name that cannot be resolved is replaced
                            // by an empty string.
                            String result = findPrecedingCdata(item, key);
                            if (result == null) {
                                result = "";
                            }
                            value = value.replace("$" + key + "$", result);
                        }
                    }
                }
                // Only a null value skips the element; an empty string is still cleaned, written
                // and assigned.
                if (value == null) continue;

                if (!TextUtils.isEmpty(removeChars)) {
                    // removechars is used as a regex character class, so " ," strips every space
                    // and comma.
                    value = value.replaceAll("[" + removeChars + "]", "");
                }
                if (!TextUtils.isEmpty(removeString)) {
                    // removestring is removed literally wherever it occurs.
                    value = value.replace(removeString, "");
                }
                if (trim) {
                    value = value.trim();
                }
                // each entry is "search|$|replacement"; without a replacement the text is removed
                for (String replaceString : replaceList) {
                    // split drops trailing empty strings, so "AM|$|" and "AM" both give one part
                    // and remove AM, while "AM|$|pm" replaces AM with pm.
                    String[] split = replaceString.split("\\|\\$\\|");
                    value = split.length == 2 ? value.replace(split[0], split[1])
                            : value.replace(split[0], "");
                }
                String content;
                // When the cleaned value is empty and replaceepmty names an element, the nearest
                // earlier result of that element is used; if none is found, the empty value stays.
                if (TextUtils.isEmpty(replaceEmpty) || value.length() != 0
                        || (content = findPrecedingCdata(item, replaceEmpty)) == null) {
                    content = value;
                }
                CDATASection createCDATASection = this.document.createCDATASection(content);
                // An earlier result is replaced rather than appended, so each group match
                // overwrites the element's value and findPrecedingCdata, which reads the last
                // child, sees the newest one.
                if (item.getChildNodes().getLength() > 1 && item.getLastChild().getNodeType() == Node.CDATA_SECTION_NODE) {
                    item.replaceChild(createCDATASection, item.getLastChild());
                } else {
                    item.appendChild(createCDATASection);
                }
                // Only regex-mode leaves recurse, feeding their cleaned result to their own child
                // elements; comp and unknown modes never do.
                if (item.hasChildNodes() && !TextUtils.isEmpty(mode) && mode.equals("regex") && matcher != null
                        && matcher.groupCount() > 0) {
                    parseNodes(item.getChildNodes(), content);
                }
                switch (item.getNodeName()) {
                    case "SUBTITLE":
                        if (this.currentItem == null) {
                            this.currentItem = new ProgramTimeInfo();
                        }
                        // SUBTITLE's value goes into the item's url field.
                        this.currentItem.url = content;
                        break;
                    case "TIME":
                        try {
                            long time;
                            // Each timemode failure sets lastError and -1, and a time that is not
                            // positive is never stored, so the item keeps any earlier start time.
                            if (TextUtils.isEmpty(timeMode)) {
                                this.lastError = "Attribute timemode not set!";
                                time = -1L;
                            } else if (timeMode.equals("timestamp")) {
                                time = Long.parseLong(content.trim());
                            } else if (timeMode.equals("timestampseconds")) {
                                // Seconds are scaled to milliseconds, so "120" becomes 120000.
                                time = Long.parseLong(content.trim()) * 1000L;
                            } else if (timeMode.equals("format")) {
                                if (TextUtils.isEmpty(timeFormat)) {
                                    this.lastError = "Missing attribute timeformat!";
                                    time = -1L;
                                } else if (!TextUtils.isEmpty(locale)) {
                                    // format mode needs both timeformat and locale; timezone is
                                    // optional.
                                    time = parseTime(content, referenceYear, referenceDate, timeFormat, timeZone, locale);
                                } else {
                                    this.lastError = "Missing attribute locale!";
                                    time = -1L;
                                }
                            } else {
                                this.lastError = "Unknown attribute timemode!";
                                time = -1L;
                            }
                            if (time > 0L) {
                                if (this.currentItem == null) {
                                    this.currentItem = new ProgramTimeInfo();
                                }
                                if (time < this.minTime) {
                                    this.minTime = time;
                                }
                                ProgramTimeInfo current = this.currentItem;
                                current.startTime = time;
                                current.startText = ProgramTimeInfo.formatTime(time);
                            }
                        } catch (Exception exception) {
                            // Number-parsing failures, such as a non-numeric timestamp, land here
                            // and leave the item unchanged.
                            this.lastError = exception.toString();
                            exception.printStackTrace();
                        }
                        break;
                    case "TITLE":
                        if (this.currentItem == null) {
                            this.currentItem = new ProgramTimeInfo();
                        }
                        this.currentItem.name = content;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Parses a formatted time, optionally completed with today's date or the current year in the
     * given zone, and returns epoch milliseconds, or -1 when parsing fails.
     */
    public final long parseTime(String value, boolean referenceYear, boolean referenceDate, String timeFormat, String zoneId, String localeSpec) {
        String input = value;
        // TimeZone.getTimeZone resolves an unknown zone id to GMT rather than failing.
        TimeZone timeZone = !TextUtils.isEmpty(zoneId) ? TimeZone.getTimeZone(zoneId) : TimeZone.getDefault();
        Calendar instance = Calendar.getInstance(timeZone);
        String pattern;
        // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, zero-based MONTH (hence + 1) and YEAR. With
        // format HH:mm, "20:15" becomes "DD/MM/YYYY 20:15" and is parsed with "dd/MM/yyyy HH:mm".
        // This branch takes precedence over referencesystemyear.
        if (referenceDate) {
            input = String.format(Locale.US, "%02d", Integer.valueOf(instance.get(5))) + "/"
                    + String.format(Locale.US, "%02d", Integer.valueOf(instance.get(2) + 1)) + "/"
                    + String.format(Locale.US, "%04d", Integer.valueOf(instance.get(1))) + " " + value;
            pattern = "dd/MM/yyyy " + timeFormat;
        } else if (!referenceYear) {
            pattern = timeFormat;
        } else {
            input = String.format(Locale.US, "%04d", Integer.valueOf(instance.get(1))) + " " + value;
            pattern = "yyyy " + timeFormat;
        }
        Locale locale;
        // "en,GB" gives a language and country, and "en,GB,x" adds a variant. A single word such
        // as "de" gives a language, while anything one character long or containing other
        // characters, such as "en-GB", falls back to the default locale.
        if (!TextUtils.isEmpty(localeSpec)) {
            if (localeSpec.split(",").length == 2) {
                locale = new Locale(localeSpec.split(",")[0].trim(), localeSpec.split(",")[1].trim());
            } else if (localeSpec.split(",").length == 3) {
                locale = new Locale(localeSpec.split(",")[0].trim(), localeSpec.split(",")[1].trim(), localeSpec.split(",")[2].trim());
            } else if (localeSpec.length() <= 1 || !localeSpec.matches("[\\sa-zA-Z]+")) {
                locale = Locale.getDefault();
            } else {
                locale = new Locale(localeSpec.trim());
            }
        } else {
            locale = Locale.getDefault();
        }
        DateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        // Parsing in the same zone as the reference calendar keeps the prefixed date and the
        // parsed time consistent.
        simpleDateFormat.setTimeZone(timeZone);
        try {
            long time = simpleDateFormat.parse(input).getTime();
            if (referenceDate) {
                // 24 × 3600000 ms is one day, so with dayCount 2 the time moves 172800000 ms
                // forward.
                time += this.dayCount * 24L * 3600000L;
            }
            // a time more than 100 days away is taken from the neighbouring year
            String adjusted;
            // With the current year prefixed, a late-December entry read in early January lands
            // about 360 days ahead and is re-parsed with the previous year; the reverse case uses
            // the next year.
            if (referenceYear && time > System.currentTimeMillis() + 8640000000L) {
                adjusted = String.format(Locale.US, "%04d", Integer.valueOf(instance.get(1) - 1)) + " " + value;
            } else {
                if (!referenceYear || time >= System.currentTimeMillis() - 8640000000L) {
                    return time;
                }
                adjusted = String.format(Locale.US, "%04d", Integer.valueOf(instance.get(1) + 1)) + " " + value;
            }
            // The re-parsed time is returned without a second range check.
            time = simpleDateFormat.parse(adjusted).getTime();
            return time;
        } catch (ParseException parseException) {
            // Failures return -1, which the TIME handler ignores.
            parseException.printStackTrace();
            return -1L;
        }
    }
}
