package jp.quavalor.appbox.membercard.ui.fragment;

public final class MembercardFragmentRunnable implements Runnable {
    public final int actionId;
    public final AppboxMembercardFragment fragment;

    public MembercardFragmentRunnable(AppboxMembercardFragment appboxMembercardFragment, int i) {
        this.actionId = i;
        this.fragment = appboxMembercardFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.actionId;
        AppboxMembercardFragment appboxMembercardFragment = this.fragment;
        // Action id 0 runs the fragment's posted task. Every other id, not only 1, falls through
        // to the membercard menu request.
        switch (i) {
            case 0:
                AppboxMembercardFragment.runPostedTask(appboxMembercardFragment);
                return;
            default:
                AppboxMembercardFragment$triggerMembercardMenuRequest$1.requestMenu(appboxMembercardFragment);
                return;
        }
    }
}
