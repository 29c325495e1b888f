// Stand-in for the outside AppBrain SDK: the list type of its server messages.
package protolite;

import java.util.ArrayList;

public final class Lists {
    public static final class ItemList<E> extends ArrayList<E> {
    }
}
