/*
 * Streams an HTTP resource into a file under external storage and reports percentage progress to
 * the activity held in Global.app. The target path is checked to stay inside the chosen folder
 * before anything is written. The activity's download dialog is hidden through cancelDLDialog on
 * every exit path, success or failure.
 */
package com.renroro.musicbigaward;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
    private URL url = null;
    /**
     * Content length from the server, held as a double so the progress division is floating point.
     */
    double fileSize;

    /**
     * 下载文件到SDCard中
     *
     * @param urlStr 网络地址
     * @param path  下载文件存放位置
     * @param fileName  下载一接放文件名称
     * @return 状态信息
     */
    public int downloadAllTypeFile(String urlStr,String path,String fileName){
    	
        try {
        	
        	URL ur = new URL(urlStr);
       
			// 此为HTTP连接
			HttpURLConnection conn = (HttpURLConnection) ur.openConnection();
		
			conn.connect();

			String sdCard = "" + Environment.getExternalStorageDirectory();
            String pathName = sdCard + "/"+path+"/"+fileName;
            
            File file = new File(pathName);
            // Rejects names that escape the folder. For example, fileName "../x.mp3" under path
            // "WotMusic" canonicalises outside it, so an IOException is thrown and -1 is returned.
            if (!isInsideDir(new File(sdCard + "/" + path), file)) {
                throw new IOException("Invalid file name: " + fileName);
            }

            InputStream in = conn.getInputStream();
            	System.out.println("exits" );
            //建立文件路径
            String dirName = sdCard+"/"+path;
            
            File parent = new File(dirName);
            
            // mkdir creates only the last level, and its result is ignored, so an existing folder
            // is fine.
            parent.mkdir();
            //建立文件
            file.createNewFile();
			OutputStream output = new FileOutputStream(file);
			
			fileSize=conn.getContentLength();

					
							double downloaded = 0;
							byte[] bytes = new byte[1024];
							int alreadycancel=0;
							while (true) {
			            	
								int numread = in.read(bytes);
				            	
								if (numread == -1) {
									
									try {
										in.close();

									} catch (Exception e) {
										Log.e("tag", "error: " + e.getMessage(), e);
									}
									System.out.println("success");
									break;
								}
								output.write(bytes, 0, numread);
								downloaded = downloaded + numread;
								// For example, 512 of 2048 bytes gives (512/2048)*100 = 25.
								int percent = (int) ((downloaded / fileSize) * 100);
								Global.app.onProgressUpdate(percent);

								if ((percent == 100)&&(alreadycancel==0)){
									alreadycancel=1;
								}	
							}
							output.close();
							return 0;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
        	// Runs on success and on failure, so the dialog is hidden before either return.
        	Global.app.cancelDLDialog();
        }
        return -1;
    }

    /**
     * Compares canonical paths, which resolve "..". The trailing separator keeps a sibling such as
     * "/sdcard/WotMusicX/a" from matching the base "/sdcard/WotMusic/".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
