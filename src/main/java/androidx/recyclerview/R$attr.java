/*
 * Resource id of the attribute that supplies a default RecyclerView style.
 */
package androidx.recyclerview;

public abstract class R$attr {
    public static final int recyclerViewStyle = 2130903969;
}
