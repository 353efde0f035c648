/*
 * Holds manifest items in insertion order and also by id. EpubPackage uses it as the manifest, and
 * collectFilePaths resolves each spine itemref through getItemById.
 */
package com.welvador.abookalib.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SpineList {

    private List items;
    private HashMap itemsById;


    public SpineList()
    {
        items = new ArrayList();
        itemsById = new HashMap();

        items.clear();
        itemsById.clear();
    }

    public final int count() {
        return items.size();
    }

    public final ManifestItem2 getItemById(String idRef) {
        // An unknown id gives null, which collectFilePaths skips.
        return (ManifestItem2)itemsById.get(idRef);
    }

    public final ManifestItem2 getItem(int index) {
        if(index < 0 || index >= items.size()) {
            return null;
        }

        return (ManifestItem2)items.get(index);
    }

    public final void addItem(ManifestItem2 spineItemRef) {
        items.add(spineItemRef);
        // A later item with the same id replaces the map entry, but the list keeps both.
        itemsById.put(spineItemRef.id, spineItemRef);
    }
}
