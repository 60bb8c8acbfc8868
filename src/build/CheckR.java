/*
 * Reads two R-style Java sources into maps from "class.field" to a normalized value, then reports
 * each key of the first whose value differs from, or is missing in, the second, and ends with exit
 * status 1 if any did.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build check: every resource that aapt's own R (first argument) holds must carry the same value in
 * the compiled R.java (second argument). Run as a single-file program by the build.
 */
public class CheckR {

	private static final Pattern CLASS = Pattern.compile("class (\\w+)\\s*\\{");
	private static final Pattern FIELD = Pattern.compile("int(\\[\\])?\\s+(\\w+)\\s*=\\s*([^;]*);");

	/**
	 * A key takes the name from the last "class X {" line seen, so fields of nested resource
	 * classes get keys like drawable.icon; only a declaration that ends on its own line is read.
	 */
	static Map<String, String> read(String file) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		String type = "";
		for (String line : Files.readAllLines(Path.of(file))) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				type = c.group(1);
			}
			Matcher f = FIELD.matcher(line);
			if (f.find()) {
				StringBuilder value = new StringBuilder();
				// Long.decode makes hex and decimal spellings equal: "{ 0x10, 16 }" becomes
				// "16,16,".
				for (String n : f.group(3).replaceAll("[{}\\s]", "").split(",")) {
					if (!n.isEmpty()) {
						value.append(Long.decode(n)).append(',');
					}
				}
				map.put(type + "." + f.group(2), value.toString());
			}
		}
		return map;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> aapt = read(args[0]);
		Map<String, String> r = read(args[1]);
		int bad = 0;
		for (Map.Entry<String, String> e : aapt.entrySet()) {
			if (!e.getValue().equals(r.get(e.getKey()))) {
				System.err.println("R." + e.getKey() + ": aapt " + e.getValue() + " R.java " + r.get(e.getKey()));
				bad++;
			}
		}
		if (bad > 0) {
			System.err.println(bad + " resource ids differ from R.java: pin them in res/values/public.xml");
			System.exit(1);
		}
	}
}
