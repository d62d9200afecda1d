/*
 * Stand-in for RecyclerTreeView (com.github.TellH:RecyclerTreeView, JitPack only, not served here):
 * a RecyclerView adapter showing a tree. A row's tap goes to the
 * listener; unless the listener consumes it (returns true) a node with children expands or
 * collapses, inserting or removing the rows of its visible descendants. Rows are indented by depth.
 */
package tellh.com.recyclertreeview_lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a flat list of the visible nodes in display order: expanding inserts a node's shown
 * descendants depth-first right after it, and collapsing removes the following rows that are
 * deeper than it, while view types are layout ids matched to binders.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTreeNodeListener {
        /** Returns true when the tap is handled and the node should not expand or collapse. */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        /**
         * This stub never calls onToggle, unlike the library, which calls it with the new state
         * when a tapped node expands or collapses.
         */
        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }

    private final List<TreeNode> visible = new ArrayList<>();
    private final List<? extends TreeViewBinder> binders;
    private OnTreeNodeListener listener;
    private int indentPx = -1;
    /** Each row view's own start padding, before the indent is added. */
    private final Map<View, Integer> basePadding = new WeakHashMap<>();

    public TreeViewAdapter(List<TreeNode> roots, List<? extends TreeViewBinder> binders) {
        this.binders = binders;
        if (roots != null) {
            for (TreeNode root : roots) {
                visible.add(root);
                addVisibleChildren(root, visible.size());
            }
        }
    }

    public void setOnTreeNodeListener(OnTreeNodeListener listener) {
        this.listener = listener;
    }

    /** Inserts the shown descendants of an expanded node at position; returns how many. */
    private int addVisibleChildren(TreeNode node, int position) {
        if (!node.isExpand()) {
            return 0;
        }
        int added = 0;
        for (Object o : node.getChildList()) {
            TreeNode child = (TreeNode) o;
            visible.add(position + added, child);
            added++;
            added += addVisibleChildren(child, position + added);
        }
        return added;
    }

    private TreeViewBinder binderFor(TreeNode node) {
        int layout = node.getContent().getLayoutId();
        for (TreeViewBinder binder : binders) {
            if (binder.getLayoutResId() == layout) {
                return binder;
            }
        }
        throw new IllegalStateException("No binder for layout " + layout);
    }

    @Override
    public int getItemViewType(int position) {
        return visible.get(position).getContent().getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (TreeViewBinder binder : binders) {
            if (binder.getLayoutResId() == viewType) {
                return binder.createViewHolder(view);
            }
        }
        throw new IllegalStateException("No binder for layout " + viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TreeNode node = visible.get(position);
        if (indentPx < 0) {
            indentPx = (int) (24 * holder.itemView.getResources().getDisplayMetrics().density);
        }
        View item = holder.itemView;
        if (!basePadding.containsKey(item)) {
            basePadding.put(item, item.getPaddingStart());
        }
        item.setPaddingRelative(basePadding.get(item) + node.getHeight() * indentPx, item.getPaddingTop(), item.getPaddingEnd(), item.getPaddingBottom());
        item.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            TreeNode clicked = visible.get(at);
            if (listener != null && listener.onClick(clicked, holder)) {
                return;
            }
            if (!clicked.isLeaf()) {
                toggle(clicked, at);
            }
        });
        binderFor(node).bindItem(holder, position, node);
    }

    private void toggle(TreeNode node, int position) {
        if (node.isExpand()) {
            int count = 0;
            int depth = node.getHeight();
            while (position + 1 < visible.size() && visible.get(position + 1).getHeight() > depth) {
                visible.remove(position + 1);
                count++;
            }
            node.toggle();
            notifyItemRangeRemoved(position + 1, count);
        } else {
            node.toggle();
            int added = addVisibleChildren(node, position + 1);
            notifyItemRangeInserted(position + 1, added);
        }
    }

    @Override
    public int getItemCount() {
        return visible.size();
    }
}
