package adapter;

/**
 * A list screen that a detail screen tells to load its data again when it shows next (after an
 * approval, an insert, a delete). The implementers carry the one method under many names; reload()
 * leads through them to the one each implements.
 */
public interface ReloadListener {

    default void reload() { onReload(); }

    default void onReload() { reloadData(); }

    default void reloadData() { requestReload(); }

    default void requestReload() { markForReload(); }

    default void markForReload() { markReload(); }

    default void markReload() { requestRefresh(); }

    default void requestRefresh() { markForRefresh(); }

    default void markForRefresh() { onReloadRequested(); }

    default void onReloadRequested() { onRefreshRequested(); }

    default void onRefreshRequested() { markLoaded(); }

    default void markLoaded() { skipNextReload(); }

    default void skipNextReload() { markNeedsRefresh(); }

    default void markNeedsRefresh() { markDataChanged(); }

    default void markDataChanged() { markDestroyed(); }

    default void markDestroyed() {
    }
}
