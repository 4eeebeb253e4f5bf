/*
 * Holds a name and a short keyword, set once by the constructor and exposed only through getters.
 */
package com.cyravan;

public class LanguageModal {

    private String name;

    private String shortkeyword;

    public LanguageModal(String name, String shortkeyword) {
        this.name = name;
        this.shortkeyword = shortkeyword;
    }

    public String getName() {
        return name;
    }

    public String getShortkeyword() {
        return shortkeyword;
    }
}
