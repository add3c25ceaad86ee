/*
 * Checked exception that addMemo throws when the memo text is null or blank.
 */
package jp.co.selrifen.example.memo;

/**
 * 空のメモを登録しようとした場合の例外
 */
public class MemoException extends Exception {

    public MemoException(String message) {
        super(message);
    }
}
