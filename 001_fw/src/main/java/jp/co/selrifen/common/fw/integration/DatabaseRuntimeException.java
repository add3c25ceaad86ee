/*
 * Unchecked wrapper that lets database failures, including Hibernate's checked exceptions,
 * propagate without throws clauses.
 */
package jp.co.selrifen.common.fw.integration;

public class DatabaseRuntimeException extends RuntimeException {
    public DatabaseRuntimeException(String message) {
        super(message);
    }

    public DatabaseRuntimeException(Throwable e) {
        super(e);
    }
}
