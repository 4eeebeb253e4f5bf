/*
 * Holds one address-book contact: name, phone, emails, birth date, group, company details,
 * timestamps and a selection flag. Getters normalise on read: getName blanks a name that equals
 * the raw phone string, getPhoneNumber returns digits only, and the company getters turn null into
 * an empty string. Identity is the UID alone, used by both equals and hashCode, while compareTo
 * sorts by upper-cased name.
 */
package com.cyravan;

import androidx.annotation.NonNull;

import java.util.List;

public class ContactModal implements Comparable<ContactModal> {

    private String UID;
    private String name = "";
    private String phoneNumber = "";
    private boolean isSelected;
    private boolean hasPhoneNumber = false;
    private long lastUpdatedTime = 0;
    /**
     * Stays null unless a constructor or setEmail supplies a list; the getter returns the stored
     * reference, not a copy.
     */
    private List<String> email = null;
    private String birthDate;
    private String groupName;
    private String companyName;
    private String companyTitle;
    /**
     * currentTimestamp and daysSinceUpdate are only stored and returned here; this class derives
     * neither from lastUpdatedTime.
     */
    private long currentTimestamp = 0;
    private long daysSinceUpdate = 0;


    public ContactModal(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        isSelected = false;
        if (phoneNumber.equals(name)) {
            name = "";
        }

    }

    /**
     * Sets the four text fields to empty strings, so birth date and group name read as empty
     * rather than null.
     */
    public ContactModal() {
        birthDate = "";
        groupName = "";
        companyName = "";
        companyTitle = "";
        if (phoneNumber.equals(name)) {
            this.name = "";
        }

    }

    public ContactModal(String name, String phoneNumber, boolean hasPhoneNumber, long lastUpdatedTime, List<String> email, String birthDate, String groupName, boolean isSelected) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.hasPhoneNumber = hasPhoneNumber;
        this.lastUpdatedTime = lastUpdatedTime;
        this.email = email;
        this.birthDate = birthDate;
        this.groupName = groupName;
        this.isSelected = isSelected;
        if (phoneNumber.equals(name)) {
            name = "";
        }
    }

    public long getCurrentTimestamp() {
        return currentTimestamp;
    }

    public long getDaysSinceUpdate() {
        return daysSinceUpdate;
    }

    public String getCompanyTitle() {
        return companyTitle == null ? "" : companyTitle;
    }

    public void setCompanyTitle(String companyTitle) {
        this.companyTitle = companyTitle;
    }

    public String getCompanyName() {
        return companyName == null ? "" : companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    /**
     * Normalises while reading: a null phone becomes empty, then a name identical to the raw phone
     * string is cleared. Example: name "5550100" with phone "5550100" returns ""; phone "555-0100"
     * does not match, so the name is kept.
     */
    public String getName() {
        if(phoneNumber==null){
            phoneNumber="";
        }

        if (phoneNumber.equals(name)) {
            name = "";
        }
        return name;
    }

    /**
     * Upper-cases only the first character and keeps the rest, so "alice smith" becomes "Alice
     * smith". An empty string is stored as empty; name must not be null.
     */
    public void setName(String name) {
        if (!name.isEmpty()) {
            this.name = name.substring(0, 1).toUpperCase() + name.substring(1);
        } else {
            this.name = "";
        }
    }

    public void setCurrentTimestamp(long currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public void setDaysSinceUpdate(long daysSinceUpdate) {
        this.daysSinceUpdate = daysSinceUpdate;
    }

    /**
     * Removes every non-digit, so "+1 (555) 010-2233" gives "15550102233"; the stored value keeps
     * its formatting.
     */
    public String getPhoneNumber() {
        return phoneNumber.replaceAll("[^0-9]", "").replace("+", "");

    }

    public void setPhoneNumber(String items) {
        this.phoneNumber = items;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public List<String> getEmail() {
        return email;
    }

    public void setEmail(List<String> email) {
        this.email = email;
    }

    /**
     * Unlike the company getters, birth date and group name can return null, since the
     * two-argument constructor leaves them unset.
     */
    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Multi-line dump that reads through the getters, so name and phone appear normalised and
     * getName may clear the stored name as a side effect. The email list must be set.
     */
    @Override
    public String toString() {
        String dataString = "\n\n";
        dataString += "ID = " + getUID() + "\n";
        dataString += "Name = " + getName() + "\n";
        dataString += "Phone = " + getPhoneNumber() + "\n";
        dataString += "hasPhone = " + isHasPhoneNumber() + "\n";
        dataString += "lastUpdateTime = " + getLastUpdatedTime() + "\n";
        dataString += "Emails = " + getEmail().toString() + "\n";
        dataString += "BirthDate = " + getBirthDate() + "\n";
        dataString += "CompanyName = " + getCompanyName() + "\n";
        dataString += "GroupName = " + getGroupName();
        return dataString;
    }

    /**
     * Two contacts are equal when their UIDs match, whatever their other fields hold; both must
     * have a UID set.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ContactModal) {
            return ((ContactModal) obj).getUID().equals(this.getUID());
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Equal contacts share their UID, so they hash alike.
        return getUID().hashCode();
    }

    /**
     * Orders by upper-cased name, so "bob" and "Bob" compare equal; names cleared by getName sort
     * as empty, before every non-empty name.
     */
    @Override
    public int compareTo(@NonNull ContactModal contact) {
        return this.getName().toUpperCase().compareTo(contact.getName().toUpperCase());
    }
}
