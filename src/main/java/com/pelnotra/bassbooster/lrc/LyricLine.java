package com.pelnotra.bassbooster.lrc;

/**
 * One line of a song's lyrics.
 */
public class LyricLine {
}
