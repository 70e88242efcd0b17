/*
 * Maps store product IDs to point amounts. The static block builds SKUS once from every constant
 * except POINT_NONE. Lookups by ID or by point scan values() in order. An unknown ID gives null,
 * while an unknown point gives POINT_NONE.
 */
package inapp.billing.amazon.util;

import java.util.HashSet;
import java.util.Set;

public enum AmazonSKU {
	POINT_100("jp.co.obraria.nazo.point_100_1", 100),
	POINT_300("jp.co.obraria.nazo.point_300_1", 300),
	POINT_500("jp.co.obraria.nazo.point_500_1", 500),
	POINT_1000("jp.co.obraria.nazo.point_1000_1", 1000),
	POINT_2000("jp.co.obraria.nazo.point_2000_1", 2000), 
	POINT_3000("jp.co.obraria.nazo.point_3000_1", 3000), 
	POINT_NONE("none", 0);

	private static Set<String> SKUS = new HashSet<String>();

	static {
		for (final AmazonSKU sku : values()) {
			// POINT_NONE is left out so that getAll lists only IDs that can be bought.
			if (sku != POINT_NONE) {
				SKUS.add(sku.getSku());
			}
		}
	}

	public static AmazonSKU valueForSKU(final String sku) {
		for (final AmazonSKU amazonSKU : AmazonSKU.values()) {
			if (amazonSKU.sku.equals(sku)) {
				return amazonSKU;
			}
		}
		return null;
	}
	// SKU is a globally unique String used to reference the item
	private String sku;
	
	// Number of points for the item
	private int point;

	AmazonSKU(final String sku, int point) {
		this.sku = sku;
		this.point = point;
	}

	public String getSku() {
		return sku;
	}
    public int getPoint() {
            return point;
    }
	
	public int getQuantity() {
		return 1;
	}

	/**
	 * Returns the shared set built in the static block, not a copy.
	 */
	public static Set<String> getAll() {
		return SKUS;
	}
	
	/**
	 * For example, 300 gives POINT_300, and 250 falls through to POINT_NONE; 0 matches POINT_NONE
	 * itself.
	 */
	public static AmazonSKU getAmazonSKU(int point) {
		for (final AmazonSKU amazonSKU : AmazonSKU.values()) {
			if (amazonSKU.point == point) {
				return amazonSKU;
			}
		}
		return POINT_NONE;
	}

}
