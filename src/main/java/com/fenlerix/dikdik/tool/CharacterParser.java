package com.fenlerix.dikdik.tool;

import java.text.Normalizer;

/**
 * Spells a name in plain Latin letters, so that its first letter files the contact under A-Z.
 */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the diacritics: "Émile" gives "Emile".
     */
    public String getSpelling(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
