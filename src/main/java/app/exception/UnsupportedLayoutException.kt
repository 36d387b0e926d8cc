package app.exception

/**
 * 表示に対応していないレイアウト種別のタブを表示しようとした場合の例外
 */
class UnsupportedLayoutException : RuntimeException()
