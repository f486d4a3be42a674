// Stand-in for AppBrain's AdId: an ad placement's number, read from its text form.
package com.appbrain;

public final class AdId {

    private final int value;

    private AdId(int value) {
        this.value = value;
    }

    // The id written in the text, or null if it is not a number.
    public static AdId parse(String text) {
        try {
            return new AdId(Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdId && ((AdId) other).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
