/*
 * Stand-in for RecyclerTreeView (com.github.TellH:RecyclerTreeView, JitPack only, not served here):
 * content that names the row layout it is shown with.
 */
package tellh.com.recyclertreeview_lib;

public interface LayoutItemType {
    int getLayoutId();
}
