package com.dalravik.japanesedictionary.utility;

/**
 * One row of table dict or wod.
 */
public class DBTableWord {
    public int id;
    public String word;
    public String meaning;
    public String fav;
    public String romanisation_eng;
    public String synonyms_meaning;
}
