package daily.telugu.calendar.util;

/**
 * Billing stand-in: a completed purchase.
 */
public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
