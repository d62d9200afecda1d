/*
 * Stand-in for RecyclerTreeView (com.github.TellH:RecyclerTreeView, JitPack only, not served here):
 * binds one kind of node (chosen by its layout) to its row.
 */
package tellh.com.recyclertreeview_lib;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> {

    /** The row layout; nodes whose content reports this layout are bound here. */
    public abstract int getLayoutResId();

    public abstract VH createViewHolder(View itemView);

    public abstract void bindItem(VH holder, int position, TreeNode node);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
