package app.ui;

/**
 * A list's title or link template split around its PREPEND and APPEND markers; source is the whole
 * template.
 */
public final class TextTemplate {
    public final String source;
    public final String body;
    public final String prefix;
    public final String suffix;

    public TextTemplate(String source, String body, String prefix, String suffix) {
        this.source = source;
        this.body = body;
        this.prefix = prefix;
        this.suffix = suffix;
    }
}
