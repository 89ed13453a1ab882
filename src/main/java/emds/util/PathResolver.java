/*
 * Finds directories relative to where PathResolver's own class file was loaded from, either a
 * class directory or a jar. getPath locates the class resource and counts how many parents to
 * climb to reach the class root. Its level argument shortens that climb by one for the binary
 * directory.
 */
package emds.util;

import java.io.File;
import java.net.URL;

public class PathResolver
{

    private static final int LEVEL_ROOT = 0;
    private static final int LEVEL_BIN = 1;
    static final String CLASS_ENDING = ".class";
    static final String URL_PROTOCOLL_FILE = "file";
    static final String URL_PROTOCOLL_JAR = "jar";
    static final Class<?> BASE_CLASS = PathResolver.class;



    /**
     * When the system property orc.basepath is set, it takes precedence over the computed
     * location.
     */
    public static String getRootPath()
    {
        if (System.getProperties().containsKey("orc.basepath"))
        {
            return System.getProperty("orc.basepath");
        }
        else
        {
            return getPath(LEVEL_ROOT);
        }
    }

    public static String getBinaryPath()
    {
        return getPath(LEVEL_BIN);
    }

    public static String getAbsolutePath(Class<?> baseClass)
    {
        String className = baseClass.getName().replace(".","/");
        URL classUrl = baseClass.getClassLoader().getResource(className + CLASS_ENDING);
        // Only file URLs give a directory; any other protocol, such as jar, yields ".". Only "%20"
        // is decoded.
        if (classUrl.getProtocol().equals(URL_PROTOCOLL_FILE))
        {
            String path = classUrl.getPath().replace("%20", " ");
            return new File(path).getParentFile().getAbsolutePath();
        }
        return ".";
    }

    private static String getPath(int level)
    {
        String className = BASE_CLASS.getName().replace(".","/");
        URL classUrl = BASE_CLASS.getClassLoader().getResource(className + CLASS_ENDING);
        File location=null;
        int moveUp = 0;
        String path;

        if (classUrl.getProtocol().equals(URL_PROTOCOLL_FILE))
        {
            // klappt nicht im Jar-Modus
            path = classUrl.getPath().replace("%20", " ");
            location = new File(path);
            String name = PathResolver.class.getName();
            // Adds one step per package segment and one for the class name, so
            // emds.util.PathResolver gives 3.
            while (name.contains("."))
            {
                int idx = name.indexOf('.');
                name = name.substring(idx + 1);
                moveUp += 1;
            }
            if (name.length()>0) 
            {
                moveUp += 1;
            }
        }
        else if (classUrl.getProtocol().equals(URL_PROTOCOLL_JAR))
        {
            path = classUrl.getPath();
            if (path.startsWith(URL_PROTOCOLL_FILE))
            {
                // Das Fragment nach dem ! stören
                path = path.substring(URL_PROTOCOLL_FILE.length()+1, path.length());
                path = path.substring(0, path.indexOf('!'));

                path = path.replace("%20", " ");
                location = new File(path);
                moveUp = 1; // Das Jar liegt im Verzeichnis drüber
            }
        }
        
        if (location==null) return "."; 

        // The loop climbs moveUp+1 parents. From classes/emds/util/PathResolver.class, level 0
        // climbs 4 to the parent of classes and level 1 climbs 3 to classes. For a jar, level 0
        // gives the parent of the jar's directory and level 1 gives the jar's directory.
        moveUp -= level;
        while (location!=null && moveUp >= 0)
        {
            location = location.getParentFile();
            moveUp -= 1;
        }
        return location!=null?location.getAbsolutePath():"."; 
    } 
}
