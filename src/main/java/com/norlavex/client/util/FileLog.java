package com.norlavex.client.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends diagnostic lines to log files in the app's storage root.
 */
public class FileLog {

	/**
	 * Appends "time msg" to SDCARD_ROOT_STORE_DIR/&lt;fileName&gt;.log.
	 */
	public static synchronized void writeLogtoFile(String msg, String fileName) {
		Writer writer = null;
		try {
			writer = new FileWriter(FileUtils.SDCARD_ROOT_STORE_DIR + fileName + ".log", true);
			writer.write(DateUtils.getFormatTime() + "  " + msg + "\r\n");
		} catch (IOException e) {
			DebugTool.error("writeLogtoFile " + fileName, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// the line is already written or lost
				}
			}
		}
	}
}
