/*
 * Answers who the current caller is and whether they hold a role. Each method first uses the EJB
 * context that interceptors store for the current thread and, only when none is set, falls back to
 * the JSF request's external context.
 */
package jp.co.selrifen.common.fw.context;

import java.security.Principal;

import javax.ejb.EJBContext;
import javax.faces.context.FacesContext;

import jp.co.selrifen.common.fw.interceptor.InvocationContextImpl;

public class AuthContext {

    public AuthContext() {
    }

    public static Principal getUserPrincipal() {
    	EJBContext ctx = InvocationContextImpl.getCurrentEJBContext();
        if (ctx != null) {
            return ctx.getCallerPrincipal();
        } else {
            return FacesContext.getCurrentInstance().
                                getExternalContext().getUserPrincipal();
        }
    }
    
    public static boolean isUserInRole( String role ) {
    	EJBContext ctx = InvocationContextImpl.getCurrentEJBContext();
        if (ctx != null) {
            return ctx.isCallerInRole( role );
        } else {
            return FacesContext.getCurrentInstance().
                                getExternalContext().isUserInRole( role);
        }
    }
}
