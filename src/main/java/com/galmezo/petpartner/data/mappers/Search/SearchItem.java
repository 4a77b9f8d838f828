/*
 * Passes a caller-chosen type and name straight to ListItem, whereas HeaderItem always fixes the
 * type at 0.
 */
package com.galmezo.petpartner.data.mappers.Search;

public class SearchItem extends ListItem {

    public SearchItem(int type, String name) {
        super(type, name);
    }
}
