/*
 * Ends the user's web session through JSF and returns the "logout" outcome whether or not a
 * session existed.
 */
package jp.co.selrifen.common.fw.web;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

/**
 * ログアウト用モデルクラス
 */
public class LogoutBean {

	/**
	 * セッションを無効にする
	 */
	public String logout() {

		HttpSession httpSession = getHttpSession();

		if (httpSession != null) {
			httpSession.invalidate();
		}

		return "logout";
	}

	/**
	 * HttpSessionを取得する。<br>
	 * 存在しなければnullを返却する。
	 * @return HttpSession 存在しなければnull
	 */
	protected HttpSession getHttpSession(){
		FacesContext facesContext = FacesContext.getCurrentInstance();
		if (facesContext != null) {
			// getSession(false) returns null instead of creating a session only to invalidate it.
			return (HttpSession) facesContext.getExternalContext()
			.getSession(false);
		}
		return null;
	}
}
