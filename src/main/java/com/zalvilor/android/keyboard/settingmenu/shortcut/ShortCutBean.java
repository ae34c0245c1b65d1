package com.zalvilor.android.keyboard.settingmenu.shortcut;

/**
 * A word and the shortcut that the user dictionary expands to it.
 */
public class ShortCutBean {

    private String word;

    private String shortCut;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getShortCut() {
        return shortCut;
    }

    public void setShortCut(String shortCut) {
        this.shortCut = shortCut;
    }
}
