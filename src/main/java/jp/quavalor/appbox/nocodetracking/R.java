package jp.quavalor.appbox.nocodetracking;

public final class R {

    private R() {
    }
}
