package daily.telugu.calendar.util;

/**
 * Billing stand-in: the owned items, of which the stand-in store has none.
 */
public class Inventory {
}
