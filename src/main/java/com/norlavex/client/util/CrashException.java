/*
 * Installs a process-wide handler for uncaught exceptions that writes each crash to a log before
 * passing it on. getInstance lazily creates the single instance, which captures the default
 * handler in place at that moment. startWork then installs this instance, but only if such a
 * default handler existed. On a crash, uncaughtException prints the trace, appends the message,
 * class and stack frames to crash.log under FileUtils.SDCARD_ROOT_STORE_DIR, starts a thread that
 * exits the process, and forwards the exception to the captured handler.
 */
package com.norlavex.client.util;

import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class CrashException implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    // CrashHandler实例
    private static CrashException mInstance;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashException() {
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    /**
     * 启动
     */
    public void startWork(){
    	// Without a previous handler to delegate to, nothing is installed and the existing
    	// behaviour stays in place.
    	if(mDefaultHandler != null){
    		Thread.setDefaultUncaughtExceptionHandler(this);
    	}
    }
    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashException getInstance() {
        // The default handler in place at the first call is the one captured and delegated to for
        // the rest of the process.
        if (mInstance == null) {
        	mInstance = new CrashException();
        }
        return mInstance;
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        
        if (ex != null) {
            // 自定义错误处理
            handlerException(thread,ex);
        }
        // The captured handler still runs after the log is written, so the platform's usual crash
        // handling continues.
        if (mDefaultHandler != null) {
            //交给系统处理该异常
            mDefaultHandler.uncaughtException(thread, ex);
        }
      
    }

    /**
     * 自定义错误处理：打印异常堆栈，并在新线程中退出进程.
     * 
     * @param ex
     */
    private void handlerException(Thread thread, Throwable ex) {
    	if(ex!=null)
	    	{
    		ex.printStackTrace();
    		StackTraceElement[] stackE = ex.getStackTrace();
        	String msg = ex.getMessage();
        	String froms = ex.getClass().getName();
        	recordException("crash.log", msg, froms, stackE);
            // The exit runs on a separate thread, so the crashing thread returns and goes on to
            // call the captured handler.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    System.exit(0);
                    Looper.loop();
                }
            }.start();
    	}
      
    }

    //异常日志打印函数
    private static void recordException(String filename,String msg,String from,StackTraceElement[] stackE) {
    	// An empty directory path skips logging entirely; otherwise the file name is joined to it
    	// with File.separator.
    	String filePath = FileUtils.SDCARD_ROOT_STORE_DIR;
        if(TextUtils.isEmpty(filePath)){
            return;
        }
    	 try {  	
         	// Opened in append mode, so each crash adds a block to crash.log instead of replacing
         	// it.
         	OutputStream fos = new FileOutputStream(filePath+File.separator+filename,true);
         	Writer mWriter = new BufferedWriter(new OutputStreamWriter(fos,"UTF-8"));
         	String curDate = DateUtils.getFormatTime();
         	// Each record is a header with the time and exception class, a message line, one line
         	// per stack frame prefixed with the same time, then a dashed separator; every line
         	// ends with CRLF.
         	mWriter.write("exception("+curDate+")" + "in class("+from+")\r\n");
         	mWriter.write("message:"+msg+"\r\n");
         	if(stackE != null && stackE.length > 0)
         	{
         		int len = stackE.length;
         		for(int i=0;i<len;i++)
         		{
         			mWriter.write(curDate);
             		mWriter.write("    ");
         			mWriter.write(stackE[i].toString());
         			mWriter.write("\r\n");
         		}
         	}
         	mWriter.write("------------------------------------------------\r\n");
         	mWriter.flush();
         	((FileOutputStream)fos).getFD().sync();
         	mWriter.close();
      } catch (Exception e) {
      	e.printStackTrace();
      }
   }

}
