package com.welvador.abookalib.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ManifestList {

    private List items;
    private HashMap itemsById;


    public ManifestList()
    {
        items = new ArrayList();
        itemsById = new HashMap();
    }

    public final int count() {
        return items.size();
    }

    public final ManifestItem getItem(int index) {
        // An out-of-range index returns null instead of throwing.
        if(index < 0 || index >= items.size()) {
            return null;
        }

        return (ManifestItem)items.get(index);
    }

    public final void addItem(ManifestItem manifestItem) {
        items.add(manifestItem);
        // Also keyed by type. A repeated type replaces the map entry, but the list keeps both.
        itemsById.put(manifestItem.type, manifestItem);
    }
}
