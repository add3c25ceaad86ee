/*
 * Exercises the generated MemoServiceBean built by ContainerMain.createBean, with the caller's
 * name and roles coming from a ContainerSessionContext. The first test checks that memos are owned
 * by the context's user, that an admin sees other users' memos while a plain user does not see the
 * admin's, and that no EJB context stays bound after a call. The second expects an empty memo to
 * raise MemoException and mark the context rollback-only.
 */
package jp.co.selrifen.example.memo.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import jp.co.selrifen.common.fw.interceptor.InvocationContextImpl;
import jp.co.selrifen.common.fw.interceptor.session.BusinessSession;
import jp.co.selrifen.example.memo.MemoException;
import jp.co.selrifen.example.memo.MemoServiceBean;

import org.junit.Test;

import stubs.ejb.ContainerSessionContext;

/** The generated session bean under the container stand-in: the caller from the EJB context, rollback marking. */
public class MemoServiceBeanTest {

    private MemoServiceBean bean(ContainerSessionContext context) throws Exception {
        return (MemoServiceBean) ContainerMain.createBean(context);
    }

    @Test
    public void callerComesFromTheBoundEjbContext() throws Exception {
        // Each bean(...) call builds a new bean, so memos seen by a later bean come from shared
        // storage, not from bean state.
        ContainerSessionContext bob = new ContainerSessionContext("ejbbob", new String[] {"user"});
        bean(bob).addMemo(new BusinessSession(), "from ejb");
        assertNull(InvocationContextImpl.getCurrentEJBContext());
        List own = bean(bob).listMemos();
        // The newest memo is the last element because listing orders by id.
        assertEquals("ejbbob: from ejb", String.valueOf(own.get(own.size() - 1)));
        ContainerSessionContext admin = new ContainerSessionContext("ejbadmin", new String[] {"admin"});
        bean(admin).addMemo(new BusinessSession(), "by admin");
        assertTrue(String.valueOf(bean(admin).listMemos()).contains("ejbbob: from ejb"));
        assertFalse(String.valueOf(bean(bob).listMemos()).contains("ejbadmin"));
        assertFalse(bob.getRollbackOnly());
    }

    @Test
    public void configuredExceptionMarksRollbackOnly() throws Exception {
        ContainerSessionContext context = new ContainerSessionContext("ejbbob", new String[] {"user"});
        try {
            bean(context).addMemo(new BusinessSession(), "");
            fail();
        } catch (MemoException expected) {
        }
        // The context must be marked even though the exception reached the caller unchanged.
        assertTrue(context.getRollbackOnly());
        assertNull(InvocationContextImpl.getCurrentEJBContext());
    }
}
