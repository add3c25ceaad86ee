/*
 * Builds the generated MemoServiceBean by reflection, the way an EJB container would, and drives
 * one addMemo call from the command line. createBean binds the bean factory path in a freshly
 * activated JNDI context, then sets the session context and calls ejbCreate. main takes a user, a
 * role and optional text. It prints the result or the thrown exception, then whether the context
 * was marked rollback-only and whether an EJB context is still bound.
 */
package jp.co.selrifen.example.memo.ejb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.selrifen.common.fw.interceptor.InvocationContextImpl;
import jp.co.selrifen.common.fw.interceptor.session.BusinessSession;

import org.springframework.ejb.support.AbstractStatelessSessionBean;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

import stubs.ejb.ContainerSessionContext;

/**
 * Plays the EJB container's part for the generated MemoServiceBean: the env entry
 * ejb/BeanFactoryPath, the SessionContext of the caller, ejbCreate, then one call of addMemo.
 * Arguments: user role text.
 */
public class ContainerMain {

    public static final String BEAN_CLASS = "jp.co.selrifen.example.memo.MemoServiceBean";

    public static AbstractStatelessSessionBean createBean(ContainerSessionContext context) throws Exception {
        // This binding must be made before ejbCreate, because Spring's session bean support reads
        // ejb/BeanFactoryPath from JNDI when it loads its bean factory.
        SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/ejb/BeanFactoryPath", "memo-context.xml");
        AbstractStatelessSessionBean bean = (AbstractStatelessSessionBean) Class.forName(BEAN_CLASS).newInstance();
        bean.setSessionContext(context);
        bean.ejbCreate();
        return bean;
    }

    public static void main(String[] args) throws Exception {
        ContainerSessionContext context = new ContainerSessionContext(args[0], new String[] {args[1]});
        AbstractStatelessSessionBean bean = createBean(context);
        Method addMemo = bean.getClass().getMethod("addMemo", new Class[] {BusinessSession.class, String.class});
        try {
            // When no text is given it defaults to the empty string, which addMemo refuses with
            // MemoException.
            System.out.println("result: " + addMemo.invoke(bean, new Object[] {new BusinessSession(), args.length > 2 ? args[2] : ""}));
        } catch (InvocationTargetException e) {
            // Reflection wraps the bean's own exception, so the target exception is unwrapped for
            // printing.
            System.out.println("exception: " + e.getTargetException());
        }
        System.out.println("rollback-only: " + context.getRollbackOnly());
        System.out.println("EJB context bound after the call: " + (InvocationContextImpl.getCurrentEJBContext() != null));
    }
}
