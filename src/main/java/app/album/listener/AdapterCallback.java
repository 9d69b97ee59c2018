package app.album.listener;

public interface AdapterCallback {
    /** The adapter's contents changed. */
    void onDataChanged();

    /** A row was tapped: its index in the list the adapter was given. */
    void onItemClick(int position);
}
