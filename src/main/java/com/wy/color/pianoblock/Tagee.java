package com.wy.color.pianoblock;

/**
 * Values the tile screens share: the length of the longest melody sequence (the speed marks are
 * spaced by a 36th of it) and whether the speed marks are kept hidden.
 */
public class Tagee {
	public static int max_melodysqe;
	public static boolean can_speed;
}
