/*
 * Issues and checks one-time form tokens, one per request servlet path. getNextToken builds
 * "uri:value", stores the value under the uri and returns the whole token. checkToken parses a
 * submitted token with TokenFormat, requires the stored value for that uri to equal the parsed
 * value, then removes it so the same token fails a second time. validateToken is the JSF validator
 * hook that switches to the error page view on failure. tokenMap is shared by all callers, and
 * each put or check-and-remove runs while holding its lock.
 */
package jp.co.selrifen.common.fw.web;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

public class TokenBean {

	private int sequence = 0;

	private final SecureRandom random = new SecureRandom();

	private String errorPage = "/error.jsp";

	private Map tokenMap = Collections
			.synchronizedMap(new HashMap());

	/**
	 * トークンのURIとシーケンスの区切り文字。<br>
	 * TokenFormat#getUriでtokenValueから、URIを取得することが
	 * できる。<br>
	 */
	public static final String TOKEN_DELIMITER = ":";

	/**
	 * @return Returns the errorPage.
	 */
	public String getErrorPage() {
		return errorPage;
	}

	/**
	 * @param errorPage The errorPage to set.
	 */
	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	protected String getURIFromFacesContext(){
		FacesContext facesContext = FacesContext.getCurrentInstance();
		if (facesContext != null) {
			return facesContext.getExternalContext().getRequestServletPath();
		}
		return null;
	}

	public String getNextToken() {
		synchronized(tokenMap) {
			String uri = getURIFromFacesContext();
			if (uri != null) {
				int nextSeq = nextSequence();
				// The value is the counter, a dash and 32 hex digits from 16 random bytes, e.g.
				// "7-" followed by the hex.
				String value = Integer.toString(nextSeq) + "-" + randomPart();
				// The value holds only digits, hex letters and '-', so TokenFormat's split at the
				// last ':' gives back this uri even if the uri itself contains ':'.
				String token = uri + TOKEN_DELIMITER + value;
				//編集中の画面を再度編集する場合のことを考えると、同一のuriが存在することはありえる。<br>
				//一度検証時に削除しているので後勝ち
				tokenMap.put(uri, value);
				return token;
			}
		}
		return null;
	}

	public void setNextToken(String token) {
		//noop
	}

	protected synchronized int nextSequence() {
		// Post-increment: the first token gets 0.
		return sequence++;
	}

	private String randomPart() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuffer buf = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			// Pads bytes below 0x10 so each byte gives two digits, e.g. 0x0a becomes "0a", not
			// "a".
			if (b < 0x10) {
				buf.append('0');
			}
			buf.append(Integer.toHexString(b));
		}
		return buf.toString();
	}

	/**
	 * トークンを検証し、有効であれば削除する。
	 * @param token token value
	 * @throws InvalidTokenException
	 */
	public void checkToken(String token) throws InvalidTokenException {
		synchronized (tokenMap) {
			TokenFormat format = TokenFormat.parse(token);
			if (!tokenMap.containsKey(format.getUri())) {
				throw new InvalidTokenException("Token does not exist.");
			}
			Object value = tokenMap.get(format.getUri());
			// The uri only selects the entry; it is the part after the last ':' that must match
			// the stored value.
			if (!format.getSequence().equals(value)) {
				throw new InvalidTokenException("Token corresponding to URI is invalid.");
			}
			//検証済みのトークンを削除
			tokenMap.remove(format.getUri());
		}
	}


	protected void errorPage(FacesContext facesContext) {
		Application app = facesContext.getApplication();
		UIViewRoot view = app.getViewHandler().createView(facesContext, errorPage);
		facesContext.setViewRoot(view);
		// renderResponse skips the remaining JSF phases, so the error view is rendered without
		// updating the model or invoking the action.
		facesContext.renderResponse();
	}


	public void validateToken(FacesContext context, UIComponent component, Object value) {
		try {
			String token = value.toString();
			checkToken(token);
		} catch (InvalidTokenException e) {
			errorPage(context);
		}
	}


}
