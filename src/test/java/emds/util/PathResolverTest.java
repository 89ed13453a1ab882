/*
 * Tests where PathResolver places the binary, root and class paths, once when it is loaded from
 * the class folder and once when it is loaded from a jar, and checks that the orc.basepath
 * property overrides the root.
 */
package emds.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathResolverTest {

	@Test
	void pathsFollowTheClassFolder() {
		// The code-source location of PathResolver is the folder of compiled classes.
		File classes = new File(PathResolver.class.getProtectionDomain().getCodeSource().getLocation().getPath());

		assertEquals(classes.getAbsolutePath(), PathResolver.getBinaryPath());
		// The root is the parent of the binary folder.
		assertEquals(classes.getParentFile().getAbsolutePath(), PathResolver.getRootPath());
		assertEquals(new File(classes, "emds/util").getAbsolutePath(), PathResolver.getAbsolutePath(PathResolver.class));
		System.setProperty("orc.basepath", "/opt/platform");
		try {
			assertEquals("/opt/platform", PathResolver.getRootPath());
		} finally {
			// Cleared in finally so that later tests see the default root again.
			System.clearProperty("orc.basepath");
		}
	}

	@Test
	void pathsFollowTheJar(@TempDir Path dir) throws Exception {
		// Copies only the PathResolver class into lib/platform.jar under the temporary folder.
		File jar = dir.resolve("lib/platform.jar").toFile();
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
				InputStream in = PathResolver.class.getResourceAsStream("PathResolver.class")) {
			out.putNextEntry(new JarEntry("emds/util/PathResolver.class"));
			in.transferTo(out);
		}
		// A null parent loader makes the class load from the jar and not from the test classpath,
		// so its code source is the jar.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)) {
			Class<?> resolver = loader.loadClass(PathResolver.class.getName());

			// Binary is the folder holding the jar, root is that folder's parent, and the class
			// path for a class in a jar is ".".
			assertEquals(dir.toFile().getAbsolutePath(), resolver.getMethod("getRootPath").invoke(null));
			assertEquals(jar.getParentFile().getAbsolutePath(), resolver.getMethod("getBinaryPath").invoke(null));
			assertEquals(".", resolver.getMethod("getAbsolutePath", Class.class).invoke(null, resolver));
		}
	}
}
