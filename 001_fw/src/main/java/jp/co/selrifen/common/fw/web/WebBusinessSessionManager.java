/*
 * Runs a business call through an InvocationContext and then copies the BusinessSession carried by
 * a BusinessSessionComposite result into the JSF web session. manage calls beforeAdvice, proceeds,
 * and in a finally block calls afterAdvice with the result. On an exception the message is logged
 * at severe and the exception rethrown, and afterAdvice then receives null, so nothing is copied.
 * The protected hooks let subclasses change each step.
 */
package jp.co.selrifen.common.fw.web;

import java.util.Enumeration;
import java.util.Map;
import java.util.logging.Logger;

import javax.faces.context.FacesContext;

import jp.co.selrifen.common.fw.interceptor.InvocationContext;
import jp.co.selrifen.common.fw.interceptor.session.BusinessSession;
import jp.co.selrifen.common.fw.interceptor.session.BusinessSessionComposite;
import jp.co.selrifen.common.fw.interceptor.session.BusinessSessionManager;

/**
 * BusinessSessionManager Web Layer Implementation
 */
public class WebBusinessSessionManager implements BusinessSessionManager {
	
	private static Logger logger = Logger.getLogger("WebBusinessSessionManager");

	/**
	 * @see jp.co.selrifen.common.fw.interceptor.session.BusinessSessionManager#manage(jp.co.selrifen.common.fw.interceptor.InvocationContext)
	 */
	public Object manage(InvocationContext context) throws Exception {
		Object result = null;
		try {
			logger.finest("WebBusinessSessionManager#manage start");
			beforeAdvice();
			result = proceedWithContext(context);
		}catch(Exception e) {
			handleException(e);
			throw e;
		}finally {
			// Runs on both paths; when proceed threw, result is still null and afterAdvice does
			// nothing.
			afterAdvice(result);
			logger.finest("WebBusinessSessionManager#manage end");
		}
		
		return result;
		
		
	}
	
	protected void handleException(Exception e) {
		logger.severe(e.getMessage());
	}
	
	protected Object proceedWithContext(InvocationContext context) throws Exception {
		return context.proceed();
	}
	
	
	private boolean isBusinessSessionCompositeInstance(Object object) {
		if (object == null) {
			return false;
		}
		return object instanceof BusinessSessionComposite;
	}


	
	private void convertBusinessSessionToWebSession(BusinessSessionComposite composite) {
		 BusinessSession session = composite.getBusinessSession();
		 for (Enumeration e = session.getAttributeNames(); e.hasMoreElements();) {
			 Object key = e.nextElement();
			 // Attributes with the same key in the web session are overwritten; others already
			 // there stay.
			 getSessionMap().put(key, session.getAttribute(String.valueOf(key)));
		 }
	}
	
	protected Map getSessionMap() {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			// Gives a clear message when called outside a JSF request instead of failing in the
			// chained call.
			throw new NullPointerException(
					"FacesContext.getCurrentInstance() returned null!"
				);
		}
		return context.getExternalContext().getSessionMap();
	}
	
	

	protected void beforeAdvice() {
	}

	protected void afterAdvice(Object result) {

		//BusinessSessionCompositeを実装していた場合は業務セッションをWebセッションにコピー
		if (isBusinessSessionCompositeInstance(result)) {
			convertBusinessSessionToWebSession((BusinessSessionComposite)result);
		}

	}

}
