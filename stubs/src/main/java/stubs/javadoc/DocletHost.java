/*
 * Stand-in for the old javadoc host, which loaded doclets of the com.sun.javadoc API; JDK 17's
 * javadoc no longer does. This doclet on the jdk.javadoc.doclet API plays that host for
 * CreateSessionBeanDoclet: it declares the doclet's options, wraps the parsed classes into the
 * old interfaces, calls validOptions and start, and fails the run when start returns false.
 *
 *   javadoc -docletpath <jars> -doclet stubs.javadoc.DocletHost -dir <dir> -context <file> Service.java
 */
package stubs.javadoc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

/**
 * Wraps each included type and its included methods in objects built on the jdk.javadoc element
 * model; their names and tags are worked out again on each call rather than stored.
 * CreateSessionBeanDoclet is reached only by reflective static calls through the loader that
 * loaded this host. javadoc collects option values through process before it calls run, and run
 * hands them to the doclet.
 */
public class DocletHost implements Doclet {

    static final String DOCLET = "jp.co.selrifen.common.fw.tool.CreateSessionBeanDoclet";

    private static final String[] OPTIONS = {"-dir", "-context", "-suffix", "-jndi-prefix"};

    private final List options = new ArrayList();

    private Reporter reporter;

    private DocletEnvironment env;

    public void init(Locale locale, Reporter reporter) {
        this.reporter = reporter;
    }

    public String getName() {
        return "DocletHost";
    }

    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latest();
    }

    /**
     * optionLength is asked once for each of these four fixed names, not for each command-line
     * word as the old host did, so javadoc rejects any other option the doclet might accept.
     */
    public Set getSupportedOptions() {
        Set set = new HashSet();
        for (int i = 0; i < OPTIONS.length; i++) {
            final String name = OPTIONS[i];
            final int length = ((Integer) call("optionLength", new Class[] {String.class}, new Object[] {name})).intValue();
            set.add(new Option() {
                public int getArgumentCount() {
                    return length - 1;
                }

                public String getDescription() {
                    return name;
                }

                public Kind getKind() {
                    return Kind.STANDARD;
                }

                public List getNames() {
                    return Arrays.asList(new String[] {name});
                }

                public String getParameters() {
                    return "<value>";
                }

                public boolean process(String option, List arguments) {
                    List opt = new ArrayList();
                    opt.add(option);
                    opt.addAll(arguments);
                    options.add(opt.toArray(new String[opt.size()]));
                    return true;
                }
            });
        }
        return set;
    }

    public boolean run(DocletEnvironment environment) {
        env = environment;
        // As the old host did, the doclet's own loader becomes the thread's context class loader.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        // Holds only the four doclet options, in command-line order, not javadoc's own options as
        // the old RootDoc.options did.
        final String[][] opts = (String[][]) options.toArray(new String[options.size()][]);
        DocErrorReporter errors = new DocErrorReporter() {
            public void printError(String msg) {
                reporter.print(Diagnostic.Kind.ERROR, msg);
            }
        };
        Boolean valid = (Boolean) call("validOptions", new Class[] {String[][].class, DocErrorReporter.class},
                        new Object[] {opts, errors});
        if (!valid.booleanValue()) {
            return false;
        }
        final List classes = new ArrayList();
        for (Object o : ElementFilter.typesIn(env.getIncludedElements())) {
            classes.add(classDoc((TypeElement) o));
        }
        RootDoc root = new RootDoc() {
            public ClassDoc[] classes() {
                return (ClassDoc[]) classes.toArray(new ClassDoc[classes.size()]);
            }

            public String[][] options() {
                return opts;
            }
        };
        if (!((Boolean) call("start", new Class[] {RootDoc.class}, new Object[] {root})).booleanValue()) {
            reporter.print(Diagnostic.Kind.ERROR, DOCLET + ".start failed");
            return false;
        }
        return true;
    }

    private Object call(String name, Class[] types, Object[] args) {
        try {
            Class doclet = Class.forName(DOCLET, true, getClass().getClassLoader());
            Method method = doclet.getMethod(name, types);
            return method.invoke(null, args);
        } catch (Exception e) {
            throw new IllegalStateException(DOCLET + "." + name + ": " + e);
        }
    }

    private ClassDoc classDoc(final TypeElement type) {
        return new ClassDoc() {
            // Gives the simple name even for a nested type, where the old ClassDoc.name gave
            // "Outer.Inner".
            public String name() {
                return type.getSimpleName().toString();
            }

            public String typeName() {
                return name();
            }

            public String qualifiedTypeName() {
                return type.getQualifiedName().toString();
            }

            public PackageDoc containingPackage() {
                final String pkg = env.getElementUtils().getPackageOf(type).getQualifiedName().toString();
                return new PackageDoc() {
                    public String name() {
                        return pkg;
                    }
                };
            }

            public MethodDoc[] methods() {
                List methods = new ArrayList();
                for (Object o : ElementFilter.methodsIn(type.getEnclosedElements())) {
                    if (env.isIncluded((Element) o)) {
                        methods.add(methodDoc((ExecutableElement) o));
                    }
                }
                return (MethodDoc[]) methods.toArray(new MethodDoc[methods.size()]);
            }
        };
    }

    private MethodDoc methodDoc(final ExecutableElement method) {
        return new MethodDoc() {
            public String name() {
                return method.getSimpleName().toString();
            }

            public Tag[] tags() {
                DocCommentTree comment = env.getDocTrees().getDocCommentTree(method);
                List tags = new ArrayList();
                if (comment != null) {
                    for (Object o : comment.getBlockTags()) {
                        // "@ejb.bean name = X" gives the name "@ejb.bean" and the text "name = X".
                        String whole = ((DocTree) o).toString().trim();
                        // Only a space ends the tag name, so a tag whose text starts on the next
                        // line keeps that text in its name.
                        int space = whole.indexOf(' ');
                        final String name = space < 0 ? whole : whole.substring(0, space);
                        final String text = space < 0 ? "" : whole.substring(space + 1).trim();
                        tags.add(new Tag() {
                            public String name() {
                                return name;
                            }

                            public String text() {
                                return text;
                            }
                        });
                    }
                }
                return (Tag[]) tags.toArray(new Tag[tags.size()]);
            }

            public Type returnType() {
                return type(method.getReturnType());
            }

            public Parameter[] parameters() {
                List params = new ArrayList();
                for (Object o : method.getParameters()) {
                    final VariableElement param = (VariableElement) o;
                    params.add(new Parameter() {
                        public String name() {
                            return param.getSimpleName().toString();
                        }

                        public Type type() {
                            return DocletHost.this.type(param.asType());
                        }
                    });
                }
                return (Parameter[]) params.toArray(new Parameter[params.size()]);
            }

            public ClassDoc[] thrownExceptions() {
                List thrown = new ArrayList();
                for (Object o : method.getThrownTypes()) {
                    thrown.add(classDoc((TypeElement) ((DeclaredType) o).asElement()));
                }
                return (ClassDoc[]) thrown.toArray(new ClassDoc[thrown.size()]);
            }
        };
    }

    /** Names as written in source: "java.util.List" and "List", arrays keep "[]". */
    private Type type(final TypeMirror mirror) {
        return new Type() {
            public String typeName() {
                return name(false);
            }

            public String qualifiedTypeName() {
                return name(true);
            }

            private String name(boolean qualified) {
                if (mirror.getKind() == TypeKind.ARRAY) {
                    Type component = type(((ArrayType) mirror).getComponentType());
                    return (qualified ? component.qualifiedTypeName() : component.typeName()) + "[]";
                }
                if (mirror.getKind() == TypeKind.DECLARED) {
                    TypeElement element = (TypeElement) ((DeclaredType) mirror).asElement();
                    return (qualified ? element.getQualifiedName() : element.getSimpleName()).toString();
                }
                return mirror.toString();
            }
        };
    }
}
