/*
 * Exposes audio recording and playback to native code: static starRecord, stopRecord and starPlay
 * post message codes 1, 2 and 3 to a Handler made in onCreate, which hands each code to onClick on
 * the thread that created it. onCreate also finds a writable storage directory, makes an audio
 * subdirectory under it, and passes that path and the fixed file name to native code. Each action
 * then works on that one Speex file, recording through a SpeexRecorder on its own thread or
 * playing through a SpeexPlayer.
 */
package org.cocos2dx.recorder;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

import org.cocos2dx.lua.Carema;

public class GaussRecorderActivity extends Carema {
	private String AudioPath = "";	
	
	private String fileName = "yoyangs_gauss.spx";
	
	SpeexRecorder recorderInstance;
	private String[] m_tryPath = new String[]{"/mnt/sdcard", "/mnt/sdcard2","/mnt/sdcard3","/mnt/sdcard4"};
	
	SpeexPlayer splayer	= null;
	
	
	/**
	 * Static so the static entry points can reach it; it stays null until onCreate assigns it.
	 */
	private static Handler mHandler;
	public static native void returnAudioPath(String path);
	public static native void returnAudioName(String path);
	
	
	
	// StarRecord
	public static void starRecord()
	{
		Log.e("yoyangs"  , "yoyangs  starRecord  " );
		
		mHandler.sendEmptyMessage(1);
	}
	
	public static void stopRecord()
	{
		Log.e("yoyangs"  , "yoyangs  stopRecord  " );
		
		mHandler.sendEmptyMessage(2);
	}
	
	public static void starPlay()
	{
		Log.e("yoyangs"  , "yoyangs  starPlay  " );
		mHandler.sendEmptyMessage(3);
	}
	

	/**
	 * Reports the storage directory to native code, or an empty string when getStoreFile returns
	 * null; onClick checks for that empty value and then skips every action.
	 */
	private void getSDPath()
	{
		if (getStoreFile() == null)
		{
			AudioPath = "";
			returnAudioPath(AudioPath);
			
		}
		else
		{

			AudioPath = getStoreFile().toString();
			returnAudioPath(AudioPath);
		}
		
	}
	
	
	/**
	 * The codes match the messages posted by starRecord, stopRecord and starPlay; any other code
	 * falls through the switch and does nothing.
	 */
	public void onClick(int buttonTag) {
		switch (buttonTag)
		{
		
		case 1:
		{
			if (AudioPath == "" )
			{
				
			}else
			{
				Log.e("yoyangs --------- -- "  , "yoyangs  开始录音了"  );
				String filePath = AudioPath +"/"+ fileName;
				
				Log.e("yoyangs "  , "yoyangs  " + filePath);
				// A new recorder is built on every start, and a later stop acts only on the most
				// recent one.
				recorderInstance = new SpeexRecorder( filePath);
				new Thread(recorderInstance).start();
				recorderInstance.setRecording(true);
			}
		}
		break;
		case 2:
		{
			if (AudioPath == "" )
			{
				
			}else
			{
				Log.e("yoyangs --------- -- "  , "yoyangs  停止了"  );
				recorderInstance.setRecording(false);
			}
		}
		
		break;
		case 3:{
			if (AudioPath == "" )
			{
				
			}else
			{
				Log.e("yoyangs --------- -- "  , "yoyangs  开始播放"  );
				
				String filePath = AudioPath + "/"+ fileName ;
				
				Log.e("yoyangs "  , "yoyangs  " + filePath);
				//判空
				if (splayer == null || !splayer.isPlay){  
					splayer = new SpeexPlayer(filePath);
					splayer.startPlay();
				}
				
			}
			}
		break;
		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("yoyangs --------- -- "  , "yoyangs  GaussRecorderActivity::onCreate "  );
		mHandler = new Handler() {
            @Override
            public void handleMessage(Message  msg) {
            	super.handleMessage(msg);
            	int tag = msg.what;
            	
            	onClick(tag);
			}
		};
		getSDPath();
		returnAudioName(fileName);
	
	}

	
	/**
	 * Starts from the platform's external storage directory; if that is missing or unwritable,
	 * each fixed candidate path is tried in order, and null results once all four fail. For
	 * example, an unwritable default with a writable /mnt/sdcard yields /mnt/sdcard followed by
	 * the Android/data audio subdirectory, which mkdirs creates if absent.
	 */
	private File getStoreFile(){
	  File file = null;
	  String s = Environment.getExternalStorageState();
	  Log.d("UnityForAndriod", "SD卡状态:" + s);
	  if(s.equals("mounted"))
	    Log.d("UnityForAndriod", "已装载sd卡");
	  if(s.equals("mounted_ro"))
	    Log.d("UnityForAndriod", "sd卡只有读权限!");
	  if(s.equals("unmountable"))
	    Log.d("UnityForAndriod", "不可以挂载!");
	  if(s.equals("removed"))
	    Log.d("UnityForAndriod", "已移除!");
	  try
	  {
	    file = Environment.getExternalStorageDirectory();
	    if (file == null)
	    {
	      Log.d("UnityForAndriod", "没装sd卡");
	      return null;
	    }
	    
	    Log.d("UnityForAndriod", "首次找出路径:" + file.toString());   
	    int i = 0;  
	    // fall back to the fixed candidate paths until one is writable
	    while (!file.exists() || !file.canWrite())    
	    {      
	      if (i < m_tryPath.length)  
	      {       
	        try  
	        {      
	          file = new File(m_tryPath[i]);  
	          i++;  
	        }
	        catch (Exception ee)
	        {   
	          Log.d("UnityForAndriod", "getStoreFile查换中径发生异常:" + ee.getMessage());
	          i++;                 
	        }     
	      }
	      else  
	      {      
	          file = null;
	          break;   
	      }   
	    }
	    if(file == null)
	    {
	    	  Log.d("UnityForAndriod", "选择的路径为空");
	    }
	    
	    
	    
	  }catch (Exception e)
	  {
	    Log.d("UnityForAndriod", "getStoreFile发生异常:" + e.getMessage());
	  }
	  if(file != null)
	  {
		  String filepath = file + "/Android/data/com.yoyang.dwc/audio" ;
		
		  file = new File(filepath);
		  
		  if (!file.exists()) {
				
				Log.d("zx", "jni 目录不存在，创建新目录");
				
				file.mkdirs();
			  
		  }
		    Log.d("zx", "jni  存在SD卡，选择的路径是:"+file.toString());
	  }
	   
	  return file;
	}
}
