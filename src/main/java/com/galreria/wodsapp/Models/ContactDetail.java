/*
 * Holds one contact entry: a label, the value shown, a ready-made Intent and an identifier giving
 * its kind. The Intent is only stored and returned; starting it is up to the caller.
 */
package com.galreria.wodsapp.Models;

import android.content.Intent;

public class ContactDetail {

    private String contactDescrip;
    private String contactDetail;

    private Intent intent;

    private identifier intentType;

    /**
     * No argument is checked, so a null intent or intentType is stored as it is and only causes
     * trouble when a caller uses it.
     */
    public ContactDetail(String contactDescrip, String contactDetail, Intent intent, identifier intentType) {
        this.contactDescrip = contactDescrip;
        this.contactDetail = contactDetail;
        this.intent = intent;
        this.intentType = intentType;
    }

    /**
     * Tags the entry as one of four kinds, so callers can branch on the kind with a switch instead
     * of inspecting the Intent's action.
     */
    public enum identifier {
       PHONE,
       EMAIL,
       WEB,
       MAP
    }

    public String getContactDescrip() {
        return contactDescrip;
    }

    public void setContactDescrip(String contactDescrip) {
        this.contactDescrip = contactDescrip;
    }

    public String getContactDetail() {
        return contactDetail;
    }

    public void setContactDetail(String contactDetail) {
        this.contactDetail = contactDetail;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public identifier getIntentType() {
        return intentType;
    }

    public void setIntentType(identifier intentType) {
        this.intentType = intentType;
    }

    @Override
    public String toString() {
        return "ContactDetail{" +
                "contactDescrip='" + contactDescrip + '\'' +
                ", contactDetail='" + contactDetail + '\'' +
                ", intent=" + intent +
                ", intentType=" + intentType +
                '}';
    }
}
