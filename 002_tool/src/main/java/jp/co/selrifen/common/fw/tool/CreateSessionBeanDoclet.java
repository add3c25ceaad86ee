/*
 * Javadoc doclet entry point: javadoc asks optionLength and validOptions about the -dir, -context,
 * -suffix and -jndi-prefix options, then calls start. start wraps the RootDoc in an adapter,
 * parses options, checks that the output directory is writable, and parses the documented classes
 * into ClassGenerator objects. For each generator it creates the package directory under the
 * output directory and writes the generated source as name plus "Bean.java". A class whose
 * directory cannot be created, or whose bean cannot be resolved, is logged and skipped. Any
 * exception reaching start ends the run with false.
 */
package jp.co.selrifen.common.fw.tool;

import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.RootDoc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * <p>
 * SessionBeanを作成するドックレットです。
 * </p>
 * 
 * <p>
 * このドックレットは次のオプションを受け付けます。
 * 
 * <ul>
 * <li>-doclet jp.co.selrifen.common.fw.tool.CreateSessionBeanDoclet - 必須</li>
 * <li>-dir [生成先のディレクトリ] - 必須</li>
 * <li>-suffix [Bean実装クラス名] - Beanのクラス名からBeanの実装クラス名にするサフィックス - 任意</li>
 * <li>-jndi-prefix [JNDI名接頭語] - JNDI名から接頭語を省いた物にする接頭語名 - 任意</li>
 * <li>-context [コンテキスト名パターン] - beanidが定義されたspringコンテキスト設定ファイルのパス名 - 任意</li>
 * </ul>
 * 
 * </p>
 * 
 */
public class CreateSessionBeanDoclet {

    private static final String JAVA_EXTENSION = ".java";

    /**
     * Charset used for writing generated sources; it has the same name as the one DocletSupport
     * uses to read templates.
     */
    public static final String DEFAULT_ENCODING = "Windows-31J";

    private static Logger log = Logger.getLogger(CreateSessionBeanDoclet.class.getName());

    /**
     * Javadocから呼ばれる処理の開始
     * 
     * @return 成功時true、失敗時false
     */
    public static boolean start(RootDoc rootDoc) {
        // The return value reports success to javadoc. An IllegalArgumentException or any other
        // Throwable is logged as a warning and becomes false, and the finally block logs
        // completion in every case.
        try {
            log.info("Start doclet");
            RootDocAdapter adapter = new RootDocAdapter(rootDoc);
            log.info("Option parse start.");
            adapter.parseOption();
            log.info("Option parse done.");
            // An unwritable output directory stops the run before any documented class is parsed.
            if (!adapter.isWritable()) {
                log.severe(new StringBuffer().append("Direcotry cannot write [").append(adapter.getDirectory()).append(
                                "]").toString());
                return false;
            }
            log.info("RootDoc parse start.");
            adapter.parseDoc();
            log.info("RootDoc parse done.");
            for (Iterator i = adapter.getClassGenerators().iterator(); i.hasNext();) {
                ClassGenerator gen = (ClassGenerator) i.next();
                String path = getFullDirectoryPath(adapter.getDirectory(), gen.getClassPackage());
                log.info(new StringBuffer().append("Generate package directory : ").append(path).toString());
                // If the directory cannot be created, only this class is skipped and the loop
                // continues with the next generator.
                if (!mkdir(path)) {
                    log.warning(new StringBuffer().append("Cannot create directory - ").append(path).toString());
                    continue;
                }
                log.info(new StringBuffer().append("Generate source start - ").append(path).append(File.separator)
                                .append(gen.getFileName()).append(JAVA_EXTENSION).toString());
                // createSource logs and returns on a missing bean definition or an IOException, so
                // the loop goes on. The "done" line is logged even when no file was written.
                createSource(gen, path);
                log.info(new StringBuffer().append("Generate source done  - ").append(path).append(File.separator)
                                .append(gen.getFileName()).append(JAVA_EXTENSION).toString());
            }
            return true;
        } catch (IllegalArgumentException e) {
            log.warning(e.getMessage());
            return false;
        } catch (Throwable e) {
            log.warning(e.getMessage());
            return false;
        } finally {
            log.info("Finish doclet");
        }
    }

    /**
     * オプションの定義
     */
    public static int optionLength(String option) {
        if (option.equals("-dir")) {
            return 2;
        } else if (option.equals("-context")) {
            return 2;
        } else if (option.equals("-suffix")) {
            return 2;
        } else if (option.equals("-jndi-prefix")) {
            return 2;
        }
        return 0;
    }

    /**
     * オプションが正しいかをチェック
     */
    public static boolean validOptions(String options[][], DocErrorReporter reporter) {
        // Accepts the doclet's four options plus the listed standard javadoc options. Each other
        // option prints an error and the usage text. Every bad option is reported before false is
        // returned.
        boolean valid = true;
        for (int i = 0; i < options.length; i++) {
            String[] opt = options[i];
            if (opt[0].equals("-dir") || opt[0].equals("-context") || opt[0].equals("-suffix")
                            || opt[0].equals("-jndi-prefix") || opt[0].equals("-doclet") || opt[0].equals("-docletpath")
                            || opt[0].equals("-encoding") || opt[0].equals("-verbose") || opt[0].equals("-classpath")) {
                continue;
            } else {
                reporter.printError(new StringBuffer().append("Option [").append(opt[0]).append("").toString());
                String message = "Usage: javadoc -classpath [classpath] -doclet [doclet name] -dir [dest dir] -suffix [suffix name] -jndi-prefix [jndi prefix] -context [context name pattern] source files";
                reporter.printError(message);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * ソースを生成します
     */
    private static void createSource(ClassGenerator generator, String path) {
        try {
            // A null result means neither a proxy bean nor a single implementation bean was found
            // for this class; nothing is written.
            String generatedSource = generator.generateSource();
            if(generatedSource == null){
                log.warning(new StringBuffer().append(generator.getName()).append("に対応するBean定義は見付かりません( ").append(generator.getContextPattern()).append(")").toString());
                return;
            }
            File source = new File(new StringBuffer().append(path).append(File.separator).append(
                            generator.getFileName()).append(JAVA_EXTENSION).toString());
            source.createNewFile();
            OutputStream stream = new BufferedOutputStream(new FileOutputStream(source));
            try {
                // Bytes are encoded with DEFAULT_ENCODING. FileOutputStream truncates an existing
                // file, so an earlier generated file is replaced.
                stream.write(generatedSource.getBytes(DEFAULT_ENCODING));
            } finally {
                // Closing in finally releases the file even when the write fails; that IOException
                // is then logged by the outer catch.
                stream.close();
            }

        } catch (IOException e) {
            log.warning(e.getMessage());
        }
    }

    /**
     * ディレクトリが存在しなければ生成します
     */
    public static boolean mkdir(String directory) {
        File newDir = new File(directory);
        if (newDir.exists()) {// already exist
            return true;
        }
        boolean wasCreated = newDir.mkdirs();
        if (wasCreated) {// created
            return true;
        }
        // not created
        return false;
    }

    /**
     * パッケージ名をもとにディレクトリ名を作成します
     */
    private static String getFullDirectoryPath(String directory, String packageName) {
        // E.g. directory "out" and package "a.b" give "out/a/b" when the separator is '/'.
        return new StringBuffer().append(directory).append(File.separator).append(convertPackage2Path(packageName))
                        .toString();
    }

    /**
     * パッケージ名をパス文字列に変換します
     */
    private static String convertPackage2Path(String packageName) {
        // Expects a non-empty package name, because the first nextToken call is unchecked. Dots
        // become File.separator, so "a.b.c" gives "a/b/c".
        StringTokenizer tokens = new StringTokenizer(packageName, ".");
        StringBuffer path = new StringBuffer(tokens.nextToken());
        while (tokens.hasMoreTokens()) {
            path.append(File.separator);
            path.append(tokens.nextToken());
        }
        return path.toString();
    }
}
