/*
 * Walks a javadoc RootDoc and, through a DocParseListener, turns each class, method, parameter and
 * thrown exception into generator objects, kept as a list of ClassGenerators. The options -dir,
 * -suffix, -jndi-prefix and -context replace the defaults, so parseOption must run before parseDoc
 * for them to take effect. isWritable then checks or creates the output directory.
 */
package jp.co.selrifen.common.fw.tool;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class RootDocAdapter {
	private static final String DEFAULT_CONTEXT = "*-context.xml";
	private static final String DEFAULT_SUFFIX = "Impl";
	private static final String DEFAULT_JNDI_PREFIX = "ejb/";

	private RootDoc doc;

	private List classes;
	private String suffix;
	private String jndiPrefix;
	private List options;
	private String directory;
	private String context;

	public RootDocAdapter(RootDoc rootDoc) {
		doc = rootDoc;
		options = new ArrayList();
		suffix = DEFAULT_SUFFIX;
		jndiPrefix = DEFAULT_JNDI_PREFIX;
		directory = null;
		context = DEFAULT_CONTEXT;
	}

	/**
	 * Rebuilds the class list on every call, so earlier results are dropped; getClassGenerators
	 * returns null until this runs.
	 */
	public void parseDoc() {
		classes = new LinkedList();

		// The listener takes suffix and jndiPrefix as they are now, so options parsed after this
		// call do not change this run.
		DocParseListener listener = new DocParseListenerImpl(suffix, jndiPrefix);
		forEachClassDoc(doc.classes(), listener);
	}

	private void forEachClassDoc(ClassDoc[] docs, DocParseListener listener) {
		for (int i = 0; i < docs.length; i++) {
			// The package is set before the class hook so that the class and all its method hooks
			// see this class's package.
			listener.setCurrentPackage(docs[i].containingPackage().name());
			ClassGenerator classGen = listener.hookClassDoc(docs[i]);
			classGen.setMethods(forEachMethodDoc(docs[i].methods(), listener));
			// Every class gets the same context pattern, read at parse time.
			classGen.setContextPattern(context);
			classes.add(classGen);
		}
	}

	private List forEachMethodDoc(MethodDoc[] docs, DocParseListener listener) {
		List methods = new LinkedList();

		for (int i = 0; i < docs.length; i++) {
			MethodGenerator methodGen = listener.hookMethodDoc(docs[i]);

			methodGen.setParameters(forEachParameter(docs[i].parameters(), listener));
			methodGen.setThrownExceptions(forEachThrownException(docs[i].thrownExceptions(), listener));

			methods.add(methodGen);
		}

		return methods;
	}

	private List forEachThrownException(ClassDoc[] docs, DocParseListener listener) {
		List throwns = new LinkedList();

		for (int i = 0; i < docs.length; i++) {
			throwns.add(listener.hookThrownException(docs[i]));
		}

		return throwns;
	}

	private List forEachParameter(Parameter[] parameters, DocParseListener listener) {
		List params = new LinkedList();

		for (int i = 0; i < parameters.length; i++) {
			params.add(listener.hookParameter(parameters[i]));
		}

		return params;
	}

	String getSuffix() {
		return suffix;
	}

	String getJndiPrefix() {
		return jndiPrefix;
	}

	public List getClassGenerators() {
		return classes;
	}

	public List getOptions() {
		return options;
	}

	public void parseOption() {
		// Each option arrives as a string array whose first element is its name. Every name is
		// recorded, known or not, and a repeated option keeps its last value.
		for (int i = 0; i < doc.options().length; i++) {
			String[] aOption = doc.options()[i];

			options.add(aOption[0]);

			if (aOption[0].equals("-dir")) {
				directory = aOption[1];
			}

			if (aOption[0].equals("-suffix")) {
				suffix = aOption[1];
			}

			if (aOption[0].equals("-jndi-prefix")) {
				jndiPrefix = aOption[1];
			}

			if (aOption[0].equals("-context")) {
				context = aOption[1];
			}
		}
	}

	public String getDirectory() {
		return directory;
	}

	public String getContext() {
		return context;
	}

	public boolean isWritable() {
		// This needs -dir to have been parsed, because a null directory makes the File constructor
		// throw NullPointerException.
		File dir = new File(directory);

		if (dir.exists()) {
			return dir.canWrite();
		} else {
			// mkdir creates only the last path element, so it returns false when a parent
			// directory is missing.
			return dir.mkdir();
		}
	}
}
