/*
 * Page model that sends the entered text to the memo service together with a BusinessSession built
 * from the web session, and lists memos from the same service.
 */
package jp.co.selrifen.example.memo.web;

import java.util.List;

import jp.co.selrifen.common.fw.web.ErrorHandlerBean;
import jp.co.selrifen.common.fw.web.WebBusinessSessionFactoryBean;
import jp.co.selrifen.example.memo.MemoService;

/**
 * メモ画面のモデルクラス
 */
public class MemoPage {

    private String text;

    private MemoService memoService;

    private WebBusinessSessionFactoryBean sessionFactory;

    private ErrorHandlerBean errorHandler;

    /**
     * Adds the memo and stays on the page; a failure forwards by the error handler's outcome.
     */
    public String add() {
        try {
            memoService.addMemo(sessionFactory.create(), text);
            // The input is cleared only after success; a null outcome keeps the current page.
            text = null;
            return null;
        } catch (Exception e) {
            // Any exception, checked or unchecked, becomes the outcome that the error handler
            // chooses for its class.
            return errorHandler.forward(e);
        }
    }

    public List getMemos() {
        // Queries the service on every call, with no caching.
        return memoService.listMemos();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMemoService(MemoService memoService) {
        this.memoService = memoService;
    }

    public void setSessionFactory(WebBusinessSessionFactoryBean sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void setErrorHandler(ErrorHandlerBean errorHandler) {
        this.errorHandler = errorHandler;
    }
}
