package com.calrinia.inotifyos11.notificationos11;

/**
 * A contact with one phone number. A contact with several numbers gives one Contact each.
 * Stored as JSON with Hawk ("ListContact"), so it keeps plain fields.
 */
public class Contact {
    private String id;
    private String name;
    private String phone;
    // content:// uri of the photo, or null when the contact has none
    private String photo;

    public Contact(String id, String name, String phone, String photoUri) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.photo = photoUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }
}
