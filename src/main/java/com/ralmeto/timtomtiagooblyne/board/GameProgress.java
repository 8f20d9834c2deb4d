/*
 * Keeps the player's saved progress together with fixed code tables that other game code reads.
 * Construction loads level, city, points, gold, settings, factory slots, per-item counts and medal
 * scores from the app's default SharedPreferences. It then derives each medal level from its score
 * and fills item levels and prices in code. Callers change the public fields directly and call
 * updateMedal after raising a score; nothing reaches storage until save writes the same keys back.
 * The static arrays and helpers (membership tests, makeKey, findRowIndex, cost formulas) need no
 * instance and keep no state of their own.
 */
package com.ralmeto.timtomtiagooblyne.board;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralmeto.timtomtiagooblyne.ApplicationGooblyne;

/**
 * Each construction rereads storage, so two instances hold separate copies. Both write the same
 * keys, so whichever saves last decides what is stored. No field access is synchronized.
 */
public class GameProgress {

    /**
     * Read only by isGooblyne. Every code here is also accepted by isCreature, and none of them
     * appears in eggs.
     */
    private static final int[] gooblynes = new int[] {90, 4, 5, 6, 9, 11, 14, 15, 19, 20, 70};
    /**
     * Read only by isEgg. Both plainEggs and randomEggs are subsets of this list, so isEgg is true
     * for all their entries.
     */
    private static final int[] eggs = new int[] {97, 94, 91, 89, 87, 72, 71, 7, 12, 13, 22, 23, 24, 25, 26, 27, 29, 30, 34, 68, 85, 86};
    /**
     * Every code here also appears in randomEggs.
     */
    public static final int[] plainEggs = new int[] {7, 12, 22, 23, 24, 25, 26, 27};
    public static final int[] randomEggs = new int[] {97, 89, 87, 72, 71, 7, 12, 22, 23, 24, 25, 26, 27, 68, 85, 86};
    public static final int[] magicEggObjects = new int[] {
        4, 8, 9, 11, 14, 15, 16, 17, 19,
        19, 20, 31, 33, 35, 36,
        37, 38, 39, 40, 41, 42, 43, 44, 46,
        47, 48, 49, 50, 51, 52, 53, 55,
        56, 57, 58, 59, 60, 61, 62, 64, 70,
        73, 74, 75, 77, 78, 80, 81, 83
    };
    /**
     * Every code in this list passes isCreature.
     */
    public static final int[] cityAnimals = new int[] {58, 66, 41, 59, 43, 64, 60};
    /**
     * Holds the same eight codes as gooblyneColours, in a different order.
     */
    public static final int[] cityGooblynes = new int[] {14, 19, 70, 11, 20, 9, 15, 4};
    public static final int[] cityObjects = new int[] {50, 78, 74, 61, 81, 37, 33};
    /**
     * Equals gooblynes without 90, 5 and 6, so isGooblyne is true for each entry.
     */
    public static final int[] gooblyneColours = new int[] {4, 9, 11, 14, 15, 19, 20, 70};
    /**
     * Every value in this list and in the item lists below lies in 0..65, so each one can index
     * the 66-slot item arrays.
     */
    public static final int[] burstItems = new int[] {6, 1, 2, 14, 4, 23, 22, 24};
    public static final int[] burstItemsLevel5To7 = new int[] {6, 1, 4, 5, 8, 11, 24};
    public static final int[] burstItemsLevel8To10 = new int[] {6, 47, 1, 7, 24};
    public static final int[] marbleChestTools = new int[] {50, 51, 52, 53};
    public static final int[] tricolorEggItems = new int[] {25, 45, 58, 41, 33, 42, 36};

    /**
     * Packs two ints into one: makeKey(3, 5) is 30005. Distinct pairs give distinct keys as long
     * as i2 stays in 0..9999. For non-negative input, key / 10000 and key % 10000 recover i1 and
     * i2. The result only fits in an int while i1 * 10000 + i2 is at most 2147483647, so i1 must
     * stay below about 214748.
     */
    public static int makeKey(int i1, int i2) {
        return i1 * 10000 + i2;
    }

    /**
     * Each row is a makeKey value followed by three ints. Keys appear in non-decreasing order,
     * first by the first makeKey argument and then by the second, and one key can head several
     * rows. Because of that order, findRowIndex works on this table. Example:
     * findRowIndex(itemTable, makeKey(2, 5)) passes rows 0 to 6 and stops at row 7 (key 20006),
     * returning 6, the makeKey(2, 4) row. Every second argument here is below 10000, so each key
     * splits back cleanly.
     */
    public static final int[][] itemTable = {
        {makeKey(1, 1), 4, 20, 1}, {makeKey(1, 2), 7, 4, 1},
        {makeKey(2, 1), 4, 30, 1}, {makeKey(2, 1), 8, 5, 1},
        {makeKey(2, 2), 17, 1, 2}, {makeKey(2, 3), 16, 1, 1},
        {makeKey(2, 4), 23, 1, 1}, {makeKey(2, 6), 16, 0, 0},
        {makeKey(3, 1), 70, 3, 1}, {makeKey(3, 1), 16, 2, 1},
        {makeKey(3, 1), 12, 2, 1}, {makeKey(3, 1), 4, 10, 1},
        {makeKey(3, 2), 8, 10, 2}, {makeKey(3, 4), 17, 3, 2},
        {makeKey(3, 5), 70, 10, 1}, {makeKey(3, 5), 33, 2, 5},
        {makeKey(3, 6), 22, 1, 2}, {makeKey(3, 7), 16, 0, 0},
        {makeKey(4, 1), 4, 0, 0}, {makeKey(4, 1), 85, 1, 1},
        {makeKey(4, 1), 70, 50, 1}, {makeKey(4, 1), 39, 4, 1},
        {makeKey(4, 2), 41, 2, 1}, {makeKey(4, 2), 12, 3, 2},
        {makeKey(4, 3), 122, 2, 1}, {makeKey(4, 3), 22, 5, 1},
        {makeKey(4, 4), 15, 1, 4}, {makeKey(4, 4), 16, 1, 4},
        {makeKey(4, 5), 22, 0, 0}, {makeKey(4, 8), 22, 2, 2},
        {makeKey(5, 1), 22, 1, 1}, {makeKey(5, 1), 16, 1, 1},
        {makeKey(5, 1), 92, 1, 1}, {makeKey(5, 1), 70, 0, 0},
        {makeKey(5, 1), 7, 0, 0}, {makeKey(5, 1), 12, 0, 0},
        {makeKey(5, 1), 4, 50, 1}, {makeKey(5, 1), 42, 1, 1},
        {makeKey(5, 1), 87, 2, 1}, {makeKey(5, 2), 70, 10, 1},
        {makeKey(5, 2), 12, 1, 1}, {makeKey(5, 2), 48, 1, 2},
        {makeKey(5, 2), 17, 10, 2}, {makeKey(5, 3), 22, 10, 3},
        {makeKey(5, 3), 16, 5, 1}, {makeKey(5, 5), 92, 10, 1},
        {makeKey(5, 6), 92, 0, 0}, {makeKey(5, 7), 92, 1, 1},
        {makeKey(5, 7), 42, 0, 0}, {makeKey(5, 10), 70, 80, 1},
        {makeKey(5, 10), 92, 1, 1}, {makeKey(5, 12), 70, 0, 0},
        {makeKey(5, 12), 7, 1, 1}, {makeKey(5, 13), 70, 10, 1},
        {makeKey(5, 14), 92, 5, 2}, {makeKey(5, 20), 7, 20, 1},
        {makeKey(6, 1), 22, 0, 0}, {makeKey(6, 1), 39, 0, 0},
        {makeKey(6, 1), 16, 0, 0}, {makeKey(6, 1), 17, 0, 0},
        {makeKey(6, 1), 92, 0, 0}, {makeKey(6, 1), 7, 0, 0},
        {makeKey(6, 1), 85, 0, 0}, {makeKey(6, 1), 15, 1, 1},
        {makeKey(6, 1), 70, 50, 1}, {makeKey(6, 1), 41, 0, 0},
        {makeKey(6, 1), 23, 10, 1}, {makeKey(6, 1), 55, 1, 1},
        {makeKey(6, 2), 17, 1, 2}, {makeKey(6, 2), 87, 8, 2},
        {makeKey(6, 2), 7, 2, 2}, {makeKey(6, 2), 92, 2, 2},
        {makeKey(6, 2), 39, 1, 1}, {makeKey(6, 3), 22, 2, 3},
        {makeKey(6, 3), 42, 1, 3}, {makeKey(6, 3), 39, 2, 3},
        {makeKey(6, 3), 122, 2, 3}, {makeKey(6, 3), 17, 2, 3},
        {makeKey(6, 4), 12, 5, 4}, {makeKey(6, 4), 16, 1, 4},
        {makeKey(6, 4), 41, 1, 4}, {makeKey(6, 5), 92, 3, 5},
        {makeKey(6, 7), 20, 5, 1}, {makeKey(6, 15), 92, 20, 15},
        {makeKey(7, 1), 15, 0, 0}, {makeKey(7, 1), 7, 0, 0},
        {makeKey(7, 1), 48, 0, 0}, {makeKey(7, 1), 55, 0, 0},
        {makeKey(7, 1), 108, 1, 1}, {makeKey(7, 1), 27, 1, 1},
        {makeKey(7, 2), 38, 3, 2}, {makeKey(7, 3), 43, 1, 3},
        {makeKey(7, 3), 50, 1, 3}, {makeKey(7, 4), 15, 1, 4},
        {makeKey(7, 5), 23, 10, 1}, {makeKey(7, 6), 20, 10, 2},
        {makeKey(7, 40), 39, 20, 40}, {makeKey(8, 1), 108, 0, 0},
        {makeKey(8, 1), 22, 0, 0}, {makeKey(8, 1), 87, 0, 0},
        {makeKey(8, 1), 99, 5, 1}, {makeKey(8, 1), 35, 1, 1},
        {makeKey(8, 1), 7, 1, 1}, {makeKey(8, 2), 83, 1, 2},
        {makeKey(8, 2), 27, 1, 2}, {makeKey(8, 2), 58, 1, 2},
        {makeKey(8, 3), 55, 2, 3}, {makeKey(8, 3), 48, 1, 3},
        {makeKey(8, 3), 59, 1, 3}, {makeKey(8, 4), 20, 10, 4},
        {makeKey(8, 5), 122, 3, 5}, {makeKey(8, 9), 108, 1, 3},
        {makeKey(9, 1), 99, 0, 0}, {makeKey(9, 1), 17, 50, 1},
        {makeKey(9, 1), 83, 0, 0}, {makeKey(9, 1), 35, 0, 0},
        {makeKey(9, 1), 27, 0, 0}, {makeKey(9, 2), 17, 0, 0},
        {makeKey(9, 2), 36, 1, 2}, {makeKey(9, 4), 87, 2, 4},
        {makeKey(9, 5), 37, 1, 1}, {makeKey(9, 5), 22, 5, 5},
        {makeKey(9, 6), 20, 5, 6}, {makeKey(9, 8), 60, 1, 8},
        {makeKey(9, 10), 99, 2, 1}, {makeKey(9, 10), 44, 1, 1},
        {makeKey(9, 10), 22, 5, 10}, {makeKey(9, 10), 17, 1, 2},
        {makeKey(9, 20), 15, 0, 0}, {makeKey(9, 20), 26, 1, 2},
        {makeKey(10, 1), 72, 20, 15}, {makeKey(10, 1), 16, 0, 0},
        {makeKey(10, 1), 85, 1, 1}, {makeKey(10, 1), 72, 0, 0},
        {makeKey(10, 2), 27, 1, 2}, {makeKey(10, 3), 17, 1, 3},
        {makeKey(10, 3), 35, 1, 3}, {makeKey(10, 3), 53, 1, 3},
        {makeKey(10, 4), 56, 1, 2}, {makeKey(10, 4), 27, 1, 4},
        {makeKey(10, 6), 27, 1, 6}, {makeKey(10, 10), 44, 1, 1},
        {makeKey(10, 10), 36, 50, 1}, {makeKey(10, 10), 122, 3, 10},
        {makeKey(10, 11), 36, 0, 0}, {makeKey(10, 15), 72, 1, 15},
        {makeKey(10, 20), 20, 0, 0}, {makeKey(10, 20), 44, 10, 20},
        {makeKey(11, 1), 56, 0, 0}, {makeKey(11, 1), 85, 0, 0},
        {makeKey(11, 1), 25, 10, 1}, {makeKey(11, 1), 32, 1, 1},
        {makeKey(11, 1), 112, 1, 1}, {makeKey(11, 2), 36, 1, 2},
        {makeKey(11, 2), 73, 1, 2}, {makeKey(11, 3), 41, 15, 1},
        {makeKey(11, 5), 41, 0, 0}, {makeKey(11, 5), 81, 1, 5},
        {makeKey(11, 12), 68, 1, 3}, {makeKey(11, 20), 32, 0, 0},
        {makeKey(12, 1), 112, 0, 0}, {makeKey(12, 1), 115, 1, 1},
        {makeKey(12, 1), 85, 1, 1}, {makeKey(12, 1), 24, 1, 1},
        {makeKey(12, 2), 25, 8, 2}, {makeKey(12, 2), 32, 1, 2},
        {makeKey(12, 2), 62, 1, 2}, {makeKey(12, 4), 41, 1, 4},
        {makeKey(12, 4), 56, 1, 4}, {makeKey(12, 6), 74, 1, 3},
        {makeKey(12, 8), 109, 1, 4}, {makeKey(12, 10), 19, 1, 2},
        {makeKey(13, 1), 24, 0, 0}, {makeKey(13, 1), 115, 0, 0},
        {makeKey(13, 1), 85, 0, 0}, {makeKey(13, 1), 83, 5, 1},
        {makeKey(13, 2), 112, 1, 2}, {makeKey(13, 3), 64, 1, 3},
        {makeKey(13, 3), 24, 1, 3}, {makeKey(13, 5), 109, 1, 5},
        {makeKey(13, 5), 25, 20, 5}, {makeKey(13, 9), 28, 1, 3},
        {makeKey(13, 10), 58, 50, 1}, {makeKey(13, 13), 58, 0, 0},
        {makeKey(13, 20), 122, 10, 20}, {makeKey(14, 1), 116, 1, 1},
        {makeKey(14, 1), 85, 1, 1}, {makeKey(14, 1), 83, 0, 0},
        {makeKey(14, 2), 58, 1, 2}, {makeKey(14, 2), 33, 1, 2},
        {makeKey(14, 3), 115, 1, 3}, {makeKey(14, 3), 77, 1, 3},
        {makeKey(14, 4), 59, 10, 4}, {makeKey(14, 9), 89, 1, 9},
        {makeKey(14, 12), 43, 10, 4}, {makeKey(14, 25), 43, 0, 0},
        {makeKey(15, 1), 116, 0, 0}, {makeKey(15, 1), 24, 0, 0},
        {makeKey(15, 1), 17, 50, 1}, {makeKey(15, 1), 85, 0, 0},
        {makeKey(15, 1), 87, 10, 1}, {makeKey(15, 1), 75, 1, 1},
        {makeKey(15, 1), 83, 5, 1}, {makeKey(15, 2), 116, 1, 2},
        {makeKey(15, 2), 59, 5, 2}, {makeKey(15, 2), 17, 0, 0},
        {makeKey(15, 2), 80, 1, 2}, {makeKey(15, 3), 53, 10, 3},
        {makeKey(15, 3), 131, 1, 3}, {makeKey(15, 21), 53, 0, 0},
        {makeKey(16, 1), 115, 0, 0}, {makeKey(16, 1), 53, 0, 0},
        {makeKey(16, 1), 87, 0, 0}, {makeKey(16, 1), 85, 1, 1},
        {makeKey(16, 1), 83, 0, 0}, {makeKey(16, 1), 75, 0, 0},
        {makeKey(16, 1), 78, 1, 1}, {makeKey(16, 2), 17, 1, 2},
        {makeKey(16, 3), 33, 50, 3}, {makeKey(16, 4), 53, 1, 5},
        {makeKey(16, 4), 87, 2, 4}, {makeKey(16, 5), 24, 1, 5},
        {makeKey(16, 10), 44, 0, 0}, {makeKey(16, 10), 33, 0, 0},
        {makeKey(16, 48), 59, 30, 48}, {makeKey(17, 1), 24, 100, 1},
        {makeKey(17, 1), 77, 50, 1}, {makeKey(17, 1), 85, 0, 0},
        {makeKey(17, 1), 78, 0, 0}, {makeKey(17, 1), 121, 1, 1},
        {makeKey(17, 1), 83, 1, 1}, {makeKey(17, 2), 24, 0, 0},
        {makeKey(17, 2), 33, 1, 2}, {makeKey(17, 2), 75, 1, 2},
        {makeKey(17, 3), 77, 0, 0}, {makeKey(17, 3), 17, 1, 3},
        {makeKey(17, 5), 44, 1, 5}, {makeKey(17, 10), 24, 1, 5},
        {makeKey(18, 1), 121, 0, 0}, {makeKey(18, 1), 83, 50, 1},
        {makeKey(18, 1), 85, 2, 1}, {makeKey(18, 2), 77, 1, 2},
        {makeKey(18, 2), 83, 0, 0}, {makeKey(18, 4), 115, 1, 4},
        {makeKey(18, 6), 121, 1, 3}, {makeKey(18, 10), 83, 1, 1},
        {makeKey(19, 1), 85, 0, 0}, {makeKey(19, 1), 112, 10, 1},
        {makeKey(19, 1), 100, 1, 1}, {makeKey(19, 1), 125, 1, 1},
        {makeKey(19, 2), 77, 1, 2}, {makeKey(19, 2), 83, 1, 2},
        {makeKey(19, 3), 44, 1, 3}, {makeKey(19, 4), 112, 0, 0},
        {makeKey(19, 10), 102, 1, 1}, {makeKey(20, 1), 106, 1, 1},
        {makeKey(20, 1), 102, 0, 0}, {makeKey(20, 1), 130, 1, 1},
        {makeKey(20, 1), 86, 3, 1}, {makeKey(20, 2), 97, 1, 2},
        {makeKey(20, 3), 112, 1, 3}, {makeKey(20, 3), 86, 20, 3},
        {makeKey(20, 4), 102, 1, 4}, {makeKey(20, 7), 25, 30, 7},
        {makeKey(20, 7), 59, 15, 7}, {makeKey(20, 10), 86, 0, 0},
        {makeKey(20, 13), 86, 3, 3}, {makeKey(20, 20), 106, 0, 0},
        {makeKey(20, 22), 106, 1, 2}, {makeKey(20, 35), 50, 10, 45},
        {makeKey(21, 1), 130, 0, 0}, {makeKey(21, 1), 102, 0, 0},
        {makeKey(21, 1), 105, 1, 1}, {makeKey(21, 1), 100, 10, 1},
        {makeKey(21, 2), 130, 1, 2}, {makeKey(21, 10), 105, 0, 0},
        {makeKey(21, 11), 100, 0, 0}, {makeKey(21, 12), 100, 1, 2},
        {makeKey(21, 14), 105, 1, 4}, {makeKey(22, 1), 106, 0, 0},
        {makeKey(22, 1), 114, 1, 1}, {makeKey(22, 1), 85, 1, 1},
        {makeKey(22, 1), 81, 1, 1}, {makeKey(22, 4), 107, 1, 4},
        {makeKey(22, 5), 102, 1, 5}, {makeKey(22, 7), 120, 1, 1},
        {makeKey(22, 9), 81, 20, 1}, {makeKey(22, 10), 81, 0, 0},
        {makeKey(23, 1), 92, 1, 1}, {makeKey(23, 1), 128, 4, 1},
        {makeKey(23, 1), 114, 0, 0}, {makeKey(23, 1), 117, 1, 1},
        {makeKey(23, 2), 128, 4, 2}, {makeKey(23, 2), 81, 1, 2},
        {makeKey(23, 3), 128, 6, 3}, {makeKey(23, 3), 102, 1, 3},
        {makeKey(23, 5), 107, 1, 5}, {makeKey(23, 10), 117, 0, 0},
        {makeKey(23, 15), 117, 1, 5}, {makeKey(23, 50), 17, 20, 50},
        {makeKey(24, 1), 117, 0, 0}, {makeKey(24, 2), 114, 1, 2},
        {makeKey(24, 3), 120, 1, 3}, {makeKey(24, 7), 107, 1, 7},
        {makeKey(24, 8), 117, 1, 8}, {makeKey(24, 26), 86, 50, 26},
        {makeKey(24, 53), 83, 50, 53}, {makeKey(24, 60), 77, 20, 60},
        {makeKey(25, 1), 119, 1, 1}, {makeKey(25, 1), 71, 3, 1},
        {makeKey(25, 5), 71, 0, 0}, {makeKey(25, 6), 106, 1, 6},
        {makeKey(25, 6), 71, 1, 3}, {makeKey(25, 20), 119, 0, 0},
        {makeKey(25, 24), 119, 1, 2}
    };

    // Medal types: indexes of medalScores and medalLevels, named as LocalizedText.getStatisticName
    // shows them.
    public static int medalThrows = 0;
    /**
     * Each medal index also forms a stored key from "me" plus the index, so medalThrows is saved
     * as "me0" and medalCamelShifts as "me7". These are mutable statics, so reassigning one
     * changes which saved score and which scoreStepTables row a medal uses.
     */
    public static int medalEggBreakages = 1;
    public static int medalCities = 2;
    public static int medalProductions = 3;
    public static int medalSpells = 4;
    public static int medalDevastations = 5;
    public static int medalEggBaking = 6;
    public static int medalCamelShifts = 7;
    public static int medalTypeCount = 8;
    private final String storedTextOne = "0TWu33H3SJ7aM06tG8SR5sxfX1PdhGg5Y6ksx+KhZxO0sSsHemYr+";
    private final String storedTextTwo = "HKY8s6IShAw5wzJ155PPRHpJcsOBeCf6L8SdZ0zfnyxucYqeVuP1niOzPMhLUQuwPe6Z8QIC7OyIGThD5pM0S0qTBoYmTemfCOMlAWBnXfv+xR9clsVyMjw5nAR4j38O9P7t8t4YtuACT8Cc6GpoVHdWg8iiyuTpI8QIDAQAB";

    /**
     * Returns true only for the listed codes, which include every entry of gooblynes. Anything
     * else, including negative values, gives false.
     */
    public static boolean isCreature(int i) {
        // Every listed case falls through to the shared break and keeps this initial true; only
        // the default branch clears it.
        boolean result = true;
        switch (i) {
            case 90:
            case 4:
            case 5:
            case 6:
            case 9:
            case 11:
            case 14:
            case 15:
            case 19:
            case 20:
            case 70:
            case 41:
            case 43:
            case 53:
            case 59:
            case 60:
            case 64:
            case 115:
            case 122:
            case 44:
            case 58:
            case 84:
            case 96:
            case 66:
            case 67:
            case 83:
            case 95:
            case 104:
            case 105:
            case 106:
            case 102:
            case 103:
            case 107:
            case 108:
            case 123:
            case 109:
            case 110:
            case 120:
            case 111:
            case 112:
            case 113:
            case 114:
            case 116:
            case 117:
            case 118:
            case 121:
            case 119:
            case 130:
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Linear scan that stops at the first match. It returns false for any code outside gooblynes,
     * including codes that isCreature accepts, such as 41.
     */
    public static boolean isGooblyne(int id) {
        boolean result = false;
        for (int candidate : gooblynes) {
            if (candidate == id) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same linear scan, over eggs. An id equal to a gooblyne code such as 4 returns false here.
     */
    public static boolean isEgg(int id) {
        boolean result = false;
        for (int candidate : eggs) {
            if (candidate == id) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Each field in this group is read from a key of its own in the constructor and written back
     * under that key by save. A change made here is lost at restart unless save runs after it.
     */
    public int userLevel;
    public int cityNumber;
    public int userPoint;
    public int goldCount;
    public boolean inventoryOnBottom;
    /**
     * The four slots are cleared together by resetFactoryItems. -1 is also what the constructor
     * uses when a slot was never stored.
     */
    public int factoryItem1;
    public int factoryItem2;
    public int factoryItem3;
    public int factoryItem4;
    /**
     * The only field stored with putLong and read with getLong; it defaults to 0.
     */
    public long timeLastSkipCity;
    /**
     * Defaults are 15 for sound and 5 for music; neither value is range-checked here.
     */
    public int volumeSound;
    public int volumeMusic;
    public boolean isVibrate;
    public boolean isPremium;

    
    /**
     * Thirteen rows of six ints, built fresh for each instance and never stored. Only column 4
     * holds negative entries (-1, -2, -3), and the last column ranges from 50 to 500. final fixes
     * only the array reference, so rows can still be written.
     */
    public final int[][] levelTable = new int[][] {
        {14, 14, 17, 12,  9, 150},
        {27, 27, 26,  5, 31, 115},
        {16, 16, 16,  4, -1,  85},
        { 7,  7, 18,  4,  5,  60},
        {18, 17, 12, 12, 13, 120},
        {31, 28,  2, 29, 34, 130},
        {38, 27,  1, 21, 49, 280},
        {41, 42, 44,  7, 43, 190},
        { 4,  7,  7,  7, -2,  50},
        {41,  7,  7,  7, -2,  50},
        {60, 63, 63, 63, 61, 400},
        {11,  5, 15, 63, -3, 500},
        {25, 25, 25,  5, 19, 110}
    };

    /**
     * Each of these equals its own position, 0 to 6. Like the medal indexes, they are mutable
     * statics rather than constants.
     */
    public static int levelZero = 0;
    public static int levelOne = 1;
    public static int levelTwo = 2;
    public static int levelThree = 3;
    public static int levelFour = 4;
    public static int levelFive = 5;
    public static int levelSix = 6;

    /**
     * Each threshold list in this group has six ascending entries starting at 0. updateMedal reads
     * exactly indexes 0 to 5, and because index 0 holds 0, any non-negative score reaches at least
     * level 0.
     */
    public static final int[] throwSteps = new int[] {
        0, 200, 2000, 10000, 50000, 100000
    };

    public static final int[] eggBreakageSteps = new int[] {
        0, 50, 500, 5000, 10000, 50000
    };

    public static final int[] citySteps = new int[] {
        0, 50, 100, 1000, 5000, 10000
    };

    public static final int[] productionSteps = new int[] {
        0, 10, 50, 100, 500, 2000
    };

    public static final int[] spellSteps = new int[] {
        0, 2, 5, 10, 20, 100
    };

    public static final int[] devastationSteps = new int[] {
        0, 100, 2000, 10000, 100000, 200000
    };

    public static final int[] eggBakingSteps = new int[] {
        0, 30, 100, 300, 1000, 5000
    };

    public static final int[] camelShiftSteps = new int[] {
        0, 100, 500, 2000, 5000, 10000
    };

    /**
     * Row order must match the medal indexes, from row 0 for medalThrows through row 7 for
     * medalCamelShifts: eight rows for a medalTypeCount of 8. The rows are the same arrays as the
     * named fields, so writing an element through either one changes both.
     */
    public static final int[][] scoreStepTables = new int[][] {
        throwSteps, eggBreakageSteps,
        citySteps, productionSteps,
        spellSteps, devastationSteps,
        eggBakingSteps, camelShiftSteps,
    };

    /**
     * Scans from the top for the first row whose column 0 exceeds n and returns the row before it.
     * For a table sorted on column 0, the result is the last row with a key at most n. An n below
     * the first key returns -1, as does an empty table; an n at or above the last key returns the
     * last index. Example on rewardTable: n = 10002 stops at row 4 (20001) and returns 3, the last
     * of the three 10002 rows, while n = 5000 returns -1. Callers must check for -1 before
     * indexing.
     */
    public static int findRowIndex(int[][] table, int n) {
    for (int i = 0; i < table.length; i++) {
        if (table[i][0] > n) {
            return i - 1;
        }
    }
    return table.length - 1;
}

    /**
     * Each row holds four ints. Column 0 uses the makeKey encoding (10002 is makeKey(1, 2), 220001
     * is makeKey(22, 1)) and is non-decreasing, so findRowIndex applies. Column 1 lies in 0..64
     * and can index the 66-slot item arrays.
     */
    public final static int[][] rewardTable = new int[][] {
        {10001,  0,    5,    5},
        {10002,  2,   20,    1},
        {10002,  6,   15,    1},
        {10002, 14,   35,    2},
        {20001,  1,   10,    2},
        {20001, 10,   50,    1},
        {20001, 23,  220,    1},
        {30001, 22,   40,    1},
        {40001, 30,   50,    1},
        {50001, 11,  200,    1},
        {60001, 58,  100,    1},
        {100001,42,  260,    1},
        {120001,51,  120,    1},
        {140001,50,  120,    1},
        {150001,45,  300,    1},
        {160001,53,  150,    1},
        {180001,52,  150,    1},
        {190001,39,  200,    1},
        {210001,62,  100,    1},
        {220001,64,  400,    1},
        {220001,56,  100,    1}
    };

    /**
     * Indexed by item number 0..65. Counts load from "in" plus the index and use counts from
     * "inUsed" plus the index, so item 12 is stored as "in12" and "inUsed12".
     */
    public int[] itemCounts;
    public int[] itemUsed;
    /**
     * Rebuilt by the constructor on every load and never saved, so edits to levels or prices last
     * only for this instance.
     */
    public int[] itemLevel;
    public int[] itemPrice;
    public boolean modified;
    /**
     * Only medalScores is persisted, under the "me" keys. medalLevels is derived by updateMedal
     * and rebuilt by initMedals on load.
     */
    public int[] medalScores;
    public int[] medalLevels;

    /**
     * Cost grows with the square of level - 1, and the factor doubles from 60 to 120 at level 26.
     * Examples: level 1 costs 0, level 5 costs 16 * 60 = 960, level 25 costs 576 * 60 = 34560, and
     * level 26 costs 625 * 120 = 75000. The int arithmetic overflows from level 4232 on.
     */
    public static int levelCost(int level) {
        return level < 26 ? (level - 1) * (level - 1) * 60 : (level - 1) * (level - 1) * 120;
    }

    /**
     * Three times the square: size 4 gives 48. A negative size costs the same as its absolute
     * value.
     */
    public static int squareCost(int size) {
        return size * size * 3;
    }

    /**
     * Loads saved progress and falls back to starting values when nothing is stored: level 1, city
     * 1, 20 gold, 50 of item 0 and none of the others, and empty factory slots (-1). itemLevel and
     * itemPrice are filled in code on every construction and are never stored.
     */
    public GameProgress() {
        // The size 66 also bounds the load loop and the save loop. All three places, plus the
        // level and price blocks below, must agree on it.
        itemCounts = new int[66];
        itemUsed = new int[66];
        itemLevel = new int[66];
        itemPrice = new int[66];

        modified = false;

        // medalTypeCount is the number of medal types. It sizes these arrays and the medal load and
        // save loops, and it must equal scoreStepTables.length.
        medalScores = new int[medalTypeCount];
        medalLevels = new int[medalTypeCount];

        // Reads storage on the calling thread. ApplicationGooblyne.getContext() must already be
        // usable when an instance is built.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ApplicationGooblyne.getContext());

        userLevel = pref.getInt("UserLevel", 1);
        cityNumber = pref.getInt("CityNumber", 1);
        userPoint = pref.getInt("UserPoint", 0);
        goldCount = pref.getInt("GoldCount", 20);
        // The key is spelled "InventoryRigthOrBottom" here and in save. Both places must keep the
        // same spelling, or the setting falls back to true.
        inventoryOnBottom = pref.getBoolean("InventoryRigthOrBottom", true);
        factoryItem1 = pref.getInt("factoryItem1", -1);
        factoryItem2 = pref.getInt("factoryItem2", -1);
        factoryItem3 = pref.getInt("factoryItem3", -1);
        factoryItem4 = pref.getInt("factoryItem4", -1);
        timeLastSkipCity = pref.getLong("timeLastSkipCity", 0);
        volumeSound = pref.getInt("volumeSound", 15);
        volumeMusic = pref.getInt("volumeMusic", 5);
        isVibrate = pref.getBoolean("isVibrate", true);
        isPremium = pref.getBoolean("isPremium", false);
        // Item 0 is read outside the loop because it alone defaults to 50. The loop below starts
        // at 1, so it does not overwrite item 0 with a default of 0.
        itemCounts[0] = pref.getInt("in" + 0, 50);
        itemUsed[0] = pref.getInt("inUsed" + 0, 0);
        for (int i = 1; i < 66; ++i) {
            itemCounts[i] = pref.getInt("in" + i, 0);
            itemUsed[i] = pref.getInt("inUsed" + i, 0);
        } // loop itemCounts init
        // Scores must be loaded before initMedals runs, because medal levels are derived from
        // them.
        for (int i = 0; i < medalTypeCount; ++i) {
            medalScores[i] = pref.getInt("me" + i, 0);
        } // loop medalScores init

        // medalLevels starts as all zeros, so updateMedal reports a change for every medal whose
        // score reaches step 1. initMedals discards those results.
        initMedals();

        // Every index from 0 to 65 gets both a level and a price below. A new item needs an entry
        // in both blocks and a larger array size.
        itemLevel[3] =  2;  itemLevel[0] =  1;  itemLevel[8] =  7;  itemLevel[32] = 11;
        itemLevel[16] = 2;  itemLevel[28] =  5;  itemLevel[2] =  1;  itemLevel[15] =  8;
        itemLevel[1] =  2;  itemLevel[10] =  2;  itemLevel[38] = 12;  itemLevel[18] =  7;
        itemLevel[12] = 6;  itemLevel[4] =  1;  itemLevel[27] =  5;  itemLevel[23] =  2;
        itemLevel[24] = 4;  itemLevel[29] = 10;  itemLevel[22] =  3;  itemLevel[25] =  7;
        itemLevel[20] = 6;  itemLevel[14] = 1;  itemLevel[9] = 11;  itemLevel[7] =  4;
        itemLevel[43] = 22;  itemLevel[17] =  3;  itemLevel[13] = 11;  itemLevel[19] = 11;
        itemLevel[21] = 4;  itemLevel[35] = 11;  itemLevel[31] = 11;  itemLevel[26] =  9;
        itemLevel[33] = 10;  itemLevel[37] = 13;  itemLevel[34] = 11;  itemLevel[6] =  1;
        itemLevel[36] = 7;  itemLevel[11] =  5;  itemLevel[5] =  2;  itemLevel[30] =  4;
        itemLevel[40] = 11;  itemLevel[41] = 15;  itemLevel[42] = 10;  itemLevel[44] = 20;
        itemLevel[45] = 15;  itemLevel[46] = 16;  itemLevel[47] =  8;  itemLevel[49] = 12;
        itemLevel[48] = 8;  itemLevel[39] = 19;  itemLevel[51] = 12;  itemLevel[50] = 14;
        itemLevel[53] = 16;  itemLevel[52] = 18;  itemLevel[54] = 21;  itemLevel[55] = 19;
        itemLevel[64] = 22;  itemLevel[57] = 14;  itemLevel[58] =  6;  itemLevel[65] = 25;
        itemLevel[60] = 22;  itemLevel[61] = 22;  itemLevel[62] = 21;  itemLevel[63] = 21;
        itemLevel[56] = 22;  itemLevel[59] = 19;
        // Like the levels above, prices are not read from storage. A value changed here therefore
        // applies to existing saves at the next construction.
        itemPrice[3] = 2;  itemPrice[0] = 1;  itemPrice[8] = 5;  itemPrice[32] = 7;
        itemPrice[16] = 3;  itemPrice[28] = 10;  itemPrice[2] = 1;  itemPrice[15] = 15;
        itemPrice[1] = 1;  itemPrice[10] = 3;  itemPrice[38] = 30;  itemPrice[18] = 10;
        itemPrice[12] = 5;  itemPrice[4] = 3;  itemPrice[27] = 4;  itemPrice[23] = 2;
        itemPrice[24] = 3;  itemPrice[29] = 3;  itemPrice[22] = 2;  itemPrice[25] = 7;
        itemPrice[20] = 25;  itemPrice[14] = 3;  itemPrice[9] = 15;  itemPrice[7] = 3;
        itemPrice[17] = 8;  itemPrice[13] = 4;  itemPrice[19] = 7;  itemPrice[21] = 5;
        itemPrice[35] = 15;  itemPrice[31] = 8;  itemPrice[26] = 10;  itemPrice[33] = 15;
        itemPrice[37] = 15;  itemPrice[34] = 10;  itemPrice[6] = 1;  itemPrice[36] = 20;
        itemPrice[11] = 5;  itemPrice[5] = 4;  itemPrice[30] = 2;  itemPrice[40] = 5;
        itemPrice[41] = 8;  itemPrice[42] = 8;  itemPrice[43] = 15;  itemPrice[44] = 10;
        itemPrice[45] = 10;  itemPrice[46] = 20;  itemPrice[47] = 2;  itemPrice[49] = 20;
        itemPrice[48] = 8;  itemPrice[39] = 7;  itemPrice[50] = 3;  itemPrice[51] = 3;
        itemPrice[52] = 3;  itemPrice[53] = 3;  itemPrice[54] = 7;  itemPrice[55] = 4;
        itemPrice[64] = 8;  itemPrice[57] = 5;  itemPrice[58] = 5;  itemPrice[65] = 100;
        itemPrice[60] = 12;  itemPrice[61] = 75;  itemPrice[62] = 10;  itemPrice[63] = 20;
        itemPrice[56] = 2;  itemPrice[59] = 1;
    }

    /**
     * Recomputes every medal level from the current scores and ignores whether any of them
     * changed. Call updateMedal for a single type when the caller needs that answer.
     */
    public void initMedals() {
        for (int i = 0; i < medalTypeCount; ++i) {
            updateMedal(i);
        }
    }

    /**
     * Marks all four slots empty with -1, matching the constructor's default when no slot is
     * stored. It does not save.
     */
    public void resetFactoryItems() {
        factoryItem1 = -1;
        factoryItem2 = -1;
        factoryItem3 = -1;
        factoryItem4 = -1;
    }


    /**
     * Writes every field the constructor reads, under the same keys. medalLevels, itemLevel and
     * itemPrice are not written. commit() writes to storage synchronously on the calling thread.
     */
    public void save() {

        // Each put only stages a change on this editor; nothing is stored until the commit at the
        // end.
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(ApplicationGooblyne.getContext()).edit();

        pref.putInt("UserLevel", userLevel);
        pref.putInt("CityNumber", cityNumber);
        pref.putInt("UserPoint", userPoint);
        pref.putInt("GoldCount", goldCount);
        pref.putBoolean("InventoryRigthOrBottom", inventoryOnBottom);
        pref.putInt("factoryItem1", factoryItem1);
        pref.putInt("factoryItem2", factoryItem2);
        pref.putInt("factoryItem3", factoryItem3);
        pref.putInt("factoryItem4", factoryItem4);
        pref.putLong("timeLastSkipCity", timeLastSkipCity);
        pref.putInt("volumeSound", volumeSound);
        pref.putInt("volumeMusic", volumeMusic);
        pref.putBoolean("isVibrate", isVibrate);
        pref.putBoolean("isPremium", isPremium);

        // Item 0 is written along with the others, so the constructor's default of 50 for it
        // applies only until the first save.
        for (int i = 0; i < 66; ++i) {
            pref.putInt("in" + i, itemCounts[i]);
            pref.putInt("inUsed" + i, itemUsed[i]);
        } // loop itemCounts writing

        for (int i = 0; i < medalTypeCount; ++i) {
            pref.putInt("me" + i, medalScores[i]);
        } // loop medalScores writing

        pref.commit();
    }

    /**
     * Sets medalLevels[type] to the highest step index whose threshold the score reaches, scanning
     * down from 5. Returns true whenever the level changes, downward as well as upward. Example
     * with productionSteps and a score of 75: 100 is not reached but 50 at index 2 is, so the level
     * becomes 2. type must be in 0..7.
     */
    public boolean updateMedal(int type) {

        boolean earned = false;
        // Starting at 5 means each threshold list must hold at least six entries; entries past
        // index 5 are never consulted.
        int target = 5;

        while (target >= 0) {
            // With a non-negative score this test succeeds by index 0 at the latest, since every
            // list starts at 0. A negative score fails every step, so the loop ends with target at
            // -1, the level is left unchanged, and the method returns false.
            if (medalScores[type] >= scoreStepTables[type][target]) {
                if (medalLevels[type] != target) {
                    earned = true;
                }
                medalLevels[type] = target;
                break;
            } else {
                --target;
            }
        } // loop redefine medal level

        return earned;
    }

}
