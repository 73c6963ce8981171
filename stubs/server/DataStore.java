/*
 * Stand-in for the app's own HTTP server: the data store that its handlers answer from.
 */
package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The stand-in server's data: every stubs/server/data/*.json file, each a JSON object, kept in
 * memory under its base name ("local.json" becomes "local"). Handlers may change the objects
 * freely; nothing is written back to disk.
 */
public class DataStore {

	private final Map<String, JSONObject> data = new HashMap<>();

	/** Loads from stubs/server/data under the working directory (the project root). */
	public DataStore() throws Exception {
		this(new File("stubs/server/data"));
	}

	public DataStore(File dir) throws Exception {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
		if (files == null) {
			throw new IllegalStateException("no data directory: " + dir.getAbsolutePath());
		}
		for (File f : files) {
			String name = f.getName().substring(0, f.getName().length() - ".json".length());
			data.put(name, new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		}
	}

	/** The object loaded from name.json; an empty one is created if there was no such file. */
	public synchronized JSONObject get(String name) {
		return data.computeIfAbsent(name, k -> new JSONObject());
	}

	public synchronized void put(String name, JSONObject obj) {
		data.put(name, obj);
	}
}
