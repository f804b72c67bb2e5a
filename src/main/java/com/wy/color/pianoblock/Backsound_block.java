package com.wy.color.pianoblock;

/**
 * A block of the accompaniment; the tile screens only name it as the element type of a list.
 */
public class Backsound_block {
}
