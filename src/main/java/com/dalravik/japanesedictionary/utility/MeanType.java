package com.dalravik.japanesedictionary.utility;

/**
 * Kind of a meaning group in synonyms_meaning ("noun", "verb", ...). The lists create it and
 * read the type straight from the JSON.
 */
public class MeanType {
}
