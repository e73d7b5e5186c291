/*
 * Estimates an AMR file's duration by walking its frames from byte offset 6: each frame's first
 * byte picks a size from packedSize, the position jumps past that frame, and the frame count times
 * 20 is added to the result.
 */
package com.norlavex.client.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AMRUtil {
	public static long getAmrDuration(File file) throws IOException {
		long duration = -1;
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
		RandomAccessFile randomAccessFile = null;
		int frameCount = 0;// 初始帧数
		try {
			randomAccessFile = new RandomAccessFile(file, "r");
			long length = file.length();// 文件的长度
			int pos = 6;// 设置初始位置
			int packedPos = -1;
			byte[] datas = new byte[1];// 初始数据值
			while (pos <= length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					// Reading at exactly end of file sets the base to 0 when frames were found;
					// with no frames it falls back to (length - 6) / 650.
					duration = frameCount > 0 ? 0 : (length > 0 ? ((length - 6) / 650) : 0);
					break;
				}
				// (b >> 3) & 0x0F always lies in 0..15, so it stays inside the 16-entry table;
				// entries of 0 advance just one byte.
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}
		} catch (Throwable e) {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
			throw e;
		}
		duration += frameCount * 20;// 帧数*20
		if (randomAccessFile != null) {
			randomAccessFile.close();
		}
		return duration;
	}
}
