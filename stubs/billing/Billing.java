/*
 * Stand-in for the carrier's paid-message billing, which no machine here has. It sends nothing
 * and answers unpaid; only a test's own call to setPaid makes it answer paid.
 */
package billing;

public final class Billing {
	private static boolean paid;

	public static void setPaid(final boolean value) {
		Billing.paid = value;
	}

	public static boolean charge(final String code, final int count) {
		return Billing.paid;
	}
}
