/*
 * Static helpers for a file browser. One table maps a lowercase file extension to a MIME type and
 * an icon resource, and it is searched by extension for the MIME type, the known-type check and
 * the icon id. Other helpers format file and storage sizes as B/KB/MB/GB text, test new names for
 * forbidden characters, check external storage and a fixed eMMC path for mount state or free
 * blocks, and count the files or folders directly under a directory. The size of a file or folder
 * comes from getSizeOfFile, which walks folders recursively.
 */
package com.android.filebrowser;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class MyUtil {

	//文件名的非法字符
	private static final String[] badFileNameWords = {"\\","/",":","*","?","<",">","|","\"","\n"};

	/**
	 * One row of the extension table: the extension, the MIME type passed when opening the file,
	 * and the drawable id used as its icon.
	 */
	private static class MIMEType{
		private String  fileType;
		private String  openType;
		private int     iconID;
		MIMEType(String  fileType, String  openType, int id){
			this.fileType     = fileType;
			this.openType     = openType;
			this.iconID		  = id;
		}
	}

	/**
	 * Lookups return the first matching row, so "3gpp", which is listed under both audio and
	 * video, always resolves to audio/3gpp and its audio icon.
	 */
	static MIMEType[] MIMETypeTable =
	{
		// 音频
		new MIMEType( "mp3",   "audio/mp3",   R.drawable.audio_mp3),
		new MIMEType( "m4a",   "audio/mp4",   R.drawable.audio_m4a),
		new MIMEType( "wav",   "audio/wav",   R.drawable.audio_wav),
		new MIMEType( "amr",   "audio/amr",   R.drawable.audio_amr),
		new MIMEType( "awb",   "audio/awb",   R.drawable.audio_awb),
		new MIMEType( "wma",   "audio/wma",   R.drawable.audio_wma),
		new MIMEType( "qcp",   "audio/qcp",   R.drawable.audio_qcp),
		new MIMEType( "ogg",   "audio/ogg",   R.drawable.audio_ogg),
		new MIMEType( "oga",   "audio/oga",   R.drawable.audio_oga),
		new MIMEType( "aac",   "audio/aac",   R.drawable.audio_aac),
		new MIMEType( "3gpp",  "audio/3gpp",  R.drawable.audio_3gpp),
		new MIMEType( "mid",   "audio/mid",   R.drawable.audio_mid),
		new MIMEType( "midi",  "audio/midi",  R.drawable.audio_midi),
		new MIMEType( "xmf",   "audio/xmf",   R.drawable.audio_xmf),
		new MIMEType( "mxmf",  "audio/mxmf",  R.drawable.audio_mxmf),
		new MIMEType( "rtttl", "audio/rtttl", R.drawable.audio_rtttl),
		new MIMEType( "smf",   "audio/smf",   R.drawable.audio_smf),
		new MIMEType( "imy",   "audio/imy",   R.drawable.audio_imy),
		new MIMEType( "rtx",   "audio/rtx",   R.drawable.audio_rtx),
		new MIMEType( "ota",   "audio/ota",   R.drawable.audio_ota),

		//视频
		new MIMEType( "mpeg",  "video/mpeg",  R.drawable.video_mpeg),
		new MIMEType( "mp4",   "video/mp4",   R.drawable.video_mp4),
		new MIMEType( "m4v",   "video/m4v",   R.drawable.video_m4v),
		new MIMEType( "3gp",   "video/3gp",   R.drawable.video_3gp),
		new MIMEType( "3gpp",  "video/3gpp",  R.drawable.video_3gpp),
		new MIMEType( "3g2",   "video/3g2",   R.drawable.video_3g2),
		new MIMEType( "3gpp2", "video/3gpp2", R.drawable.video_3gpp2),
		new MIMEType( "wmv",   "video/wmv",   R.drawable.video_wmv),
		new MIMEType( "asf",   "video/asf",   R.drawable.video_asf),
		new MIMEType( "avi",   "video/avi",   R.drawable.video),

		//图像
		new MIMEType( "jpg",   "image/jpg",   R.drawable.image_jpg),
		new MIMEType( "jpeg",  "image/jpeg",  R.drawable.image_jpeg),
		new MIMEType( "gif",   "image/gif",   R.drawable.image_gif),
		new MIMEType( "png",   "image/png",   R.drawable.image_png),
		new MIMEType( "bmp",   "image/bmp",   R.drawable.image_bmp),
		new MIMEType( "wbmp",  "image/wbmp",  R.drawable.image_wbmp),
		new MIMEType( "raw",   "image/raw",   R.drawable.image_raw),

		new MIMEType( "vcf",   "text/x-vcard",             R.drawable.vcf),
		new MIMEType( "pdf",   "application/pdf",          R.drawable.pdf),
		new MIMEType( "doc",   "application/vnd.ms-word",  R.drawable.word),
		new MIMEType( "docx",  "application/vnd.ms-word",  R.drawable.word),
		new MIMEType( "ppt",   "application/vnd.ms-powerpoint",  R.drawable.ppt),
		new MIMEType( "pptx",  "application/vnd.ms-powerpoint",  R.drawable.ppt),
		new MIMEType( "xls",   "application/vnd.ms-excel", R.drawable.excel),
		new MIMEType( "xlsx",   "application/vnd.ms-excel", R.drawable.excel),
		new MIMEType( "txt",   "text/plain",               R.drawable.txt),
		new MIMEType( "zip",   "application/zip",          R.drawable.apk),
		new MIMEType( "apk",   "application/vnd.android.package-archive", R.drawable.apk),

		new MIMEType( "html",  "application/xhtml+xml",    R.drawable.html),
		new MIMEType( "htm",   "application/xhtml+xml",    R.drawable.htm),

	};

	
	//取得文件后缀名
	public static String getFileEndType(File f){
		String fName = f.getName();
		// Takes the text after the last "."; with no dot, lastIndexOf gives -1 and the whole name
		// is used, so "README" yields "readme".
		String endType = fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();
		return endType;
	}
	
	//根据文件后缀名获得对应的 MIME 类型。
	public static String getMIMEType(File f){
		String type="";
		String endType = getFileEndType(f);
		
		for (int i = 0; i < MIMETypeTable.length; i ++){
			if (endType.equalsIgnoreCase(MIMETypeTable[i].fileType)){
				type = MIMETypeTable[i].openType;
				return type;
			}
		}
		// An extension missing from the table still yields a type, so "foo.xyz" becomes
		// "application/xyz".
		type = "application/" + endType;
		return type;
	}

	//判断给定文件是否是已知文件
	public static boolean checkKnowType( File f ){
		boolean bKnow = false;
		String endType = getFileEndType(f);

		for (int i = 0; i < MIMETypeTable.length; i ++){
			if (endType.equalsIgnoreCase(MIMETypeTable[i].fileType)){
				bKnow = true;
				return bKnow;
			}
		}
		return bKnow;
	}

	//根据文件后缀名获得对应的类型图标ID
	public static int getFileIconID(File f){
		// 0 is returned when the extension is not found, and FileListAdapter reads 0 as a request
		// for the generic icon.
		int iconID = 0;
		String endType = getFileEndType(f);

		for (int i = 0; i < MIMETypeTable.length; i ++){
			if (endType.equalsIgnoreCase(MIMETypeTable[i].fileType)){
				iconID = MIMETypeTable[i].iconID;
				break;
			}
		}
		return iconID;
	}

	//文件大小换算
	public static String fileSizeMsg(File f){
		long file_size=0;
		String setSize="";	
		file_size = getSizeOfFile(f);
		
		// For a folder, getSizeOfFile sums the sizes of everything beneath it, so this can walk a
		// whole subtree.
		if(file_size>=1024*1024*1024)
		{
			int sub_index1 = String.valueOf((float)file_size/(1024*1024*1024)).indexOf(".");
			// The quotient is padded with "000" and cut two characters after its dot. For 1536
			// bytes, 1536/1024 gives "1.5", the dot is at index 1, and "1.5000".substring(0, 4)
			// gives "1.50KB".
			setSize = ((float)file_size/(1024*1024*1024)+"000").substring(0, sub_index1+3)+'G'+'B';
		}
		else if(file_size>=1024*1024)
		{
			int sub_index2 = String.valueOf((float)file_size/(1024*1024)).indexOf(".");
			setSize = ((float)file_size/(1024*1024)+"000").substring(0, sub_index2+3)+'M'+'B';
		}
		else if(file_size>=1024)
		{
			int sub_index3 = String.valueOf((float)file_size/(1024)).indexOf(".");
			setSize = ((float)file_size/(1024)+"000").substring(0, sub_index3+3)+'K'+'B';
		}
		else 
			setSize = String.valueOf(file_size)+'B';
		
		return setSize;
	}

	//检查文件名称是否合法
	public static boolean checkBadFileName ( String newName ){	
		boolean bBad = false;
		int totalFileNameCount = badFileNameWords.length;

		// A name is rejected if it contains any listed character, including a newline; the empty
		// name passes.
		for (int i = 0; i < totalFileNameCount; i ++){
			if (newName.indexOf(badFileNameWords[i]) >= 0){		
				bBad = true;
				break;
			}
		}
		return bBad;
	}


	//检查存储卡是否挂载
	public static boolean checkTCardisMounted(){
		boolean bReady = false;
		String TCardstate = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals(TCardstate)){
			bReady = true;
		}
		return bReady;
	}
	
	//检查存储卡是否被写满
	public static boolean checkTCardisFull(){
		boolean bFull = false;
		String TCardstate = Environment.getExternalStorageState();	
		Log.d("MyUtil", "state = " + TCardstate);
		if( Environment.MEDIA_MOUNTED.equals(TCardstate)){
			File TCardDir = Environment.getExternalStorageDirectory();
			Log.d("MyUtil", "TCardDir = " + TCardDir);
			int	AvailCount = 0;
			try 	{	
				StatFs sf = new StatFs(TCardDir.getPath());
				// If StatFs throws IllegalArgumentException, AvailCount stays 0 and the card is
				// reported as full.
				AvailCount = sf.getAvailableBlocks();	
			}
		    catch(IllegalArgumentException  e) {
		            Log.d("MyUtil","e = " + e);
		    }
			
			if( AvailCount <= 0){
				bFull = true;
			}
		}
		// An unmounted card returns false, so this result does not tell an absent card apart from
		// one with free space.
		return bFull;
	}

	//检查eMMC是否被写满
	public static boolean checkEmmcisFull(){
		boolean bFull = false;	 
		// Always checks the fixed /mnt/emmc path; there is no mount-state test before StatFs.
		File EmmcDir = new File("/mnt/emmc");
		StatFs sf = new StatFs(EmmcDir.getPath()); 
		int AvailCount = sf.getAvailableBlocks(); 
				
		if( AvailCount <= 0){
			bFull = true;
		}
			
		return bFull;
	}		
	
	//获取指定路径所在存储的总容量
	public static String totalSize(File f){
		
		long totalSize = 0;
		StatFs sf = new StatFs(f.getPath());
		int msg_count = sf.getBlockCount();

		// The block count is widened to long before the multiplication so that large volumes do
		// not overflow int.
		totalSize = (long)msg_count * sf.getBlockSize();		
		String setSize="";
		// Same formatting as fileSizeMsg. For 1000 blocks of 4096 bytes, 4096000/1048576 is
		// 3.90625, which gives "3.90MB".
		if(totalSize>=1024*1024*1024){
			int sub_index1 = String.valueOf((float)totalSize/(1024*1024*1024)).indexOf(".");
			setSize = ((float)totalSize/(1024*1024*1024)+"000").substring(0, sub_index1+3)+'G'+'B';
		}
		else if(totalSize>=1024*1024){
			int sub_index2 = String.valueOf((float)totalSize/(1024*1024)).indexOf(".");
			setSize = ((float)totalSize/(1024*1024)+"000").substring(0, sub_index2+3)+'M'+'B';
		}
		else if(totalSize>=1024){
			int sub_index3 = String.valueOf((float)totalSize/(1024)).indexOf(".");
			setSize = ((float)totalSize/(1024)+"000").substring(0, sub_index3+3)+'K'+'B';
		}
		else{
			setSize = String.valueOf(totalSize)+'B';
		}
		return setSize;
	}
	
	//获取某一路径的文件夹数或文件数
	public static int getNumOfFiles(File f, boolean dirsOnly){
		int numfile = 0;
		int numfolder = 0;
		int retVal = 0;
		File[] files = f.listFiles();
		if (files != null)
		{
			for ( File file : files )
			{
				// Files are counted only if their name is at most 255 bytes; any entry that fails
				// this test goes to the folder test below.
				if( file.isFile() && file.getName().getBytes().length <= 255){
					numfile++;
				}
				else{
					// Folders whose names start with "." are left uncounted, matching what
					// FilesSort leaves out.
					if( !file.getName().substring(0, 1).equals(".") &&
							file.getName().getBytes().length <= 255){
						numfolder++;
					}
				}
			}
			
			if( dirsOnly)
				retVal = numfolder;
			else
				retVal = numfile;
		}
		// An unreadable path, or one that is not a directory, makes listFiles return null, and the
		// count is then 0.
		return retVal;
	}
	
	//获得文件大小
	private static long getSizeOfFile(File f){  
	    long size = 0;  
	    File flist[] = f.listFiles();  
	    // listFiles returns null for a regular file (or for an unreadable directory), and then the
	    // entry's own length is used.
	    if(flist == null){//如果为空，说明是文件，直接返回文件大小  
	    	size = f.length();  
	    }
	    else {  
	    	for (int i=0; i<flist.length; i++) {  
	    		if (flist[i].isDirectory()) {  
	    			// Subfolders are summed by recursion, so the depth of the call stack follows
	    			// the depth of the tree.
	    			size = size + getSizeOfFile (flist[i]);  
	    		}	else{  
	    			size = size + flist[i].length();  
	    		}  
	    	}  
	    }  
	    return size;  
	}  
 
}
