/*
 * Reads public.xml from the module's source tree by a path relative to the working directory. For
 * each public entry it checks that the R class field and the packaged resource table both agree
 * with the pinned id.
 */
package com.rallemex.weight;

import static org.junit.Assert.*;

import android.content.res.Resources;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/** Every pinned resource is packaged at the id R.java gives its name. */
	@Test
	public void pinnedIdsMatchRAndPackage() throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), StandardCharsets.UTF_8);
		// The pattern needs the attributes in the order type, name, id, with exactly eight hex
		// digits; an entry written any other way goes unmatched and fails the count check.
		Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"([\\w.]+)\" id=\"0x(\\p{XDigit}{8})\"").matcher(xml);
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int n = 0;
		for (; m.find(); n++) {
			String type = m.group(1), name = m.group(2), at = type + "/" + name;
			// Parsed as a long and cast, so any eight-digit hex value fits and keeps its 32 bits
			// even where Integer.parseInt would overflow.
			int id = (int) Long.parseLong(m.group(3), 16);
			// R field names replace the dots of resource names with underscores, e.g. a.b becomes
			// a_b.
			assertEquals(at, id, Class.forName("com.rallemex.weight.R$" + type).getField(name.replace('.', '_')).getInt(null));
			assertEquals(at, type, res.getResourceTypeName(id));
			assertEquals(at, name, res.getResourceEntryName(id));
		}
		// Counts every raw "<public " in the file, so an entry the regex skipped makes the totals
		// differ.
		assertEquals(xml.split("<public ").length - 1, n);
		assertTrue(n > 0);
	}
}
