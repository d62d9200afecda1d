/*
 * Stand-in for RecyclerTreeView (com.github.TellH:RecyclerTreeView, JitPack only, not served here):
 * a node of the tree: its content, its children and whether they are shown.
 */
package tellh.com.recyclertreeview_lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeNode<T extends LayoutItemType> {
    private final T content;
    private TreeNode<T> parent;
    private final List<TreeNode<T>> children = new ArrayList<>();
    private boolean expanded;

    public TreeNode(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public TreeNode<T> addChild(TreeNode<T> child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public List<TreeNode<T>> getChildList() {
        return Collections.unmodifiableList(children);
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpand() {
        return expanded;
    }

    /** Shows or hides the children; returns the new state. */
    public boolean toggle() {
        expanded = !expanded;
        return expanded;
    }

    /** Depth below the root (a root has 0). */
    public int getHeight() {
        return parent == null ? 0 : parent.getHeight() + 1;
    }
}
