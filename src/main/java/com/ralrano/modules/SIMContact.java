package com.ralrano.modules;

import android.net.Uri;

import java.util.List;

/** A contact of the phone, offered for inviting members: name, the first letter of its spelling, numbers and photo. */
public class SIMContact {
    private String name;
    private String firstSpell;
    private List<String> phones;
    private Uri photoUri;

    public SIMContact(String name, String firstSpell, List<String> phones, Uri photoUri) {
        this.name = name;
        this.firstSpell = firstSpell;
        this.phones = phones;
        this.photoUri = photoUri;
    }

    public String getName() {
        return name;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public List<String> getPhones() {
        return phones;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }
}
