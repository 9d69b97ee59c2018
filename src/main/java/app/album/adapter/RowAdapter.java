package app.album.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The lists' shared adapter: one row an item (a card in the horizontal rows), a loading row for a
 * null entry and for the footer, and a filter by name. getItem and positions follow what is shown;
 * a tap reports the index of the item in the caller's list.
 */
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.Holder> implements Filterable {
    static final int ROW = 0, LOADING = 1;

    protected final Context context;
    protected final ArrayList<T> items;
    private ArrayList<T> filtered;
    private final int layout;
    protected boolean footer;

    RowAdapter(Context context, ArrayList<T> items, int layout, boolean footer) {
        this.context = context;
        this.items = items;
        this.layout = layout;
        this.footer = footer;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title, subtitle, more;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_row_title);
            subtitle = view.findViewById(R.id.tv_row_sub);
            more = view.findViewById(R.id.tv_row_more);
        }
    }

    protected ArrayList<T> shown() {
        return filtered == null ? items : filtered;
    }

    public T getItem(int position) {
        return shown().get(position);
    }

    /** The loading footer after the last row, or a null entry's loading row. */
    public boolean isFooter(int position) {
        return position >= shown().size() || shown().get(position) == null;
    }

    @Override
    public int getItemCount() {
        return shown().size() + (footer && !shown().isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? LOADING : ROW;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id = viewType == LOADING ? R.layout.row_loading : layout;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(id, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (isFooter(position)) return;
        final T item = shown().get(position);
        holder.title.setText(name(item));
        holder.subtitle.setText(subtitle(item));
        holder.itemView.setOnClickListener(v -> onTap(items.indexOf(item)));
        if (holder.more != null) {
            holder.more.setVisibility(hasMenu() ? View.VISIBLE : View.GONE);
            holder.more.setOnClickListener(v -> showMenu(v, item));
        }
    }

    /** The name shown, and the one the filter matches. */
    abstract String name(T item);

    String subtitle(T item) {
        return "";
    }

    /** A row was tapped; index is the item's index in the caller's list. */
    void onTap(int index) {
    }

    boolean hasMenu() {
        return false;
    }

    void showMenu(View anchor, T item) {
    }

    /**
     * Drops the loading footer. Posted, as RecyclerView refuses a change made inside its scroll
     * callback, where the screens call it too.
     */
    void postHideFooter() {
        new Handler(Looper.getMainLooper()).post(() -> {
            footer = false;
            notifyDataSetChanged();
        });
    }

    /** Takes an item out of the caller's list and out of what is shown. */
    void remove(T item) {
        items.remove(item);
        if (filtered != null) filtered.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                String query = text == null ? "" : text.toString().toLowerCase(Locale.getDefault());
                if (query.isEmpty()) return results;
                ArrayList<T> list = new ArrayList<>();
                for (T item : new ArrayList<>(items))
                    if (item != null && name(item).toLowerCase(Locale.getDefault()).contains(query)) list.add(item);
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                filtered = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
