/*
 * Lazily created process-wide singleton that keeps the navigator used to build the store detail
 * screen intent, which the application can replace.
 */
package jp.quavalor.appbox.store.ui;

import android.content.Context;
import android.content.Intent;

public class AppboxStoreUiManager {

  private static AppboxStoreUiManager instance;

  private AppboxStoreUiNavigator uiNavigator;

  private AppboxStoreUiManager() {
    // Default navigator, used until setUiNavigator supplies another one.
    uiNavigator = new AppboxStoreUiNavigator();
  }

  public static synchronized AppboxStoreUiManager getInstance() {
    if (instance == null) {
      instance = new AppboxStoreUiManager();
    }
    return instance;
  }

  public void setUiNavigator(AppboxStoreUiNavigator uiNavigator) {
    // Passing null here makes later getDetailViewIntent calls throw NullPointerException.
    this.uiNavigator = uiNavigator;
  }

  public static Intent getDetailViewIntent(Context context, int storeId) {
    // Delegates to whichever navigator is set when the call is made.
    return getInstance().uiNavigator.getStoreDetailIntent(context, storeId);
  }

}
