package app.likes;

import app.collections.j_2;

/**
 * Both fields are set only in the constructor, and there are no setters.
 */
public final class ItemTypeRecord {
    private String item;
    private String type;

    public ItemTypeRecord(String item, String type) {
        j_2.e(item, "item");
        j_2.e(type, "type");
        this.item = item;
        this.type = type;
    }

    public final String getItem() {
        return this.item;
    }

    public final String getType() {
        return this.type;
    }
}
