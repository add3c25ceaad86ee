package jp.co.selrifen.common.fw.web;

/**
 * Splits a token at the last delimiter, so a URI that itself contains ":" is still parsed
 * correctly.
 */
final class TokenFormat {


	/**
	 * uri part of the token
	 */
	private String uri;

	/**
	 * sequence part of the token
	 */
	private String sequence;

	/**
	 * Constructor
	 * @param uri
	 * @param sequence
	 */
	private TokenFormat(String uri, String sequence) {
		this.uri = uri;
		this.sequence = sequence;
	}

	/**
	 * tokenで指定された文字列が有効かどうかチェックする。
	 * @param token token
	 * @throws InvalidTokenException invalid token
	 */
	private static void validateToken(String token) throws InvalidTokenException {
		if (token == null) {
			throw new InvalidTokenException("Null token is supplied.");
		}
		// Only the presence of a delimiter is checked; an empty URI or an empty value part is
		// still accepted.
		int positionOfDelimiter = token.lastIndexOf(TokenBean.TOKEN_DELIMITER);
		if (positionOfDelimiter == -1) {
			throw new InvalidTokenException("Token format is invalid.");
		}
	}

	/**
	 * tokenの値を解析してuriとシーケンスを取り出す<br>
	 * @param token token
	 * @return TokenFormat
	 * @throws InvalidTokenException
	 */
	public static TokenFormat parse(String token) throws InvalidTokenException {

		validateToken(token);

		int positionOfDelim = token.lastIndexOf(TokenBean.TOKEN_DELIMITER);
		String uriStr = token.substring(0, positionOfDelim);
		int startPositionOfValue = positionOfDelim + 1;
		// The part after the delimiter holds both the counter and the random hex, despite the name
		// "sequence". For example, "/a:b:5-ff" gives the URI "/a:b" and the sequence "5-ff".
		String seqStr = token.substring(startPositionOfValue, token.length());

		return new TokenFormat(uriStr, seqStr);
	}


	/**
	 * returns the uri.
	 * @return Returns the uri.
	 */
	public String getUri() {
		return uri;
	}


	/**
	 * returns the sequence.
	 * @return Returns the sequence.
	 */
	public String getSequence() {
		return sequence;
	}

}
