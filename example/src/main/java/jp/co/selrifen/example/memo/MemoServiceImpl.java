/*
 * Implements the memo service on a Hibernate session that HibernateUtil provides for the injected
 * SessionFactory, with the caller's name and roles read from AuthContext. addMemo checks the text,
 * saves a memo owned by the caller and flushes it. It then writes the text and the caller's memo
 * count into the passed BusinessSession and returns that session wrapped in Result. listMemos
 * returns every memo for the admin role and only the caller's otherwise, both ordered by id.
 * Hibernate failures are rethrown as DatabaseRuntimeException.
 */
package jp.co.selrifen.example.memo;

import java.util.List;

import jp.co.selrifen.common.fw.context.AuthContext;
import jp.co.selrifen.common.fw.integration.DatabaseRuntimeException;
import jp.co.selrifen.common.fw.integration.HibernateUtil;
import jp.co.selrifen.common.fw.interceptor.session.BusinessSession;
import jp.co.selrifen.common.fw.interceptor.session.BusinessSessionComposite;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

public class MemoServiceImpl implements MemoService {

    public static final String ADMIN_ROLE = "admin";

    private static final String OWN_MEMOS = "from Memo m where m.owner = ? order by m.id";

    private SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public BusinessSessionComposite addMemo(BusinessSession session, String text) throws MemoException {
        // Null, empty and whitespace-only text are all refused before any database work.
        if (text == null || text.trim().length() == 0) {
            throw new MemoException("Memo is empty.");
        }
        String owner = AuthContext.getUserPrincipal().getName();
        Memo memo = new Memo();
        memo.setOwner(owner);
        memo.setText(text);
        try {
            Session hibernate = HibernateUtil.getSession(sessionFactory);
            hibernate.save(memo);
            // The insert is flushed before the count query runs, so the count includes the new
            // memo; a user's second memo gives memoCount 2.
            hibernate.flush();
            session.setAttribute("lastMemo", text);
            // Counts by loading all of the owner's memos and taking the list size.
            session.setAttribute("memoCount", new Integer(hibernate.find(OWN_MEMOS, owner, Hibernate.STRING).size()));
        } catch (HibernateException e) {
            throw new DatabaseRuntimeException(e);
        }
        // Result wraps the same session object that was passed in, now carrying lastMemo and
        // memoCount.
        return new Result(session);
    }

    public List listMemos() {
        try {
            Session hibernate = HibernateUtil.getSession(sessionFactory);
            if (AuthContext.isUserInRole(ADMIN_ROLE)) {
                return hibernate.find("from Memo m order by m.id");
            }
            return hibernate.find(OWN_MEMOS, AuthContext.getUserPrincipal().getName(), Hibernate.STRING);
        } catch (HibernateException e) {
            throw new DatabaseRuntimeException(e);
        }
    }

    /**
     * 更新したBusinessSessionを返す
     */
    private static class Result implements BusinessSessionComposite {

        private final BusinessSession session;

        Result(BusinessSession session) {
            this.session = session;
        }

        public BusinessSession getBusinessSession() {
            return session;
        }

        /**
         * Renders, for example, "memo 2: hello" from the two attributes that addMemo set.
         */
        public String toString() {
            return "memo " + session.getAttribute("memoCount") + ": " + session.getAttribute("lastMemo");
        }
    }
}
