/*
 * Sets the app's storage layout under the cache directory that the image loader's StorageUtils
 * reports, with one folder each for voice, attachment, image and video files.
 * createAppStorageFiles makes any missing folder. clearAppCache empties the cache root and three
 * of the folders. All paths are built once when the class loads, so the application context must
 * be available by then.
 */
package com.norlavex.client.util;

import com.norlavex.client.config.MelvenixApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class AppStorageUtil {
	//SD卡中app的根目录
	public static  String SDCARD_ROOT_STORE_DIR=StorageUtils.getCacheDirectory(MelvenixApplication.getContext()).getAbsolutePath()+File.separator;
	//音频文件存储目录
	public static final String VOICE_DIR_NAME ="Voices";
	/**
	 * Each path ends in a separator, so file names can be appended directly.
	 */
	public static  String STORED_VOICE_PATH = SDCARD_ROOT_STORE_DIR+VOICE_DIR_NAME+File.separator;
	//附件存储目录
	public static final String ATTACHMENT_DIR_NAME ="Attachment";
	public static String STORED_ATTACHMENT_PATH = SDCARD_ROOT_STORE_DIR+ATTACHMENT_DIR_NAME+ File.separator;
	//图片存储目录
	public static final String IMAGE_DIR_NAME ="Images";
	public static String STORED_IMAGE_PATH = SDCARD_ROOT_STORE_DIR+IMAGE_DIR_NAME+File.separator;
	//视频存储目录
	public static final String VIDEO_DIR_NAME ="Videos";
	public static String STORED_VIDEO_PATH = SDCARD_ROOT_STORE_DIR+VIDEO_DIR_NAME+File.separator;

	public static void createAppStorageFiles(){

		String[] dirs=new String[]{STORED_VOICE_PATH,STORED_ATTACHMENT_PATH,STORED_IMAGE_PATH,STORED_VIDEO_PATH};
		for (int i=0,dirs_lenght=dirs.length;i<dirs_lenght;i++){
			File file =new File(dirs[i]);
			// mkdirs also creates a missing root along the way.
			if(file !=null&&!file.exists()){
				file.mkdirs();
			}
		}
	}
	/**
	 * Plain files directly in the cache root are deleted with results ignored, and its subfolders
	 * are left. In the image, voice and video folders, plain files and the entries one level
	 * inside subfolders are deleted. The first failed deletion returns 1 at once and skips the
	 * rest. Attachments are never touched.
	 */
	public static int clearAppCache(){
		File imageLoaderCache=StorageUtils.getCacheDirectory(MelvenixApplication.getContext());
		if(imageLoaderCache !=null&&imageLoaderCache.exists()){
			File[] child_files=imageLoaderCache.listFiles();
			for(File temp:child_files){
				if(!temp.isDirectory()){
					temp.delete();
				}
			}
		}
		String[] dirs=new String[]{STORED_IMAGE_PATH,STORED_VOICE_PATH,STORED_VIDEO_PATH};
		for (String s:dirs ){

			File file=new File(s);
			if(file !=null&&file.exists()){
				File[] child_files=file.listFiles();
				for (File temp:child_files){
					if(temp.isDirectory()){
						File[] temp_first_level=temp.listFiles();
						for (File temp1:temp_first_level){
							if(!temp1.delete()){
								return 1;
							}
						}
					}else{
						if(!temp.delete()){
							return 1;
						}
					}
				}

			}
		}
		return 0;
	}
}
