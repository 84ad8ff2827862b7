/*
 * Stores one List in the private "menu" preferences file under the "menudata" key. saveData turns
 * the list into text by Java serialization followed by Base64, and getData reverses both steps.
 * Because of this, the list and everything in it must be Serializable to be saved, and the same
 * classes must be present to read it back.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

public class SharedPreferenceUtils {

	private static final String MENUDATA = "menudata"; // 数据
	private static final String MENU = "menu"; // 头

	/**
	 * 序列化后用 Base64 编码  List转字符串
	 */
	public static String List2String(List data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(data);
		// Base64 turns the binary serialization bytes into text, because a preference can only
		// hold a string.
		String str = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
		oos.close();
		return str;
	}

	/**
	 * Base64 解码后反序列化 字符串转List
	 */
	public static List string2List(String data) throws StreamCorruptedException, IOException, ClassNotFoundException {
		byte[] bytes = Base64.decode(data.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bis);
		// The stored object is cast straight to List; the element types are not checked here.
		List list = (List) ois.readObject();
		ois.close();
		return list;
	}

	/**
	 * 保存数据
	 */
	public static void saveData(Context ctx, List data) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MENU,	Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mySharedPreferences.edit();
		try {
			String liststr = List2String(data);
			edit.putString(MENUDATA, liststr);
			// commit writes synchronously. If serialization fails, the stack trace is printed and
			// the earlier stored value stays untouched.
			edit.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取出数据
	 */
	public static List getData(Context ctx) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MENU,Context.MODE_PRIVATE);
		// When nothing has been saved, the empty default gives no bytes to decode, so creating the
		// object stream fails with an IOException and the method falls through to null.
		String liststr = mySharedPreferences.getString(MENUDATA, "");
		try {
			return string2List(liststr);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// null covers both cases, nothing stored and a stored value that cannot be read, so
		// callers must check for it.
		return null;
	}
}
