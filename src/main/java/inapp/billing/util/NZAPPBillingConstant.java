package inapp.billing.util;

/**
 * Google Play point packs sold in the shop. SKUTYPE is walked in declaration order when owned
 * purchases are consumed, so the 100-point pack, whose currency goes out with AddPoint, comes first.
 */
public interface NZAPPBillingConstant {

	public enum SKUTYPE {
		POINT_100("jp.co.obraria.nazo.point_100_2", 100),
		POINT_300("jp.co.obraria.nazo.point_300_2", 300),
		POINT_500("jp.co.obraria.nazo.point_500_2", 500),
		POINT_1000("jp.co.obraria.nazo.point_1000_2", 1000),
		POINT_2000("jp.co.obraria.nazo.point_2000_2", 2000),
		POINT_3000("jp.co.obraria.nazo.point_3000_2", 3000),
		POINT_5000("jp.co.obraria.nazo.point_5000_2", 5000);

		private String key;
		private int value;

		SKUTYPE(String key, int value) {
			this.key = key;
			this.value = value;
		}

		/** The SKU string. */
		public String getKey() {
			return key;
		}

		/** The number of points. */
		public int getValue() {
			return value;
		}

		/** Null when no pack has this SKU. */
		public static SKUTYPE getSKUType(String key) {
			for (SKUTYPE type : values()) {
				if (type.key.equals(key)) {
					return type;
				}
			}
			return null;
		}

		/** Null when no pack has this number of points. */
		public static SKUTYPE getSKUType(int point) {
			for (SKUTYPE type : values()) {
				if (type.value == point) {
					return type;
				}
			}
			return null;
		}
	}
}
