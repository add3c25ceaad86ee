/*
 * Holds a thrown exception's package and simple name and renders them as a type reference.
 */
package jp.co.selrifen.common.fw.tool;

class ThrowGenerator implements SourceGenerator {
	private String exceptionPackage;
	private String exceptionName;

	public void setExceptionPackage(String exceptionPackage) {
		this.exceptionPackage = exceptionPackage;
	}

	public String getExceptionPackage() {
		return exceptionPackage;
	}

	public void setExceptionName(String exception) {
		this.exceptionName = exception;
	}

	public String getExceptionName() {
		return exceptionName;
	}

	public String generateSource() {
		// With no package only the bare name is returned. For example, "java.io" and "IOException"
		// give "java.io.IOException".
		if (exceptionPackage == null) {
			return exceptionName;
		} else {
			return new StringBuffer().append(exceptionPackage).append(".").append(exceptionName).toString();
		}
	}
}
