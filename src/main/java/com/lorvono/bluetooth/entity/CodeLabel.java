package com.lorvono.bluetooth.entity;

/**
 * A picker entry: the code sent for it and the name shown.
 */
public class CodeLabel {
    private int id;
    private String name;

    public CodeLabel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
