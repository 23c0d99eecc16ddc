/*
 * Publishes twelve integer attribute identifiers, in ascending order, as one shared public static
 * array on an abstract holder class.
 */
package attrs;

public abstract class Attrs {
    public static final int[] attrIds = new int[]{
            16842948,
            16842987,
            16842993,
            2130969050,
            2130969051,
            2130969052,
            2130969053,
            2130969054,
            2130969218,
            2130969521,
            2130969579,
            2130969590
    };
}
