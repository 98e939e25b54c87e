package com.branoro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's own contact group (e.g. starred contacts) with its members, as the organisation server
 * lists it.
 */
public class ContactGroup {
    private String name;
    private List<ContactUserMap> contactUserMaps = new ArrayList<>();

    public String getName() {
        return name;
    }

    /**
     * Never null; empty for a group without members.
     */
    public List<ContactUserMap> getContactUserMaps() {
        return contactUserMaps == null ? new ArrayList<ContactUserMap>() : contactUserMaps;
    }
}
