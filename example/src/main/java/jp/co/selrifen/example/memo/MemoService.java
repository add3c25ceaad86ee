package jp.co.selrifen.example.memo;

import java.util.List;

import jp.co.selrifen.common.fw.interceptor.session.BusinessSession;
import jp.co.selrifen.common.fw.interceptor.session.BusinessSessionComposite;

/**
 * メモサービス
 */
public interface MemoService {

    /**
     * Stores a memo of the calling user; the returned composite carries the session, updated with
     * the last memo and the user's memo count.
     *
     * @ejb.interface-method view-type = "remote"
     */
    public BusinessSessionComposite addMemo(BusinessSession session, String text) throws MemoException;

    /**
     * An admin lists every memo, other users their own.
     *
     * @ejb.interface-method view-type = "remote"
     */
    public List listMemos();
}
