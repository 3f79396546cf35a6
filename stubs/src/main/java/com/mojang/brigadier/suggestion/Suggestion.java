// Stand-in for Brigadier's Suggestion.
package com.mojang.brigadier.suggestion;

/** One text offered to complete the current word. */
public class Suggestion {
    private final String text;

    Suggestion(String text) {
        this.text = text;
    }

    public String getText() { return text; }

    @Override
    public String toString() { return text; }
}
