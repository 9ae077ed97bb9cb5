/*
 * Resource id of the attribute that supplies a default drawer layout style.
 */
package androidx.drawerlayout;

public abstract class R$attr {
    public static final int drawerLayoutStyle = 2130903447;
}
