/*
 * A mutable holder for a preset's database id, name and band values.
 */
package com.pelnotra.bassbooster.models;

/**
 * An equalizer preset: five band values.
 */
public class Preset {

    private int id;
    private String name;
    /**
     * Starts as five zeros, one per band, until setValues replaces it.
     */
    private int[] values = new int[5];

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getValues() {
        // Returns the stored array itself, so writes to it change this preset.
        return values;
    }

    /**
     * Keeps the given array without copying it.
     */
    public void setValues(int[] values) {
        this.values = values;
    }
}
