/*
 * These static helpers are shared by the SDK modules: pixel conversions, request headers built
 * from AppboxSdkState and stored preferences, domain substitution in URLs, main-thread dispatch,
 * paging, and list building. They also include bridges into optional UI modules. Each bridge looks
 * up a static method on a module's UI manager by exact parameter types on every call and invokes
 * it with a null receiver. A missing module class becomes AppboxSdkDependencyException carrying
 * the module's label. The Intent getters declare the remaining reflection exceptions, while the
 * Fragment getters and the Telretor getter rethrow them undeclared through sneakyThrow.
 */
package jp.quavalor.appbox.core.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quavalor.appbox.catalog.ui.AppboxCatalogUiManager;
import jp.quavalor.appbox.content.ui.AppboxContentUiManager;
import jp.quavalor.appbox.core.sdk.common.AppboxPrefsHelper;
import jp.quavalor.appbox.core.sdk.common.AppboxResponseParser;
import jp.quavalor.appbox.core.sdk.common.AppboxSdkState;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.exception.AppboxSdkDependencyException;
import jp.quavalor.appbox.core.sdk.manager.SdkSetup;
import jp.quavalor.appbox.core.sdk.model.AppboxCategory;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.coupon.ui.AppboxCouponUiManager;
import jp.quavalor.appbox.favorite.ui.AppboxFavoriteUiManager;
import jp.quavalor.appbox.telretor.ui.AppboxTelretorUiManager;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxMarketingUiManager;
import jp.quavalor.appbox.membercard.ui.AppboxMembercardUiManager;
import jp.quavalor.appbox.store.ui.AppboxStoreUiManager;

import org.json.JSONException;

public final class AppboxCoreUtil {

	/**
	 * リソースからwindow幅を取得.
	 *
	 * @return window width
	 */
	public static float getWindowWidth() {
		// System resources are used instead of a context, so no activity is needed. The display
		// width in pixels is widened from int to float.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return metrics.widthPixels;
	}

	/**
	 * 引数のdpをpixel値に変換.
	 *
	 * @param context コンテキスト
	 * @param dp 変換対象のdp値
	 * @return dpをpixelに変換した値
	 */
	public static float toPxFromDp(Context context, float dp) {
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		// density is pixels per dp; for example, 16 dp at density 2.0 gives 32.0 px, and the
		// result is not rounded.
		return (dp * metrics.density);
	}

	/**
	 * {@see AppboxResponseParser.parseError}のラッパー
	 *
	 * @param jsonString json
	 * @return error model
	 * @throws JSONException json parse exception
	 */
	public static AppboxError checkErrorResponse(String jsonString) throws JSONException {
		return AppboxResponseParser.parseError(jsonString);
	}

	/**
	 * application tokenを元にHTTPリクエストヘッダーを生成.
	 *
	 * @param context コンテキスト
	 * @param applicationToken application token
	 * @return request header
	 */
	public static Map<String,String> createOAuthHttpHeader(Context context, String applicationToken) {
		Map<String, String> headers = new HashMap<String, String>();
		String appboxTentantId = AppboxSdkState.getInstance().appId;
		// The tenant header appears only after AppboxCore.init has set appId.
		if(appboxTentantId != null){
			headers.put("ABX-Tenant-UID", appboxTentantId);
		}
		// The user header is left out when privacy control is denied or no user id is stored,
		// because getUserId returns null in both cases.
		String appboxUserId = AppboxCore.getUserId(context);
		if(appboxUserId!=null){
			headers.put("ABX-User-UID", appboxUserId);
		}
		// The token is put even when it is null, which HashMap accepts, so the map may carry a
		// null token value.
		headers.put("ABX-Application-Token", applicationToken);
		return headers;
	}

	/**
	 * 環境別ドメインを埋め込んだURL取得.
	 *
	 * @param context コンテキスト
	 * @param baseUrl {appbox-api-domain}を含むURL
	 * @return url
	 */
	public static String getEnvironmentalUrl(Context context, String baseUrl){
		// Every occurrence of the literal placeholder is replaced; a baseUrl without the
		// placeholder is returned unchanged.
		return baseUrl.replace("{appbox-api-domain}", SdkSetup.getDomain(context));
	}

	/**
	 * プリファレンス取得.
	 *
	 * @param context コンテキスト
	 * @return preferences
	 */
	public static SharedPreferences getPreference(Context context) {
		// The same file name is hard-coded in AppboxCore.getUserId and in getApplicationToken
		// below, so all three must change together.
		return context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
	}

	/**
	 * プリファレンス名取得.
	 *
	 * @return preference name
	 */
	public static String getPreferenceName() {
		return "jp.quavalor.appbox_prefs";
	}

	/**
	 * APPBOX 共通SDKにてapplication-tokenを永続化
	 *
	 * @param context コンテキスト
	 */
	public static void setApplicationToken(final Context context, final String token) {
		// The token is written to the shared SDK preference file, and getApplicationToken reads it
		// back under the same key.
		AppboxPrefsHelper.saveString(context, "appbox_application_token", token);
	}

	/**
	 * APPBOX 共通SDKでのapplication-tokenを取得
	 *
	 * @param context コンテキスト
	 */
	public static String getApplicationToken(Context context) {
		// When privacy control is denied, null is returned even if a token was saved.
		Boolean denied = AppboxMarketing.checkPrivacyControlDenied(context);
		if(denied){
			return null;
		}
		SharedPreferences prefs = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE);
		try{
			// A non-String value under this key makes getString throw, and any exception yields
			// null.
			return prefs.getString("appbox_application_token", null);
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * 非同期処理後UI構築処理.
	 *
	 * @param task task
	 */
	public static void runOnUiThread(final Runnable task) {
		// On the main thread the task runs immediately, before this method returns. From any other
		// thread it is posted and runs later, so callers cannot assume it has finished.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(task);
		} else {
			task.run();
		}
	}

	/**
	 * 次ページ遷移処理.
	 *
	 * @param totalResults 取得予定予定
	 * @param offset オフセット
	 * @param numberOfDisplay 表示数
	 * @return 次ページ処理継続有無.
	 */
	public static boolean hasNextPage(int totalResults, int offset, int numberOfDisplay) {
		// offset is multiplied by the page size, so it counts pages already shown. For example,
		// with totalResults 25 and page size 10, offset 2 gives true (25 > 20) and offset 3 gives
		// false (25 > 30).
		return (totalResults > offset * numberOfDisplay);
	}

	/**
	 * 日付変換.
	 *
	 * @param sourceDateTime 変換元の日時文字列
	 * @return 変換後の日時文字列
	 */
	public static String convertDateTime(String sourceDateTime) {
		return AppboxResponseParser.formatDisplayDate(sourceDateTime);
	}

	/**
	 * カテゴリ一覧からカテゴリ名一覧を生成.
	 *
	 * @param allCategoryList カテゴリ一覧
	 * @param idList カテゴリID一覧
	 * @return カテゴリ名一覧
	 */
	public static ArrayList<String> createCategoryLabelList(List<AppboxCategory> allCategoryList, List<Integer> idList) {
		ArrayList<String> result = new ArrayList< String >();
		// The output follows idList order, ids with no matching category are skipped, and repeated
		// ids repeat names. For example, ids [3, 1, 9] with categories 1 "A" and 3 "B" give ["B",
		// "A"]. The inner loop stops at the first match, so duplicate category ids resolve to the
		// earliest entry.
		for (int categoryId : idList) {
			for (AppboxCategory category : allCategoryList) {
				if (categoryId == category.id) {
					result.add(category.name);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * キーワード生成.
	 *
	 * @param keyword 文字列
	 * @return キーワード
	 */
	public static ArrayList<String> toKeywordList(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			// Null or empty input yields null rather than an empty list.
			return null;
		}
		// Splits on runs of half-width and full-width spaces. trim removes only ASCII-range
		// whitespace, so leading full-width spaces are stripped separately.
		List<String> definedKeywords = Arrays.asList(keyword.trim().replaceFirst("^[ 　]+", "").split("[ 　]+"));
		return new ArrayList<>(definedKeywords);
	}

	/**
	 * Get Catalog Intent by object Id. Id型を合わせたユーティリティメソッド.
	 *
	 * AppboxCatalogSDKの機能をリフレクションにて呼び出す。
	 * @param context android context
	 * @param objectIdStringValue IDのstringValue
	 */
	public static Intent getCatalogDetailActivityIntent(Context context,String objectIdStringValue) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			Method method = AppboxCatalogUiManager.class.getMethod("getDetailViewIntent", new Class[] { Context.class, int.class });
			// parseInt throws an unchecked NumberFormatException for a non-numeric id. Errors
			// raised inside the catalog method arrive as InvocationTargetException.
			return (Intent) method.invoke(null, context, Integer.parseInt(objectIdStringValue));
		}catch (ClassNotFoundException | NoClassDefFoundError e) {
			// Only a missing catalog class is translated here; the declared reflection exceptions
			// pass through unchanged.
			throw new AppboxSdkDependencyException("カタログ",e);
		}
	}

	/**
	 * Get Content Intent by object Id. Id型を合わせたユーティリティメソッド.
	 *
	 * AppboxContentSDKの機能をリフレクションにて呼び出す。
	 * @param context android context
	 * @param objectIdStringValue IDのstringValue
	 */
	public static Intent getContentDetailActivityIntent(Context context,String objectIdStringValue) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			Method method = AppboxContentUiManager.class.getMethod("getDetailViewIntent", new Class[]{Context.class, int.class});
			// The content id must parse as an int, exactly as the catalog id does.
			return (Intent) method.invoke(null, context, Integer.parseInt(objectIdStringValue));
		}catch(ClassNotFoundException | NoClassDefFoundError e){
			throw new AppboxSdkDependencyException("コンテンツ",e);
		}
	}

	/**
	 * Get Coupon Intent by object Id.
	 *
	 * AppboxCouponSDKの機能をリフレクションにて呼び出す。
	 * @param context android context
	 * @param objectIdStringValue IDのstringValue
	 */
	public static Intent getCouponDetailActivityIntent(Context context,String objectIdStringValue) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			Method method = AppboxCouponUiManager.class.getMethod("getDetailViewIntent", new Class[]{Context.class, String.class});
			// Coupon ids are passed as the raw string, so no numeric parsing happens here.
			return (Intent) method.invoke(null, context, objectIdStringValue);
		}catch(ClassNotFoundException | NoClassDefFoundError e){
			throw new AppboxSdkDependencyException("クーポン",e);
		}
	}

	/**
	 * Common Telretor Intent.
	 *
	 * @param context android context
	 */
	public static Intent getTelretorActivityIntent(Context context, String title, String color) {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			Method method = AppboxTelretorUiManager.class.getMethod("getTelretorActivityIntent", new Class[]{Context.class, String.class, String.class});
			// Unlike the detail getters, this method declares no checked exceptions.
			return (Intent) method.invoke(null, context, title, color);
		}catch(ClassNotFoundException | NoClassDefFoundError e){
			throw new AppboxSdkDependencyException("フリーレイアウト",e);
		} catch (Throwable t) {
			// Everything else, including NoSuchMethodException and InvocationTargetException, is
			// rethrown as the same object. The AppboxSdkDependencyException from the first catch
			// is not caught here, because sibling catch clauses do not cover each other.
			throw sneakyThrow(t);
		}
	}

	/**
	 * お気に入り種別に応じた詳細画面のIntentを取得.
	 *
	 * @param favoriteType indicate FavoriteType
	 * @param objectIdStringValue IDのstringValue
	 */
	public static Intent getDetailViewIntentByFavoriteType(Context context, FavoriteTypes favoriteType, String objectIdStringValue) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// A null favoriteType makes the switch throw NullPointerException. Types without a case
		// return null, so callers must handle a null Intent.
		switch(favoriteType){
			case CATALOG:
				return getCatalogDetailActivityIntent(context,objectIdStringValue);
			case NEWS:
				return getContentDetailActivityIntent(context,objectIdStringValue);
			case COUPON:
				return getCouponDetailActivityIntent(context,objectIdStringValue);
			case STORE:
				return getStoreDetailActivityIntent(context,objectIdStringValue);
			default:
				return null;
		}
	}
	/**
	 * Get Store Intent by object Id. Id型を合わせたユーティリティメソッド.
	 *
	 * AppboxStoreSDKの機能をリフレクションにて呼び出す。
	 * @param context android context
	 * @param objectIdStringValue IDのstringValue
	 */
	public static Intent getStoreDetailActivityIntent(Context context,String objectIdStringValue) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			Method method = AppboxStoreUiManager.class.getMethod("getDetailViewIntent", new Class[]{Context.class, int.class});
			// Store ids are parsed as int, the same as catalog and content ids.
			return (Intent) method.invoke(null, context, Integer.parseInt(objectIdStringValue));
		}catch(ClassNotFoundException | NoClassDefFoundError e){
			throw new AppboxSdkDependencyException("店舗",e);
		}
	}

	/**
	 * Get Info Fragment. Info用のFragment取得メソッド.
	 *
	 * AppboxMarketingSDKの機能をリフレクションにて呼び出す。
	 * @param layoutId layoutId
	 * @param title title
	 */
	public static Fragment getInfoSectionFragment(int layoutId, String title) {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			// The (int, String) signature must match the marketing UI manager exactly, because
			// getMethod performs no widening or boxing when matching parameter types.
			Method method = AppboxMarketingUiManager.class.getMethod("getSectionFragment", new Class[]{int.class, String.class});
			return (Fragment) method.invoke(null, layoutId, title);
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			throw new AppboxSdkDependencyException("マーケティング",e);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/**
	 * Get Membercard Fragment. Membercard用のFragment取得メソッド.
	 *
	 * AppboxMembercardSDKの機能をリフレクションにて呼び出す。
	 * @param membercardId membercardId
	 * @param showTitle showTitle
	 * @param showImage showImage
	 * @param showBarcode showBarcode
	 * @param showCardInfo showCardInfo
	 * @param showPoint showPoint
	 */
	public static Fragment getMembercardSectionFragment(String membercardId, Boolean showTitle, Boolean showImage,Boolean showBarcode,Boolean showCardInfo,Boolean showPoint) {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			Method method = AppboxMembercardUiManager.class.getMethod("getMembercardFragment", new Class[]{String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class});
			// The lookup uses Boolean.class, so it finds only a method declared with boxed Boolean
			// parameters, and null flags are passed through as they are.
			return (Fragment) method.invoke(null, membercardId, showTitle, showImage, showBarcode, showCardInfo, showPoint);
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			throw new AppboxSdkDependencyException("会員証",e);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/**
	 * Get Catalog Fragment. Catalogセクション用のFragment取得メソッド.
	 *
	 * AppboxCatalogSDKの機能をリフレクションにて呼び出す。
	 */
	public static Fragment getCatalogSectionFragment(int sectionId, int itemCount, int columnCount) {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			Method method = AppboxCatalogUiManager.class.getMethod("getSectionFragment", new Class[]{int.class,int.class,int.class});
			// The int arguments are autoboxed to Integer for invoke, which unboxes them again for
			// the int parameters.
			return (Fragment) method.invoke(null, sectionId, itemCount, columnCount);
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			throw new AppboxSdkDependencyException("カタログ",e);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/***
	 * Get Content Fragment. Contentセクション用のFragment取得メソッド
	 */
	public static Fragment getContentSectionFragment(int sectionId, int itemCount, int columnCount) {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			Method method = AppboxContentUiManager.class.getMethod("getSectionFragment", new Class[]{int.class,int.class,int.class});
			return (Fragment) method.invoke(null, sectionId, itemCount, columnCount);
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			throw new AppboxSdkDependencyException("コンテンツ",e);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/**
	 * Get Coupon Fragment. Couponセクション用のFragment取得メソッド
	 */
	public static Fragment getCouponSectionFragment(int sectionId, int itemCount) {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			Method method = AppboxCouponUiManager.class.getMethod("getSectionFragment", new Class[]{int.class,int.class});
			// Coupon sections take two ints and no column count.
			return (Fragment) method.invoke(null, sectionId, itemCount);
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			throw new AppboxSdkDependencyException("クーポン",e);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/**
	 * Get Favorite Fragment. Favorite用のFragment取得メソッド
	 */
	public static Fragment getFavoriteSectionFragment(String id, int itemCount) {
		try {
			// ClassNotFoundException を捕捉対象にするための記述
			if (false) {
				throw (ClassNotFoundException) null;
			}
			Method method = AppboxFavoriteUiManager.class.getMethod("getSectionFragment", new Class[]{String.class,int.class});
			// The favorite section id is a String, unlike the int ids used by the other sections.
			return (Fragment) method.invoke(null, id, itemCount);
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			throw new AppboxSdkDependencyException("お気に入り",e);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 検査例外を宣言せずにそのまま再スローする.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so the compiler requires no throws
		// clause. The cast is erased at run time, so the original throwable leaves unchanged,
		// checked or not. The RuntimeException return type lets callers write throw sneakyThrow(t)
		// to end a path, although the method never actually returns.
		throw (T) thrown;
	}
}
