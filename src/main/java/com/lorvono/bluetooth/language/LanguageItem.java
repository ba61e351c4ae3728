package com.lorvono.bluetooth.language;

/**
 * A language picker row: its name and whether it is the selected one.
 */
public class LanguageItem {
    private String name;
    private boolean selected;

    public LanguageItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
