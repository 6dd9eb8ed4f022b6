/*
 * Turns text built from three fixed vocabularies into a compact code and back. enCode strips
 * whitespace, then swaps phrases from each getCodes table for a marker ('@', '#' or '&') plus one
 * code letter, and swaps '而' for '%'. It keeps the first two characters and regroups the rest:
 * compile, run on a fresh instance, splits it into three lists of marker pairs held in instance
 * fields, and compare sorts each list by code letter and joins them. decode reverses the
 * hard-coded form token by token.
 */
package com.valvalio.tcm.entity.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Encryption {
		
		/**
		 * Per-instance accumulators filled by compile: pairs starting '&' then '#', pairs starting
		 * '#' then '&', and lone '&' pairs. list gathers the three in that order, which compare
		 * reads as x, y, z.
		 */
		List<String> ampHashList = new ArrayList<String>();//符号：& #
		List<String> hashAmpList = new ArrayList<String>();//符号：# &
		List<String> ampAmpList = new ArrayList<String>();//符号：& &
		List<List<String>> list = new ArrayList<List<String>>();
		
		/*
		 * @param code 输入的字符串原文
		 * @return 输出加密后的字符串
		 */
		public static String enCode(String code) {
			
			//去除空白
			code = code.replaceAll("\\s*", "");
			
		
			//判断寸关尺是否存在 返回开始位置
			if(code.contains("脉")) {
				// Only the first '脉' counts: everything up to and including it is the position
				// prefix. Example: "左寸脉浮" gives bw = 2 and cun = "左寸脉".
				int bw = code.indexOf("脉");
				String cun = code.substring(0 , bw+1);
				String cun1 = null;
				
				// Four table keys already end in '脉' and are looked up whole; any other prefix is
				// looked up without it, so "左寸脉" uses key "左寸" and the prefix becomes "@a".
				if(cun.equals("左脉") || cun.equals("右脉") || cun.equals("脉") || cun.equals("关脉")) {
					cun = code.substring(0 , bw+1);
					cun1 = code.substring(0 , bw+1);
				} else {
					cun1 = code.substring(0 , bw);
				}
				
				//部位编译加密
				String str = code.replaceAll(cun, "@"+ getCodes().get(0).get("@").get(cun1));
				
				code = str;
			}
			
			//重按
			if(code.contains("重按有力")) {
				// The four compound phrases, then '尤小' and '独大', are coded before the general
				// loop. The '#' table is a HashMap with no fixed order, and shorter keys such as
				// '有力', '小' and '大' occur inside these phrases; coding the phrases first keeps
				// their own letters.
				String cc2 = getCodes().get(1).get("#").get("重按有力");
				String str = code.replaceAll("重按有力", "#" + cc2);
				code = str;
			}
			if(code.contains("重按无力")) {
				String cc2 = getCodes().get(1).get("#").get("重按无力");
				String str = code.replaceAll("重按无力", "#" + cc2);
				code = str;
			}
			//轻取
			if(code.contains("轻取有力")) {
				String cc2 = getCodes().get(1).get("#").get("轻取有力");
				String str = code.replaceAll("轻取有力", "#" + cc2.trim());
				code = str;
			}
			if(code.contains("轻取无力")) {
				String cc2 = getCodes().get(1).get("#").get("轻取无力");
				String str = code.replaceAll("轻取无力", "#" + cc2.trim());
				code = str;
			}
			//独大\尤小
			if(code.contains("尤小")) {
				String cc2 = getCodes().get(1).get("#").get("尤小");
				String str = code.replaceAll("尤小", "#" + cc2.trim());
				code = str;
			}
			if(code.contains("独大")) {
				String cc2 = getCodes().get(1).get("#").get("独大");
				String str = code.replaceAll("独大", "#" + cc2.trim());
				code = str;
			}
			
			//主体
			Set<String> zts = getCodes().get(1).get("#").keySet();
			// Each remaining '#' key found in the text is replaced by '#' and its letter. Code
			// letters are Latin, so a replaced token never matches a later Chinese key.
			for(Iterator it = zts.iterator();it.hasNext();){  
				String str = (String) it.next();
				if(code.contains(str.trim())) {
					String cc2 = getCodes().get(1).get("#").get(str);
					String s = code.replaceAll(str, "#" + cc2.trim());
					code = s;
				}
			}
			
			//脉象
			Set<String> mxs = getCodes().get(2).get("&").keySet();
			// Same pass for the '&' table; after it, "左寸脉浮而有力" has become "@a&a而#c".
			for(Iterator it = mxs.iterator();it.hasNext();){  
				String str = (String) it.next();
				if(code.contains(str)) {
					String mx2 = getCodes().get(2).get("&").get(str);
					String s = code.replaceAll(str, "&" + mx2.trim());
					code = s;
				}
			}
			
			//“而”替换为%
			if(code.contains("而")) {
				String str = code.replaceAll("而", "%");
				code = str;
			}
			

			
			//硬编译
			System.out.println("---硬编译---"+code);
			// The hard-coded form and its decoding are only printed to standard output; neither
			// affects the return value.
			String hard = code;
			//反编译
			System.out.println("---反编译---"+decode(hard));
			
			//软编译
			StringBuffer ruan = new StringBuffer();
			// The first two characters stay in place and are left out of the sorting. At least two
			// characters are needed here, so an empty or one-character result throws.
			String dd = code.substring(0,2);
			ruan.append(dd);
			
			// '%' is dropped so the rest holds only marker-letter pairs that compile can group;
			// "@a&a%#c" leaves "&a#c".
			String rest = code.substring(2).replaceAll("%", "");
			
			// compile stores into instance fields and appends the three groups to list at the end,
			// so a new instance per call keeps earlier results out.
			Encryption encryption = new Encryption();
			List<List<String>> lls = encryption.compile(rest);
			// compile returns null for unrecognised sequences; the rest is then kept in its
			// hard-coded order.
			String rr = lls == null ? rest : compare(lls);

			ruan.append(rr);
			
			//软编译最终结果
			return ruan.toString();
		}
		
		//比较方式
		public static String compare(List<List<String>> lls) {
			StringBuffer list1 = new StringBuffer();
			// Each list is sorted in place by its character at index 1, the code letter, then
			// appended in the order x, y, z. Character.compare puts 'A' and 'B' before the
			// lowercase letters. Every element needs at least two characters. Example: ["&g",
			// "&a"] joins as "&a&g".
			final List x = lls.get(0);
			final List y = lls.get(1);
			final List z = lls.get(2);
			
			//排序 x
			if(!x.isEmpty()) {
				
				Collections.sort(x,new Comparator<String>() {
				        @Override
				        public int compare(String o1, String o2) {
				            char start1 = o1.toString().charAt(1);
				            char start2 = o2.toString().charAt(1);
				            return Character.compare(start1, start2);
				        }
				 });	
				
				for(int i = 0; i< x.size(); i++) {
					list1.append(x.get(i)).toString();
				}
			}
			
			//排序 y
			if(!y.isEmpty()) {
				
				Collections.sort(y,new Comparator<String>() {
				        @Override
				        public int compare(String o1, String o2) {
				            char start1 = o1.toString().charAt(1);
				            char start2 = o2.toString().charAt(1);
				            return Character.compare(start1, start2);
				        }
				 });		
				for(int i = 0; i< y.size(); i++) {
					list1.append(y.get(i)).toString();
				}
			}
			
			//排序 z
			if(!z.isEmpty()) {
				
				Collections.sort(z,new Comparator<String>() {
				        @Override
				        public int compare(String o1, String o2) {
				           char start1 = o1.toString().charAt(1);
				            char start2 = o2.toString().charAt(1);

				            return Character.compare(start1, start2);
				        }
				 });		
				for(int i = 0; i< z.size(); i++) {
					list1.append(z.get(i)).toString();
				}
			}
			
			return list1.toString();
		}
		
		/**
		 * Recursively consumes the front of the code. "&x#y" goes whole to ampHashList and "#x&y"
		 * goes to hashAmpList; for "&x&y", only "&x" goes to ampAmpList before recursing on "&y".
		 * A leftover of two or fewer characters, if not empty, joins ampAmpList, and only this
		 * final call adds the three lists to list. Example: "&a#c" stores "&a#c" and recurses on
		 * "", which returns the groups.
		 */
		public List<List<String>> compile(String code){
			if(code.length() > 2) {
				for(int i = 0; i + 2 < code.length(); i++) {
					// The check uses index i but the substring starts at 0; after any match it
					// returns, so only i = 0 takes effect. The loop stops while charAt(i+2) is
					// still within the string.
					if(code.charAt(i) == '&' && code.charAt(i+2)== '#') {
						String c = code.substring(0, 4);
						ampHashList.add(c);
						return	compile(code.substring(4));
					}else if(code.charAt(i) == '#' && code.charAt(i+2)== '&') {
						String c = code.substring(0, 4);
						hashAmpList.add(c);
						return	compile(code.substring(4));
					} else if(code.charAt(i) == '&' && code.charAt(i+2)== '&') {
						String c = code.substring(0, 2);
						ampAmpList.add(c);
						return	compile(code.substring(2));
					}
				}
				// 无法识别的组合
				return null;
			} else {
				if(!code.equals("")) {
					ampAmpList.add(code);
				}
			}
			
			list.add(ampHashList);
			list.add(hashAmpList); 
			list.add(ampAmpList); 
			
			return list;
		}
		
		public static String decode(String str) {
			String code = str;
			for(int i=0; i < code.length(); i++) {
				if(code.charAt(i) == '@') {
					
					// For '@', the whole text from the start through the code letter is replaced,
					// and '脉' is appended to keys that lack it, undoing enCode's prefix handling.
					String cc22 = code.substring(0, i+2);
					String cc21 = String.valueOf(code.charAt(i+1));
					Set<String> key = getCodes().get(0).get("@").keySet();
					for(Iterator it = key.iterator();it.hasNext();){
						String ss = (String)it.next();
						if(getCodes().get(0).get("@").get(ss).toString().equals(cc21)) {
							String cc = ss;
							if (!cc.contains("脉")) {
								cc+="脉";
							}
							String str2 = code.replaceAll(cc22, cc);
							code = str2;
						} 
					}
					
				}
				
				if(code.charAt(i) == '#') {
					
					// Letters are unique within each table, so at most one key matches, and
					// replaceAll rewrites every copy of this two-character token at once.
					String cc22 = code.substring(i, i+2);
					String cc21 = String.valueOf(code.charAt(i+1));
					Set<String> key = getCodes().get(1).get("#").keySet();
					for(Iterator it = key.iterator();it.hasNext();){
						String ss = (String)it.next();
						if(getCodes().get(1).get("#").get(ss).toString().equals(cc21)) {
							String cc = ss;
							String str2 = code.replaceAll(cc22, cc);
							code = str2;
						} 
					}
					
				}

				if(code.charAt(i) == '&') {
					
					String cc22 = code.substring(i, i+2);
					String cc21 = String.valueOf(code.charAt(i+1));
					Set<String> key = getCodes().get(2).get("&").keySet();
					for(Iterator it = key.iterator();it.hasNext();){
						String ss = (String)it.next();
						if(getCodes().get(2).get("&").get(ss).toString().equals(cc21)) {
							String cc = ss;
							String str2 = code.replaceAll(cc22, cc);
							code = str2;
						} 
					}
				}
				
				if(code.charAt(i) == '%') {
					String c = code.replaceAll("%", "而");
					code = c;
				}
			}
			
			return code;
		}
		
		
		/**
		 * Built anew on each call, so changes to a returned map are not seen by later calls. Index
		 * 0 maps '@' to buwei, index 1 maps '#' to chengdu and index 2 maps '&' to maixiang. Each
		 * table gives every key a distinct one-character code.
		 */
		public static List<Map<String , Map<String , String>>> getCodes() {
			
			List<Map<String , Map<String , String>>> qie = new ArrayList<Map<String,Map<String,String>>>();
			
			Map<String , String> buwei = new  HashMap<String, String>(); 
			buwei.put("左寸", "a"); 
			buwei.put("左关", "b"); 
			buwei.put("左尺", "c"); 
			buwei.put("右寸", "d"); 
			buwei.put("右关", "e"); 
			buwei.put("右尺", "f"); 
			buwei.put("两寸", "g"); 
			buwei.put("两关", "h"); 
			buwei.put("两尺", "i"); 
			buwei.put("左脉", "j"); 
			buwei.put("右脉", "k"); 
			buwei.put("脉", "l"); 
			buwei.put("关脉", "m"); 
			Map<String,Map<String,String>> bwGroup = new HashMap<String, Map<String,String>>();
			bwGroup.put("@", buwei);
			qie.add(bwGroup);
			
			Map<String , String> chengdu = new HashMap<String, String>();
			chengdu.put("重按", "a"); 
			chengdu.put("轻取", "b"); 
			chengdu.put("有力", "c"); 
			chengdu.put("无力", "d"); 
			chengdu.put("有神", "e"); 
			chengdu.put("无神", "f"); 
			chengdu.put("有根", "g"); 
			chengdu.put("无根", "h"); 
			chengdu.put("稍", "i"); 
			chengdu.put("欲绝", "j"); 
			chengdu.put("大", "k"); 
			chengdu.put("小", "l"); 
			chengdu.put("独大", "m"); 
			chengdu.put("尤小", "n"); 
			chengdu.put("尤甚", "o"); 
			chengdu.put("尤不足", "p"); 
			chengdu.put("直", "q"); 
			chengdu.put("劲", "r"); 
			chengdu.put("重按有力", "s"); 
			chengdu.put("轻取无力", "t"); 
			chengdu.put("重按无力", "u");
			chengdu.put("轻取有力", "v");
			Map<String,Map<String,String>> cdGroup = new HashMap<String, Map<String,String>>();
			cdGroup.put("#", chengdu);
			qie.add(cdGroup);
			
			Map<String , String> maixiang = new HashMap<String, String>();
			maixiang.put("浮", "a"); 
			maixiang.put("洪", "b"); 
			maixiang.put("濡", "c"); 
			maixiang.put("散", "d"); 
			maixiang.put("芤", "e"); 
			maixiang.put("革", "f"); 
			maixiang.put("沉", "g"); 
			maixiang.put("伏", "h"); 
			maixiang.put("弱", "i"); 
			maixiang.put("牢", "j"); 
			maixiang.put("迟", "k"); 
			maixiang.put("缓", "l"); 
			maixiang.put("涩", "m"); 
			maixiang.put("结", "n"); 
			maixiang.put("数", "o"); 
			maixiang.put("促", "p"); 
			maixiang.put("疾", "q"); 
			maixiang.put("动", "r"); 
			maixiang.put("虚", "s"); 
			maixiang.put("细", "t"); 
			maixiang.put("微", "u"); 
			maixiang.put("代", "v"); 
			maixiang.put("短", "w"); 
			maixiang.put("实", "x"); 
			maixiang.put("滑", "y"); 
			maixiang.put("紧", "z"); 
			maixiang.put("弦", "A");
			maixiang.put("长", "B");
			Map<String,Map<String,String>> mxGroup = new HashMap<String, Map<String,String>>();
			mxGroup.put("&", maixiang);
			qie.add(mxGroup);
			
			return qie;
		}
		
}
