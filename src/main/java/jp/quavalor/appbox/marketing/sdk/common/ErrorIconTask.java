/*
 * Runnable that sets the callback's ImageView to the appbox_error_icon drawable;
 * IconLoadCallback.onError posts it to the UI thread.
 */
package jp.quavalor.appbox.marketing.sdk.common;

class ErrorIconTask implements Runnable {

    final IconLoadCallback callback;

    public ErrorIconTask(IconLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.view.setImageResource(AppboxUtils.getResourceId(callback.context,
                "appbox_error_icon", "drawable"));
    }

}
