package com.QuavaNo.spcardiac.Streamline.VIP;

/**
 * Immutable contact record; id, name and email are all fixed at construction.
 */
public class ContactItems {
    private final String id;
    private final String name;
    private final String email;

    public ContactItems(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
