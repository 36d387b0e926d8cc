package jp.quavalor.appbox.membercard.ui.fragment;

public final class MembercardFragmentRunnable implements Runnable {
    public final int actionId;
    public final AppboxMembercardFragment fragment;

    public MembercardFragmentRunnable(AppboxMembercardFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Action id 0 named a posted task of the fragment that exists nowhere, so it does nothing.
        // Every other id, not only 1, falls through to the membercard menu request.
        switch (this.actionId) {
            case 0:
                return;
            default:
                this.fragment.triggerMembercardMenuRequest();
                return;
        }
    }
}
