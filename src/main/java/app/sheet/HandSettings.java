package app.sheet;

/**
 * The hand the sheet player waits for: 1 the left hand, 2 both hands, any other value the right.
 */
public class HandSettings {
    public static int hand = 3;
}
