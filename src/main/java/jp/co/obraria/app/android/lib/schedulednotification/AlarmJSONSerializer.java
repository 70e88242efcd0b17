/*
 * Reads and writes the whole alarm list as one JSON array in a private file in the app's internal
 * storage, named by the constructor argument. Each save rewrites the file from the given list, and
 * each load builds fresh Alarm objects, so nothing is cached between calls.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AlarmJSONSerializer {

	
	private Context mContext;
	private String mFileName;
	private final String TAG = "AlarmJSONSerializer";
	
	public AlarmJSONSerializer(Context c, String f) {
		mContext = c;
		mFileName = f;
	}
	
	//delete file content
	public void emptyJSONFile() throws IOException {
		Writer writer = null;
		try {
			// Opening with MODE_PRIVATE and no append truncates the file, so writing an empty
			// string leaves it zero-length, which loadAlarmsFromFile treats like a missing file.
			OutputStream out = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(out);
			writer.write("");
		} finally {
			if (writer != null)
				writer.close();
		}
	}	
	
	//read JSON file into alarms, just return empty alarm array list if file not found.
	public ArrayList<Alarm> loadAlarmsFromFile() throws IOException, JSONException {
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		File jsonFile = mContext.getFileStreamPath(mFileName);
		// A missing file and an empty one both yield an empty list rather than an error.
		if (jsonFile.exists() && jsonFile.length() != 0) {
		    BufferedReader reader = null;
		    try {
		        InputStream in = mContext.openFileInput(mFileName);
		        reader = new BufferedReader(new InputStreamReader(in));
		        StringBuilder jsonString = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		            // Lines are joined without separators; JSON does not need the line breaks
		            // between tokens.
		            jsonString.append(line);
		        }
		        // Parse the JSON using JSONTokener
		        JSONArray array = (JSONArray) new JSONTokener(jsonString.toString()).nextValue();
		        for (int i = 0; i < array.length(); i++) {
		            alarms.add(new Alarm(array.getJSONObject(i)));
		        }
		    } catch (FileNotFoundException e) {
		    	Utils.e(TAG, "failed to load alarms from file. " + e);
		    } finally {
		        if (reader != null)
		            reader.close();
		    }
		} else {
			Utils.d("json file not found.");
		}
		return alarms;
	}
	
	//save alarms ArrayList to JSON file.
	public void saveCrimes(ArrayList<Alarm> alarms) throws JSONException,IOException {
		// Build an array in JSON
		JSONArray array = new JSONArray();
		for (Alarm al : alarms) {
			JSONObject jo = al.toJSON();
			array.put(jo);
		}
		// Write the file to disk
		Writer writer = null;
		try {
			// Writes through the platform default charset and replaces the previous content; if
			// any alarm fails in toJSON above, nothing is written.
			OutputStream out = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(out);
			writer.write(array.toString());
		} finally {
			if (writer != null)
				writer.close();
		}
	}
}
