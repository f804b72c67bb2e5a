/*
 * Abstract subclass of BaseComponent that adds no members.
 */
package app.util;

import app.piano.BaseComponent;

public abstract class AbstractSongComponent extends BaseComponent {
}
