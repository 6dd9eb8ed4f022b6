/*
 * Converts Chinese text to pinyin with pinyin4j in three styles: all lowercase, each syllable
 * capitalised, or initials only. Each method walks the string one character at a time and uses the
 * first reading of each character. Characters pinyin4j has no reading for are passed through.
 */
package com.valvalio.tcm.hffw.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 拼音工具
 */
public class PinyinUtil {
	
	/**
	 * 转化为汉语拼音
	 */
	public static String toPinyin(String chineseWord){
		if(chineseWord!=null){
			StringBuilder sb=new StringBuilder();
			for (int i = 0; i<chineseWord.length(); i++) {  
				// Returns null for characters with no reading, such as Latin letters or
				// punctuation; that case is handled below.
				String[] py = PinyinHelper.toHanyuPinyinStringArray(chineseWord.charAt(i));
				if(py==null || py.length==0){
					sb.append(chineseWord.charAt(i));
					continue;
				}
				// pinyin4j's default output ends with a tone digit, so the last character is cut:
				// zhou1 becomes zhou.
				sb.append(py[0].substring(0, py[0].length()-1));  //不包含声调
			}
			// Lowercasing the whole result also lowercases passed-through letters.
			return sb.toString().toLowerCase();
		}
		return null;
	}
	
	/**
	 * 转化为汉语拼音(首字母大写)
	 */
	public static String toPinyinWithInitialUpcase(String chineseWord){
		if(chineseWord!=null){
			StringBuilder sb=new StringBuilder();
			for (int i = 0; i<chineseWord.length(); i++) {  
				String[] py = PinyinHelper.toHanyuPinyinStringArray(chineseWord.charAt(i));
				if(py==null || py.length==0){
					sb.append(new StringBuilder().append(chineseWord.charAt(i)).toString().toUpperCase());
					continue;
				}
				sb.append(py[0].substring(0, 1).toUpperCase());  //首字母
				if(py[0].length()>1){
					// For zhou1 this appends hou, giving Zhou.
					sb.append(py[0].substring(1, py[0].length()-1).toLowerCase());
				}
			}
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * 转化为汉语拼音(首字母大写)(只取首字母)
	 */
	public static String toPinyinInitial(String chineseWord){
		if(chineseWord!=null){
			StringBuilder sb=new StringBuilder();
			for (int i = 0; i<chineseWord.length(); i++) {  
				String[] py = PinyinHelper.toHanyuPinyinStringArray(chineseWord.charAt(i));
				if(py==null || py.length==0){
					sb.append(new StringBuilder().append(chineseWord.charAt(i)).toString().toUpperCase());
					continue;
				}
				sb.append(py[0].substring(0, 1).toUpperCase());  //首字母
			}
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Prints all three conversions of a sample that mixes Chinese, Latin letters and punctuation.
	 */
	public static void main(String[] args) {
		String w="泸州aA老，,窖";
		System.out.println(toPinyin(w));
		System.out.println(toPinyinInitial(w));
		System.out.println(toPinyinWithInitialUpcase(w));
	}
}
