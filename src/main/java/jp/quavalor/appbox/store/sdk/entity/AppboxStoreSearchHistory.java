package jp.quavalor.appbox.store.sdk.entity;

/**
 * SQLiteDB 検索情報テーブル.
 */
public class AppboxStoreSearchHistory {
	/**
	 * Search type.
	 */
	public enum Type {
		PREFECTURE,
		CITY,
		KEYWORD
	}

	/**
	 * The database assigns _id. Entries built by the factories keep 0 until they are read back.
	 */
	public int _id;
	public String cityCode;
	public String cityName;
	public String prefectureCode;
	public String prefectureName;
	public String keyword;
	/**
	 * This holds a Type name as text, e.g. "CITY", and typeOf converts it back.
	 */
	public String type;

	/**
	 * Generate prefecture search history.
	 *
	 * @param code prefecture code
	 * @param name prefecture name
	 * @return search data
	 */
	public static AppboxStoreSearchHistory prefectureOf(String code, String name) {
		final AppboxStoreSearchHistory entry = new AppboxStoreSearchHistory();
		entry.prefectureCode = code;
		entry.prefectureName = name;
		// Prefecture entries leave the city fields and keyword null.
		entry.type = Type.PREFECTURE.name();
		return entry;
	}

	/**
	 * Generate city search history.
	 *
	 * @param preCd prefecture code
	 * @param preNm prefecture name
	 * @param cityCd city code
	 * @param cityNm city name
	 * @return search data
	 */
	public static AppboxStoreSearchHistory cityOf(String preCd, String preNm, String cityCd, String cityNm) {
		final AppboxStoreSearchHistory entry = new AppboxStoreSearchHistory();
		entry.prefectureCode = preCd;
		entry.prefectureName = preNm;
		entry.cityCode = cityCd;
		entry.cityName = cityNm;
		// City entries also carry the prefecture, but history is deduplicated on city code only.
		entry.type = Type.CITY.name();
		return entry;
	}

	/**
	 * Generate keyword search history.
	 *
	 * @param keyword search keyword
	 * @return search data
	 */
	public static AppboxStoreSearchHistory keywordOf(String keyword) {
		final AppboxStoreSearchHistory entry = new AppboxStoreSearchHistory();
		entry.keyword = keyword;
		entry.type = Type.KEYWORD.name();
		return entry;
	}

	/**
	 * Return the type of entry.
	 *
	 * @return type
	 */
	public Type typeOf() {
		// This throws IllegalArgumentException for text that is not a Type name, and
		// NullPointerException for null.
		return Type.valueOf(this.type);
	}
}
