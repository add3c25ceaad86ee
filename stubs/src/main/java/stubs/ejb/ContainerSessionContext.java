/*
 * Stand-in for the SessionContext that an EJB container hands to a session bean; the container
 * itself is not rebuilt. The caller principal and roles are given to it, and the rollback-only
 * flag is kept. Members that nobody calls throw UnsupportedOperationException.
 */
package stubs.ejb;

import java.security.Identity;
import java.security.Principal;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.ejb.TimerService;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

import com.sun.security.auth.UserPrincipal;

/**
 * Takes the caller principal and roles from the constructor, so every call sees the same caller,
 * unlike a container, which reports the caller of each invocation. setRollbackOnly marks no real
 * transaction and, unlike a container called outside a transaction, never throws
 * IllegalStateException.
 */
public class ContainerSessionContext implements SessionContext {

    private final Principal principal;

    private final List roles;

    private boolean rollbackOnly = false;

    public ContainerSessionContext(String user, String[] roles) {
        this.principal = new UserPrincipal(user);
        this.roles = Arrays.asList(roles);
    }

    public Principal getCallerPrincipal() {
        return principal;
    }

    public boolean isCallerInRole(String role) {
        return roles.contains(role);
    }

    public void setRollbackOnly() {
        rollbackOnly = true;
    }

    public boolean getRollbackOnly() {
        return rollbackOnly;
    }

    public EJBLocalObject getEJBLocalObject() {
        throw new UnsupportedOperationException();
    }

    public EJBObject getEJBObject() {
        throw new UnsupportedOperationException();
    }

    public MessageContext getMessageContext() {
        throw new UnsupportedOperationException();
    }

    public Object getBusinessObject(Class type) {
        throw new UnsupportedOperationException();
    }

    public Class getInvokedBusinessInterface() {
        throw new UnsupportedOperationException();
    }

    public EJBHome getEJBHome() {
        throw new UnsupportedOperationException();
    }

    public EJBLocalHome getEJBLocalHome() {
        throw new UnsupportedOperationException();
    }

    public Properties getEnvironment() {
        throw new UnsupportedOperationException();
    }

    public Identity getCallerIdentity() {
        throw new UnsupportedOperationException();
    }

    public boolean isCallerInRole(Identity role) {
        throw new UnsupportedOperationException();
    }

    public UserTransaction getUserTransaction() {
        throw new UnsupportedOperationException();
    }

    public TimerService getTimerService() {
        throw new UnsupportedOperationException();
    }

    public Object lookup(String name) {
        throw new UnsupportedOperationException();
    }
}
