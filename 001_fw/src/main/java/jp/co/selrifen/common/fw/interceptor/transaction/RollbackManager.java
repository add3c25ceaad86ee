package jp.co.selrifen.common.fw.interceptor.transaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.ejb.EJBContext;

import jp.co.selrifen.common.fw.interceptor.InvocationContext;

/**
 * Wraps an invocation and marks the EJB transaction rollback-only when the thrown exception, or
 * any exception in its cause chain, is an instance of a configured class.
 */
public class RollbackManager {


	/** Logger */
	private static Logger log = Logger.getLogger(RollbackManager.class.getName());

	/** DI instance: throwable list */
	private List exceptions = new ArrayList();


	/**
	 * inject throwable list
	 * @param exceptions
	 */
	public void setExceptions(List exceptions) {
		// The list must hold Class objects, because markForRollback casts each element to Class.
		this.exceptions = exceptions;
	}

	/**
	 * Proceeds the invocation. If it throws an exception that is (or is caused by)
	 * an instance of one of the specified classes, the context is set to rollback only mode.
	 * The exception is always rethrown.
	 * If exception is not thrown, this method does not do anything else.
	 * @param inv invocation context
	 * @return result of the invocation
	 * @throws Throwable 
	 */
	public Object markForRollback (InvocationContext inv) throws Throwable {

		Object result = null;
		try {
			result = inv.proceed();
		} catch (Throwable e) {
			
			// With no EJBContext there is nothing to mark, so the exception is rethrown unchanged.
			EJBContext context = inv.getEJBContext();

			if (context != null) 
			for (Iterator i = exceptions.iterator(); i.hasNext(); ) {
				Class klass = (Class) i.next();

				/*
				 * The specified exception maybe packed into Exception so that It does not always instanceof Throwable returned 
				 * by inv#getException. Therefore it is necessary to check exceptions for loop.
				 */
				Throwable cause = e;
				// The whole cause chain is walked, so a configured exception wrapped inside
				// another one still triggers the rollback.
				do {
					if (klass.isInstance(cause)) {
						log.info("EJBContext#setRollbackOnly() is called.");
						context.setRollbackOnly();
					}
					cause = cause.getCause();
				} while (cause != null);
			}

			// The original throwable is always rethrown, whether or not the rollback was marked.
			throw e;
		}

		return result;

	}


	/**
	 * returns the exceptions.
	 * @return Returns the exceptions.
	 */
	public List getExceptions() {
		return exceptions;
	}
}
