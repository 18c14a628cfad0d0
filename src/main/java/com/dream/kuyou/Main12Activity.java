package com.dream.kuyou;

/**
 * Fourth-level screen opened with a "url" extra. It takes all of Main11Activity's behaviour, so it
 * registers with MyApplication and its rejected links open a further Main12Activity on top of it.
 */
public class Main12Activity extends Main11Activity {
}
