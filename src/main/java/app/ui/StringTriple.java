/*
 * Holds three strings. The constructor takes them as second, third, first, which is not the field
 * order.
 */
package app.ui;

public final class StringTriple {
    public final String second;
    public final String third;
    public final String first;

    public StringTriple(String second, String third, String first) {

        this.first = first;
        this.second = second;
        this.third = third;
    }
}
