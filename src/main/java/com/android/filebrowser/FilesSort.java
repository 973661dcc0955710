/*
 * Orders a directory listing for display: folders before files, and within each, names starting
 * with a single-byte character before names starting with a multi-byte one. Names starting with
 * "." are left out. Single-byte groups are sorted by case-insensitive name; multi-byte groups are
 * sorted by the pinyin text that HanziToPinyin gives for each name. The four groups are then
 * concatenated into one array the size of the input.
 */
package com.android.filebrowser;

import com.android.internal.util.HanziToPinyin;

import java.io.File;
import java.util.ArrayList;

public class FilesSort {
	private static HanziToPinyin toPinyin=HanziToPinyin.getInstance(); 
	/**
	 * A static field that each translateToPinyin call overwrites with the tokens of its latest
	 * name.
	 */
	private static ArrayList<HanziToPinyin.Token> tokenList;
	
	public static File[] filesArraySort(File[] files){		
		if(files == null){
			return null;					
		}
		else{	
			System.gc();
			File[] enFolder = new File[files.length];					//存放英文首字母开头的文件夹
			File[] chFolder = new File[files.length];					//存放中文首字开头的文件夹
			File[] enOtherFile = new File[files.length];				//存放英文首字母开头的其他文件
			File[] chOtherFile = new File[files.length];				//存放中文首字开头的其他文件	
			
			if(enFolder != null && chFolder != null && enOtherFile != null && chOtherFile != null){
				int enFolderCount = 0;
				int chFolderCount = 0;
				int enFileCount = 0;
				int chFileCount = 0;
							
				//分类:由于文件名可能是英文开头,也可能是中文开头
				for(int i = 0; i < files.length; i++){
					// Names whose first character is "." are skipped, so they appear in none of
					// the four groups.
					if(!files[i].getName().substring(0, 1).equals(".")){
						// In the byte count test below, a first character that encodes to more
						// bytes than it has chars goes to the multi-byte group. With UTF-8, "a" is
						// one byte while a Han character is three.
						if(files[i].isDirectory()){
							//文件夹
							if(files[i].getName().substring(0, 1).getBytes().length != files[i].getName().substring(0, 1).length()){						
								chFolder[chFolderCount] = files[i];
								chFolderCount ++;							
							}
							else{
								enFolder[enFolderCount] = files[i];
								enFolderCount ++;							
							}
						}
						else{
							if(files[i].getName().substring(0, 1).getBytes().length != files[i].getName().substring(0, 1).length()){							
								chOtherFile[chFileCount] = files[i];
								chFileCount ++;							
							}
							else{
								enOtherFile[enFileCount] = files[i];
								enFileCount ++;							
							}
						}
					}
				}
			
				// A group of zero or one entries is already in order, so only groups of two or
				// more are sorted.
				if(enFolderCount >= 2){
					enFilesArraySort(enFolder,enFolderCount);
				}
				if(chFolderCount >= 2){
					chFilesArraySort(chFolder,chFolderCount);
				}
				if(enFileCount >= 2){
					enFilesArraySort(enOtherFile,enFileCount);
				}
				if(chFileCount >= 2){
					chFilesArraySort(chOtherFile,chFileCount);
				}
		
			
				// enFolder is reused as the output: multi-byte folders, then single-byte files,
				// then multi-byte files are appended after its own entries.
				for(int i = 0; i < chFolderCount; i++){				
					enFolder[enFolderCount + i] = chFolder[i];	
				}
							
				for(int i = 0; i < enFileCount; i++){				
					enFolder[enFolderCount + chFolderCount + i] = enOtherFile[i];
				}
						
				for(int i = 0; i < chFileCount; i++){				
					enFolder[enFolderCount + chFolderCount + enFileCount + i] = chOtherFile[i];						
				}			
				System.gc();				 
				// Slots past the placed entries stay null. Ten inputs with two hidden names give
				// eight files followed by two nulls.
				return enFolder;				
			}
			else{
				System.gc();
				return null;
			}
		}
	}
		
	/*
	 * 以字符串的ASCII码对英文名的文件夹进行排序
	 */
	private static void enFilesArraySort(File[] files,int iFilesCount){
		// Exchange sort: each slot i is swapped with every later entry that compares smaller. The
		// cost is quadratic in iFilesCount, and only the first iFilesCount slots are touched.
		for (int i = 0; i < iFilesCount -1; i++)
		{
			for (int j = i + 1; j < iFilesCount; j++)
			{
				if (files[i].getName().compareToIgnoreCase (files[j].getName()) > 0)
				{
					File fileTemp = files[i];
					files[i] = files[j];
					files[j] = fileTemp;			
				}
			}
		}
	}
	
	/*
	 * 中文名的文件夹/文件根据中文拼音为字母的首字母的ASCII码排序
	 */
	private static void chFilesArraySort(File[] files,int iFilesCount){
		// Pinyin keys are computed once per name rather than inside the comparison loop.
		String[] filesNameArray = new String[iFilesCount];
		
		for(int k = 0; k < iFilesCount; k++){
			filesNameArray[k] = translateToPinyin(files[k].getName());
		}
		
		for (int i = 0; i < iFilesCount -1; i++)
		{
			for (int j = i + 1; j < iFilesCount; j++)
			{
				if (filesNameArray[i].compareToIgnoreCase (filesNameArray[j]) > 0)
				{
					File fileTemp = files[i];
					files[i] = files[j];
					files[j] = fileTemp;
					
					// The key array is swapped together with the files so that filesNameArray[k]
					// always stays the key of files[k].
					String strTemp = filesNameArray[i];
					filesNameArray[i] = filesNameArray[j];
					filesNameArray[j] = strTemp;
				}
			}
		}
	}
	
	/*
	 * @param string 原字符串 
	 * @return 转换后的拼音
	 */	
	public static String translateToPinyin(String string){	  
		StringBuffer stringbuffer = new StringBuffer("");
        
		// Each token's target is appended in order, so a name's pinyin syllables are joined with
		// no separator.
		tokenList = toPinyin.get(string);
	        
		for(int i = 0; i < tokenList.size(); i++){
			stringbuffer.append(tokenList.get(i).target);
		}
	    
		return stringbuffer.toString();
	}	
}
