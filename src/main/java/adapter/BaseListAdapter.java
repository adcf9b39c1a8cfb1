package adapter;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

/**
 * A FastAdapter over one ItemAdapter that holds the list's items.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BaseListAdapter extends FastAdapter<IItem> {
    private final ItemAdapter<IItem> itemAdapter;

    public BaseListAdapter() {
        itemAdapter = new ItemAdapter<>();
        // Index 0 puts this item adapter first, so its item positions equal the FastAdapter's
        // global positions while no adapter is added before it.
        addAdapter(0, itemAdapter);
    }

    public ItemAdapter<IItem> getItemAdapter() {
        return itemAdapter;
    }

    /** Removes every item. */
    public BaseListAdapter clear() {
        itemAdapter.clear();
        // Returns this so a clear can be chained with further calls.
        return this;
    }
}
