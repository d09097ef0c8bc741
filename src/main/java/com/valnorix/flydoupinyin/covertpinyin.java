/*
 * Turns Chinese text into lowercase, toneless pinyin, one syllable per character, and keeps all
 * other characters as they are. The output format is set once in the constructor and reused for
 * every character.
 */
package com.valnorix.flydoupinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：每个汉字取第一个读音（小写、不带声调、ü 写作 v），音节之间隔一个空格，
 * 其他字符原样保留，例如 静夜思 → "jing ye si"，李白30首 → "li bai 30 shou"。
 */
public class covertpinyin {

	private HanyuPinyinOutputFormat format = null;

	public covertpinyin() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public String getPinYin(String src) {
		StringBuilder sb = new StringBuilder();
		boolean last_pinyin = false; // 上一个写入的是不是拼音音节
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			String[] arr = null;
			try {
				// pinyin4j gives null for a character that is not a Chinese character; a character
				// with several readings gives several entries, and only the first is used.
				arr = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (arr != null && arr.length > 0) {
				// 汉字：前面有内容且不是空白时先补一个空格
				if (sb.length() > 0 && !Character.isWhitespace(sb.charAt(sb.length() - 1))) {
					sb.append(' ');
				}
				sb.append(arr[0]);
				last_pinyin = true;
			} else {
				// 其他字符原样保留，紧跟在音节后面时先补一个空格
				if (last_pinyin && !Character.isWhitespace(c)) {
					sb.append(' ');
				}
				sb.append(c);
				last_pinyin = false;
			}
		}
		return sb.toString();
	}
}
