package com.melletix.k9.midea;

/**
 * A name with its pinyin and the letters it is filed under in the contact picker.
 */
public class SortModel {
    private String name;
    private String letters;
    private String pinyin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
