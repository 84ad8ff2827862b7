/*
 * Reads and writes text files at the root of external storage, each named by the caller plus
 * ".txt". Writes append raw text in the platform default charset. Reads take the whole file as one
 * JSON MessageEntity and fall back to an empty MessageEntity when the file is missing or blank.
 * I/O errors are printed rather than thrown.
 */
package com.melvodor.client.android.util;

import android.os.Environment;

import com.google.gson.Gson;
import com.melvodor.client.android.entity.MessageEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MessageHelper {
   /**
    * True only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
    */
   public static boolean isHavedSDcard(){
	   return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
   }

	public static String getRootPath(){
		return Environment.getExternalStorageDirectory().toString();
	}

   /**
    * Appends to the file, e.g. filename "msg" goes to root + "/msg.txt". The stream is closed in
    * finally even when the write fails, and any IOException is printed and swallowed.
    */
   public static void writeStr2SDCard(String filename,String fileContent){
       File file=new File(getRootPath() +"/"+filename+".txt");
       try {
           if(!file.exists()){
               file.createNewFile();
           }
           FileOutputStream fos=new FileOutputStream(file,true);
           try {
               fos.write(fileContent.getBytes());
           } finally {
               fos.close();
           }
       } catch (IOException e) {
           e.printStackTrace();
       }
   }
   public static MessageEntity  readFileByBytes(String filename) {
       File file=new File(getRootPath() +"/"+filename+".txt");
       // A missing file is created empty so later reads find it, and an empty MessageEntity is
       // returned without reading.
       if(!file.exists()){
           try {
               file.createNewFile();
           } catch (IOException e) {
               e.printStackTrace();
           }
           return new MessageEntity();
       }
       StringBuffer txt = new StringBuffer();
       ByteArrayOutputStream bytes = new ByteArrayOutputStream();
       byte[] b = new byte[8 * 1024];
       int len;
       FileInputStream inputSteam = null;

       try {
           inputSteam = new FileInputStream(getRootPath() +"/"+filename+".txt");
           // Reads 8 KB chunks, decodes all the bytes at once with the default charset, then parses
           // all the text as one JSON object.
           while ((len = inputSteam.read(b)) != -1) {
               bytes.write(b, 0, len);
           }
           txt.append(bytes.toString());
       } catch (FileNotFoundException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       } finally {
           if (inputSteam != null) {
               try {
                   inputSteam.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
       }

       // A whitespace-only file, or one whose read failed before any bytes arrived, gives an empty
       // MessageEntity instead of reaching Gson.
       if (txt.toString().trim().length() == 0) {
           return new MessageEntity();
       }
       // Gson throws on malformed JSON, and that is not caught here.
       return  new Gson().fromJson(txt.toString(), MessageEntity.class);
   }


}
