package com.melletix.k9.midea;

/**
 * A row of the contact picker: the address (number), its sort name and whether it is checked.
 */
public class ContactSortModel {
    private String number;
    private SortModel sortModel;
    private boolean checked;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public SortModel getSortModel() {
        return sortModel;
    }

    public void setSortModel(SortModel sortModel) {
        this.sortModel = sortModel;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
