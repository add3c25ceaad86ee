/*
 * Checked exception with a message, thrown by TokenFormat.parse for malformed tokens.
 */
package jp.co.selrifen.common.fw.web;

/**
 * トークンが無効な場合の例外
 */
public class InvalidTokenException extends Exception {

    public InvalidTokenException(String message) {
        super(message);
    }
}
