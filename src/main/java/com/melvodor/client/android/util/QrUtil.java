/*
 * Builds a time-limited QR payload. An HMAC-SHA1 over the serial, a validity window and the id
 * yields a six-digit code. That code also alters the key, which then AES-encrypts the same data.
 * The result is a JSON string with the uppercase hex ciphertext under "cd" and the code under
 * "op". toHex and parseAscii turn numbers and string bytes into unpadded uppercase hex.
 */
package com.melvodor.client.android.util;

import org.bouncycastle.util.encoders.Hex;

public class QrUtil {
	
	/**
	 * The window runs from now minus qr_valid_min minutes to now plus it, in Unix seconds, each
	 * prefixed and written as lowercase hex; the joined data is later decoded as hex, so sn and id
	 * must be hex text.
	 */
	public static String createQr(String sn,String key,String date,String media,String qr_valid_min,String id) {
		Long t2 = System.currentTimeMillis()/1000 - Long.valueOf(qr_valid_min)*60;
		String t = "81"+Long.toHexString(t2);
		Long t3 = System.currentTimeMillis()/1000 + Long.valueOf(qr_valid_min)*60;
		String t1 = "82"+Long.toHexString(t3);
		String s = id;
		String data = sn+t+t1+s;
		byte[] retByte = new byte[0];
		try {
			retByte = HMACSHA1.HmacSHA1Encrypt(data, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String input_hmac = new String(Hex.encode(retByte));
		// The last hex digit of the 40-digit HMAC picks the offset, e.g. 'a' is 10, giving offset
		// 20 and digits 20 to 27; 'f' gives 30 to 37, still inside.
		String last = input_hmac.substring(input_hmac.length()-1); // HMAC Bitwise operands
		int offset =2 * Integer.valueOf(Integer.parseInt(last, 16)); // Calculate Offset
		int p_start = offset;
		int p_end = offset+8;
		String p_1 = input_hmac.substring(p_start, p_end);
		String c = "7fffffff";
		String p_6 = "";
		String s2 = "";
		// Each nibble is ANDed with the mask, so only the first digit loses its top bit, keeping
		// the eight digits within int range for parseInt.
		for(int a=0;a<8;a++){
			Integer val=Integer.parseInt(p_1.substring(a,a+1),16);
			Integer val2 = Integer.parseInt(c.substring(a, a+1), 16);
			s2 = Integer.toHexString(val&val2);
			p_6 = p_6 + s2.toUpperCase(); // HMAC Masking
		}
		// Value mod one million, left-padded with zeros to six digits, e.g. 4213 becomes "004213".
		Integer p_7 = Integer.parseInt(p_6, 16)%1000000; // OTP Conversion
		byte[] p_8 = String.format("%6s", p_7.toString()).replaceAll("\\s", "0").getBytes();
		byte[] p_10 = key.getBytes();
		byte[] p_9 = p_10;
		// Six of the first 16 key bytes are mixed with code digits by XOR or wrapped byte
		// addition, so the key must be at least 16 bytes long.
		for (int i = 0; i < 16; ++i)
			  {
			    switch (i)
			    {
			    case 0:
			      p_9[i] = (Integer.valueOf((p_10)[i]^(p_8)[5])).byteValue();
			      break;
			    case 3:
			      p_9[i] = (Integer.valueOf((p_10)[i]+(p_8)[3])).byteValue();
			      break;
			    case 7:
			      p_9[i] = (Integer.valueOf((p_10)[i]^(p_8)[0])).byteValue();
			      break;
			    case 10:
			      p_9[i] = (Integer.valueOf((p_10)[i]^(p_8)[4])).byteValue();
			      break;
			    case 13:
			      p_9[i] = (Integer.valueOf((p_10)[i]^(p_8)[1])).byteValue();
			      break;
			    case 15:
			      p_9[i] = (Integer.valueOf((p_10)[i]+(p_8)[2])).byteValue();
			      break;
			    default:
			      break;
			    }
			  } // Change encryption key
		AES128CBCPKCS7 aes128_cbc_pkcs7 = new AES128CBCPKCS7();
		byte[] aes = aes128_cbc_pkcs7.encrypt(HMACSHA1.hexStringToBytes(data), p_9);
		String cd = new String(Hex.encode(aes));
		String qr = "{\"cd\":"+"\""+cd.toUpperCase()+"\""+","+"\"op\":"+"\""+p_7+"\""+"}";
		System.out.println("qr："+qr);
		return qr;
	}
	
	private static String toHexUtil(int n){
		 String rt = "";
			 switch(n){
			 case 10  :rt += "A";break;
			 case 11  :rt += "B";break;
			 case 12  :rt += "C";break;
			 case 13  :rt += "D";break;
			 case 14  :rt += "E";break;
			 case 15  :rt += "F";break;
			 default  :rt += n;
			 }
			 return rt;
	}
	
	/**
	 * Recursive base-16 conversion, e.g. 300 yields toHex(18) = "12" followed by 300 % 16 = 12 as
	 * "C", giving "12C".
	 */
	public static String toHex(int n){
		 StringBuilder sb = new StringBuilder();
			 if(n/16 == 0){
			 return toHexUtil(n);
			 }else{
			 String t = toHex(n/16);
			 int nn = n%16;
			 sb.append(t).append(toHexUtil(nn));
			 }
		 return sb.toString();
	}
	
	/**
	 * Uses the platform default charset, and because each byte's hex is unpadded, a byte below 16
	 * adds one digit.
	 */
	public static String parseAscii(String str){
		 StringBuilder sb = new StringBuilder();
		 byte[] bs = str.getBytes();
		 for(int i = 0 ; i < bs.length ; i ++){
		 sb.append(toHex(bs[i]));
		 }
		 return sb.toString();
		}

}
