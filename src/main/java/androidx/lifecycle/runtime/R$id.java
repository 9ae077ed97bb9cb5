/*
 * Resource id of the view tag that holds a view tree's lifecycle owner.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static final int view_tree_lifecycle_owner = 2131231456;
}
